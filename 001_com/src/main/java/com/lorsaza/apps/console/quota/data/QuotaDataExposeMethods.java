/*
 * Declares an empty public class that has no fields or methods.
 */
package com.lorsaza.apps.console.quota.data;

public class QuotaDataExposeMethods {

}
