package com.lorsaza.management.framework.loader;

/**
 * This interface defines a method that needs to be implemented by MBeans
 * loaded through the MletLoader, if the MBean needs extra arguments to be
 * initialized, such as other MBeans it requires.
 */
public interface Initializeable {

	/**
	 * The argument array is passed as given; its meaning and length are defined by the loader and
	 * the MBean.
	 */
	void initializeMBean(String arguments[]);
}
