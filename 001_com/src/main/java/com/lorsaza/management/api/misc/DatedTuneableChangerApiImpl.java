/*
 * Gives client-side access to the dated tuneable changer MBean, whose change descriptors must
 * cover a full week. The setters first check that coverage, then unpack each descriptor's values
 * and amounts arrays from the concrete DatedTuneableChangeDescriptorImpl and send them as parallel
 * arrays, so descriptors passed in must be of that type, such as those from
 * newDatedTuneableChangeDescriptor, or the casts fail. The remaining methods read or write single
 * attributes or invoke operations by name.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.api.DatedTuneableChangerApi;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.se.DatedTuneableChangeDescriptorImpl;

import javax.management.Attribute;

public class DatedTuneableChangerApiImpl extends BaseApi implements  DatedTuneableChangerApi{

 	
    public DatedTuneableChangerApiImpl(Api dispatcher) {
        super(dispatcher);
    }
    
    
    
    
    public Object removeAllDatedExecutionDescriptors() throws WrapperException {
        return invoke(MBeanNames.DATED_TUNEABLE_CHANGER,"removeAllDatedExecutionDescriptors",new Object[]{},new String[]{});
    }
    
    public Object setDatedExecutionDescriptors(String[] tuneableNames, DatedTuneableChangeDescriptor[] descriptors) throws WrapperException {
		// Every descriptor is checked before anything is built or sent, so a single incomplete
		// descriptor rejects the whole call with IllegalArgumentException.
		for (int i = 0; i < descriptors.length; i++) {
			if (!descriptors[i].isWeekFull()) {
				throw new IllegalArgumentException("Descriptors must describe the hole week");
			}
		}
		
		// Row i of values and amounts comes from descriptors[i], while tuneableNames is sent as
		// given, so names and descriptors are paired only by position.
		String[][] values = new  String[descriptors.length][];
		int[][] amounts = new  int[descriptors.length][];
		
		for(int i=0;i<values.length;i++)  {
			values[i] = ((DatedTuneableChangeDescriptorImpl)descriptors[i]).getValues();
			amounts[i] = ((DatedTuneableChangeDescriptorImpl)descriptors[i]).getAmounts();
		}
		// Arguments go as names, amounts, values and a flag that is always true; the signature
		// uses JVM array descriptors, "[[I" for int[][] and "[[Ljava.lang.String;" for String[][].
		return invoke(MBeanNames.DATED_TUNEABLE_CHANGER,"setDatedExecutionDescriptors",new Object[]{tuneableNames,amounts,values,new Boolean(true)}
		,new String[]{this.STRING_ARRAY_CLASS_NAME,"[[I","[[Ljava.lang.String;","boolean"});
    }
    
    public Object setDatedExecutionDescriptor(String tuneableName, DatedTuneableChangeDescriptor descriptor) throws WrapperException {
		if (!descriptor.isWeekFull()) {
			throw new IllegalArgumentException("Descriptor must describe the hole week");
		}
	DatedTuneableChangeDescriptorImpl impl = (DatedTuneableChangeDescriptorImpl)descriptor;
		// For one tuneable the amounts and values are single arrays, declared as "int[]" and
		// STRING_ARRAY_CLASS_NAME, again followed by a constant true flag.
		return invoke(MBeanNames.DATED_TUNEABLE_CHANGER,"setDatedExecutionDescriptor",new Object[]{tuneableName,impl.getAmounts(),impl.getValues(),new Boolean(true)}
		,new String[]{this.STRING_CLASS_NAME,"int[]",this.STRING_ARRAY_CLASS_NAME,"boolean"});
    }
    
    public DatedTuneableChangeDescriptor newDatedTuneableChangeDescriptor() {
    	return new DatedTuneableChangeDescriptorImpl();	
    }


  public Object applyCurrentValues(String[] tuneableNames) throws WrapperException {
  return invoke(MBeanNames.DATED_TUNEABLE_CHANGER,"applyCurrentValues",new Object[]{tuneableNames},new String[]{STRING_ARRAY_CLASS_NAME});
  }
  
  public Object applyCurrentValue(String tuneableName) throws WrapperException {
  return invoke(MBeanNames.DATED_TUNEABLE_CHANGER,"applyCurrentValues",new Object[]{tuneableName},new String[]{STRING_CLASS_NAME});
  }
  
  public Object removeDatedExecutionDescriptors(String[] tuneableNames) throws WrapperException {
  return invoke(MBeanNames.DATED_TUNEABLE_CHANGER,"removeDatedExecutionDescriptors",new Object[]{tuneableNames},new String[]{STRING_ARRAY_CLASS_NAME});
  }
  
  public Object removeDatedExecutionDescriptor(String tuneableName) throws WrapperException {
  return invoke(MBeanNames.DATED_TUNEABLE_CHANGER,"removeDatedExecutionDescriptor",new Object[]{tuneableName},new String[]{STRING_CLASS_NAME});
  }
  
  public Object getInternalApplyInterval() throws WrapperException {
	  return getAttribute(MBeanNames.DATED_TUNEABLE_CHANGER,"apply_interval");
  }
  
  public Object setInternalApplyInterval(int minutes) throws WrapperException {
	  // minutes is boxed into an Integer for "apply_interval", and setAttribute's result is passed
	  // back to the caller.
	  return setAttribute(MBeanNames.DATED_TUNEABLE_CHANGER,new Attribute("apply_interval",new Integer(minutes)));
  }
  
  public Object getTuneableNames() throws WrapperException {
	  return getAttribute(MBeanNames.DATED_TUNEABLE_CHANGER,"tuneable_names");
  }
  public Object getFirstWeekDay() throws WrapperException {
  	  return getAttribute(MBeanNames.DATED_TUNEABLE_CHANGER,"first_week_day");	
  }
   public Object setFirstWeekDay(int day) throws WrapperException {
   	 	return setAttribute(MBeanNames.DATED_TUNEABLE_CHANGER,new Attribute("first_week_day",new Integer(day)));
 } 
   public Object flushToDefaults() throws WrapperException { 	
  	return invoke(MBeanNames.DATED_TUNEABLE_CHANGER,"flushToDefaults",new Object[]{},new String[]{});
   }

}
