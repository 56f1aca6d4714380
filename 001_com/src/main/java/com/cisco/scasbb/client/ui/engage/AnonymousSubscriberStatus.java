/*
 * Name/value pair shown as one row of the anonymous subscriber status table, for example "Online
 * Status" with its value. toString joins the two with a space.
 */
package com.cisco.scasbb.client.ui.engage;

public class AnonymousSubscriberStatus 
{
	  
   private String susName;
   private String susValue;
  
   public AnonymousSubscriberStatus(){
 	  
   }
   
 public AnonymousSubscriberStatus(String Name, String Value)
 {
 	   this.susName = Name;
 	   this.susValue=Value;
 }

public String getSusName() {
	return susName;
}

public String getSusValue() {
	return susValue;
}

public void setSusName(String susName) {
	this.susName = susName;
}

public void setSusValue(String susValue) {
	this.susValue = susValue;
}
public String toString()
{
	 return susName +" "+ susValue;
}
}
