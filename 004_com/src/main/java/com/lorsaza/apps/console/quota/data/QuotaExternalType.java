/*
 * External quota interface choices; toString returns each display label, while streams store the
 * ordinal.
 */
package com.lorsaza.apps.console.quota.data;

public enum QuotaExternalType {
  Gy ("Gy"),
  SubscriberSceApi ("SCE Subscriber API"),
  Gx("Gx"),; 
  
  private QuotaExternalType(String name) {
    myName = name;
  }  
  private String myName = null;
  public String toString() {
     return myName;
  }
}
