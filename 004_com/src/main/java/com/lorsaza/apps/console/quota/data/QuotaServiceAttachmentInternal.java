/*
 * Internal attachment: links a service to bucket ids and tags it with a counting Type. The factory
 * creates one of each of DOWNLOAD, UPLOAD and SESSION per service. It carries the main bucket id
 * and four time-frame ids, copies them only to another QuotaServiceAttachmentInternal, and
 * duplicates them with the same type. The stream layout is sName, bId, bType as the type's
 * ordinal, then one bfId per time frame. Reading resolves the service by name through myPolicy.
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

public class QuotaServiceAttachmentInternal extends QuotaServiceAttachmentLegacy
{
    @Override
    public String getText()
    {
        // Gives the service name followed by the counting type in parentheses; myService must be
        // non-null.
        return myService.getName() + " (" + myType + ")";
    }
    public QuotaServiceAttachmentInternal(Service service, Type type, Policy policy)
    {
        super(service,policy);
        this.myType = type;
    }
    @Override
    public void copyTo(QuotaServiceAttachment quotaServiceAttchment)
    {
        // Copying into any other attachment class throws UnsupportedOperationException before any
        // field is changed.
        if (quotaServiceAttchment instanceof QuotaServiceAttachmentInternal)
        {
            quotaServiceAttchment.myService = myService;
            quotaServiceAttchment.myBucketId = myBucketId;
            ((QuotaServiceAttachmentInternal) quotaServiceAttchment).myType = myType;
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
        QuotaServiceAttachmentLegacy toRet = new QuotaServiceAttachmentInternal(myService,myType,myPolicy);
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
        buff.append("Service : " +(myService != null?myService.getName():"N/A"));
        buff.append("\r\n");
        return buff.toString();
    }

    public void fromStream(BufferedReader in,Formatter f) throws ImportExportException
    {
        f.readChildSeparator(in);
        String sname = BasicObject.parseStringValue(in, f, "sName");
        try
        {
            myService = myPolicy.getServiceList().getService(sname);
        }
        catch (ItemNotFoundException e)
        {
            throw new ImportExportException("Couldn't find servise with name: " + sname);
        }
        myBucketId = BasicObject.parseIntValue(in, f, "bId");
        // The type is stored as its ordinal, so reordering the Type constants changes the meaning
        // of stored data. An ordinal outside the range of values() throws
        // ArrayIndexOutOfBoundsException.
        myType = QuotaServiceAttachmentLegacy.Type.values()[ BasicObject.parseIntValue(in, f, "bType")];
        for (int i = 0; i < myTimeBucketId.length; ++i)
        {
            myTimeBucketId[i] = BasicObject.parseIntValue(in, f, "bfId");
        }
    }

    public void toStream(PrintStream out,Formatter f)
    {
        f.writeChildSeparator(out);
        BasicObject.formatValue(out,myService.getName(), "sName");
        BasicObject.formatValue(out,getBucketId(), "bId");
        // Writes the ordinal that fromStream maps back through Type.values(); the two must stay in
        // step.
        BasicObject.formatValue(out,getType().ordinal(), "bType");
        for (int i = 0; i < myTimeBucketId.length; ++i)
        {
            BasicObject.formatValue(out, myTimeBucketId[i],"bfId");
        }
    }
}
