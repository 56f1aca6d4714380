// Stand-in for the IPDR collector library (org.ipdr), not served: a collector of the IPDR Streaming Protocol
// (IPDR/SP, version 2) over TCP, written from the callers in framework.ipdr.collector and leg.ipdr.
package org.ipdr.api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.ipdr.api.configuration.CollectorConfigI;
import org.ipdr.api.configuration.ConnectionConfigBase;
import org.ipdr.api.configuration.ExporterConfigI;
import org.ipdr.api.configuration.FieldConfig;
import org.ipdr.api.configuration.SessionConfigI;
import org.ipdr.api.configuration.TemplateConfig;
import org.ipdr.api.log.LogManager;
import org.ipdr.collector.StateMachineListenerManager;

/**
 * Runs the collector side of IPDR/SP towards the configured exporters: an active connection connects to the
 * exporter's port (retrying as configured), a passive one waits on the collector's local port for the exporter.
 * On each connection: CONNECT / CONNECT_RESPONSE, FLOW_START for the configured sessions (or for those
 * GET_SESSIONS lists), the exporter's templates (negotiated with MODIFY_TEMPLATE when the collector does
 * template negotiation) acknowledged with FINAL_TEMPLATE_DATA_ACK, then DATA records decoded by their template
 * and handed to the outputter, acknowledged with DATA_ACK as SESSION_START asks; KEEP_ALIVE both ways.
 */
public class CollectorManager {

    static final int VERSION = 2;
    static final int FLOW_START = 0x01;
    static final int FLOW_STOP = 0x03;
    static final int CONNECT = 0x05;
    static final int CONNECT_RESPONSE = 0x06;
    static final int DISCONNECT = 0x07;
    static final int SESSION_START = 0x08;
    static final int SESSION_STOP = 0x09;
    static final int TEMPLATE_DATA = 0x10;
    static final int FINAL_TEMPLATE_DATA_ACK = 0x13;
    static final int GET_SESSIONS = 0x14;
    static final int GET_SESSIONS_RESPONSE = 0x15;
    static final int MODIFY_TEMPLATE = 0x1a;
    static final int MODIFY_TEMPLATE_RESPONSE = 0x1b;
    static final int DATA = 0x20;
    static final int DATA_ACK = 0x21;
    static final int ERROR = 0x23;
    static final int KEEP_ALIVE = 0x40;

    private final CollectorConfigI config;
    private final OutputterFactory outputterFactory;
    private final TemplateNegotiatorFactory negotiatorFactory;
    private final StateMachineListenerManager listeners;
    private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
    private final List<Thread> threads = new CopyOnWriteArrayList<Thread>();
    private volatile boolean running;
    private ServerSocket passiveSocket;

    /** The last argument is an extension point the callers leave null; it is not used. */
    public CollectorManager(CollectorConfigI config, OutputterFactory outputterFactory,
            TemplateNegotiatorFactory negotiatorFactory, StateMachineListenerManager listeners, Object extension) {
        this.config = config;
        this.outputterFactory = outputterFactory;
        this.negotiatorFactory = negotiatorFactory;
        this.listeners = listeners;
    }

    /** Starts the connections (each on its own thread) and returns. */
    public void run() {
        running = true;
        final Map<InetAddress, ConnectionConfigBase> passive = new HashMap<InetAddress, ConnectionConfigBase>();
        for (Object e : config.getExporterConfigList()) {
            ExporterConfigI exporter = (ExporterConfigI) e;
            for (Object c : exporter.getConnectionConfigList()) {
                final ConnectionConfigBase con = (ConnectionConfigBase) c;
                if (con.isPassiveConnection()) {
                    passive.put(exporter.getExporterAddress(), con);
                } else {
                    start("IPDR active " + exporter.getExporterAddress().getHostAddress() + ":"
                            + con.getConnectionPort(), new Runnable() {
                        public void run() {
                            connectActive(con);
                        }
                    });
                }
            }
        }
        if (!passive.isEmpty()) {
            try {
                passiveSocket = new ServerSocket(config.getLocalPort());
            } catch (IOException ex) {
                LogManager.log(LogManager.ERROR, "CollectorManager", "cannot listen on port " + config.getLocalPort(), ex);
                return;
            }
            start("IPDR passive " + config.getLocalPort(), new Runnable() {
                public void run() {
                    acceptPassive(passive);
                }
            });
        }
    }

    /** Ends every connection (DISCONNECT where one is up) and stops listening and retrying. */
    public void disconnectAll() {
        running = false;
        if (passiveSocket != null) {
            try {
                passiveSocket.close();
            } catch (IOException ignored) {
            }
        }
        for (Connection c : connections) {
            c.close(true);
        }
        for (Thread t : threads) {
            t.interrupt();
        }
    }

    private void start(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        threads.add(t);
        t.start();
    }

    private void connectActive(ConnectionConfigBase con) {
        InetAddress address = con.getExporter().getExporterAddress();
        int failures = 0;
        while (running) {
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(address, con.getConnectionPort()), con.getConnectTimeout() * 1000);
                failures = 0;
                new Connection(s, con).serve(true);
            } catch (IOException ex) {
                LogManager.log(LogManager.WARN, "CollectorManager", "connection to " + address.getHostAddress() + ":"
                        + con.getConnectionPort() + " failed: " + ex, null);
                failures++;
            } finally {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            // a retry count of -1 retries for ever
            if (!running || (con.getRetryCount() >= 0 && failures > con.getRetryCount())) {
                return;
            }
            try {
                Thread.sleep(Math.max(1, con.getRetryInterval()) * 1000L);
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    private void acceptPassive(Map<InetAddress, ConnectionConfigBase> passive) {
        while (running) {
            final Socket s;
            try {
                s = passiveSocket.accept();
            } catch (IOException ex) {
                return;
            }
            final ConnectionConfigBase con = passive.get(s.getInetAddress());
            if (con == null) {
                LogManager.log(LogManager.WARN, "CollectorManager", "refused exporter " + s.getInetAddress(), null);
                try {
                    s.close();
                } catch (IOException ignored) {
                }
                continue;
            }
            start("IPDR passive session " + s.getInetAddress().getHostAddress(), new Runnable() {
                public void run() {
                    try {
                        new Connection(s, con).serve(false);
                    } catch (IOException ex) {
                        LogManager.log(LogManager.WARN, "CollectorManager", "connection from " + s.getInetAddress()
                                + " ended: " + ex, null);
                    } finally {
                        try {
                            s.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            });
        }
    }

    /** Session state of one connection. */
    private static class Session {
        Map<Short, TemplateConfig> templates = new HashMap<Short, TemplateConfig>();
        long ackTimeInterval;
        long ackSequenceInterval;
        int unacked;
        long lastAck = System.currentTimeMillis();
    }

    private class Connection {
        private final Socket socket;
        private final ConnectionConfigBase con;
        private final String exporter;
        private final DataOutputStream out;
        private final Outputter outputter = outputterFactory.createOutputter();
        private final TemplateNegotiator negotiator = negotiatorFactory.createNegotiator();
        private final Map<Byte, Session> sessions = new HashMap<Byte, Session>();
        private volatile boolean open = true;

        Connection(Socket socket, ConnectionConfigBase con) throws IOException {
            this.socket = socket;
            this.con = con;
            this.exporter = socket.getInetAddress().getHostAddress();
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        void serve(boolean active) throws IOException {
            connections.add(this);
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                int keepAlive = con.getKeepAliveInterval();
                if (keepAlive > 0) {
                    socket.setSoTimeout(keepAlive * 3000);
                }
                if (active) {
                    send(CONNECT, 0, connectBody(true));
                    expect(in, CONNECT_RESPONSE);
                } else {
                    expect(in, CONNECT);
                    send(CONNECT_RESPONSE, 0, connectBody(false));
                }
                listeners.stateChanged(exporter, (byte) 0, "CONNECTED");
                startKeepAlive(keepAlive);
                if (con.getSessionList().isEmpty()) {
                    send(GET_SESSIONS, 0, new byte[] { 0, 1 });
                } else {
                    for (Object o : con.getSessionList()) {
                        flowStart(((SessionConfigI) o).getSessionId());
                    }
                }
                while (open && running) {
                    Message m = read(in);
                    if (m == null || !handle(m)) {
                        break;
                    }
                }
            } finally {
                close(false);
                listeners.stateChanged(exporter, (byte) 0, "DISCONNECTED");
            }
        }

        private byte[] connectBody(boolean initiator) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            if (initiator) {
                InetAddress local = config.getCollectorAddress() != null ? config.getCollectorAddress()
                        : socket.getLocalAddress();
                d.write(local.getAddress(), 0, 4);
                d.writeShort(socket.getLocalPort());
            }
            d.writeInt(0); // capabilities: none beyond the base protocol
            d.writeInt(con.getKeepAliveInterval());
            writeString(d, config.getVendorId() == null ? "" : config.getVendorId());
            return b.toByteArray();
        }

        private void flowStart(byte sessionId) throws IOException {
            sessions.put(sessionId, new Session());
            send(FLOW_START, sessionId, new byte[0]);
        }

        private void startKeepAlive(final int seconds) {
            if (seconds <= 0) {
                return;
            }
            start("IPDR keep-alive " + exporter, new Runnable() {
                public void run() {
                    while (open && running) {
                        try {
                            Thread.sleep(seconds * 1000L);
                            send(KEEP_ALIVE, 0, new byte[0]);
                        } catch (Exception ex) {
                            return;
                        }
                    }
                }
            });
        }

        /** Handles one message; false ends the connection. */
        private boolean handle(Message m) throws IOException {
            DataInputStream d = m.body();
            Session s = sessions.get(m.session);
            switch (m.id) {
            case KEEP_ALIVE:
                return true;
            case GET_SESSIONS_RESPONSE:
                d.readShort();
                for (int n = d.readInt(); n > 0; n--) {
                    byte id = d.readByte();
                    d.readByte();
                    readString(d);
                    readString(d);
                    d.readInt();
                    d.readInt();
                    flowStart(id);
                }
                return true;
            case TEMPLATE_DATA: {
                short configId = d.readShort();
                byte flags = d.readByte();
                List<TemplateConfig> offered = readTemplates(d);
                if (s == null) {
                    s = new Session();
                    sessions.put(m.session, s);
                }
                List<TemplateConfig> wanted = config.isCollectorTemplateNegotiation()
                        ? negotiator.negotiate(offered, configured(m.session)) : null;
                if (wanted != null && !sameEnabled(offered, wanted)) {
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    DataOutputStream o = new DataOutputStream(b);
                    o.writeShort(configId);
                    o.writeByte(flags);
                    writeTemplates(o, wanted);
                    send(MODIFY_TEMPLATE, m.session, b.toByteArray());
                } else {
                    keep(s, offered);
                    send(FINAL_TEMPLATE_DATA_ACK, m.session, new byte[0]);
                }
                return true;
            }
            case MODIFY_TEMPLATE_RESPONSE:
                d.readShort();
                d.readByte();
                keep(s, readTemplates(d));
                send(FINAL_TEMPLATE_DATA_ACK, m.session, new byte[0]);
                return true;
            case SESSION_START:
                d.readInt();
                d.readLong();
                d.readLong();
                d.readByte();
                s.ackTimeInterval = d.readInt() & 0xffffffffL;
                s.ackSequenceInterval = d.readInt() & 0xffffffffL;
                listeners.stateChanged(exporter, m.session, "SESSION_STARTED");
                return true;
            case DATA: {
                short templateId = d.readShort();
                short configId = d.readShort();
                d.readByte();
                long seq = d.readLong();
                byte[] record = new byte[d.readInt()];
                d.readFully(record);
                TemplateConfig t = s.templates.get(templateId);
                if (t == null) {
                    LogManager.log(LogManager.WARN, "CollectorManager", "record of unknown template " + templateId
                            + " from " + exporter, null);
                } else {
                    outputter.outputRecord(exporter, m.session, t, decode(t, record));
                }
                s.unacked++;
                long now = System.currentTimeMillis();
                if (s.unacked >= Math.max(1, s.ackSequenceInterval) || now - s.lastAck >= s.ackTimeInterval * 1000) {
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    DataOutputStream o = new DataOutputStream(b);
                    o.writeShort(configId);
                    o.writeLong(seq);
                    send(DATA_ACK, m.session, b.toByteArray());
                    s.unacked = 0;
                    s.lastAck = now;
                }
                return true;
            }
            case SESSION_STOP:
                listeners.stateChanged(exporter, m.session, "SESSION_STOPPED");
                return true;
            case ERROR:
                d.readInt();
                int code = d.readShort();
                LogManager.log(LogManager.ERROR, "CollectorManager", "exporter " + exporter + " error " + code + ": "
                        + readString(d), null);
                return true;
            case DISCONNECT:
                return false;
            default:
                LogManager.log(LogManager.DEBUG, "CollectorManager", "message " + m.id + " from " + exporter
                        + " ignored", null);
                return true;
            }
        }

        private List<TemplateConfig> configured(byte sessionId) {
            for (Object o : con.getSessionList()) {
                SessionConfigI sc = (SessionConfigI) o;
                if (sc.getSessionId() == sessionId && !sc.getTemplates().isEmpty()) {
                    return sc.getTemplates();
                }
            }
            return (List<TemplateConfig>) config.getTemplatesConfigList();
        }

        private void keep(Session s, List<TemplateConfig> templates) {
            s.templates.clear();
            for (TemplateConfig t : templates) {
                s.templates.put(t.getId(), t);
            }
        }

        private void expect(DataInputStream in, int id) throws IOException {
            Message m = read(in);
            if (m == null || m.id != id) {
                throw new IOException("expected message " + id + ", got " + (m == null ? "end of stream" : "" + m.id));
            }
        }

        synchronized void send(int id, int session, byte[] body) throws IOException {
            out.writeByte(VERSION);
            out.writeByte(id);
            out.writeByte(session);
            out.writeByte(0);
            out.writeInt(8 + body.length);
            out.write(body);
            out.flush();
        }

        void close(boolean disconnect) {
            if (!open) {
                return;
            }
            open = false;
            connections.remove(this);
            if (disconnect) {
                try {
                    for (Byte id : sessions.keySet()) {
                        send(FLOW_STOP, id, new byte[] { 0, 0, 0, 0, 0, 0 });
                    }
                    send(DISCONNECT, 0, new byte[0]);
                } catch (IOException ignored) {
                }
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static class Message {
        int id;
        byte session;
        byte[] body;

        DataInputStream body() {
            return new DataInputStream(new ByteArrayInputStream(body));
        }
    }

    /** The next message, or null at the end of the stream. */
    static Message read(DataInputStream in) throws IOException {
        int version = in.read();
        if (version < 0) {
            return null;
        }
        Message m = new Message();
        m.id = in.readUnsignedByte();
        m.session = in.readByte();
        in.readByte();
        int length = in.readInt();
        if (version != VERSION || length < 8) {
            throw new IOException("bad message header (version " + version + ", length " + length + ")");
        }
        m.body = new byte[length - 8];
        in.readFully(m.body);
        return m;
    }

    static String readString(DataInputStream d) throws IOException {
        byte[] b = new byte[d.readInt()];
        d.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    static void writeString(DataOutputStream d, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        d.writeInt(b.length);
        d.write(b);
    }

    /** Template blocks: id, schema name, type name, then the fields (type id, field id, name, enabled). */
    static List<TemplateConfig> readTemplates(DataInputStream d) throws IOException {
        List<TemplateConfig> list = new ArrayList<TemplateConfig>();
        for (int n = d.readInt(); n > 0; n--) {
            TemplateConfig t = new TemplateConfig();
            t.setId(d.readShort());
            readString(d);
            readString(d);
            for (int f = d.readInt(); f > 0; f--) {
                int type = d.readInt();
                int id = d.readInt();
                String name = readString(d);
                t.addField(new FieldConfig(id, type, name, d.readByte() != 0));
            }
            list.add(t);
        }
        return list;
    }

    static void writeTemplates(DataOutputStream d, List<TemplateConfig> templates) throws IOException {
        d.writeInt(templates.size());
        for (TemplateConfig t : templates) {
            d.writeShort(t.getId());
            writeString(d, "");
            writeString(d, "");
            d.writeInt(t.getFields().size());
            for (FieldConfig f : t.getFields()) {
                d.writeInt(f.getTypeId());
                d.writeInt(f.getId());
                writeString(d, f.getName());
                d.writeByte(f.isEnabled() ? 1 : 0);
            }
        }
    }

    private static boolean sameEnabled(List<TemplateConfig> a, List<TemplateConfig> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            List<FieldConfig> fa = a.get(i).getFields();
            List<FieldConfig> fb = b.get(i).getFields();
            if (a.get(i).getId() != b.get(i).getId() || fa.size() != fb.size()) {
                return false;
            }
            for (int j = 0; j < fa.size(); j++) {
                if (fa.get(j).isEnabled() != fb.get(j).isEnabled()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The enabled fields of a record in template order, as text by their IPDR type. */
    static Map<String, String> decode(TemplateConfig t, byte[] record) throws IOException {
        DataInputStream d = new DataInputStream(new ByteArrayInputStream(record));
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (FieldConfig f : t.getFields()) {
            if (f.isEnabled()) {
                fields.put(f.getName(), value(f.getTypeId(), d));
            }
        }
        return fields;
    }

    private static String value(int type, DataInputStream d) throws IOException {
        switch (type) {
        case 0x122: // dateTime: seconds
            return time((d.readInt() & 0xffffffffL) * 1000);
        case 0x224: // dateTimeMsec
            return time(d.readLong());
        case 0x623: // dateTimeUsec
            return time(d.readLong() / 1000);
        case 0x322: { // ipv4Addr
            byte[] a = new byte[4];
            d.readFully(a);
            return InetAddress.getByAddress(a).getHostAddress();
        }
        case 0x427: // ipv6Addr
        case 0x827: // ipAddr: 4 or 16 bytes
            return InetAddress.getByAddress(bytes(d)).getHostAddress();
        case 0x723: { // macAddress: the low 48 bits
            long v = d.readLong();
            StringBuilder b = new StringBuilder();
            for (int shift = 40; shift >= 0; shift -= 8) {
                b.append(String.format("%02x", (v >> shift) & 0xff)).append(shift > 0 ? ":" : "");
            }
            return b.toString();
        }
        }
        switch (type & 0xff) {
        case 0x21:
            return Integer.toString(d.readInt());
        case 0x22:
            return Long.toString(d.readInt() & 0xffffffffL);
        case 0x23:
            return Long.toString(d.readLong());
        case 0x24:
            return Long.toUnsignedString(d.readLong());
        case 0x25:
            return Float.toString(d.readFloat());
        case 0x26:
            return Double.toString(d.readDouble());
        case 0x27: {
            StringBuilder b = new StringBuilder();
            for (byte x : bytes(d)) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        }
        case 0x28:
            return new String(bytes(d), StandardCharsets.UTF_8);
        case 0x29:
            return Boolean.toString(d.readByte() != 0);
        case 0x2a:
            return Byte.toString(d.readByte());
        case 0x2b:
            return Integer.toString(d.readUnsignedByte());
        case 0x2c:
            return Short.toString(d.readShort());
        case 0x2d:
            return Integer.toString(d.readUnsignedShort());
        default:
            throw new IOException("unknown field type 0x" + Integer.toHexString(type));
        }
    }

    private static byte[] bytes(DataInputStream d) throws IOException {
        byte[] b = new byte[d.readInt()];
        d.readFully(b);
        return b;
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date(millis));
    }
}
