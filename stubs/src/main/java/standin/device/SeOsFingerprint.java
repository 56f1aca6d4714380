/*
 * Stand-in for the SE device's OS fingerprinting configuration (the device is a host that is not rebuilt): loading
 * a signature file from the device's data directory (/apps/data/scos/, on this machine's disk where the program's
 * SE agent writes the files the console copies to the device) and writing the template the console reads from
 * there, osfp_current.tpl. SeNativeLayer hands these functions on to it.
 *
 * The signature file's format is this stand-in's own (the device's format is told nowhere in the files): text
 * lines "signature:os name" (the OS name after the last ':'), blank lines and lines starting with '#' skipped.
 * Each OS name gets a bit of the OS information (OSFINGERPRINT_get_osinfo_party) in the order of its first line,
 * from bit 1 on; bits 127 (unknown OS) and 128 (NAT detected) are not the signatures', so a file may name at
 * most 126 OSes. The template holds a line "bit:os name" per OS, under a '#' comment. A file that cannot be
 * read, has a malformed line or names no OS is refused (the template written before stays).
 */
package standin.device;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

class SeOsFingerprint {

    /** The device's data directory: where the signature files are and the template is written. */
    static final String DATA_DIR = "/apps/data/scos/";
    static final String TEMPLATE = "osfp_current.tpl";
    /** The bits an OS may have: 127 and 128 mean an unknown OS and NAT. */
    private static final int MAX_OS = 126;

    boolean run(String name, SeNativeLayer.Call c) {
        if (name.equals("OSFINGERPRINT_load_config")) {
            load(c.string("sigfile"));
        } else {
            return false;
        }
        return true;
    }

    private synchronized void load(String sigfile) {
        File file = new File(sigfile);
        if (!file.isAbsolute()) {
            file = new File(DATA_DIR, sigfile);
        }
        List lines;
        try {
            lines = Files.readAllLines(file.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read the signature file " + file + ": " + e);
        }
        int signatures = 0;
        List oses = new ArrayList();
        for (int i = 0; i < lines.size(); i++) {
            String line = ((String) lines.get(i)).trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            int colon = line.lastIndexOf(':');
            String os = colon < 0 ? "" : line.substring(colon + 1).trim();
            if (colon <= 0 || os.length() == 0) {
                throw new IllegalArgumentException(file.getName() + " line " + (i + 1)
                        + ": not a signature with its OS (signature:os name)");
            }
            if (!oses.contains(os)) {
                oses.add(os);
            }
            signatures++;
        }
        if (oses.isEmpty()) {
            throw new IllegalArgumentException(file.getName() + " holds no OS signatures");
        }
        if (oses.size() > MAX_OS) {
            throw new IllegalArgumentException(file.getName() + " names " + oses.size() + " OSes, at most " + MAX_OS);
        }
        StringBuilder template = new StringBuilder("# OS fingerprinting template of " + file.getName()
                + ": bit:os name\n");
        for (int i = 0; i < oses.size(); i++) {
            template.append(i + 1).append(':').append(oses.get(i)).append('\n');
        }
        try {
            Files.write(new File(DATA_DIR, TEMPLATE).toPath(), template.toString().getBytes("ISO-8859-1"));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write the template: " + e);
        }
        SeNativeLayer.logcat.info("OS fingerprinting: " + signatures + " signatures of " + oses.size()
                + " OSes loaded from " + file);
    }
}
