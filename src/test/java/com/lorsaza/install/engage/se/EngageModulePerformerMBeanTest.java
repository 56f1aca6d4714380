package com.lorsaza.install.engage.se;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.agents.mbean.sce.SeAgent;
import com.lorsaza.management.framework.agent.AgentProcess;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The SE application's module package installed into the SE agent as the device's user installs it ("pqi install
 * file" typed on the device's command line): the install executor registers the package's module performer
 * (EngageModulePerformerMBean), which copies the module's files into the SE root and assigns its application.
 */
public class EngageModulePerformerMBeanTest {

    private SeAgent agent;

    @Before
    public void startAgent() throws Exception {
        agent = new SeAgent("");
    }

    @After
    public void stopAgent() throws Exception {
        agent.stop();
    }

    @Test
    public void installsTheApplicationModuleAndRefusesOneForAnotherDevice() throws Exception {
        // a package for another device type is refused before its module runs
        File other = new File(agent.process.dir, "eng20311.pqi");
        // The file name differs from the package inside it. The refusal quotes applicationName
        // from device.pro, eng20310, not the file name.
        write(other, devicePackage("SCE8000"));
        // cli gives one output per command; a[2] is the output of the install line.
        String[] a = agent.cli("configure", "interface LineCard 0", "pqi install file " + other.getPath());
        assertTrue(a[2], a[2].contains("eng20310 cannot be installed on SE2000 while the PQI supports SCE8000 type"));
        // A refused package copies nothing into the SE root.
        assertFalse(new File(agent.root, "app/eng20310.sli").exists());

        File pqi = new File(agent.process.dir, "eng20310.pqi");
        // "SE" is accepted on this SE2000 agent, while "SCE8000" above is refused.
        write(pqi, devicePackage("SE"));
        a = agent.cli("configure", "interface LineCard 0", "pqi install file " + pqi.getPath());
        // The expected text contains the newline between the two messages.
        assertTrue(a[2], a[2].contains("Installing ... \nFinished successfully."));
        // the module's files are in the SE root, its application assigned on the device
        File um = new File(agent.root, "system/p3hidden/um");
        // Each target follows from a key in user.pro. For example,
        // ENGAGE_MBEAN_FILE_NAME=eng20310.jar lands in loader/lib and is named as jar= in
        // engage.txt.
        assertTrue(new File(um, "loader/lib/eng20310.jar").exists());
        assertTrue(AgentProcess.read(new File(um, "mbeancfg/engage.txt")).contains("jar=eng20310.jar"));
        assertEquals("a,b\n", AgentProcess.read(new File(um, "config/appstats.csv")));
        assertEquals("1,2\n", AgentProcess.read(new File(um, "config/netflow.csv")));
        File sli = new File(agent.root, "app/eng20310.sli");
        assertTrue(sli.exists());
        SessionObject session = agent.login();
        try {
            // Slot 0 is the same slot as "interface LineCard 0" in the install command; the
            // application name reported is the full path of the sli file.
            assertEquals(sli.getPath(), SeAgent.function(session, "TASKS_getSlotAppCfg", new String[] { "slotNumber" },
                    new Object[] { new Integer(0) }).getAsString("appName"));
        } finally {
            session.logout();
        }
        // the install executor keeps the package as the last one installed
        a = agent.cli("show pqi last-installed");
        // "show pqi last-installed" is the only command here, so its output is a[0].
        assertTrue(a[0], a[0].contains("package name:    eng20310") && a[0].contains("operation:       Install"));
    }

    /** The device package: its module (performer jar, the application's files) and the library jar (also p3inst's test). */
    public static byte[] devicePackage(String deviceType) throws Exception {
        // The performer jar takes both class files from this test's classpath, so the device runs
        // the class under test. The inner class is a separate entry and must be listed on its own.
        byte[] performer = zip(new String[] { "com/lorsaza/install/engage/se/EngageModulePerformerMBean.class",
                "com/lorsaza/install/engage/se/EngageModulePerformerMBean$AppReplaceUtils.class" },
                new byte[][] { classBytes(EngageModulePerformerMBean.class),
                        classBytes(EngageModulePerformerMBean.AppReplaceUtils.class) });
        // Names and contents are matched by position. module.pro points at engperf.jar, the fourth
        // entry, which is the performer jar built above; eng20310.jar holds only a manifest.
        byte[] module = zip(new String[] { "module.pro", "user.pro", "engperf.jar", "eng20310.jar", "engage.txt",
                "eng20310.sli", "appstats.csv", "netflow.csv" }, new byte[][] {
                ("performerJarName=engperf.jar\nperformerClassName=" + EngageModulePerformerMBean.class.getName()
                        + "\nversion=3.1.0\ndescription=SE application\n").getBytes("UTF-8"),
                ("APPLICATION_SLI=eng20310.sli\nENGAGE_MBEAN_FILE_NAME=eng20310.jar\nENGAGE_TEXT_FILE_NAME=engage.txt\n"
                        + "APPLICATION_STATS=appstats.csv\nNETFLOW_MAPPING=netflow.csv\nREQUIRED_DISK_SPACE=1000\n")
                        .getBytes("UTF-8"),
                performer, zip(new String[] { "META-INF/MANIFEST.MF" }, new byte[][] { "Manifest-Version: 1.0\n".getBytes() }),
                ("class=com.cisco.scasbb.agents.mbean.sce.SEEngageMBean\nname=Engage:name=SEEngageMBean\nargs=\n"
                        + "jar=eng20310.jar\n").getBytes("UTF-8"),
                "<application><package name=\"engage\"/></application>\n".getBytes("UTF-8"),
                "a,b\n".getBytes("UTF-8"), "1,2\n".getBytes("UTF-8") });
        // device.pro names the module file and the library jar, and these must match the entry
        // names that follow. deviceType is what the install compares with the device.
        return zip(new String[] { "device.pro", "engage.pm0", "englib.jar" }, new byte[][] {
                ("applicationName=eng20310\nversion=3.1.0\nmoduleNames=engage.pm0\nlibraryJarName=englib.jar\ndeviceType="
                        + deviceType + "\n").getBytes("UTF-8"), module,
                zip(new String[] { "META-INF/MANIFEST.MF" }, new byte[][] { "Manifest-Version: 1.0\n".getBytes() }) });
    }

    private static byte[] classBytes(Class<?> c) throws Exception {
        InputStream in = c.getResourceAsStream("/" + c.getName().replace('.', '/') + ".class");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // read blocks until at least one byte is available, so the loop ends only at end of
            // stream (-1).
            for (int n; (n = in.read(b)) > 0;) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Both arrays are matched by index. data must have at least as many elements as names.
     */
    private static byte[] zip(String[] names, byte[][] data) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(b);
        for (int i = 0; i < names.length; i++) {
            z.putNextEntry(new ZipEntry(names[i]));
            z.write(data[i]);
            z.closeEntry();
        }
        // close writes the zip's central directory, so the bytes are complete only after it.
        z.close();
        return b.toByteArray();
    }

    private static void write(File f, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
