/*
 * Adapts one clause of conditions to an Eclipse property sheet, with one row per condition type
 * the clause holds. getCondByPropName maps each property id to the first condition of a matching
 * class. getPropertyValue and setPropertyValue then cast that condition and read or write its
 * field. A row appears only if the clause has that condition and the flags in appVerInfo do not
 * hide it. Port ranges, byte arrays, substring searches and flow types come back as nested
 * property sources that edit the condition themselves, so setPropertyValue has no branch for them.
 */
package com.lorsaza.apps.dsstool.properties;

import com.lorsaza.apps.dsstool.model.ByteArrayCond;
import com.lorsaza.apps.dsstool.model.ClauseCond;
import com.lorsaza.apps.dsstool.model.Condition;
import com.lorsaza.apps.dsstool.model.FlowTypeCond;
import com.lorsaza.apps.dsstool.model.PacketDirection;
import com.lorsaza.apps.dsstool.model.PacketDirectionCond;
import com.lorsaza.apps.dsstool.model.PacketNumberCond;
import com.lorsaza.apps.dsstool.model.PayloadLengthCond;
import com.lorsaza.apps.dsstool.model.PortRangeCond;
import com.lorsaza.apps.dsstool.model.PreCheckCond;
import com.lorsaza.apps.dsstool.model.PrintableChars;
import com.lorsaza.apps.dsstool.model.PrintableCharsCond;
import com.lorsaza.apps.dsstool.model.SplitModeSignatureCond;
import com.lorsaza.apps.dsstool.model.SubstringSearchCond;
import com.lorsaza.apps.dsstool.model.TransportProtocol;
import com.lorsaza.apps.dsstool.model.TransportProtocolCond;
import com.lorsaza.apps.dsstool.model.UserAgentCond;
import com.lorsaza.apps.dsstool.model.VersionInfo;
import com.lorsaza.apps.dsstool.model.XHeaderFieldNameCond;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class ConditionClauseProperties
      implements IPropertySource {

   protected static final String PROPERTY_DIRECTION = "direction";
   protected static final String PROPERTY_RANGE = "port-range";
   protected static final String PROPERTY_BARR_POSITION = "barr-position";
   protected static final String PROPERTY_STR_POSITION = "str-position";
   protected static final String PROPERTY_BYTES = "bytes";
   protected static final String PROPERTY_STRING = "string";
   protected static final String PROPERTY_LENGTH = "payload-length";
   protected static final String PROPERTY_TRANSPORT = "transport";
   protected static final String PROPERTY_HTTP_XHEADER = "x-header";
   protected static final String PROPERTY_HTTP_USER_AGENT = "user-agent";
   protected static final String PROPERTY_PACKET_NUMBER = "packet-number";
   protected static final String PROPERTY_PRINTABLE_CHARS = "printable-chars";
   protected static final String PROPERTY_PRECHECK = "precheck";
   protected static final String PROPERTY_SUBSTRING = "substring";
   protected static final String PROPERTY_SPLIT_MODE = "split-mode";
   protected static final String PROPERTY_FLOW_TYPE = "flow-type";


   /**
    * Combo labels for split mode; the index of a label is what getSplitModeValue returns and what
    * setSplitFlowMode receives.
    */
   public static final String[] SPLIT_MODE_LABLES = new String[] { "Don't Care", "Disabled", "Enabled" };

   /**
    * Length cap handed to StringProperties for the match byte string.
    */
   public static final int MAX_STRING_LENGTH = 32;

   /**
    * Fixed table shared by all instances; getPropertyDescriptors filters it per clause but keeps
    * this order.
    */
   private static final PropertyDescriptor[] PROPERTY_DESCRIPTORS;
   static {
      SortablePropertyDescriptorFactory factory = SortablePropertyDescriptorFactory.newFactory();
      // The byte array position is a text cell with an extra validator that requires a multiple of
      // four.
      PropertyDescriptor byteArrPosDesc = factory.createText(PROPERTY_BARR_POSITION, "String Position", "Mb");
      byteArrPosDesc.setValidator(getByteArrPosValidator());
      PROPERTY_DESCRIPTORS = new PropertyDescriptor[] {
         EnumerationPropertyDescriptor.createDescriptor(PROPERTY_DIRECTION,    "Packet Direction", PacketDirection.ENUMERATION),
         new PositiveIntegerPropertyDescriptor(PROPERTY_LENGTH,                "Payload Length"),
         factory.createInteger(PROPERTY_STR_POSITION, "String Position", "Fj"),
         byteArrPosDesc,
         new PropertyDescriptor(PROPERTY_RANGE,                     "Port Range"),
         new PropertyDescriptor(PROPERTY_BYTES,                     "Fixed Size Byte String"),
         new PropertyDescriptor(PROPERTY_STRING,                    "Match Byte String"),
         new PropertyDescriptor(PROPERTY_SUBSTRING,                    "Substring Search"),
         new TextPropertyDescriptor(PROPERTY_HTTP_XHEADER,          "x-Header Field Name"),
         new TextPropertyDescriptor(PROPERTY_HTTP_USER_AGENT,       "User Agent"),
         new PositiveIntegerPropertyDescriptor(PROPERTY_PACKET_NUMBER,         "Packet Number"),
         EnumerationPropertyDescriptor.createDescriptor(PROPERTY_PRINTABLE_CHARS, "Printable Characters", PrintableChars.ENUMERATION),
         EnumerationPropertyDescriptor.createDescriptor(PROPERTY_TRANSPORT, "Transport Protocol", TransportProtocol.ENUMERATION),
         factory.createCheckBox(PROPERTY_PRECHECK, "Check before PL", "Tz"),
         factory.createComboBox(PROPERTY_SPLIT_MODE,"Asymmetric Routing Classification Mode State","TZ",SPLIT_MODE_LABLES),
         factory.create(PROPERTY_FLOW_TYPE,"Flow Type","TZA")

            };
   }


   private ClauseCond clauseCond;
	private VersionInfo appVerInfo;
   
   public ConditionClauseProperties(ClauseCond clause, VersionInfo appVerInfo) {
      this.clauseCond = clause;
		this.appVerInfo = appVerInfo;
   }

   public ClauseCond getClause()  {
      return this.clauseCond;
   }

   /**
    * Several ids share one condition class: bytes and barr-position both read the ByteArrayCond,
    * and string, str-position and substring all read the SubstringSearchCond. An unknown id leaves
    * conds null.
    */
   public Condition getCondByPropName(String propName) {
      Condition[] conds = null;
      if (propName.equals(PROPERTY_DIRECTION))
         conds = clauseCond.getByType(PacketDirectionCond.class);
      else if (propName.equals(PROPERTY_RANGE))
         conds = clauseCond.getByType(PortRangeCond.class);
      else if (propName.equals(PROPERTY_LENGTH))
         conds = clauseCond.getByType(PayloadLengthCond.class);
      else if (propName.equals(PROPERTY_BYTES))
         conds = clauseCond.getByType(ByteArrayCond.class);
      else if (propName.equals(PROPERTY_SUBSTRING))
         conds = clauseCond.getByType(SubstringSearchCond.class);
      else if (propName.equals(PROPERTY_BARR_POSITION))
         conds = clauseCond.getByType(ByteArrayCond.class);
      else if (propName.equals(PROPERTY_STRING))
         conds = clauseCond.getByType(SubstringSearchCond.class);
      else if (propName.equals(PROPERTY_STR_POSITION))
         conds = clauseCond.getByType(SubstringSearchCond.class);
      else if (propName.equals(PROPERTY_TRANSPORT))
         conds = clauseCond.getByType(TransportProtocolCond.class);
      else if (propName.equals(PROPERTY_HTTP_USER_AGENT))
         conds = clauseCond.getByType(UserAgentCond.class);
      else if (propName.equals(PROPERTY_HTTP_XHEADER))
         conds = clauseCond.getByType(XHeaderFieldNameCond.class);
      else if (propName.equals(PROPERTY_PACKET_NUMBER))
         conds = clauseCond.getByType(PacketNumberCond.class);
      else if (propName.equals(PROPERTY_PRINTABLE_CHARS))
         conds = clauseCond.getByType(PrintableCharsCond.class);
      else if (propName.equals(PROPERTY_PRECHECK))
         conds = clauseCond.getByType(PreCheckCond.class);
      else if (propName.equals(PROPERTY_SPLIT_MODE))
         conds = clauseCond.getByType(SplitModeSignatureCond.class);
      else if (propName.equals(PROPERTY_FLOW_TYPE))
          conds = clauseCond.getByType(FlowTypeCond.class);
      // Only the first condition of the class is used; a clause without that class gives null.
      if (conds != null && conds.length > 0)
         return conds[0];
      else
         return null;
   }

   public Object getEditableValue() {
      return this;
   }

   /**
    * A descriptor is kept when its id is not hidden and the clause has a matching condition, so a
    * clause holding only a PayloadLengthCond shows just "Payload Length".
    */
   public IPropertyDescriptor[] getPropertyDescriptors() {
      List filterProperties = getHiddenProperties();
      ArrayList propDescriptors = new ArrayList();
      for (int i = 0; i < PROPERTY_DESCRIPTORS.length; i++) {
         String propertyId = (String)PROPERTY_DESCRIPTORS[i].getId();         
         if (filterProperties.indexOf(propertyId) < 0) {
            Condition cond = getCondByPropName(propertyId);
            if (cond != null) {
               propDescriptors.add(PROPERTY_DESCRIPTORS[i]);
            }
         }
      }
      IPropertyDescriptor[] iDescriptors = new IPropertyDescriptor[propDescriptors.size()];
      propDescriptors.toArray(iDescriptors);
      return iDescriptors;
   }

   /**
    * The two string views exclude each other. With substring search supported, the flat string and
    * position rows are hidden and the nested "Substring Search" row shows; without it, the reverse
    * holds. Split mode and flow type rows appear only when split flow mode is supported.
    */
   private List getHiddenProperties() {
      List filterProperties = new ArrayList();
		if(isSupportSubstringSearch()) {
			filterProperties.add(PROPERTY_STRING);
      	filterProperties.add(PROPERTY_STR_POSITION);
		} else {
			filterProperties.add(PROPERTY_SUBSTRING);		
		}
		if(!isSplitModeSupported()) {
			filterProperties.add(PROPERTY_SPLIT_MODE);
          filterProperties.add(PROPERTY_FLOW_TYPE);
		}
      return filterProperties;
   }

	private boolean isSplitModeSupported() {
		return appVerInfo.getBooleanValue("splitFlowModeSupported");
	}

	private boolean isSupportSubstringSearch() {
		return appVerInfo.getBooleanValue("supportSubstringSearch");
	}  

   public Object getPropertyValue(Object name) {
      // cond is final because the anonymous StringMatch below reads and writes it. Each branch
      // casts it to the class getCondByPropName picked for the same id, so the casts hold only
      // while both chains map ids alike.
      final Condition cond = getCondByPropName((String)name);

      // Enumeration rows return the index of the current value in its ENUMERATION array, which the
      // combo cell expects. The final else returns cond.getValue(); among the descriptor ids only
      // precheck reaches it.
      if (name.equals(PROPERTY_DIRECTION))
         return EnumerationPropertyDescriptor.getObjectEnumIndex(((PacketDirectionCond)cond).getDirection(), PacketDirection.ENUMERATION);
      else if (name.equals(PROPERTY_RANGE))
         return new PortRangeProperties(((PortRangeCond)cond).getRange());
      else if (name.equals(PROPERTY_STR_POSITION))
         return Integer.toString(((SubstringSearchCond)cond).getOffset());
      else if (name.equals(PROPERTY_BARR_POSITION))
         return Integer.toString(((ByteArrayCond)cond).getPosition());
      else if (name.equals(PROPERTY_BYTES))
         return new ByteArrayProperties(((ByteArrayCond)cond).getString(), ((ByteArrayCond)cond).getMask());
      else if (name.equals(PROPERTY_SUBSTRING))
         return new SubstringSearchProperties((SubstringSearchCond)cond);
      else if (name.equals(PROPERTY_STRING))
         return new StringProperties(new StringProperties.StringMatch() {
            // The match string is edited through this StringMatch, which reads and writes the
            // SubstringSearchCond directly and reports MAX_STRING_LENGTH as its limit.
            public int getMaxLength() {
               return MAX_STRING_LENGTH;
            }
   
            public char[] getString() {
               return ((SubstringSearchCond)cond).getString();
            }
   
            public void setString(char[] chars) {
               ((SubstringSearchCond)cond).setString(chars);
            }
         }
         );
      else if (name.equals(PROPERTY_TRANSPORT))
         return EnumerationPropertyDescriptor.getObjectEnumIndex(((TransportProtocolCond)cond).getProtocol(), TransportProtocol.ENUMERATION);
      else if (name.equals(PROPERTY_LENGTH))
         return Integer.toString(((PayloadLengthCond)cond).getLength());
      else if (name.equals(PROPERTY_HTTP_USER_AGENT))
         return ((UserAgentCond)cond).getUserAgent();
      else if (name.equals(PROPERTY_HTTP_XHEADER))
         return ((XHeaderFieldNameCond)cond).getFieldname();
      else if (name.equals(PROPERTY_PACKET_NUMBER))
         return Integer.toString(((PacketNumberCond)cond).getNumber());
      else if (name.equals(PROPERTY_PRINTABLE_CHARS))
         return EnumerationPropertyDescriptor.getObjectEnumIndex(((PrintableCharsCond)cond).getPrintableChars(), PrintableChars.ENUMERATION);
      else if(name.equals(PROPERTY_FLOW_TYPE))
         return new FlowTypeProperties((FlowTypeCond)cond);
      else if(name.equals(PROPERTY_SPLIT_MODE))
         return getSplitModeValue(cond);
      else
         return cond.getValue();
   }

   // Maps the split mode signature to the index in SPLIT_MODE_LABLES.
   private Object getSplitModeValue(final Condition cond) {
      // Signature 1 maps to index 2 ("Enabled"), 2 maps to index 1 ("Disabled"), and any other
      // value, such as 3, maps to index 0 ("Don't Care").
      switch(((SplitModeSignatureCond)cond).getSplitModeSignature()){
         case 1:
            return new Integer(2);
         case 2:
            return new Integer(1);
         default:
         return new Integer(0);
      }
   }

   /**
    * Reports no property as set, and resetPropertyValue does nothing, so no value is ever restored
    * from here.
    */
   public boolean isPropertySet(Object id) {
      return false;
   }

   public void resetPropertyValue(Object id) {
   }

   public void setPropertyValue(Object name, Object value) {
      final Condition cond = getCondByPropName((String)name);
      // Text cells deliver Strings, which Integer.parseInt reads, while combo cells deliver
      // Integer indexes that are mapped back through the ENUMERATION arrays. Port range, bytes,
      // string, substring and flow type have no branch because their nested sources edit the
      // condition.
      if (name.equals(PROPERTY_DIRECTION))
         ((PacketDirectionCond)cond).setDirection((PacketDirection)EnumerationPropertyDescriptor.getByNumber((Integer)value, PacketDirection.ENUMERATION));
      else if (name.equals(PROPERTY_STR_POSITION))
         ((SubstringSearchCond)cond).setOffset(Integer.parseInt((String)value));
      else if (name.equals(PROPERTY_BARR_POSITION))
         ((ByteArrayCond)cond).setPosition(Integer.parseInt((String)value));
      else if (name.equals(PROPERTY_TRANSPORT))
         ((TransportProtocolCond)cond).setProtocol((TransportProtocol)EnumerationPropertyDescriptor.getByNumber((Integer)value, TransportProtocol.ENUMERATION));
      else if (name.equals(PROPERTY_LENGTH)) 
         ((PayloadLengthCond)cond).setLength(Integer.parseInt((String)value));
      else if (name.equals(PROPERTY_HTTP_USER_AGENT))
         ((UserAgentCond)cond).setUserAgent((String)value);
      else if (name.equals(PROPERTY_HTTP_XHEADER))
         ((XHeaderFieldNameCond)cond).setFieldname((String)value);
      else if (name.equals(PROPERTY_PACKET_NUMBER))
         ((PacketNumberCond)cond).setNumber(Integer.parseInt((String)value));
      else if (name.equals(PROPERTY_PRINTABLE_CHARS))
         ((PrintableCharsCond)cond).setPrintableChars((PrintableChars)EnumerationPropertyDescriptor.getByNumber((Integer)value, PrintableChars.ENUMERATION));
      else if(name.equals(PROPERTY_SPLIT_MODE))
         setSplitFlowMode((Integer)value,(SplitModeSignatureCond)cond);
      // Precheck sits in its own if after the chain; no earlier branch tests that id, so only
      // precheck runs it, and the check box value goes through setValue unchanged.
      if (name.equals(PROPERTY_PRECHECK))
         cond.setValue(value);
   }

   // Maps the index in SPLIT_MODE_LABLES back to the split mode signature.
   private void setSplitFlowMode(Integer value, SplitModeSignatureCond cond) {
      // Inverse of getSplitModeValue: index 1 ("Disabled") stores 2, index 2 ("Enabled") stores 1,
      // and index 0 ("Don't Care") stores 3, which reads back as index 0.
      switch (value.intValue()) {
          case 1: 
            cond.setValue(new Integer(2));
             break;
          case 2:
             cond.setValue(new Integer(1));
             break;
         default: 
         cond.setValue(new Integer(3));
             break;
      }     
       }

   public String toString() {
      return "";
   }
   
   /**
    * Builds a throwaway PositiveIntegerPropertyDescriptor only to reuse its validator, then adds
    * the multiple-of-four rule.
    */
   private static ICellEditorValidator getByteArrPosValidator() {
      final PositiveIntegerPropertyDescriptor descriptor = new PositiveIntegerPropertyDescriptor(new Object(), "dummy");      
      return new ICellEditorValidator() {
         public String isValid(Object value) {
            String msg = descriptor.getValidator().isValid(value);
            if (msg != null)
               return msg;
            // parseInt runs only after the positive-integer validator has returned null. Example:
            // "8" passes, while "6" gives the divisibility message.
            int pos = Integer.parseInt((String)value);
            if (pos % 4 != 0) {
               return "Position must be an integer divisible by four";
            } else
               return null;
         }
      };
   }

}
