/*
 * Base for configuration sources: the final parse(MBeanConfig) records the target and then runs
 * the subclass's parse(), whose addEntry calls go to that target, so addEntry works only after
 * parse(MBeanConfig) has set it.
 */
package com.lorsaza.management.framework.agent.mbeanconfig;

public abstract class MBeanConfigParser {

    private MBeanConfig mbeanConfig;

    protected final void parse(MBeanConfig mbeanConfig) {
        this.mbeanConfig = mbeanConfig;
        parse();
    }

    protected abstract void parse();

    protected void addEntry(MBeanConfigEntry entry) {
        mbeanConfig.addEntry(entry);
    }

    protected MBeanConfig getMBeanConfig() {
        return mbeanConfig;
    }

}
