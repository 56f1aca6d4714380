/*
 * Option that narrows URLOption to ftp URLs whose host is a numeric IP address, returning the
 * parsed URL.
 */
package com.lorsaza.apps.common.args;

import com.lorsaza.management.common.IpAddress;

import jargs.gnu.CmdLineParser;

import java.net.URL;
import java.util.Locale;

public class FTPURLOption extends URLOption{

    public FTPURLOption(char shortForm, String longForm) {
        super(shortForm, longForm);
    }
    
    protected Object parseValue(String arg, Locale locale) throws CmdLineParser.IllegalOptionValueException {
        return parseFTPURLValue(this, arg);
    }

    public static URL parseFTPURLValue(CmdLineParser.Option opt, String arg) throws CmdLineParser.IllegalOptionValueException{
        // General URL parsing runs first, so its errors come before the ftp checks.
        URL ftpURL = parseURLValue(opt, arg);
        if(!ftpURL.getProtocol().equals("ftp"))
            throw new FreeTextOptionException(opt, "malformed protocol (" + ftpURL.getProtocol() + ") expected ftp");
        try{
            // Only the exception matters: a NumberFormatException from IpAddress.parseIp, e.g. for
            // a host name, is reported as a malformed host.
            IpAddress.parseIp(ftpURL.getHost());
        }
        catch(NumberFormatException e){
            throw new FreeTextOptionException(opt, "malformed host (" + ftpURL.getHost() + "), expected an IP address");
        }
        return ftpURL;
    }

}
