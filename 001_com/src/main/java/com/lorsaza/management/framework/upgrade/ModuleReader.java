/*
 * Gives read access to a packaged module: it copies a named entry into a file and supplies the
 * module's description, version and properties.
 */
package com.lorsaza.management.framework.upgrade;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public interface ModuleReader {

    public void extractFileEntry(String entryName, File targetFile) throws IOException;

    public String getModuleDescription();

    public String getModuleVersion();

    public Properties getModuleProperties();
}
