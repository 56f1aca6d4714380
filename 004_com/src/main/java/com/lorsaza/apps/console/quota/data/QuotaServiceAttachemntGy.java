/*
 * Gy attachment: links one service to a main bucket id and the four time-frame bucket ids
 * inherited from the base. It copies and duplicates those ids, renders a short text form, and
 * reads and writes itself as sName, bId, then one bfId per time frame. fromStream resolves the
 * service by name in myPolicy's service list, so myPolicy must be set before reading. toStream and
 * fromStream must keep the same field order, or stored data is misread.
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

public class QuotaServiceAttachemntGy extends QuotaServiceAttachment
{

    public QuotaServiceAttachemntGy(Service service, Policy policy)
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
        // myPolicy is not copied, so the target keeps its own. The target's time-frame array must
        // be at least as long as this one; the base constructor gives every instance four.
        quotaServiceAttchment.myService = myService;
        quotaServiceAttchment.myBucketId = myBucketId;
        System.arraycopy(myTimeBucketId, 0, quotaServiceAttchment.myTimeBucketId, 0, myTimeBucketId.length);
    }
    @Override
    public QuotaServiceAttachment duplicate()
    {
        // The copy shares the same Service and Policy references; only the integer ids are copied.
        QuotaServiceAttachemntGy toRet = new QuotaServiceAttachemntGy(myService,myPolicy);
        toRet.myBucketId = myBucketId;
        System.arraycopy(myTimeBucketId, 0, toRet.myTimeBucketId, 0, myTimeBucketId.length);
        return toRet;
    }
    @Override
    public String toString()
    {
        StringBuffer buff = new StringBuffer();
        buff.append("Type: Gy\r\n");
        buff.append("Service : " +(myService != null?myService.getName():"N/A"));
        buff.append("\r\n");
        return buff.toString();
    }

    public void fromStream(BufferedReader in, Formatter f) throws ImportExportException
    {
        // This read order must mirror toStream exactly.
        f.readChildSeparator(in);
        String sname = BasicObject.parseStringValue(in, f,"sName");
        try
        {
            myService = myPolicy.getServiceList().getService(sname);
        }
        catch (ItemNotFoundException e)
        {
            // An unknown name aborts the read. myService keeps its old value, and the bucket ids
            // are left unread.
            throw new ImportExportException("Couldn't find servise with name: " + sname);
        }
        myBucketId = BasicObject.parseIntValue(in, f, "bId");
        // The loop count comes from the array length, four from the base constructor, so it reads
        // as many bfId values as toStream writes.
        for (int i = 0; i < myTimeBucketId.length; ++i)
        {
            myTimeBucketId[i] = BasicObject.parseIntValue(in, f, "bfId");
        }
    }

    public void toStream(PrintStream out, Formatter f)
    {
        f.writeChildSeparator(out);
        // myService must be non-null here and in getText; only toString handles a null service.
        BasicObject.formatValue(out,myService.getName(), "sName");
        BasicObject.formatValue(out,getBucketId(), "bId");
        for (int i = 0; i < myTimeBucketId.length; ++i)
        {
            BasicObject.formatValue(out, myTimeBucketId[i],"bfId");
        }
    }
}
