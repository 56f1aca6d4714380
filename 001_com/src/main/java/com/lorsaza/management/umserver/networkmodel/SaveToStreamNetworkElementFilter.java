/*
 * Walks network elements to write each one as a block of numbered AGENT_n_ key lines to the
 * stream, and accepts none of them.
 */
package com.lorsaza.management.umserver.networkmodel;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;

class SaveToStreamNetworkElementFilter
    implements NetworkElementFilter
{

    private static Logger logcat = Logger.getLogger(NetworkModelMBean.class);

    public SaveToStreamNetworkElementFilter(OutputStream out)
    throws IOException
    {
        this.out = out;
        // Writes a leading newline as soon as the filter is constructed, before any element.
        String s = new String("\n");
        out.write(s.getBytes());
    }

    public void saveNetworkElementToStream(NetworkElement element)
    throws IOException
    {
        // Skipped elements do not advance count, so numbering stays contiguous: the elements after
        // a skip still get the next number.
        if(element.getLogicalName().equals("Element Manager Server"))
            return;

        StringBuffer buf = new StringBuffer();
        // The first saved element writes keys AGENT_1_HOST through AGENT_1_DESCRIPTION, then a
        // blank line.
        buf.append("AGENT_"+count+"_HOST="+element.getHost()+"\n");
        buf.append("AGENT_"+count+"_PORT="+element.getPort()+"\n");
        buf.append("AGENT_"+count+"_NAME="+element.getLogicalName()+"\n");
        buf.append("AGENT_"+count+"_USER="+element.getUsername()+"\n");
        buf.append("AGENT_"+count+"_PASSWORD="+element.getPassword()+"\n");
        buf.append("AGENT_"+count+"_DESCRIPTION="+element.getDescription()+"\n");
        buf.append("\n");
        out.write(buf.toString().getBytes());
        count++;
    }

    public boolean accpet(NetworkElement elem)
    {
        try{
            saveNetworkElementToStream(elem);
        }
        catch (Exception e) {
            // Write errors are only logged, so the walk continues with the next element.
            logcat.error(e, e);
        }
        return false;
    }

    private int count = 1;
    private OutputStream out;
}
