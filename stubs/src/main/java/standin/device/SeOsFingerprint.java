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
 *
 * In place of the traffic it fingerprints, the command line's trigger ("traffic from ADDRESS os NAME", NAME an OS of
 * the loaded file) tells it the OS seen at an IPv4 address; OSFINGERPRINT_get_osinfo_party answers that OS's bit of the
 * loaded file, else bit 127 (unknown OS).
 *
 * On an SCE8000 (SeNativeLayer.SCE8000) it also keeps the OS fingerprinting settings a service configuration apply
 * sets (OSFINGERPRINT_enableOFP ... disableGXReport): on or off, sample period and interval, flush interval and
 * NAT detection window (0: off), scan port and Gx reporting, from the device's defaults (those of a new policy);
 * a value out of the range the console allows is refused.
 */
package standin.device;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class SeOsFingerprint {

    /** The device's data directory: where the signature files are and the template is written. */
    static final String DATA_DIR = "/apps/data/scos/";
    static final String TEMPLATE = "osfp_current.tpl";
    /** The bits an OS may have: 127 and 128 mean an unknown OS and NAT. */
    private static final int MAX_OS = 126;
    private static final int UNKNOWN_OS = 127;
    /** The settings with a value: name, the device's default, the lowest and highest value it takes. */
    private static final String[][] VALUES = { { "sample_period", "10", "10", "300" },
            { "sample_interval", "10", "10", "1440" }, { "flush_interval", "0", "1", "5" },
            { "nat_detect_window", "0", "10", "300" }, { "scan_port", "80", "0", "65535" } };

    /** The settings in force: OFP and GXReport (1 on, 0 off) and the VALUES. */
    private final Map settings = new TreeMap();
    /** The OSes of the loaded signature file, in the order of their bits. */
    private List oses = new ArrayList();
    /** address (Long) to the name of the OS seen there */
    private final Map seen = new HashMap();

    SeOsFingerprint() {
        settings.put("OFP", new Long(0));
        settings.put("GXReport", new Long(0));
        for (int i = 0; i < VALUES.length; i++) {
            settings.put(VALUES[i][0], Long.valueOf(VALUES[i][1]));
        }
    }

    boolean run(String name, SeNativeLayer.Call c) {
        if (name.equals("OSFINGERPRINT_load_config")) {
            load(c.string("sigfile"));
        } else if (name.equals("OSFINGERPRINT_get_osinfo_party")) {
            int bit;
            synchronized (this) {
                bit = oses.indexOf(seen.get(new Long(c.number("ipaddress")))) + 1;
            }
            bit = bit == 0 ? UNKNOWN_OS : bit;
            String[] words = { "osInfoL_lsb", "osInfoL_msb", "osInfoH_lsb", "osInfoH_msb" };
            for (int i = 0; i < words.length; i++) {
                c.set(words[i], new Long(i == (bit - 1) / 32 ? 1L << ((bit - 1) % 32) : 0));
            }
        } else if (SeNativeLayer.SCE8000 && name.startsWith("OSFINGERPRINT_")) {
            return set(name.substring("OSFINGERPRINT_".length()), c);
        } else {
            return false;
        }
        return true;
    }

    /** An apply's setting: enableX/disableX, set_X (data), set_default_X or default_set_X, disable_X. */
    private synchronized boolean set(String function, SeNativeLayer.Call c) {
        if (function.startsWith("enable") || function.startsWith("disable") && !function.startsWith("disable_")) {
            String setting = function.substring(function.startsWith("enable") ? 6 : 7);
            if (!settings.containsKey(setting)) {
                return false;
            }
            settings.put(setting, new Long(function.startsWith("enable") ? 1 : 0));
        } else {
            String setting = function.replaceFirst("^(set_default_|default_set_|set_|disable_)", "");
            int i = 0;
            while (i < VALUES.length && !VALUES[i][0].equals(setting)) {
                i++;
            }
            if (i == VALUES.length || setting.equals(function)) {
                return false;
            }
            long value = function.startsWith("disable_") ? 0 : function.startsWith("set_" + setting)
                    ? c.number("data") : Long.parseLong(VALUES[i][1]);
            if (function.startsWith("set_" + setting)
                    && (value < Long.parseLong(VALUES[i][2]) || value > Long.parseLong(VALUES[i][3]))) {
                throw new IllegalArgumentException(setting + " " + value + " out of range " + VALUES[i][2] + "-"
                        + VALUES[i][3]);
            }
            settings.put(setting, new Long(value));
        }
        SeNativeLayer.logcat.info("OS fingerprinting settings: " + settings);
        return true;
    }

    /** Traffic from the address showed the OS, one of the loaded signature file's. */
    synchronized void seen(long ip, String os) {
        if (!oses.contains(os)) {
            throw new IllegalArgumentException("the loaded signatures name no OS " + os);
        }
        seen.put(new Long(ip), os);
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
        this.oses = oses;
        SeNativeLayer.logcat.info("OS fingerprinting: " + signatures + " signatures of " + oses.size()
                + " OSes loaded from " + file);
    }
}
