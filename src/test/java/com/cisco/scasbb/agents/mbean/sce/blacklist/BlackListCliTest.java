package com.cisco.scasbb.agents.mbean.sce.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsaza.apps.framework.utils.UrlParser;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliSessionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Imports URL databases through the "sce-url-database import cleartext-file" CLI command, on an
 * MBean server whose functionality MBean answers the CMDL file and lookup table commands from
 * memory (the SE's native side is not here).
 */
public class BlackListCliTest {

    /** The CMDL commands the import uses, served from a file system directory and maps. */
    public static class CmdlFunctions implements DynamicMBean {
        final Map luts = new HashMap();
        Map snapshot;
        final Map openFiles = new HashMap();
        final List commands = new ArrayList();

        Map lut(String name) {
            if (!luts.containsKey(name))
                luts.put(name, new TreeMap());
            return (Map) luts.get(name);
        }

        public Object invoke(String operation, Object[] params, String[] signature) throws MBeanException {
            String command = (String) params[0];
            Object[] a = (Object[]) params[1];
            commands.add(command);
            try {
                if (command.equals("FFS_OpenFile")) {
                    Integer fd = new Integer(openFiles.size() + 3);
                    openFiles.put(fd, new Object[] { Files.readAllBytes(new File((String) a[0]).toPath()), new int[1] });
                    return new Arguments(new String[] { "fd" }, new Object[] { fd });
                }
                if (command.equals("FFS_ReadFile")) {
                    Object[] file = (Object[]) openFiles.get(a[0]);
                    byte[] data = (byte[]) file[0];
                    int[] pos = (int[]) file[1];
                    int n = Math.min(((Integer) a[1]).intValue(), data.length - pos[0]);
                    int[] buffer = new int[n];
                    for (int i = 0; i < n; i++)
                        buffer[i] = data[pos[0]++] & 0xFF;
                    return new Arguments(new String[] { "buffer" }, new Object[] { buffer });
                }
                if (command.equals("LUT_startAtomicUpdate")) {
                    snapshot = new HashMap(lut("GT_LUT_HTTP_PROTECTED_URL_BlackList"));
                } else if (command.equals("LUT_rollbackAtomicUpdate")) {
                    lut("GT_LUT_HTTP_PROTECTED_URL_BlackList").clear();
                    lut("GT_LUT_HTTP_PROTECTED_URL_BlackList").putAll(snapshot);
                } else if (command.equals("LUT_removeAllCfg")) {
                    lut((String) a[1]).clear();
                } else if (command.equals("LUT_overwriteCfg")) {
                    lut((String) a[1]).put(a[2], a[3]);
                } else if (command.equals("LUT_getFirstKeyValueCfg") || command.equals("LUT_getNextKeyValueCfg")) {
                    TreeMap lut = (TreeMap) lut((String) a[1]);
                    Object key = a.length > 2 ? lut.higherKey(a[2]) : (lut.isEmpty() ? null : lut.firstKey());
                    return new Arguments(new String[] { "exists", "key", "keyOut", "result" },
                            new Object[] { Boolean.valueOf(key != null), key, key, key == null ? null : lut.get(key) });
                }
                return new Arguments();
            } catch (Exception e) {
                throw new MBeanException(e);
            }
        }

        public Object getAttribute(String attribute) { return null; }
        public void setAttribute(Attribute attribute) { }
        public AttributeList getAttributes(String[] attributes) { return new AttributeList(); }
        public AttributeList setAttributes(AttributeList attributes) { return attributes; }
        public MBeanInfo getMBeanInfo() {
            return new MBeanInfo(getClass().getName(), "CMDL functions", null, null, null, null);
        }
    }

    static class StringFeedbackWriter extends CliFeedbackWriter {
        final StringBuffer text = new StringBuffer();
        protected void sendString(String s, boolean waitForMore) { text.append(s); }
        public void flush() { }
        public void close() { }
    }

    private File dir;
    private MBeanServer server;
    private CmdlFunctions functions;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("blacklist").toFile();
        server = MBeanServerFactory.newMBeanServer();
        functions = new CmdlFunctions();
        server.registerMBean(functions, MBeanNames.FUNCTIONALITY);
        // flavor 7 is a URL flavor
        functions.lut("GT_LUT_HTTP_FlavorID").put("k1", "7");
    }

    @After
    public void tearDown() {
        for (File f : dir.listFiles())
            f.delete();
        dir.delete();
    }

    private String importFile(String name, String content, String[] flavorTokens) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(content.getBytes("ISO-8859-1"));
        out.close();
        List tokens = new ArrayList(Arrays.asList(new String[] { "sce-url-database", "import", "cleartext-file", name }));
        tokens.addAll(Arrays.asList(flavorTokens));
        StringFeedbackWriter writer = new StringFeedbackWriter();
        CliSessionInfo session = new CliSessionInfo(new String[] { "cwd", dir.getPath(), "userName", "admin",
                "userType", "2", "level", "15" });
        BlackListCli.IMPORT_CLEARTEXT_FILE.getCliCommands()[0].execute(server,
                (String[]) tokens.toArray(new String[0]), session, writer);
        return writer.text.toString();
    }

    @Test
    public void importsAFileOfFlavoredUrlsIntoTheBlackListTable() throws Exception {
        String feedback = importFile("urls.txt", "7\twww.example.com/bad\n7\thttp://other.example.org/x\n", new String[0]);
        assertEquals("", feedback);
        Map lut = functions.lut("GT_LUT_HTTP_PROTECTED_URL_BlackList");
        assertEquals(2, lut.size());
        assertEquals("7", lut.get(UrlParser.getLutKeyFromUrl("www.example.com/bad")));
        assertTrue(functions.commands.contains("LUT_endAtomicUpdate"));
    }

    @Test
    public void aFileLineWithoutFlavorAbortsAndAFlavorOfAnotherTypeIsIgnored() throws Exception {
        String feedback = importFile("bad.txt", "9\twww.a.com\nwww.b.com\n", new String[0]);
        assertTrue(feedback, feedback.contains("Line 1 flavor id 9 belongs to wrong type"));
        assertTrue(feedback, feedback.contains("Line 2 can not be parsed"));
        assertTrue(feedback, feedback.contains("Operation aborted."));
        assertEquals(0, functions.lut("GT_LUT_HTTP_PROTECTED_URL_BlackList").size());
    }

    @Test
    public void aFlavorGivenOnTheCommandLineMustBeAUrlFlavor() throws Exception {
        String feedback = importFile("plain.txt", "www.c.com\n", new String[] { "flavor-id", "8" });
        assertTrue(feedback, feedback.contains("Supplied flavor id 8 belongs to wrong type or not defined."));
        importFile("plain.txt", "www.c.com\n", new String[] { "flavor-id", "7" });
        assertEquals("7", functions.lut("GT_LUT_HTTP_PROTECTED_URL_BlackList").get(UrlParser.getLutKeyFromUrl("www.c.com")));
    }
}
