/*
 * Identifies a session by a random double drawn at construction and caches a hash code derived
 * from that double's string form. Two contexts are equal when their doubles are identical. clone
 * copies both values through the private constructor, so the copy is equal to the original and has
 * the same hash.
 */
package com.lorsaza.management.framework.authorization;

import com.sun.jdmk.OperationContext;

import java.io.Serializable;
import java.security.SecureRandom;

class UserContext implements Serializable,OperationContext {

    private static final long serialVersionUID = 748346022478252664L;

    public UserContext(){
        // the random value identifies the session, so it must not be predictable
        this.context=new SecureRandom().nextDouble();
        // Computed only once, because context never changes after construction.
        hashcode=(Double.toString(context)).hashCode();
    }
    private UserContext(double context,int hashcode){
        this.context=context;
        this.hashcode=hashcode;
    }
    private double context;
    private int hashcode;

    public boolean equals(Object obj) {
        // nextDouble returns values in [0, 1), never NaN, so the == comparison is always
        // reflexive.
        if(obj instanceof UserContext && ((UserContext)obj).context==this.context){
            return true;
        }else{
            return false;
        }
    }

    public int hashCode() {
        return hashcode;
    }
    public Object clone(){
        return new UserContext(context,hashcode);
    }

}
