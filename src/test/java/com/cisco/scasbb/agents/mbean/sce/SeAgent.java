package com.cisco.scasbb.agents.mbean.sce;

import com.lorsaza.management.api.LoginApiFactory;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.agent.AgentProcess;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Arrays;

/**
 * Test helper: the SE agent started from its command (StartSE) on a copy of the shipped SE root, with the stand-in
 * device's command line on a free port; lines typed there, and RPC sessions to the agent.
 */
public class SeAgent {

    public final AgentProcess process;
    public final File root;
    public final int rpcPort;
    public final int cliPort;
    /** The agent's RDR server, where the device sends its RDRs. */
    public final int rdrPort;

    /**
     * Starts the agent; application is the one the device has assigned at start ("" for none; a name ending in
     * .sli is an application file of the SE root copy, e.g. applications/engage.sli); settings as below.
     */
    public SeAgent(String application, String... settings) throws Exception {
        this(application, AgentProcess.freePort(), settings);
    }

    /** Starts the agent with its RPC server on the port; settings are more options of its command (-D...). */
    public SeAgent(String application, int rpcPort, String... settings) throws Exception {
        process = new AgentProcess();
        root = process.root("se");
        this.rpcPort = rpcPort;
        // Every port is a fresh free one, so runs do not clash on fixed ports.
        cliPort = AgentProcess.freePort();
        // Both edits rewrite the same config file: the first port entry becomes the RPC port and
        // the second becomes the RDR port.
        AgentProcess.edit(new File(root, "system/p3hidden/um/config/p3se.cfg"), "port=14374", "port=" + rpcPort);
        rdrPort = AgentProcess.freePort();
        AgentProcess.edit(new File(root, "system/p3hidden/um/config/p3se.cfg"), "port=33001", "port=" + rdrPort);
        // A .sli name is resolved inside the root copy. Any other name, "" included, goes to the
        // device as given.
        if (application.endsWith(".sli")) {
            application = new File(root, application).getPath();
        }
        try {
            String[] options = { "-Dse.root=" + root + File.separator, "-Dstandin.device.cli.port=" + cliPort,
                    "-Dstandin.device.rdr.port=" + rdrPort, "-Dstandin.device.application=" + application };
            // The order is options, then settings, then "StartSE" last. For example, 4 options and
            // 2 settings give 7 entries, with the settings at 4 and 5 and "StartSE" at 6.
            String[] command = Arrays.copyOf(options, options.length + settings.length + 1);
            System.arraycopy(settings, 0, command, options.length, settings.length);
            command[command.length - 1] = "StartSE";
            process.start(rpcPort, command);
            // the MBeans register their commands with the device once all are registered
            waitFor("-- startup agent complete");
        } catch (Throwable failed) {
            // The caller gets no object to stop, so a failed start is cleaned up here. An Error is
            // rethrown wrapped in an Exception.
            process.cleanUp();
            throw failed instanceof Exception ? (Exception) failed : new Exception(failed);
        }
    }

    /** Waits until the agent printed the text. */
    public void waitFor(String text) throws Exception {
        // Polls every 200 ms for up to 60 s. The failure message carries all output so far.
        long end = System.currentTimeMillis() + 60000;
        while (!process.output().contains(text)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("agent did not print " + text + ": " + process.output());
            }
            Thread.sleep(200);
        }
    }

    /** Waits until the agent's log (logs/se-agent.log under its file manager root) holds the text. */
    public void waitForLog(String text) throws Exception {
        File log = new File(root, "system/p3hidden/um/logs/se-agent.log");
        long end = System.currentTimeMillis() + 60000;
        while (!AgentProcess.read(log).contains(text)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("agent did not log " + text + ": " + process.output());
            }
            Thread.sleep(200);
        }
    }

    /** Types the lines on the device's command line, one session; returns what each line answered. */
    public String[] cli(String... lines) throws Exception {
        return cli(cliPort, lines);
    }

    /** As cli(lines), on the command line of a device at the port (standin.device.cli.port). */
    public static String[] cli(int cliPort, String... lines) throws Exception {
        Socket socket = new Socket("localhost", cliPort);
        try {
            // Each read may block for up to 150 s before failing.
            socket.setSoTimeout(150000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
            // The text before the first prompt is the greeting, not an answer, so it is dropped.
            readToPrompt(in);
            String[] answers = new String[lines.length];
            for (int i = 0; i < lines.length; i++) {
                out.println(lines[i]);
                // answers[i] is what lines[i] printed before the next prompt, and "" when it
                // printed nothing.
                answers[i] = readToPrompt(in);
            }
            // The answer to quit is never read.
            out.println("quit");
            return answers;
        } finally {
            socket.close();
        }
    }

    private static String readToPrompt(BufferedReader in) throws Exception {
        StringBuilder answer = new StringBuilder();
        for (String line; (line = in.readLine()) != null;) {
            // A prompt is a whole line starting with "SCE" and ending with "#". An output line of
            // that shape would end the answer early.
            if (line.startsWith("SCE") && line.endsWith("#")) {
                return answer.toString();
            }
            answer.append(line).append('\n');
        }
        // End of stream before a prompt fails, reporting what was read so far.
        throw new AssertionError("the device closed the session: " + answer);
    }

    /** An RPC session to the agent. */
    public SessionObject login() throws Exception {
        // the RPC client keeps its statistics under the file manager root (else the working directory)
        System.setProperty("com.lorsaza.filemanager.defaultPath", process.dir.getPath());
        return LoginApiFactory.createLoginApi().loginRpc("test", "localhost", rpcPort);
    }

    /** Calls a function of the device through the agent's functionality MBean. */
    public static Arguments function(SessionObject session, String name, String[] argNames, Object[] values)
            throws Exception {
        // the result comes over RPC as the argument names and values
        Object result = session.invoke(MBeanNames.FUNCTIONALITY, name,
                new Object[] { new Arguments(argNames, values) }, new String[] { Arguments.class.getName() });
        // Over RPC the result may come as a plain array of names and values, which is rewrapped
        // here.
        return result instanceof Arguments ? (Arguments) result : new Arguments((Object[]) result);
    }

    public void stop() throws Exception {
        process.cleanUp();
    }
}
