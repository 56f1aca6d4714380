/*
 * Holds one named section of the upgrade file as a set of Properties, with shortcuts for the
 * performer class and jar keys and generic get and set methods for any other field.
 */
package com.lorsaza.management.framework.upgrade;

import java.io.Serializable;
import java.util.Properties;

/**
 * represents a simple generic section from the upgrade flat file
 */
public class  UpgradeHeaderSection implements  Serializable{
    private static final long serialVersionUID = 3206207417928482183L;
    /**
     * Property keys read and written by the performer accessors; setSectionField with the same key
     * has the same effect.
     */
    static final String PERFORMER_CLASS = "performer_class";
    static final String PERFORMER_JAR = "performer_jar";
    private String sectionName;
    /**
     * A null Properties passed to a constructor is stored as is, and any later getter or setter
     * would then throw a NullPointerException.
     */
    Properties sectionProperties;

    public UpgradeHeaderSection(){
        sectionProperties = new Properties();
    }
    /**
     * Stores the given Properties object itself, so changes made through this section and through
     * the caller's reference are seen by both.
     */
    public  UpgradeHeaderSection(String name, Properties prop){
        sectionName = name;
        sectionProperties = prop;
    }

    public  UpgradeHeaderSection(Properties prop){
        sectionProperties = prop;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getPerformerClass(){
        return sectionProperties.getProperty(PERFORMER_CLASS);
    }

    public void setPerformerClass(String name){
        sectionProperties.setProperty(PERFORMER_CLASS ,name) ;
    }

    public String getPerformerJar(){
        return sectionProperties.getProperty(PERFORMER_JAR);
    }

    public void setPerformerJar(String name){
        sectionProperties.setProperty(PERFORMER_JAR ,name) ;
    }

    /**
     * Properties.setProperty rejects a null key or value with a NullPointerException.
     */
    public void setSectionField(String FieldName, String fieldValue){
        sectionProperties.setProperty(FieldName , fieldValue);
    }

    /**
     * Returns null when the field is absent.
     */
    public String getSectionField(String FieldName){
        return sectionProperties.getProperty(FieldName);
    }

}
