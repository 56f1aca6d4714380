/*
 * Pairs a named field with a DbAttribute and a value type code, letting callers test the type
 * through the isAttribute* predicates and render the attribute for logs. The constructor reduces
 * the type code to one of 1 to 5, while setAttributeType stores any int unchanged. Equality
 * depends on the wrapped attribute alone, so records with different names or type codes but equal
 * attributes compare equal.
 */
package com.lorsaza.management.radiusproxy.database;

public class RadiusFieldAttribute {

    ///////////////////////////////
    // Methods
    ///////////////////////////////
    
    /**
    * @param _type: 1=Integer, 2=Ip-addr, 3=String, 4=binary, 5=IpV6; any other value is treated as String
    * 
    */
    public RadiusFieldAttribute(String _attributeName,DbAttribute _attribute,int _type)
    {
        this.attribute = _attribute;
        this.attributeName = _attributeName;
        // Example: a _type of 7, 0 or -1 reaches the last branch and becomes 3, so
        // isAttributeString() returns true for it.
        if(_type==1){
            this.attributeType=1; 
        }else if(_type==2){
            this.attributeType=2; 
        }else if(_type==5){
            this.attributeType=5;
        }else if(_type==4){
            this.attributeType=4;
        }else{
            this.attributeType=3;
        }
    }

    public final DbAttribute getAttribute()
    {
        return this.attribute;
    }
    
    public final int getAttributeType()
    {
        return this.attributeType;
    }


    public final String getAttributeName()
    {
        return this.attributeName;
    }

    public final void setAttribute(DbAttribute _attribute)
    {
        this.attribute = _attribute;
    }

    public final void setAttributeType(int _attributeType)
    {
        // Unlike the constructor, this setter does not reduce the value, so a code such as 9 makes
        // every isAttribute* predicate return false.
        this.attributeType = _attributeType;
    }


    @Override
    public boolean equals(Object element)
    {
        if (!(element instanceof RadiusFieldAttribute)) {
            return false;
        }		
        RadiusFieldAttribute e = (RadiusFieldAttribute)element;
        // The name and type code are not compared, so records that differ only in those are equal.
        if (this.attribute.equals(e.attribute)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This hashes the wrapped attribute's tag and tunnel tag, so it follows equals; as hash keys,
     * two equal records land in the same bucket.
     */
    @Override
    public int hashCode()
    {
        // Example: tag 26 with tunnel tag 9 hashes to 26*31+9 = 815, and a null attribute hashes
        // to 0.
        return (this.attribute == null) ? 0 : this.attribute.getTag() * 31 + this.attribute.getTunnelTag();
    }


    public  String getStrToDebug(){
        
        StringBuilder value = new StringBuilder();
        
        // Produces ",attribute:<number>(<tunnelTag>,<vendorID>),<type>"; only codes 3, 1 and 4 are
        // tested, so 2, 5 and any other code all print as ip_address.
        value.append(",attribute:").
                append(this.attribute.getAttributeNumber()).append('(').
                append(this.attribute.getTunnelTag()).append(',').
                append(this.attribute.getVendorID()).append(')').
                append(',').
                append(((this.attributeType==3) ? ("string"):
                        ((this.attributeType==1) ? ("integer"):
                            ((this.attributeType==4) ? ("binary"):("ip_address"))))) ;

        return value.toString();
    }

    
    @Override
    public String toString(){

        return getStrToDebug();
    }

    
    public boolean isVendorSpecificAttribute() {
        // A null attribute counts as not vendor-specific, and so does a tunnel tag of -1.
        if (attribute!=null) {
            // 26 is the RADIUS Vendor-Specific attribute type
            return (attribute.getTag() == 26 && attribute.getTunnelTag()!=-1);
        }
        return false;
    }

    public String toAttributeString() {
        // Vendor-specific attributes render by vendor ID, with the tunnel tag as the
        // sub-attribute, and all others by attribute number alone.
        if (isVendorSpecificAttribute()) {
            return "VSA(Vendor=" + attribute.getVendorID() + ",sub-attr=" + attribute.getTunnelTag();
        } else {
            return "" + attribute.getAttributeNumber();
        }
    }

    public boolean isAttributeInteger()
    {
        return (this.attributeType==1);
    }

    public boolean isAttributeString()
    {
        return (this.attributeType==3);
    }
    public boolean isAttributeBinary()
    {
        return (this.attributeType==4);
    }

    public boolean isAttributeIpAddr()
    {
        return (this.attributeType==2);
    }
    
     public boolean isAttributeIpv6Addr()
    {
        return (this.attributeType==5);
    }

    
    ///////////////////////////////
    // Members
    ///////////////////////////////
     private String                 attributeName       = null;
     private DbAttribute            attribute           = null;
     /**
      * Defaults to 3, the same String code the constructor falls back to.
      */
     private int                    attributeType       = 3;


}
