package com.lorsaza.management.clu.args;

import com.lorsaza.management.common.IpAddress;

import jargs.gnu.CmdLineParser;

import java.net.URL;
import java.util.Locale;

/**
 * Used to define and parse an string option describing an FTP URL.
 * The protocol must be ftp and the host must be an IP address.
 * 
 */
public class FTPURLOption extends URLOption {
    public FTPURLOption(char shortForm, String longForm) {
        super(shortForm, longForm);
    }

    protected Object parseValue(String arg, Locale locale) throws CmdLineParser.IllegalOptionValueException {
        return parseFTPURLValue(this, arg);
    }

    public static URL parseFTPURLValue(CmdLineParser.Option opt, String arg) throws CmdLineParser.IllegalOptionValueException {
        URL ftpURL = URLOption.parseURLValue(opt, arg);
        if (!ftpURL.getProtocol().equals("ftp")) {
            throw new FreeTextOptionException(opt, "malformed protocol (" + ftpURL.getProtocol() + ") expected ftp");
        }
        try {
            IpAddress.parseIp(ftpURL.getHost());
        } catch (NumberFormatException nfe) {
            throw new FreeTextOptionException(opt, "malformed host (" + ftpURL.getHost() + "), expected an IP address");
        }
        return ftpURL;
    }
}
