/*
 * Stand-in for the SE device's functions that an application module install sets (the device is a host that is
 * not rebuilt): the capacity option and the replace spare memory of the line card's slot, the application's
 * statistics log fields and NetFlow templates mapping (read from the files the installer puts under the SE root),
 * the variables of the anonymous subscriber templates, the RDR categories of the RDR tags, and the save of the
 * running configuration (general or application part) as the startup configuration. In-memory state that starts
 * at the device's defaults (every RDR tag in category 1). SeNativeLayer hands these functions on to it.
 */
package standin.device;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

class SeModuleInstall {

    /** The configuration parts CONF_write saves: general, application, both. */
    private static final int GENERAL = 0;
    private static final int APPLICATION = 1;
    private static final int ALL = 2;
    /** The RDR categories of the device; a tag not set otherwise is in the default category 1. */
    private static final int MIN_RDR_CATEGORY = 1;
    private static final int MAX_RDR_CATEGORY = 4;
    /** The slot of the line card (its only one) and the kinds of memory the application replace keeps spare. */
    private static final int SLOT = 0;
    private static final int MEMORY_TYPES = 2;

    private final SeNativeLayer layer;
    private String capacityOption = "";
    private final Map spareMemory = new HashMap();
    private final List statsLogFields = new ArrayList();
    private final List netflowMapping = new ArrayList();
    /** Template id (Long) to its variables (name to value). */
    private final Map templates = new TreeMap();
    /** RDR tag (Long) to the categories it is sent to. */
    private final Map rdrCategories = new TreeMap();
    /** What CONF_write saved last, by part. */
    private final Map startup = new HashMap();

    SeModuleInstall(SeNativeLayer layer) {
        this.layer = layer;
    }

    boolean run(String name, SeNativeLayer.Call c) {
        if (name.equals("TASKS_setCapacityOption")) {
            slot(c.number("slot"));
            String option = c.string("name");
            if (option == null || option.trim().length() == 0) {
                throw new IllegalArgumentException("no capacity option named");
            }
            synchronized (this) {
                capacityOption = option;
            }
        } else if (name.equals("TASKS_setReplaceSpareMemoryCfg")) {
            slot(c.number("slot"));
            long type = c.number("type");
            long amount = c.number("amount");
            if (type < 0 || type >= MEMORY_TYPES || amount < 0) {
                throw new IllegalArgumentException("cannot keep " + amount + " of memory type " + type + " spare");
            }
            synchronized (this) {
                spareMemory.put(new Long(type), new Long(amount));
            }
        } else if (name.equals("LGR_importApplicationStatsLogFields")) {
            List fields = lines(c.string("fileName"));
            synchronized (this) {
                statsLogFields.clear();
                statsLogFields.addAll(fields);
            }
        } else if (name.equals("NETFLOW_importNetflowTemplatesMapping")) {
            List mapping = lines(c.string("fileName"));
            synchronized (this) {
                netflowMapping.clear();
                netflowMapping.addAll(mapping);
            }
        } else if (name.equals("PRT_setTemplateVariables")) {
            setTemplateVariables(c.number("tcid"), c.strings("variableName"), c.strings("variableValue"));
        } else if (name.equals("RDR_setRdrCategory")) {
            setRdrCategory(c.number("argRdrTag"), c.number("argRdrCategory"), c.bool("argRemove"));
        } else if (name.equals("CONF_write")) {
            save((int) c.number("confFileType"));
        } else {
            return false;
        }
        return true;
    }

    private static void slot(long slot) {
        if (slot != SLOT) {
            throw new IllegalArgumentException("no slot " + slot);
        }
    }

    /** The lines of a file the device reads, empty lines left out. */
    private static List lines(String fileName) {
        List lines = new ArrayList();
        try {
            BufferedReader in = new BufferedReader(new FileReader(SeNativeLayer.file(fileName)));
            try {
                for (String line; (line = in.readLine()) != null;) {
                    if (line.trim().length() > 0) {
                        lines.add(line.trim());
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read " + fileName + ": " + e.getMessage());
        }
        return lines;
    }

    private void setTemplateVariables(long templateId, String[] names, String[] values) {
        if (layer.application().length() == 0) {
            throw new IllegalStateException("no application is assigned");
        }
        if (names.length != values.length) {
            throw new IllegalArgumentException(names.length + " names and " + values.length + " values");
        }
        synchronized (this) {
            Map variables = (Map) templates.get(new Long(templateId));
            if (variables == null) {
                variables = new TreeMap();
                templates.put(new Long(templateId), variables);
            }
            for (int i = 0; i < names.length; i++) {
                variables.put(names[i], values[i]);
            }
        }
    }

    private synchronized void setRdrCategory(long tag, long category, boolean remove) {
        if (category < MIN_RDR_CATEGORY || category > MAX_RDR_CATEGORY) {
            throw new IllegalArgumentException("no RDR category " + category);
        }
        TreeSet categories = (TreeSet) rdrCategories.get(new Long(tag));
        if (categories == null) {
            categories = new TreeSet();
            categories.add(new Long(MIN_RDR_CATEGORY));
            rdrCategories.put(new Long(tag), categories);
        }
        if (remove) {
            categories.remove(new Long(category));
        } else {
            categories.add(new Long(category));
        }
    }

    /** Saves the running configuration's part as the startup configuration. */
    private void save(int part) {
        if (part != GENERAL && part != APPLICATION && part != ALL) {
            throw new IllegalArgumentException("no configuration part " + part);
        }
        synchronized (this) {
            if (part != APPLICATION) {
                Map general = new HashMap();
                general.put("capacityOption", capacityOption);
                general.put("spareMemory", new HashMap(spareMemory));
                general.put("statsLogFields", new ArrayList(statsLogFields));
                general.put("netflowMapping", new ArrayList(netflowMapping));
                general.put("rdrCategories", copy(rdrCategories));
                startup.put(new Integer(GENERAL), general);
            }
            if (part != GENERAL) {
                Map application = new HashMap();
                application.put("application", layer.application());
                application.put("templates", copy(templates));
                startup.put(new Integer(APPLICATION), application);
            }
        }
        SeNativeLayer.logcat.info("configuration part " + part + " saved as the startup configuration");
    }

    private static Map copy(Map map) {
        Map copy = new TreeMap();
        for (java.util.Iterator i = map.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            Object value = e.getValue();
            copy.put(e.getKey(), value instanceof Map ? new TreeMap((Map) value) : new TreeSet((TreeSet) value));
        }
        return copy;
    }
}
