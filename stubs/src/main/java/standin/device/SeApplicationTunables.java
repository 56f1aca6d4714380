/*
 * Stand-in for the SE device's tunable index functions and its aggregate global controllers (the device is a
 * host that is not rebuilt): what the virtual links of the SE application set on the device through the
 * native functions of the SE agent root's native.idl. The tunables are the ones the assigned application file
 * (an .sli file, its tunables text section) declares: a tunable's index is its place in the file, an array's
 * elements are numbered row by row, and an element never set has the declared default. The controllers
 * (upstream and downstream, static 0..999 and dynamic 0..1999) keep their name, parent, PIR, CIR and AL in
 * memory, and so does a static controller's share on each link. SeNativeLayer hands these functions on to it.
 */
package standin.device;

import com.lorsaza.management.framework.utilities.SliSectionFetcher;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class SeApplicationTunables {

    /** The line card's aggregate global controllers per direction: static ones and dynamic (parent) ones. */
    private static final int STATIC_CONTROLLERS = 1000;
    private static final int DYNAMIC_CONTROLLERS = 2000;
    /** A CIR, PIR or AL of -1, a name "?" and a parent 0xfffffffe leave the controller's own value. */
    private static final long KEEP = -1;
    private static final String KEEP_NAME = "?";
    private static final long KEEP_PARENT = 0xfffffffeL;
    private static final long NO_PARENT = 0xffffffffL;
    /** A controller's values until set: no name, no parent, PIR of the link, CIR 0, AL 5. */
    private static final long DEFAULT_PIR = 1000000;
    private static final long DEFAULT_AL = 5;

    private final SeNativeLayer device;
    /** The application whose declarations are read, and its tunables in file order. */
    private String application;
    private final List declared = new ArrayList();
    /** direction/static|dynamic/index to the controller. */
    private final Map controllers = new HashMap();
    /** direction/static/index/link to the controller's CIR, PIR and AL on that link. */
    private final Map linkControllers = new HashMap();

    SeApplicationTunables(SeNativeLayer device) {
        this.device = device;
    }

    boolean run(String name, SeNativeLayer.Call c) {
        if (name.equals("TUN_getTunableIndex")) {
            c.set("tunableIndex", new Long(indexOf(c.string("name"))));
        } else if (name.equals("TUN_setTunableValuesCompressed")) {
            setCompressed((int) c.number("index"), c.number("elementIndex"), c.strings("values"),
                    c.strings("repeatCounts"));
        } else if (name.equals("CARDS_SetAggeregateLimiterBandwidthCfgEx")
                || name.equals("CARDS_SetAggeregateDynamicLimiterBandwidthCfg")) {
            setController(name.indexOf("Dynamic") > 0, c.string("direction"), c.string("agcIndex"), c.string("cir"),
                    c.string("pir"), c.string("al"), c.string("name"), c.string("parent"));
        } else if (name.equals("CARDS_SetAggeregateLimiterBandwidthCfgExMany")
                || name.equals("CARDS_SetAggeregateDynamicLimiterBandwidthCfgMany")) {
            String[] directions = c.strings("directions");
            String[] indexes = c.strings("agcIndexes");
            String[] cirs = c.strings("cir");
            String[] pirs = c.strings("pir");
            String[] als = c.strings("al");
            String[] names = c.strings("name");
            String[] parents = c.strings("parent");
            for (int i = 0; i < directions.length; i++) {
                setController(name.indexOf("Dynamic") > 0, directions[i], indexes[i], cirs[i], pirs[i], als[i],
                        names[i], parents[i]);
            }
        } else if (name.equals("CARDS_setAggeregateLimiterBandwidthCfgMany")) {
            String[] directions = c.strings("directions");
            String[] indexes = c.strings("agcIndexes");
            String[] kbps = c.strings("kbps");
            for (int i = 0; i < directions.length; i++) {
                setController(false, directions[i], indexes[i], "" + KEEP, kbps[i], "" + KEEP, KEEP_NAME, "" + KEEP_PARENT);
            }
        } else if (name.equals("CARDS_setAggeregateLimiterBandwidthCfgPortMany")) {
            String[] directions = c.strings("directions");
            String[] indexes = c.strings("agcIndexes");
            String[] ports = c.strings("port_indexes");
            String[] cirs = c.strings("cirs");
            String[] pirs = c.strings("pirs");
            String[] als = c.strings("als");
            for (int i = 0; i < directions.length; i++) {
                setLinkController(directions[i], indexes[i], ports[i], cirs[i], pirs[i], als[i]);
            }
        } else if (name.equals("CARDS_GetAggeregateLimiterBandwidthCfgEx")
                || name.equals("CARDS_GetAggeregateDynamicLimiterBandwidthCfg")) {
            long[] controller = controller(name.indexOf("Dynamic") > 0, c.number("direction"), c.number("agcIndex"));
            synchronized (this) {
                c.set("name", names.get(key(name.indexOf("Dynamic") > 0, c.number("direction"), c.number("agcIndex"))));
                c.set("parent", new Long(controller[0]));
                c.set("pir", new Integer((int) controller[1]));
                c.set("cir", new Integer((int) controller[2]));
                c.set("al", new Integer((int) controller[3]));
                // the rate the controller enforces now (its PIR); no traffic passes the stand-in
                c.set("enforce_rate", new Long(controller[1]));
                c.set("actual_rate", new Long(0));
            }
        } else {
            return false;
        }
        return true;
    }

    /** Controller names, by the controllers' keys. */
    private final Map names = new HashMap();

    private static String key(boolean dynamic, long direction, long index) {
        return direction + (dynamic ? "/dynamic/" : "/static/") + index;
    }

    /** A controller's parent, PIR, CIR and AL (its defaults until set); refuses one the line card has not. */
    private synchronized long[] controller(boolean dynamic, long direction, long index) {
        if (direction < 0 || direction > 1 || index < 0 || index >= (dynamic ? DYNAMIC_CONTROLLERS : STATIC_CONTROLLERS)) {
            throw new IllegalArgumentException("no " + (dynamic ? "dynamic " : "") + "aggregate global controller "
                    + index + " in direction " + direction);
        }
        String key = key(dynamic, direction, index);
        long[] controller = (long[]) controllers.get(key);
        if (controller == null) {
            controller = new long[] {NO_PARENT, DEFAULT_PIR, 0, DEFAULT_AL};
            controllers.put(key, controller);
            names.put(key, "");
        }
        return controller;
    }

    private synchronized void setController(boolean dynamic, String direction, String index, String cir, String pir,
            String al, String name, String parent) {
        long d = Long.parseLong(direction.trim());
        long[] controller = controller(dynamic, d, Long.parseLong(index.trim()));
        long parentIndex = Long.parseLong(parent.trim());
        if (parentIndex != KEEP_PARENT && parentIndex != NO_PARENT) {
            // a parent is a dynamic controller of the same direction
            controller(true, d, parentIndex);
        }
        long[] values = {parentIndex, Long.parseLong(pir.trim()), Long.parseLong(cir.trim()), Long.parseLong(al.trim())};
        long[] updated = controller.clone();
        for (int i = 1; i < values.length; i++) {
            if (values[i] != KEEP) {
                if (values[i] < 0) {
                    throw new IllegalArgumentException("negative rate or level " + values[i]);
                }
                updated[i] = values[i];
            }
        }
        if (parentIndex != KEEP_PARENT) {
            updated[0] = parentIndex;
        }
        System.arraycopy(updated, 0, controller, 0, controller.length);
        String key = key(dynamic, d, Long.parseLong(index.trim()));
        if (!KEEP_NAME.equals(name)) {
            names.put(key, name);
        }
        SeNativeLayer.logcat.info("aggregate global controller " + key + " '" + names.get(key) + "': parent "
                + controller[0] + ", PIR " + controller[1] + ", CIR " + controller[2] + ", AL " + controller[3]);
    }

    /** A static controller's share on one link (port): its CIR, PIR and AL there. */
    private synchronized void setLinkController(String direction, String index, String port, String cir, String pir,
            String al) {
        long d = Long.parseLong(direction.trim());
        long i = Long.parseLong(index.trim());
        controller(false, d, i);
        long[] values = {Long.parseLong(cir.trim()), Long.parseLong(pir.trim()), Long.parseLong(al.trim())};
        for (int v = 0; v < values.length; v++) {
            if (values[v] < 0) {
                throw new IllegalArgumentException("negative rate or level " + values[v]);
            }
        }
        String key = key(false, d, i) + "/link " + Long.parseLong(port.trim());
        linkControllers.put(key, values);
        SeNativeLayer.logcat.info("aggregate global controller " + key + ": CIR " + values[0] + ", PIR " + values[1]
                + ", AL " + values[2]);
    }

    /** The index of a tunable the assigned application declares, -1 for a name it does not declare. */
    private int indexOf(String name) {
        List tunables = declarations();
        for (int i = 0; i < tunables.size(); i++) {
            if (((Tunable) tunables.get(i)).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets elements of a declared tunable from an element on: each value once and then as often again as its
     * repeat count says.
     */
    private void setCompressed(int index, long element, String[] values, String[] repeats) {
        List tunables = declarations();
        if (index < 0 || index >= tunables.size()) {
            throw new IllegalArgumentException("no tunable " + index);
        }
        Tunable tunable = (Tunable) tunables.get(index);
        if (values.length != repeats.length) {
            throw new IllegalArgumentException(values.length + " values and " + repeats.length + " repeat counts");
        }
        List elements = new ArrayList();
        List elementValues = new ArrayList();
        long e = element;
        for (int i = 0; i < values.length; i++) {
            for (long n = Long.parseLong(repeats[i].trim()); n >= 0; n--) {
                elements.add(tunable.element(e++));
                elementValues.add(values[i]);
            }
        }
        device.setTunables((String[]) elements.toArray(new String[0]), (String[]) elementValues.toArray(new String[0]));
    }

    /** The declared default of a tunable or array element the assigned application declares, else null. */
    String defaultOf(String elementName) {
        int bracket = elementName.indexOf('[');
        String name = bracket < 0 ? elementName : elementName.substring(0, bracket);
        List tunables = declarations();
        for (int i = 0; i < tunables.size(); i++) {
            Tunable tunable = (Tunable) tunables.get(i);
            if (tunable.name.equals(name)) {
                return tunable.defaultValue;
            }
        }
        return null;
    }

    /**
     * The tunables the assigned application file declares (read again when another application is assigned; the
     * device's lock is not taken while this one is held).
     */
    private List declarations() {
        String assigned = device.application();
        synchronized (this) {
            if (!assigned.equals(application)) {
                application = assigned;
                declared.clear();
                controllers.clear();
                linkControllers.clear();
                names.clear();
                if (new File(assigned).isFile()) {
                    read(assigned);
                }
            }
            return new ArrayList(declared);
        }
    }

    private void read(String sli) {
        try {
            SliSectionFetcher fetcher = new SliSectionFetcher(sli);
            byte[] text;
            try {
                text = fetcher.getTunablesTextConfiguration();
            } finally {
                fetcher.close();
            }
            NodeList tunables = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(text)).getElementsByTagName("tunable");
            for (int i = 0; i < tunables.getLength(); i++) {
                Element tunable = (Element) tunables.item(i);
                NodeList sizes = tunable.getElementsByTagName("size");
                List dimensions = new ArrayList();
                if (tunable.getElementsByTagName("dimensions").getLength() > 0) {
                    for (int s = 0; s < sizes.getLength(); s++) {
                        dimensions.add(Integer.valueOf(sizes.item(s).getTextContent().trim()));
                    }
                }
                NodeList defaults = tunable.getElementsByTagName("spread_default_value");
                if (defaults.getLength() == 0) {
                    defaults = tunable.getElementsByTagName("basic_default_value");
                }
                declared.add(new Tunable(tunable.getAttribute("name"), dimensions,
                        defaults.getLength() == 0 ? "" : defaults.item(0).getTextContent().trim()));
            }
            SeNativeLayer.logcat.info(declared.size() + " tunables declared by " + sli);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the tunables of " + sli + ": " + e.getMessage());
        }
    }

    /** A declared tunable: its name, array dimensions (none for a scalar) and default value. */
    private static final class Tunable {
        final String name;
        final List dimensions;
        final String defaultValue;

        Tunable(String name, List dimensions, String defaultValue) {
            this.name = name;
            this.dimensions = dimensions;
            this.defaultValue = defaultValue;
        }

        /** The name of an element numbered row by row, e.g. T[1][7] for element 1007 of a [2][1000] array. */
        String element(long number) {
            if (dimensions.isEmpty()) {
                if (number != 0) {
                    throw new IllegalArgumentException(name + " is no array");
                }
                return name;
            }
            StringBuffer indexes = new StringBuffer();
            long rest = number;
            for (int d = dimensions.size() - 1; d >= 0; d--) {
                int size = ((Integer) dimensions.get(d)).intValue();
                indexes.insert(0, "[" + rest % size + "]");
                rest /= size;
            }
            if (number < 0 || rest != 0) {
                throw new IllegalArgumentException("no element " + number + " in " + name + dimensions);
            }
            return name + indexes;
        }
    }
}
