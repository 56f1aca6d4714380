/*
 * Option value error whose getMessage returns "illegal value for option ", the option's text, ": "
 * and the given text, in place of the base exception's message.
 */
package com.lorsaza.management.clu.args;

import jargs.gnu.CmdLineParser;

/**
 * Used when a filter fails for a CLI param.
 * 
 *
 */

public class FreeTextOptionException extends CmdLineParser.IllegalOptionValueException {

	private static final long serialVersionUID = 2642243565641408763L;
	
	private String msg;
	
	public FreeTextOptionException(CmdLineParser.Option opt, String msg) {
		super(opt, msg);
		this.msg = "illegal value for option " + opt.toString() + ": "+msg;
	}
	
	public String getMessage() {
		return msg;	
	}
	
}
