/*
 * Gx attachment: links a service to a main bucket id only. Copying, duplication and streaming
 * ignore the inherited time-frame ids, so a duplicate keeps the NONE_BUCKET values set by the
 * constructor. The stream layout is sName followed by bId, and reading resolves the service by
 * name through myPolicy.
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

public class QuotaServiceAttachmentGx extends QuotaServiceAttachment
{

    public QuotaServiceAttachmentGx(Service service, Policy policy)
    {
        super(service, policy);
    }
    @Override
    public String getText()
    {
        return myService.getName();
    }
    @Override
    public void copyTo(QuotaServiceAttachment quotaServiceAttchment)
    {
        // The target's time-frame ids and policy are left as they were.
        quotaServiceAttchment.myService = myService;
        quotaServiceAttchment.myBucketId = myBucketId;
    }
    @Override
    public QuotaServiceAttachment duplicate()
    {
        QuotaServiceAttachmentGx toRet = new QuotaServiceAttachmentGx(myService,myPolicy);
        toRet.myBucketId = myBucketId;
        return toRet;
    }

    public void fromStream(BufferedReader in, Formatter f) throws ImportExportException
    {
        f.readChildSeparator(in);
        String sname = BasicObject.parseStringValue(in, f,"sName");
        try
        {
            // An unknown service name becomes an ImportExportException, and bId is then not read.
            myService = myPolicy.getServiceList().getService(sname);
        }
        catch (ItemNotFoundException e)
        {
            throw new ImportExportException("Couldn't find service with name: " + sname);
        }
        myBucketId = BasicObject.parseIntValue(in, f, "bId");
    }

    /**
     * myService must be non-null; getText has the same requirement.
     */
    public void toStream(PrintStream out, Formatter f)
    {
        f.writeChildSeparator(out);
        BasicObject.formatValue(out,myService.getName(), "sName");
        BasicObject.formatValue(out,getBucketId(), "bId");
    }
    @Override
    public String toString()
    {
        StringBuffer buff = new StringBuffer();
        buff.append("Type: Gx\r\n");
        buff.append("Service : " +(myService != null?myService.getName():"N/A"));
        buff.append("\r\n");
        return buff.toString();
    }
}
