/*
 * Collects subscriber attributes as name/value pairs kept in two parallel lists, plus a separate
 * VSA flag. addAttribute appends to both lists together, so index i of the name array pairs with
 * index i of the value array. The getters copy the lists into new arrays, and toString prints one
 * pair per line.
 */
package com.lorsaza.management.smm;

import java.util.ArrayList;

public class SubscriberAttributesLoginData {
    
    ArrayList subscriberAttributesNames = new ArrayList();
    ArrayList subscriberAttributesValues = new ArrayList();

    private boolean containsVSAAtributes  = false;
    
    public void addAttribute(String name, String value) {
        subscriberAttributesNames.add(name);
        subscriberAttributesValues.add(value);
    }
    
    /**
     * Returns null, not an empty array, when nothing was added; getAttributeValues behaves the
     * same way.
     */
    public String[] getAttributeNames() {
        
        if(subscriberAttributesNames == null || subscriberAttributesNames.size() == 0)
            return null;
        
        String[] names = new String[subscriberAttributesNames.size()]; 
        
        for(int i=0; i<subscriberAttributesNames.size(); i ++)
            names[i] = (String)subscriberAttributesNames.get(i);
        
        return names;
    }
    
    public String[] getAttributeValues() {
        
        if(subscriberAttributesValues == null || subscriberAttributesValues.size() == 0)
            return null;
        
        String[] values = new String[subscriberAttributesValues.size()]; 
        
        for(int i=0; i<subscriberAttributesValues.size(); i ++)
            values[i] = (String)subscriberAttributesValues.get(i);
        
        return values;
    }
    
    /**
     * Each pair is preceded by a newline, so pairs a=1 and b=2 give \na=1\nb=2, and no pairs give
     * an empty string.
     */
    public String toString(){
        
        StringBuffer sb = new StringBuffer();
        String[] names = getAttributeNames();
        String[] values = getAttributeValues();
        
        if(names != null && values != null){
        
            for(int i=0; i<names.length; i++){
                
                sb.append("\n"+names[i]+"="+values[i]);
            }
        }
        
        return sb.toString();
    }

    public void setVSAAttributes(boolean b) {
        containsVSAAtributes = b;
    }
    
    public boolean isContainsVSAAttributes(){
        return containsVSAAtributes;
    }
}
