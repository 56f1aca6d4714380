package com.cisco.scasbb.agents.mbean.sce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanravo.common.SCAS_BB_Quota;
import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;
import com.sun.jdmk.ProxyHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Quota RDRs of the SCE as the RDR server hands them to the listener, which passes each on to the SCE subscriber
 * API's MBean as a quota indication.
 */
public class SubQuotaRdrListenerTest {

    /** The indications the listener sent, as method name and arguments. */
    private final List<Object[]> sent = new ArrayList<Object[]>();

    /**
     * A bucket depleted with a balance above the int range (the field is an unsigned 32-bit value) is passed on
     * with that balance.
     */
    @Test
    public void breachPassesOnTheFullBalance() throws Exception {
        SubQuotaRdrListener listener = new SubQuotaRdrListener((ProxyHandler) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {ProxyHandler.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Keeps the second and third arguments of each call; the test reads them
                        // as the indication's method name and its argument array.
                        sent.add(new Object[] {args[1], args[2]});
                        return null;
                    }
                }));
        // model 2, reason, subscriber, package, additional field, time stamp, bucket id, two more, the balance, three
        // more, the combo packages
        listener.handle(rdr(0xF0F0F072L, 2, 0, "frank", 3, 0L, 1000L, 1, 0, 0, 3000000000L, 0, 0, 0, ""));

        assertEquals(1, sent.size());
        assertEquals(SubQuotaRdrListener.SEND_QUOTA_DEPLETED_INDICATION, sent.get(0)[0]);
        // The quota is the second element of the indication's argument array and holds bucket id 1
        // with the balance.
        SCAS_BB_Quota quota = (SCAS_BB_Quota) ((Object[]) sent.get(0)[1])[1];
        assertArrayEquals(new String[] {"1"}, quota.getIDs());
        assertArrayEquals(new long[] {3000000000L}, quota.getValues());
    }

    /** An RDR as an SCE sends it: Integer fields as INT32, Long fields as UINT32, String fields as strings. */
    private static EncodedRDR rdr(long tag, Object... fields) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        for (Object field : fields) {
            if (field instanceof Integer) {
                out.writeByte(EncodedRDR.INT32_TYPE);
                // Every numeric field is given a length of four bytes.
                out.writeInt(4);
                out.writeInt((Integer) field);
            } else if (field instanceof Long) {
                out.writeByte(EncodedRDR.UINT32_TYPE);
                out.writeInt(4);
                // Narrowing keeps the low 32 bits: 3000000000 is written as the int -1294967296,
                // which an unsigned read turns back into 3000000000.
                out.writeInt((int) (long) (Long) field);
            } else {
                byte[] text = ((String) field).getBytes("US-ASCII");
                out.writeByte(EncodedRDR.DISP_STR_TYPE);
                out.writeInt(text.length);
                out.write(text);
            }
        }
        ByteArrayOutputStream rdr = new ByteArrayOutputStream();
        DataOutputStream head = new DataOutputStream(rdr);
        head.writeByte(0);
        // Four ASCII digits counting the 15 header bytes that follow plus the body; one INT32
        // field (1 + 4 + 4 = 9 bytes) gives "0024".
        head.writeBytes(String.format("%04d", 15 + body.size()));
        head.writeByte(0);
        head.writeByte(0);
        head.writeShort(0);
        head.writeShort(0);
        head.writeInt(0);
        head.writeInt((int) tag);
        // One byte, so at most 255 fields fit.
        head.writeByte(fields.length);
        body.writeTo(rdr);
        return new EncodedRDR(rdr.toByteArray());
    }
}
