/*
 * Holds version data read from properties and gives typed access to it. The no-argument
 * getVersionInfo loads version.properties once and caches the result, while the overload that
 * takes Properties builds a new instance that is not cached. Component versions are built by
 * Version from the stored properties and the component's name, and getTunablesStructureVersion
 * uses a fixed prefix with explicit key names instead.
 */
package com.lorsaza.apps.engage;

import com.lorsaza.apps.framework.commons.ListProperties;
import com.lorsaza.apps.framework.commons.Version;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

public class EngageVersion {
    private static final String VER_RESOURCE = "version.properties";
    /**
     * Null until the first successful call to the no-argument getVersionInfo.
     */
    private static EngageVersion versionInfo = null;

    public static final String TUNABLES_STRUCTURE_VER_PREFIX = "tunable_structure.";
    public static final String TUNABLES_STRUCTURE_VER_MAJOR = "version.major";
    public static final String TUNABLES_STRUCTURE_VER_MINOR = "version.minor";

    private final ListProperties prop = new ListProperties();

    public static final ComponentName ENGAGE = new ComponentName("appmng");
    public static final ComponentName SML = new ComponentName("sml");
    public static final ComponentName EMBEDDED = new ComponentName("embedded");
    public static final ComponentName MSW = new ComponentName("msw");

    public static final String KEY_DSS_COMPATIBILITY = "dss.compatibility";
    public static class ComponentName {
        private final String name;

        private ComponentName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static EngageVersion getVersionInfo(Properties verProperties){
        return new EngageVersion(verProperties);
    }
    public static EngageVersion getVersionInfo() {
        if (versionInfo == null) {
            try {
                Properties prop = new Properties();
                // The resource is resolved relative to this class's package.
                prop.load(EngageVersion.class.getResourceAsStream(VER_RESOURCE));
                versionInfo = new EngageVersion(prop);
            }
            catch (IOException e) {
                // The IOException is not kept as the cause. The cache stays null, so the next call
                // tries the load again.
                throw new RuntimeException("Failed to load version info from file:" + VER_RESOURCE);
            }
        }

        return versionInfo;
    }
    private EngageVersion(Properties verProperties){
    	// Entries from verProperties are put into this instance's own ListProperties.
    	prop.putAll(verProperties);
    }
    public String getString(String key){
        return (String)prop.get(key);
    }
    public int getInt(String key){
        // A missing key gives null, which parseInt rejects with NumberFormatException.
        return Integer.parseInt((String)prop.get(key));    	
    }

    public Version getComponentVersion(ComponentName component) {
        return new Version(prop, component.getName());
    }
    public Version getEngageSysVersion(){
        return getComponentVersion(ENGAGE);
    }
    public Version getSMLVersion(){
        return getComponentVersion(SML);
    }
    public Version getEmbeddedVersion(){
        return getComponentVersion(EMBEDDED);
    }


    public Version getTunablesStructureVersion(){
    	// Uses the tunable_structure. prefix with explicit major and minor key names in place of a
    	// component name.
    	return new Version(prop, TUNABLES_STRUCTURE_VER_PREFIX, new String[]{TUNABLES_STRUCTURE_VER_MAJOR, TUNABLES_STRUCTURE_VER_MINOR,""});
    }

    public List getStringList(String key){
        return prop.getStringList(key);
    }
}
