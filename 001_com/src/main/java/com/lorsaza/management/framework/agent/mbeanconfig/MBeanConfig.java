/*
 * Collects MBean configuration entries from a list of registered parsers. parse() empties the
 * entry list, hands this object to each parser in the order added, and the parsers add entries
 * back through addEntry, where a later entry replaces an earlier one with the same object name.
 * After one run the parser list is cleared, so calling parse() again without fresh addParser calls
 * leaves no entries.
 */
package com.lorsaza.management.framework.agent.mbeanconfig;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Logger;

/*
 * an MBeanConfig object which contains the MBean configuration
 * entries collected by its parsers.
 */
public class MBeanConfig {

    private static Logger logcat = Logger.getLogger(MBeanConfig.class);

    protected MBeanConfig() {
    }

    /**
     * Replacement keeps the newest entry and moves it to the end: if entries hold A(x) and B(y)
     * and another B(y') arrives, the list becomes A(x), B(y').
     */
    void addEntry(MBeanConfigEntry entry) {
        //sanity check. Do we have another entry with the same object name?
        final String objectName = entry.getObjectName();
        if (findEntry(objectName) != null) {
            logcat.warn("Duplicate mbeancfg entry: " + entry);
            //remove ALL entries with this object name. Even though there will
            //be only one, this is more robust
            removeEntry(objectName);
        }

        entries.add(entry);
    }

    void removeEntry(String objectName) {
        // Iterates over a copy so removing from entries does not shift the positions the loop is
        // still reading.
        Vector tmp = (Vector) entries.clone();
        int size = tmp.size();
        for (int i = 0; i < size; i++) {
            MBeanConfigEntry tmpEntry = (MBeanConfigEntry) tmp.elementAt(i);
            if (tmpEntry.getObjectName().equals(objectName)) {
                entries.remove(tmpEntry);
            }
        }
    }

    public void addParser(MBeanConfigParser parser) {
        parsers.add(parser);
    }

    public void removeParser(MBeanConfigParser parser) {
        parsers.remove(parser);
    }

    public MBeanConfigEntry findEntry(String objectName) {
        Enumeration entryEnum = getEntries();
        MBeanConfigEntry tmpEntry = null;
        while (entryEnum.hasMoreElements()) {
            tmpEntry = (MBeanConfigEntry) entryEnum.nextElement();
            if (tmpEntry.getObjectName().equals(objectName)) {
                return tmpEntry;
            }
        }
        return null;
    }

    public void parse() {
        entries.clear();
        Enumeration parserEnum = parsers.elements();
        while (parserEnum.hasMoreElements()) {
            MBeanConfigParser parser = (MBeanConfigParser) parserEnum
                    .nextElement();

            // A parser's exception is logged and the loop continues, so one unreadable source does
            // not stop the others; entries it added before failing stay.
            if (parser != null) {
                try {
                    parser.parse(this);
                } catch (Exception e) {
                    logcat.error("Error while parsing MBean Configuration", e);
                }
            }
        }

        parsers.clear();
    }

    public Enumeration getEntries() {
        return entries.elements();
    }

    private Vector parsers = new Vector();

    private Vector entries = new Vector();

}
