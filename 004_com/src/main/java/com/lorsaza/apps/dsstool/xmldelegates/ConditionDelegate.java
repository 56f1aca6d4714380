/*
 * Converts condition model objects to XML elements and back, choosing the element layout by the
 * condition's exact class. Two static maps, filled once when the class loads, pair each known
 * condition class with a tag name in both directions. Writing starts at getAsDOM, which emits text
 * for simple conditions and otherwise calls a builder for the class. Clauses and deep-inspection
 * conditions recurse through new delegates for their inner conditions. Reading starts at
 * getFromDOM, which takes the class from the element's tag and calls a matching populate method,
 * or builds the condition reflectively. Byte strings are stored as two-digit hex text.
 */
package com.lorsaza.apps.dsstool.xmldelegates;

import com.lorsaza.apps.dsstool.model.ByteArrayCond;
import com.lorsaza.apps.dsstool.model.ClauseCond;
import com.lorsaza.apps.dsstool.model.Condition;
import com.lorsaza.apps.dsstool.model.DeepInspectionCond;
import com.lorsaza.apps.dsstool.model.FlowTypeCond;
import com.lorsaza.apps.dsstool.model.Id;
import com.lorsaza.apps.dsstool.model.Name;
import com.lorsaza.apps.dsstool.model.PacketDirectionCond;
import com.lorsaza.apps.dsstool.model.PacketNumberCond;
import com.lorsaza.apps.dsstool.model.PayloadLengthCond;
import com.lorsaza.apps.dsstool.model.PortNumber;
import com.lorsaza.apps.dsstool.model.PortRange;
import com.lorsaza.apps.dsstool.model.PortRangeCond;
import com.lorsaza.apps.dsstool.model.PreCheckCond;
import com.lorsaza.apps.dsstool.model.PrintableCharsCond;
import com.lorsaza.apps.dsstool.model.SplitModeSignatureCond;
import com.lorsaza.apps.dsstool.model.StringMatchCond;
import com.lorsaza.apps.dsstool.model.SubstringSearchCond;
import com.lorsaza.apps.dsstool.model.TransportProtocolCond;
import com.lorsaza.apps.dsstool.model.UserAgentCond;
import com.lorsaza.apps.dsstool.model.VersionInfo;
import com.lorsaza.apps.dsstool.model.XHeaderFieldNameCond;
import com.lorsaza.apps.dsstool.script.DssXmlConversionContext;
import com.lorsaza.apps.dsstool.xml.DOMConversionException;
import com.lorsaza.apps.dsstool.xml.DOMConvertible;
import com.lorsaza.apps.dsstool.xml.XmlConversionContext;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ConditionDelegate extends XMLDelegate implements DOMConvertible
{

    /**
     * Keys are exact Class objects, so a subclass that is not listed below finds no tag.
     */
    private static final HashMap mapCondClassToTagName = new HashMap();
    /**
     * Inverse of the map above, filled in the static block from that map's entries.
     */
    private static final HashMap mapTagNameTopCondClass = new HashMap();

    private static final String FROM_PORT_TAG = "FromPort";
    private static final String TO_PORT_TAG = "ToPort";

    private static final String STRING_TAG = "String";
    private static final String POSITION_TAG = "Position";
    private static final String MASK_TAG = "Mask";

    private static final String ENCODING_ATT = "encoding";
    private static final String ENCODING_HEX = "hex";

    private static final String OFFSET_ATT = "offset";
    private static final String MULTI_PACKET_ATT = "searchPackets";
    private static final String START_FROM_ATT = "startFrom";
    private static final String SEARCHABLE_RANGE_ATT = "searchableRange";

    /**
     * Index 0 is written for a multi-packet search and index 1 for a single-packet one. Reading
     * compares against these exact strings.
     */
    private static final String[] MULTI_PACKET_VALUES = {"from this on","this only"};
    /**
     * Index 0 is written when the search starts at the packet beginning, index 1 when it starts at
     * the last match.
     */
    private static final String[] START_FROM_VALUES = {"packet beginning","last match"};

    public static Class getCondClassByTagName(String tagName)
    {
        // Returns null for any tag that the static block does not register.
        return (Class)mapTagNameTopCondClass.get(tagName);
    }

    public static String getTagNameByCondClass(Class clazz)
    {
        return (String)mapCondClassToTagName.get(clazz);
    }

    /**
     * Which of the three fields below a constructor sets decides how getCondClass resolves the
     * condition type.
     */
    private String tagName = null;
    private Condition cond;
    private Class condClass   = null;

    static
    {
        mapCondClassToTagName.put(Condition.class,               "Condition"                  );
        mapCondClassToTagName.put(ClauseCond.class,              "ConditionClause"              );
        mapCondClassToTagName.put(DeepInspectionCond.class,      "DeepInspectionCond"      );
        mapCondClassToTagName.put(PacketDirectionCond.class,     "PacketDirectionCond"     );
        mapCondClassToTagName.put(PacketNumberCond.class,        "PacketNumberCond"        );
        mapCondClassToTagName.put(PayloadLengthCond.class,       "PayloadLengthCond"       );
        mapCondClassToTagName.put(PortRangeCond.class,           "PortRangeCond"           );
        mapCondClassToTagName.put(PrintableCharsCond.class,      "PrintableCharsCond"      );
        mapCondClassToTagName.put(ByteArrayCond.class,           "ByteArrayCond"           );
        mapCondClassToTagName.put(TransportProtocolCond.class,   "TransportProtocolCond"   );
        mapCondClassToTagName.put(UserAgentCond.class,           "UserAgentCond"           );
        mapCondClassToTagName.put(XHeaderFieldNameCond.class,    "XHeaderFieldNameCond"    );
        mapCondClassToTagName.put(PreCheckCond.class,            "PreCheckCond"            );
        mapCondClassToTagName.put(SubstringSearchCond.class,     "SubstringSearchCond"     );
        mapCondClassToTagName.put(StringMatchCond.class,         "StringMatchCond"         );
        mapCondClassToTagName.put(SplitModeSignatureCond.class,	 "SplitModeSignatureCond"  );
        mapCondClassToTagName.put(FlowTypeCond.class,			 "FlowTypeCond"            );
        // Every tag name above is distinct, so inverting the map keeps one entry per class.
        Iterator keys = mapCondClassToTagName.keySet().iterator();
        while(keys.hasNext())
        {
            Object condClass = keys.next();
            mapTagNameTopCondClass.put(mapCondClassToTagName.get(condClass),condClass);
        }
    }

    public ConditionDelegate()
    {

    }
    public ConditionDelegate(String tagName)
    {
        this.tagName = tagName;
    }
    public ConditionDelegate(Class condClass,String tagName)
    {
        this.tagName = tagName;
        this.condClass = condClass;
    }
    public ConditionDelegate(Condition condition)
    {
        this.cond = condition;
        // The tag comes from the exact runtime class. A class that is not in the map leaves
        // tagName null.
        this.tagName = getTagNameByCondClass(condition.getClass());
    }

    public ConditionDelegate(Condition condition,String tagName)
    {
        this.tagName = tagName;
        this.cond = condition;
    }
    /**
     * Resolves the type in order of precedence: an explicit class first, then the held condition's
     * runtime class, then the tag lookup. Returns null when none applies or the tag is unknown.
     */
    private Class getCondClass()
    {
        if (condClass != null) return condClass;
        if (cond != null)
        {
            return cond.getClass();
        }
        else
        if (tagName != null)
        {
            return getCondClassByTagName(tagName);
        }
        return null;
    }
    /* (non-Javadoc)
     * @see com.lorsaza.apps.dsstool.xml.DOMConvertible#getAsDOM(org.w3c.dom.Document, com.lorsaza.apps.dsstool.xml.XmlConversionContext)
     */
    public Element getAsDOM(Document doc, XmlConversionContext context) throws DOMConversionException
    {
        // Requires cond to be set. The element takes its name from tagName.
        Element condElm =  doc.createElement(getElementTagName());
        // Simple conditions are tested before any class branch. So a simple condition of any class
        // is written only as the text of getValue().toString(). A non-simple class with no branch
        // below yields an empty element.
        if (cond.isSimple())
        {
            condElm.appendChild(doc.createTextNode(cond.getValue().toString()));
        }
        else if (getCondClass()  == ClauseCond.class)
        {
            buildDOMofClause(condElm,doc,context);
        }
        else if (getCondClass()  == StringMatchCond.class)
        {
            buildDOMofStringMatch(condElm,doc);
        }
        else if (getCondClass()  == SubstringSearchCond.class)
        {
            buildDOMofSubstringSearch(condElm,doc);
        }
        else if (getCondClass()  == ByteArrayCond.class)
        {
            buildDOMofByteArray(condElm,doc);
        }
        else if (getCondClass()  == PortRangeCond.class)
        {
            buildDOMofPortRange(condElm,doc);
        }
        else if (getCondClass()  == DeepInspectionCond.class)
        {
            buildDOMofDeep(condElm,doc,context);
        }
        return condElm;
    }

    /* (non-Javadoc)
     * @see com.lorsaza.apps.dsstool.xml.DOMConvertible#getFromDOM(org.w3c.dom.Element, com.lorsaza.apps.dsstool.xml.XmlConversionContext)
     */
    public Object getFromDOM(Element selfElement, XmlConversionContext context)
        throws DOMConversionException
    {
        tagName = selfElement.getTagName();
        condClass = getCondClass();
        if (condClass == null)
            throw new DOMConversionException("Not found condition type "+ tagName);
        // Compound and byte-string conditions have their own readers. Each branch stores its
        // result in cond before returning it.
        if (getCondClass()  == ClauseCond.class)
        {
            return cond = populateClauseCond(selfElement,context);
        }
        else if (getCondClass()  == StringMatchCond.class)
        {
           return cond = populateStringMatch(selfElement);
        }
        else if (getCondClass()  == SubstringSearchCond.class)
        {
           return cond = populateSubstringSearch(selfElement);
        }
        else if (getCondClass()  == ByteArrayCond.class)
        {
            return cond = populateByteArray(selfElement);
        }
        else if (getCondClass()  == PortRangeCond.class)
        {
            return cond = populatePortRange(selfElement);
        }
        else if (getCondClass()  == DeepInspectionCond.class)
        {
            return cond = populateDeepCond(selfElement,context);
        }
        // Every other class is built through its public no-argument constructor. Any reflection
        // failure is reported as a DOMConversionException that names the class.
        Constructor constructor;
        try
        {
            constructor = condClass.getConstructor(new Class[]{});
            cond = (Condition)constructor.newInstance(new Object[]{});
        }
        catch (Exception e)
        {
            throw new DOMConversionException("Error constructing condition " + condClass);
        }
        // Only simple conditions take a value from the element's text. Other conditions keep
        // whatever their constructor set.
        if (cond.isSimple())
        {
            cond.setValue(getSimpleElementValue(selfElement));
        }
        return cond;
    }
    public Object getFromParentDOM(Element parent, XmlConversionContext context)
        throws DOMConversionException
    {
        // Reads the first child element of parent whose tag equals tagName, so tagName must
        // already be set, as populateDeepCond does.
        return getFromDOM(getFirstElementByName(parent,getElementTagName()),context);
    }

    /* (non-Javadoc)
     * @see com.lorsaza.apps.dsstool.xml.DOMConvertible#getElementTagName()
     */
    public String getElementTagName()
    {
        return tagName;
    }
    private void buildDOMofClause(Element clauseElm, Document doc, XmlConversionContext context)
    	throws DOMConversionException
    {
        ClauseCond clause = (ClauseCond)cond;
        
       // The write version is read once from the context under WRITE_VERSION_KEY and applied to
       // every inner condition.
       VersionInfo verInfo = getVersionInfo(context);
             
        Iterator iter = clause.iterator();
        while(iter.hasNext())
        {
            Condition innerCond = (Condition)iter.next();      
         
            // Each kept inner condition gets a new delegate whose tag comes from its class. Nested
            // clauses therefore recurse to any depth.
            if(isWriteConditionToDom(verInfo, innerCond)) 
            {
            	clauseElm.appendChild(
                		new ConditionDelegate(innerCond).getAsDOM(doc,context));	
            }
            
        }
    }
    
    protected VersionInfo getVersionInfo(XmlConversionContext context)
    {
        // The cast expects the context to hold a VersionInfo under this key.
        VersionInfo verInfo = (VersionInfo)context.get(
    		DssXmlConversionContext.WRITE_VERSION_KEY);
        return verInfo;
    }
    
    /**
     * Split flow conditions are left out when the target version does not support split mode.
     */
    private boolean isWriteConditionToDom(VersionInfo verInfo, Condition innerCond)
    {
        if(!isSplitModeSupported(verInfo))
        {
        	if(innerCond instanceof FlowTypeCond || 
        		innerCond instanceof SplitModeSignatureCond)
        		{
        			return false;
        		}
        }
        return true;
    }

    private boolean isSplitModeSupported(VersionInfo verInfo)
    {
        // Decided only by the boolean property splitFlowModeSupported of the target version.
        return verInfo.getBooleanValue("splitFlowModeSupported");
    }

    private ClauseCond populateClauseCond(Element clauseElm, XmlConversionContext context)
        throws DOMConversionException
    {
        ClauseCond clauseCond = new ClauseCond();
        // Non-element children such as whitespace text and comments are skipped. Each element
        // child becomes one inner condition, in document order, typed by its own tag.
        for(Node node = clauseElm.getFirstChild(); node!=null; node = node.getNextSibling())
        {
            if (node instanceof Element)
            {
                Element condElm = (Element)node;
                // A new no-argument delegate is needed for each child, because getFromDOM keeps
                // the first class it resolves.
                clauseCond.addCondition((Condition)new ConditionDelegate().getFromDOM(condElm,context));
            }
        }
        return clauseCond;
    }
    private void buildDOMofDeep(Element deepElm, Document doc, XmlConversionContext context)
        throws DOMConversionException
    {
        DeepInspectionCond deep = (DeepInspectionCond)cond;
        // Only the inner clause is written. The deep condition's name and id do not appear in the
        // XML.
        ClauseCond clause = deep.getConditions();
        deepElm.appendChild(new ConditionDelegate(clause).getAsDOM(doc,context));
    }
    private DeepInspectionCond populateDeepCond(Element deepElm,XmlConversionContext context)
        throws DOMConversionException
    {
        // The inner clause is the first child element tagged ConditionClause.
        ConditionDelegate delegate = new ConditionDelegate(getTagNameByCondClass(ClauseCond.class));
        ClauseCond clause = (ClauseCond)delegate.getFromParentDOM(deepElm,context);
         // The name and id are fixed values here because buildDOMofDeep writes neither of them.
         Name name = new Name("not relevant");
         Id id = new Id(0);
         DeepInspectionCond deepCond = new DeepInspectionCond(name,id);
         deepCond.setConditions(clause);
        return deepCond;
    }

    private void buildDOMofStringMatch(Element stringElm, Document doc)
    {
        StringMatchCond stringCond = (StringMatchCond)cond;
        // Writes a Position child and then a String child holding hex text. For example, position
        // 3 with chars 0x47 and 0x45 gives Position text 3 and String text 4745 with encoding hex.
        Element posElm = doc.createElement(POSITION_TAG);
        posElm.appendChild(doc.createTextNode(stringCond.getPosition()+""));
        Element strElm = doc.createElement(STRING_TAG);
        strElm.appendChild(doc.createTextNode(byteArrToHexString(stringCond.getString())));
        strElm.setAttribute(ENCODING_ATT,ENCODING_HEX);
        stringElm.appendChild(posElm);
        stringElm.appendChild(strElm);
    }
    private void  buildDOMofSubstringSearch(Element stringElm, Document doc)
    {
    	SubstringSearchCond stringCond = (SubstringSearchCond)cond;
        // Numbers are stored as attributes, and the two booleans become the fixed phrases from the
        // value arrays.
        stringElm.setAttribute(OFFSET_ATT,stringCond.getOffset()+"");
        stringElm.setAttribute(SEARCHABLE_RANGE_ATT,stringCond.getSearchableRange()+"");
        stringElm.setAttribute(MULTI_PACKET_ATT,
        	stringCond.isMultiPacketSearch() ?
        		MULTI_PACKET_VALUES[0] :
        			MULTI_PACKET_VALUES[1]);
       
        stringElm.setAttribute(START_FROM_ATT,
        	stringCond.isSearchFromHeadOfPacket() ?
        		START_FROM_VALUES[0] :
        			START_FROM_VALUES[1]);
   
        Element strElm = doc.createElement(STRING_TAG);
        strElm.appendChild(doc.createTextNode(byteArrToHexString(stringCond.getString())));
        strElm.setAttribute(ENCODING_ATT,ENCODING_HEX);
        stringElm.appendChild(strElm);    	
    }    
    private Condition populateStringMatch(Element stringElm)
        throws DOMConversionException
    {
        // Reads this element into a SubstringSearchCond. The position becomes the offset, the
        // search starts at the packet beginning, only this packet is searched, and the range
        // equals the string length. For example, String 4745 with Position 3 gives two chars,
        // offset 3 and range 2.
        String str = getSimpleElementValueFromParent(stringElm,STRING_TAG);
        String pos = getSimpleElementValueFromParent(stringElm,POSITION_TAG);
        char[] chars = hexStringToCharArr(str);
        return new SubstringSearchCond(chars,Integer.parseInt(pos),true,false,chars.length);
    }
    private SubstringSearchCond populateSubstringSearch(Element stringElm)
    	throws DOMConversionException
    {
        String str = getSimpleElementValueFromParent(stringElm,STRING_TAG);        
        char[] chars = hexStringToCharArr(str);
        // Absent attributes fall back to these defaults: offset 0, a range equal to the string
        // length, search from the packet beginning, and a single-packet search.
        int offset = getIntAttributeValue(stringElm,OFFSET_ATT,0);
        int range =
        	getIntAttributeValue(stringElm,SEARCHABLE_RANGE_ATT,chars.length);
        
       // Any value other than the exact first phrase counts as searching from the last match.
       boolean isSearchFromHeadOfPacket =
        	getAttributeValue(stringElm,START_FROM_ATT,START_FROM_VALUES[0]).
        		equals(START_FROM_VALUES[0]);
        
       // Only the exact phrase "from this on" turns multi-packet search on.
       boolean isMultiPacketSearch =
        	getAttributeValue(stringElm,MULTI_PACKET_ATT,MULTI_PACKET_VALUES[1]).
    			equals(MULTI_PACKET_VALUES[0]);
        
        
        return new SubstringSearchCond(chars,offset,isSearchFromHeadOfPacket, isMultiPacketSearch, range);
    }
    private int getIntAttributeValue(Element stringElm, String attr, int defaultvalue)
    {
        // DOM getAttribute returns an empty string for a missing attribute, and the length test
        // maps that to the default. A non-numeric value throws NumberFormatException.
        String attVal = stringElm.getAttribute(attr);
        return (attVal != null) && (attVal.length() > 0) ?
            Integer.parseInt(attVal) : defaultvalue;
    }
    private String getAttributeValue(Element stringElm, String attr, String defaultvalue)
    {
        String attVal = stringElm.getAttribute(attr);
        return (attVal != null) && (attVal.length() > 0) ? attVal : defaultvalue;
    }
    
    private void buildDOMofByteArray(Element byteArrElm, Document doc)
    {
        // Writes the same Position and String children as a string match, followed by a Mask child
        // in the same hex form.
        ByteArrayCond byteArrCond = (ByteArrayCond)cond;
        Element posElm = doc.createElement(POSITION_TAG);
        posElm.appendChild(doc.createTextNode(byteArrCond.getPosition()+""));
        Element strElm = doc.createElement(STRING_TAG);
        strElm.appendChild(doc.createTextNode(byteArrToHexString(byteArrCond.getString())));
        strElm.setAttribute(ENCODING_ATT,ENCODING_HEX);

        Element maskElm = doc.createElement(MASK_TAG);
        maskElm.appendChild(doc.createTextNode(byteArrToHexString(byteArrCond.getMask())));
        maskElm.setAttribute(ENCODING_ATT,ENCODING_HEX);
        byteArrElm.appendChild(posElm);
        byteArrElm.appendChild(strElm);
        byteArrElm.appendChild(maskElm);
    }
    private ByteArrayCond populateByteArray(Element stringElm)
        throws DOMConversionException
    {
        String str = getSimpleElementValueFromParent(stringElm,STRING_TAG);
        String pos = getSimpleElementValueFromParent(stringElm,POSITION_TAG);
        String mask = getSimpleElementValueFromParent(stringElm,MASK_TAG);
        // Position must be decimal text, or Integer.parseInt throws NumberFormatException.
        return new ByteArrayCond(hexStringToCharArr(str),hexStringToCharArr(mask),Integer.parseInt(pos));
    }

    private void buildDOMofPortRange(Element rangeElm, Document doc)
    {
        PortRangeCond rangeCond = (PortRangeCond)cond;
        Element fromElm = doc.createElement(FROM_PORT_TAG);
        // Ports are written with PortNumber.toString and read back with Integer.parseInt, so that
        // text must be a plain decimal number to read back.
        fromElm.appendChild(doc.createTextNode(rangeCond.getRange().getFromPort().toString()));
        Element toElm = doc.createElement(TO_PORT_TAG);
        toElm.appendChild(doc.createTextNode(rangeCond.getRange().getToPort().toString()));
        rangeElm.appendChild(fromElm);
        rangeElm.appendChild(toElm);
    }
    private PortRangeCond populatePortRange(Element rangeElm)
        throws DOMConversionException
    {

        String from = getSimpleElementValueFromParent(rangeElm,FROM_PORT_TAG);
        String to = getSimpleElementValueFromParent(rangeElm,TO_PORT_TAG);
        PortNumber fromPort = new PortNumber(Integer.parseInt(from));
        PortNumber toPort = new PortNumber(Integer.parseInt(to));

        return new PortRangeCond(new PortRange(fromPort,toPort));
    }


    /**
     * Each char becomes lowercase hex with a leading 0 added to single digits. For example, 0x0A
     * and 0xFF give 0aff.
     */
    private String byteArrToHexString(char[] chars)
    {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i<chars.length; i++)
        {
            String s = Integer.toHexString(chars[i]);
            if (s.length() < 2)
                sb.append("0");
            sb.append(s);
        }
        return sb.toString();
    }

    private char[] hexStringToCharArr(String str)
    {
        // Null or empty text yields an empty array, not null.
        if (str == null || str.length() == 0)
            return new char[0];
        // Two digits make one char, so 0aff gives 0x0A and 0xFF. With an odd length, the integer
        // division leaves the last digit unread.
        char[] chars = new char[str.length()/2];
        for(int i = 0; i < chars.length ; i++)
        {
            String hexChar = str.substring(i*2,i*2+2);
            chars[i] = (char)	Integer.parseInt(hexChar,16);
        }
        return chars;
    }
}
