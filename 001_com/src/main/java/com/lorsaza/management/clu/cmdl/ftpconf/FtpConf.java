/*
 * Entry point for the FTP configuration tool: gives CommonMain an FtpConfParser and uses
 * ftpconf.properties as both default resource and file name.
 */
package com.lorsaza.management.clu.cmdl.ftpconf;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

public class FtpConf extends CommonMain {
    public FtpConf() {
        super(new FtpConfParser());
    }

    public String getDefaultConfFileResourceName() {
        return "ftpconf.properties";
    }

    public String getDefaultConfFileName() {
        return "ftpconf.properties";
    }
}
