/*
 * Attachment for the legacy counting model. It names a service, a bucket id, a direction and a
 * fixed array of time bucket ids. It can copy itself, print itself, and write or read itself
 * through a Formatter. The field order is sName, bId, bType, then one bfId per time bucket, so
 * toStream and fromStream must stay in step.
 */
package com.lorsaza.apps.console.quota.data;

import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;

import java.io.BufferedReader;
import java.io.PrintStream;

public class QuotaServiceAttachmetSceSubscriber extends QuotaServiceAttachmentLegacy {

	@Override
	public String getText() {
		return myService.getName() + " (" + myType + ")";
	}

	
	public QuotaServiceAttachmetSceSubscriber( Service service,Type type,Policy policy)
	{
		super(service,policy);
		
		myType = type;
	}

	/**
	 * Copies only to the same class; the time bucket ids are copied into the target's array, so
	 * both arrays must be as long as this one.
	 */
	@Override
	public void copyTo(QuotaServiceAttachment quotaServiceAttchment) {
	
		if ( quotaServiceAttchment instanceof QuotaServiceAttachmetSceSubscriber)
		{
			quotaServiceAttchment.myService = myService;
			quotaServiceAttchment.myBucketId = myBucketId;
			((QuotaServiceAttachmetSceSubscriber)quotaServiceAttchment).myType = myType;
			System.arraycopy(myTimeBucketId, 0, quotaServiceAttchment.myTimeBucketId, 0, myTimeBucketId.length);
		}
		else
		{
			throw new UnsupportedOperationException("Copy different quta attachment types!");
		}
		
	}
	
	
	@Override
	public QuotaServiceAttachment duplicate()
	{
		// The constructor already sets myType. The time bucket ids are copied element by element
		// into the array the new object holds, so later edits to this array do not reach it.
		QuotaServiceAttachmetSceSubscriber toRet = new QuotaServiceAttachmetSceSubscriber(myService,myType,myPolicy);
		toRet.myBucketId = myBucketId;
		toRet.myType = myType;				
		System.arraycopy(myTimeBucketId, 0, toRet.myTimeBucketId, 0, myTimeBucketId.length);
		
		return toRet;
	}
	
@Override
	public String toString() 
	{
		StringBuffer buff = new StringBuffer();
		
		buff.append("Type: Internal\r\n");
		buff.append("Counting Type: ");
		buff.append(myType);
		buff.append("\r\n");
		buff.append("Service : "+ (myService!=null?myService.getName():"N/A"));
		buff.append("\r\n");
		
		return buff.toString();
	}


public void fromStream(BufferedReader in, Formatter f) throws ImportExportException
{
	
	 f.readChildSeparator(in);
	 String sname = BasicObject.parseStringValue(in, f, "sName");
	 
	 try 
	 {
		// The service is looked up by name in the policy's service list, so a name that is no
		// longer present aborts the import with ImportExportException.
		myService = myPolicy.getServiceList().getService(sname);
	} 
	 catch (ItemNotFoundException e) 
	{
		throw new ImportExportException("Couldn't find servise with name: "+sname);
	
	}
	 myBucketId = BasicObject.parseIntValue(in, f,  "bId");
	 
	 // bType is stored as the enum ordinal. Reordering Type's constants changes what saved data
	 // means, and an out-of-range number throws ArrayIndexOutOfBoundsException.
	 myType = QuotaServiceAttachmentLegacy.Type.values()[ BasicObject.parseIntValue(in, f,  "bType")];
	 
	 // The bfId count is not stored; it comes from this object's array length, which must match
	 // the length used when the data was written.
	 for (int i = 0 ; i < myTimeBucketId.length ; i++)
	 {
		 myTimeBucketId[i] = BasicObject.parseIntValue(in, f,  "bfId");
	 }
	 
}

	public void toStream(PrintStream out, Formatter f) 
	{
		f.writeChildSeparator(out);
		// myService must be set here, unlike in toString, which prints N/A for a null service.
		BasicObject.formatValue(out, myService.getName(), "sName");
		BasicObject.formatValue(out, getBucketId(), "bId");
		BasicObject.formatValue(out, getType().ordinal(), "bType");
		for (int i = 0 ; i < myTimeBucketId.length ; i++)
		{
			BasicObject.formatValue(out, myTimeBucketId[i] , "bfId");
		}
		
		
		
	 	 
	}
	
	

}
