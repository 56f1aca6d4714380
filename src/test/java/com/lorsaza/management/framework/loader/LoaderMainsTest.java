package com.lorsaza.management.framework.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The loader package's mains read and write files named relative to the working directory: each runs as a child
 * process in a directory made for the test. */
public class LoaderMainsTest {

    private File dir;

    @Before
    public void makeDir() throws Exception {
        // A fresh directory for each test, since the mains read and write fixed relative names.
        dir = Files.createTempDirectory("loader").toFile();
    }

    @After
    public void removeDir() throws Exception {
        delete(dir);
    }

    /** Loader's main prints the file its URL names (H:/work/management/loader/tmp/tmp0.htm, here under the
     * working directory). */
    @Test
    public void loaderMainPrintsTheFileItsUrlNames() throws Exception {
        // Resolved under dir, so the child finds the file by this name relative to its working
        // directory.
        File f = new File(dir, "H:/work/management/loader/tmp/tmp0.htm");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), "<html>loaded page</html>".getBytes("US-ASCII"));
        assertEquals("<html>loaded page</html>", run(Loader.class.getName()).trim());
    }

    /** JarClassLoader's main adds the jar h:\tmp\a.jar and makes an instance of its class A. */
    @Test
    public void jarClassLoaderMainLoadsClassFromTheJar() throws Exception {
        File src = new File(dir, "A.java");
        Files.write(src.toPath(), "public class A { public A() { System.out.println(\"A made\"); } }".getBytes("US-ASCII"));
        // Compiles A at test time. Exit code 0 means it compiled. This needs a JDK, since
        // getSystemJavaCompiler is null without one.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), src.getPath()));
        // Where backslash is not a separator, this is a single file in dir whose name is the whole
        // string the main uses.
        JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "h:\\tmp\\a.jar")));
        jar.putNextEntry(new ZipEntry("A.class"));
        jar.write(Files.readAllBytes(new File(dir, "A.class").toPath()));
        jar.close();
        // Leaves the jar as the only copy of A in dir.
        new File(dir, "A.class").delete();
        assertEquals("A made", run(JarClassLoader.class.getName()).trim());
    }

    /** MLetTag's main writes a tag to mlet.txt ("out") and reads it back ("in"). */
    @Test
    public void mletTagMainWritesAndReadsTheTag() throws Exception {
        // "out" must run before "in", because "in" reads the mlet.txt that "out" writes in dir.
        String out = run(MLetTag.class.getName(), "out");
        assertTrue(out, out.contains("<MLET archive=\"a,jar,b.jar\" code=\"java.lang.String\""));
        assertTrue(new File(dir, "mlet.txt").isFile());
        String in = run(MLetTag.class.getName(), "in");
        assertTrue(in, in.contains("Code = java.lang.String"));
        assertTrue(in, in.contains("Name = domain:name=string"));
        assertTrue(in, in.contains("Arg[0] = Type:int, Value:5"));
    }

    private String run(String... mainAndArgs) throws Exception {
        // java, -cp and the test's classpath, then the main class and its arguments. The child
        // runs in dir.
        String[] cmd = new String[mainAndArgs.length + 3];
        cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        System.arraycopy(mainAndArgs, 0, cmd, 3, mainAndArgs.length);
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads to end of stream before waitFor, so the child never blocks on a full pipe.
        for (int n; (n = in.read(buf)) > 0;)
            b.write(buf, 0, n);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        // The output is the failure message, so a non-zero exit shows what the main printed.
        assertEquals(b.toString(), 0, p.exitValue());
        return b.toString();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children)
                delete(c);
        f.delete();
    }
}
