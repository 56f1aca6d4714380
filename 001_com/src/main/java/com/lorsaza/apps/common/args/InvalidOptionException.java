/*
 * Error for broken option rules; the superclass requires an option, so one named dummy-option is
 * passed, while getMessage returns only msg.
 */
package com.lorsaza.apps.common.args;

import jargs.gnu.CmdLineParser;

public class InvalidOptionException extends CmdLineParser.IllegalOptionValueException{
    private String msg;
    
    public InvalidOptionException(String msg) {
        super(new CmdLineParser.Option.StringOption(null, "dummy-option"), msg);
        this.msg = msg;
    }

    public String getMessage() {
        return msg;
    }

}
