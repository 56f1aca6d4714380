/*
 * Holds an anonymous group's name, IP range, template index, aging flag and scmp name as a mutable
 * object built through the static factory, which calls the protected constructor. Equality and
 * hash code depend on the name alone, so two groups with the same name but different ranges or
 * templates count as equal. toString returns the same multi-line text as showDebug.
 */
package com.lorsaza.management.smm;

import com.lorsaza.management.common.IpRange;

/**
 * This class holds the information about the Anonymous group
 */
public class AnonymousGroup
{
    protected AnonymousGroupName name;
    
    protected IpRange ipRange;
    
    protected int templateIndex;

    protected boolean enableAging;
    
    protected String scmpName;
    
    protected AnonymousGroup(AnonymousGroupName name, IpRange ipRange,
        int templateIndex, boolean enableAging, String scmpName) 
    {
        this.name = name;
        this.ipRange = ipRange;
        this.templateIndex = templateIndex;
        this.enableAging = enableAging;
        this.scmpName=scmpName;
    }
    
    public static AnonymousGroup createAnonymousGroup(
        AnonymousGroupName name, IpRange ipRange,
            int templateIndex, boolean enableAging, String scmpName){
        return new AnonymousGroup(name, ipRange, templateIndex, enableAging, scmpName);
    }

    public void setName(AnonymousGroupName name)
    {
        this.name = name;
    }

    public AnonymousGroupName getName()
    {
        return (name);
    }

    public void setIpRange(IpRange ipRange)
    {
        this.ipRange = ipRange;
    }

    public IpRange getIpRange()
    {
        return (ipRange);
    }
    
    public void setTemplateIndex(int templateIndex)
    {
        this.templateIndex = templateIndex;
    }

    public int getTemplateIndex()
    {
        return (templateIndex);
    }
    
    public void setEnableAging(boolean enableAging)
    {
        this.enableAging = enableAging;
    }

    public boolean getEnableAging()
    {
        return (enableAging);
    }

    public String getScmpName() {
        return scmpName;
    }

    public void setScmpName(String scmpName) {
        this.scmpName = scmpName;
    }
    
    /**
     * Only the names are compared; this throws NullPointerException if this group's name is null.
     */
    public boolean equals(Object anonGroup)
    {
        if (anonGroup instanceof AnonymousGroup)
            return (name.equals(((AnonymousGroup) anonGroup).getName()));

        return false;
    }

    /**
     * Hashes the name only, to match equals; calling setName while the group sits in a hash-based
     * collection leaves it filed under its old hash.
     */
    public int hashCode()
    {
        return (name.hashCode());
    }

    protected String showDebug()
    {
        // Puts one field per line, for example "name=grp1\nipRange=...\ntemplate
        // index=2\nenableAging=true\nscmpName=null".
        String str = "name=" + name + "\nipRange=" + ipRange + "\ntemplate index="
            + templateIndex + "\nenableAging=" + enableAging + "\nscmpName="+scmpName;

        return(str);
    }

    public String toString()
    {
        return (showDebug());
    }
}
