package com.lorsaza.management.framework.agent.mbeanconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.junit.Test;

/** The MBean configuration an agent reads at start: its mbeancfg file, then the files of its mbeancfg folder. */
public class MBeanConfigTest {

    /**
     * Entries are read in number order up to the first gap; quoted arguments keep their text, bare numbers come
     * back as decimals; an entry of the folder with an object name already read replaces it.
     */
    @Test
    public void fileEntriesUpToTheFirstGapThenFolderEntriesReplacingByName() throws Exception {
        File root = Files.createTempDirectory("mbeancfg").toFile();
        try {
            // There is no MBean3, so MBean4 lies past the first gap and is never read.
            write(new File(root, "mbeancfg.txt"), "MBean1.class=a.One\nMBean1.regName=D:name=one\n"
                    + "MBean1.args=\"1099\" 5 \"two words\"\n"
                    + "MBean2.class=a.Two\nMBean2.regName=D:name=two\n"
                    + "MBean4.class=a.Four\nMBean4.regName=D:name=four\n");
            MBeanConfig cfg = MBeanConfigFactory.createMBeanConfig(root.getPath(), "mbeancfg.txt", root.getPath());
            // Creating the configuration makes the mbeancfg folder. two.txt is written into it
            // afterwards, before parse.
            assertTrue(new File(root, "mbeancfg").isDirectory());
            // Same object name as MBean2, so this entry replaces MBean2's class and adds a jar,
            // while keeping MBean2's place in the order.
            write(new File(root, "mbeancfg/two.txt"), "class=b.Two\nname=D:name=two\nargs=x\njar=two.jar\n");
            cfg.parse();

            List<String> names = new ArrayList<String>();
            for (Enumeration e = cfg.getEntries(); e.hasMoreElements();) {
                names.add(((MBeanConfigEntry) e.nextElement()).getObjectName());
            }
            assertEquals("[D:name=one, D:name=two]", names.toString());
            assertArrayEquals(new Object[] { "1099", "5.0", "two words" }, cfg.findEntry("D:name=one").getParams());
            MBeanConfigEntry two = cfg.findEntry("D:name=two");
            assertEquals("b.Two", two.getClassName());
            assertEquals("two.jar", two.getJarFilename());
            assertNull(cfg.findEntry("D:name=four"));
            cfg.parse();
            assertFalse(cfg.getEntries().hasMoreElements());
        } finally {
            // Children are deleted first, because File.delete does not remove a non-empty
            // directory.
            new File(root, "mbeancfg/two.txt").delete();
            new File(root, "mbeancfg").delete();
            new File(root, "mbeancfg.txt").delete();
            root.delete();
        }
    }

    private static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
    }
}
