/*
 * Value error whose getMessage reads "illegal value for option <option>: <msg>", replacing the
 * superclass's message.
 */
package com.lorsaza.apps.common.args;

import jargs.gnu.CmdLineParser;

public class FreeTextOptionException extends CmdLineParser.IllegalOptionValueException{
    private String msg;
    public FreeTextOptionException(CmdLineParser.Option opt, String msg){
        super(opt, msg);
        this.msg = "illegal value for option " + opt.toString() + ": " + msg;
    }
    public String getMessage() {
        return msg;
    }
}
