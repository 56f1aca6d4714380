package com.lanravo;

import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Test helper: RDRs as an SCE sends them (EncodedRDR's layout: PPC, length in four decimal digits,
 * addresses, ports, flow context, tag, the number of fields, then each field as type, length, value),
 * over a connection to an RDR server of the SM. Integer fields go as INT32, Long fields as UINT32,
 * Byte fields as UINT8, String fields and byte arrays as strings.
 */
public class RdrSender implements AutoCloseable {

    private final Socket socket;

    public RdrSender(int port) throws IOException {
        socket = new Socket(PlayedSceAgent.IP, port);
    }

    /** RDRs of the SCE at the address (a loopback address of this machine, e.g. 127.0.0.2). */
    public RdrSender(String sceIp, int port) throws IOException {
        socket = new Socket(InetAddress.getByName(PlayedSceAgent.IP), port, InetAddress.getByName(sceIp), 0);
    }

    public void send(long tag, Object... fields) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        for (Object field : fields) {
            if (field instanceof Integer) {
                out.writeByte(EncodedRDR.INT32_TYPE);
                out.writeInt(4);
                out.writeInt((Integer) field);
            } else if (field instanceof Long) {
                out.writeByte(EncodedRDR.UINT32_TYPE);
                out.writeInt(4);
                out.writeInt((int) (long) (Long) field);
            } else if (field instanceof Byte) {
                out.writeByte(EncodedRDR.UINT8_TYPE);
                out.writeInt(1);
                out.writeByte((Byte) field);
            } else {
                byte[] text = field instanceof byte[] ? (byte[]) field : ((String) field).getBytes("US-ASCII");
                out.writeByte(EncodedRDR.DISP_STR_TYPE);
                out.writeInt(text.length);
                out.write(text);
            }
        }
        ByteArrayOutputStream rdr = new ByteArrayOutputStream();
        DataOutputStream head = new DataOutputStream(rdr);
        head.writeByte(0);
        head.writeBytes(String.format("%04d", 15 + body.size()));
        head.writeByte(0);
        head.writeByte(0);
        head.writeShort(0);
        head.writeShort(0);
        head.writeInt(0);
        head.writeInt((int) tag);
        head.writeByte(fields.length);
        body.writeTo(rdr);
        socket.getOutputStream().write(rdr.toByteArray());
        socket.getOutputStream().flush();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
