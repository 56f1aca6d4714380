package com.lorsaza.management.clu.args;

import jargs.gnu.CmdLineParser;

/**
 * Option value exception with a free text message, bound to a dummy option.
 */
public class InvalidOptionException extends CmdLineParser.IllegalOptionValueException {
	
	private static final long serialVersionUID = 1771000037240999612L;
	
	private String msg;
	
	public InvalidOptionException(String msg) {
		// The dummy option only satisfies the superclass constructor; getMessage returns the bare
		// message, with no option name.
		super(new CmdLineParser.Option.StringOption(null, "dummy-option"), msg);
		this.msg = msg;
	}
	
	public String getMessage() {
		return msg;	
	}
	
}
