/*
 * Stand-in for the SE device's command line (part of the device stand-in SeNativeLayer; the device
 * is a host that is not rebuilt). It holds the commands the agent's MBeans register with CLI_add,
 * matches typed lines against them in the current mode (exec, "configure", "interface LineCard 0"),
 * besides the device's own "tunable NAME VALUE" of the line card's mode and the stand-in's trigger in
 * place of traffic in exec mode ("traffic from ADDRESS [os NAME]", "traffic quota SUBSCRIBER BUCKET AMOUNT"),
 * hands a matched line to the agent (ASYNC_cliCommandExecuted) and shows what the command writes
 * back with CLI_outputText. Lines come from a TCP session (one line per command, each answer ends
 * with the prompt line) or from a script file (BOX_runCliScript).
 */
package standin.device;

import com.lorsaza.management.common.IPUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SeCommandLine {

    /** The command tables of the modes: exec, configuration, interface line card. */
    static final int EXEC = 0;
    static final int CONFIG = 1;
    static final int INTERFACE_LINECARD = 2;
    private static final String[] PROMPTS = { "SCE#", "SCE(config)#", "SCE(config if)#" };

    /** How long a command may take before the line is given up. */
    private static final long COMMAND_TIMEOUT_MILLIS = 120000;

    private final SeNativeLayer device;
    private final Map commands = new LinkedHashMap();
    private final Map sessions = new HashMap();
    private long nextHandle = 1;
    private long nextSessionId = 1;
    private ServerSocket server;

    SeCommandLine(SeNativeLayer device) {
        this.device = device;
    }

    /** Registers a command; returns its handle. */
    synchronized long add(String[] spec, int privilege, int table) {
        long handle = nextHandle++;
        commands.put(new Long(handle), new Object[] { spec, new Integer(privilege), new Integer(table) });
        return handle;
    }

    /** Output of a command running for a session. */
    void output(long sessionId, String text, boolean waitForMore) {
        Session session;
        synchronized (this) {
            session = (Session) sessions.get(new Long(sessionId));
        }
        if (session == null) {
            throw new IllegalArgumentException("no CLI session " + sessionId);
        }
        session.output(text, waitForMore);
    }

    /** Opens the command line on a TCP port of this machine. */
    void listen(int port) {
        try {
            server = new ServerSocket(port);
        } catch (IOException e) {
            throw new IllegalStateException("device command line cannot listen on port " + port + ": " + e.getMessage());
        }
        SeNativeLayer.logcat.info("device command line on port " + server.getLocalPort());
        Thread accept = new Thread("SeDeviceCli") {
            public void run() {
                try {
                    while (true) {
                        final Socket socket = server.accept();
                        new Thread("SeDeviceCliSession") {
                            public void run() {
                                serve(socket);
                            }
                        }.start();
                    }
                } catch (IOException closed) {
                    // the device stops
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    void close() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    private void serve(Socket socket) {
        Session session = open(EXEC);
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            OutputStream out = socket.getOutputStream();
            PrintWriter writer = new PrintWriter(new java.io.OutputStreamWriter(out, "UTF-8"), true);
            writer.println(PROMPTS[session.table]);
            for (String line; (line = in.readLine()) != null;) {
                if (line.trim().equals("quit") || line.trim().equals("logout")) {
                    break;
                }
                String answer = execute(session, line);
                if (answer.length() > 0) {
                    writer.print(answer.endsWith("\n") ? answer : answer + "\n");
                }
                writer.println(PROMPTS[session.table]);
            }
        } catch (IOException e) {
            SeNativeLayer.logcat.info("CLI session " + session.id + " ended: " + e.getMessage());
        } finally {
            closeSession(session);
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /**
     * Runs the lines of a script file in one session, from exec mode (configuration mode for a
     * configuration script); returns the numbers of lines that failed and that succeeded.
     */
    int[] runScript(File script, boolean haltAtError, boolean configuration) {
        List lines = new ArrayList();
        try {
            BufferedReader in = new BufferedReader(new FileReader(script));
            for (String line; (line = in.readLine()) != null;) {
                lines.add(line);
            }
            in.close();
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read " + script + ": " + e.getMessage());
        }
        Session session = open(configuration ? CONFIG : EXEC);
        int failed = 0;
        int succeeded = 0;
        try {
            for (Iterator it = lines.iterator(); it.hasNext();) {
                String line = (String) it.next();
                if (words(line).length == 0) {
                    continue;
                }
                String answer = execute(session, line);
                SeNativeLayer.logcat.info("script " + script.getName() + ": " + line + " -> " + answer);
                if (session.failed) {
                    failed++;
                    if (haltAtError) {
                        break;
                    }
                } else {
                    succeeded++;
                }
            }
        } finally {
            closeSession(session);
        }
        return new int[] { failed, succeeded };
    }

    /** Runs one line in a session: a mode change or a registered command; returns what it wrote. */
    String execute(Session session, String line) {
        session.failed = false;
        String[] words = words(line);
        if (words.length == 0) {
            return "";
        }
        String first = words[0].toLowerCase();
        if (words.length == 1 && first.equals("configure") && session.table == EXEC) {
            session.table = CONFIG;
            return "";
        }
        if (words.length == 3 && first.equals("interface") && words[1].equalsIgnoreCase("LineCard")
                && words[2].equals("0") && session.table == CONFIG) {
            session.table = INTERFACE_LINECARD;
            return "";
        }
        if (words.length == 1 && first.equals("exit") && session.table != EXEC) {
            session.table--;
            return "";
        }
        if (words.length == 1 && first.equals("end")) {
            session.table = EXEC;
            return "";
        }
        if (words.length == 3 && first.equals("tunable") && session.table == INTERFACE_LINECARD) {
            // the device's own command: sets a tunable of the assigned application (a DSS script's lines)
            try {
                device.setTunables(new String[] { words[1] }, new String[] { words[2] });
                return "";
            } catch (RuntimeException refused) {
                session.failed = true;
                return "% " + refused.getMessage();
            }
        }
        if (first.equals("traffic") && session.table == EXEC) {
            // the stand-in's own command in place of traffic (SeSubscriberManagement)
            try {
                if (words.length == 3 && words[1].equals("from") && words[2].indexOf(':') >= 0) {
                    return device.management.trafficFrom6(words[2]);
                }
                if ((words.length == 3 || words.length == 5 && words[3].equals("os")) && words[1].equals("from")) {
                    long ip = IPUtilities.createIpAddress(words[2]);
                    if (words.length == 5) {
                        device.osFingerprint.seen(ip, words[4]);
                    }
                    return device.management.trafficFrom(ip);
                }
                if (words.length == 5 && words[1].equals("quota")) {
                    String threshold = device.values(device.tunables, new String[] { "GT_GLB_QuotaThreshold" })[0];
                    return device.management.quotaUsed(words[2], Integer.parseInt(words[3]), Long.parseLong(words[4]),
                            threshold.length() == 0 ? 0 : Long.parseLong(threshold));
                }
            } catch (RuntimeException refused) {
                session.failed = true;
                return "% " + refused.getMessage();
            }
        }
        Long handle = match(words, session.table);
        if (handle == null) {
            session.failed = true;
            return "% Unknown command: " + line.trim();
        }
        session.start();
        device.commandTyped(handle.longValue(), session.id, words, session.context());
        String answer = session.await(COMMAND_TIMEOUT_MILLIS);
        if (answer == null) {
            session.failed = true;
            return "% The command did not answer";
        }
        return answer;
    }

    /** The registered command of the mode whose specification the words fill. */
    private synchronized Long match(String[] words, int table) {
        for (Iterator it = commands.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Object[] command = (Object[]) entry.getValue();
            if (((Integer) command[2]).intValue() == table && matches((String[]) command[0], words)) {
                return (Long) entry.getKey();
            }
        }
        return null;
    }

    /**
     * Command=/HiddenCommand= take that word, Type=decimal a number, Type=string any one word; a line
     * may end early after an item marked AllowCR.
     */
    static boolean matches(String[] spec, String[] words) {
        if (words.length == 0 || words.length > spec.length) {
            return false;
        }
        if (words.length < spec.length && !Arrays.asList(spec[words.length - 1].split(",")).contains("AllowCR")) {
            return false;
        }
        for (int i = 0; i < words.length; i++) {
            String item = spec[i];
            int comma = item.indexOf(',');
            String head = comma < 0 ? item : item.substring(0, comma);
            int eq = head.indexOf('=');
            String kind = head.substring(0, eq);
            String value = head.substring(eq + 1);
            if (kind.equals("Command") || kind.equals("HiddenCommand")) {
                if (!value.equalsIgnoreCase(words[i])) {
                    return false;
                }
            } else if (kind.equals("Type") && value.equals("decimal")) {
                if (!words[i].matches("-?[0-9]+")) {
                    return false;
                }
            } else if (!(kind.equals("Type") && value.equals("string"))) {
                return false;
            }
        }
        return true;
    }

    /** The words of a line; a word in double quotes may hold spaces; # starts a comment line. */
    static String[] words(String line) {
        List words = new ArrayList();
        String s = line.trim();
        if (s.startsWith("#")) {
            return new String[0];
        }
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == ' ' || c == '\t') {
                i++;
            } else if (c == '"') {
                int end = s.indexOf('"', i + 1);
                if (end < 0) {
                    end = s.length();
                }
                words.add(s.substring(i + 1, end));
                i = end + 1;
            } else {
                int end = i;
                while (end < s.length() && s.charAt(end) != ' ' && s.charAt(end) != '\t') {
                    end++;
                }
                words.add(s.substring(i, end));
                i = end;
            }
        }
        return (String[]) words.toArray(new String[words.size()]);
    }

    private synchronized Session open(int table) {
        Session session = new Session(nextSessionId++, table);
        sessions.put(new Long(session.id), session);
        return session;
    }

    private synchronized void closeSession(Session session) {
        sessions.remove(new Long(session.id));
    }

    /** A CLI session of the device's administrator. */
    static final class Session {
        final long id;
        int table;
        boolean failed;
        private StringBuffer text;
        private boolean done;

        Session(long id, int table) {
            this.id = id;
            this.table = table;
        }

        String[] context() {
            return new String[] { "slot", "0", "userName", "admin", "userType", "2", "level", "15", "cwd",
                    System.getProperty("user.dir") };
        }

        synchronized void start() {
            text = new StringBuffer();
            done = false;
        }

        synchronized void output(String s, boolean waitForMore) {
            if (text != null) {
                text.append(s);
            }
            if (!waitForMore) {
                done = true;
                notifyAll();
            }
        }

        synchronized String await(long timeoutMillis) {
            long end = System.currentTimeMillis() + timeoutMillis;
            while (!done) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    return null;
                }
            }
            return text.toString();
        }
    }
}
