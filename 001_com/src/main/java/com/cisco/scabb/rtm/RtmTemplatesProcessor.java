/*
 * Renders a FreeMarker template tree with FMPP, once for each device address. The constructor sets
 * up FMPP Settings with base directory "." and a data model map. That map holds the global
 * accounting scope and the chart color list, is registered as the template data, and the settings
 * also strip the .ftl extension from output names. The setters add the source and output roots and
 * put the wrapped policy and the user properties into that same map. execute then adds the
 * values.ini maps and runs FMPP per address, so setPolicy and setSceAddresses must be called
 * first.
 */
package com.cisco.scabb.rtm;

import com.cisco.scabb.servconf.mgmt.ServiceConfig;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.policy.AccountingScope;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.ValuesIniMapAdapter;
import com.lorsaza.apps.engage.policy.ValuesIniMapsManager;

import fmpp.ProcessingException;
import fmpp.setting.SettingException;
import fmpp.setting.Settings;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class RtmTemplatesProcessor {
    /**
     * Shared template data; keys written after init go into the same map object that init
     * registered as FMPP data.
     */
    private Map dataModel;
	private Settings settings;
    private Policy policy;
    private List devicesAddresses;

    public RtmTemplatesProcessor() throws SettingException, ImportExportException, IOException {
        init();
    }
    
    public void execute() throws SettingException, ProcessingException {
        addValuesIniMaps();
        getDataModel().put("sceIpAddresses", devicesAddresses);
        // devicesAddresses must be set, since a null list throws NullPointerException here. Each
        // pass overwrites sceIpAddress and renders again into the same output root.
        for (Iterator iter = devicesAddresses.iterator(); iter.hasNext();) {
            String sceIp = (String)iter.next();
            getDataModel().put("sceIpAddress", sceIp);
            settings.execute();
        }
    }
    
    public void setOutputDir(String outputDir) throws SettingException {
        settings.add("outputRoot", outputDir);
    }

    public void setPolicy(Policy servConf) {
    	this.policy = servConf;
    	getDataModel().put("policy", new ServiceConfig(servConf));
    }
    
    public void setSceAddresses(List deviceAddresses) {
        this.devicesAddresses = deviceAddresses;
    }

    public void setTemplateSrcDir(String templateSrcDir) throws SettingException {
        settings.add("sourceRoot", templateSrcDir);
    }

    public void setUserConfig(Properties properties) {
        getDataModel().put("userCfg", properties);
    }

    private Map getDataModel() {
        return dataModel;
    }
    
    private void init() throws SettingException, ImportExportException, IOException {
        // Relative paths in the settings resolve against the current working directory.
        settings = new Settings(new File("."));
        dataModel = initDataModel();
        settings.add("data", dataModel);
        settings.add("removeExtensions", "ftl");
    }
    
    private Map initDataModel() throws ImportExportException, IOException {
        Map dataModel = new HashMap();
        dataModel.put("globalAccountingScope", AccountingScope.GLOBAL);
        // The color list is built once per processor, when it is constructed.
        dataModel.put("colorList", ChartColorListCreator.createWebSafeColorList());
        return dataModel;
    }
    
    protected void addValuesIniMaps() {
        Map valuesIniByName = getValuesIniMaps(policy);
        dataModel.put("valuesIni", valuesIniByName);
    }

    /**
     * @param policy the service configuration
     * @return the values.ini maps by name, each wrapped in a ReadOnlyIntegerMap.
     */
    protected Map getValuesIniMaps(Policy policy) {
        ValuesIniMapsManager valuesIni = new ValuesIniMapsManager();
        // The address argument is a fixed value, not one of the device addresses.
        List maps = valuesIni.createValuesIniMaps(policy, "1.1.1.1");
        Map valuesIniMaps = new ValuesIniMapAdapter(maps).valuesIniMapsByName();
        
        Map wrappedMaps = new HashMap();
        
        for (Iterator iter = valuesIniMaps.keySet().iterator(); iter.hasNext();) {
            Object key = iter.next();
            wrappedMaps.put(key, new ReadOnlyIntegerMap((Map)valuesIniMaps.get(key)));
        }
        
        return wrappedMaps;
    }
    
    
    /**
     * View handed to templates that exposes only lookup methods, with get taking an Integer key,
     * plus the key, value and entry collections as returned by the wrapped map.
     */
    public static class ReadOnlyIntegerMap {
        final Map map;
        
        protected ReadOnlyIntegerMap(Map map) {
            super();
            this.map = map;
        }

        public int size() { return map.size(); }

        public boolean isEmpty() { return map.isEmpty(); }

        public boolean containsKey(Object key) { return map.containsKey(key); }

        public boolean containsValue(Object value) { return map.containsValue(value); }

        public Object get(Integer key) { return map.get(key); }

        public Set keySet() { return map.keySet(); }

        public Collection values() { return map.values(); }

        public Set entrySet() { return map.entrySet(); }
    }
}
