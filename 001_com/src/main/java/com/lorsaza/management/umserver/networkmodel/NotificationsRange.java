/*
 * Serializable holder for an int begin and end, stored as given with no check that begin is at
 * most end.
 */
package com.lorsaza.management.umserver.networkmodel;

import java.io.Serializable;

class NotificationsRange implements Serializable {

    private static final long serialVersionUID = -136058804260479901L;
    int begin;
    int end;

    NotificationsRange(int begin, int end){
        this.begin = begin;
        this.end   = end;
    }
}
