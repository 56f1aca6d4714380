/*
 * Supplies the display name and command for the execute action registered under the key
 * "exec.subscribers". The command is held in a static field shared by every instance.
 */
package com.lorsaza.apps.console.action;

public class ExecSubscribersAction extends AbstractExecuteAction {

	private static String command = null;

	public ExecSubscribersAction() {
		super("exec.subscribers");
	}
	
	@Override
	public String getExecName() {
		return "Subscriber Manager";
	}
	
	public static void setExecCommand(String cmd) {
		command = cmd;
	}
	
	@Override
	public String getExecCommand() {
		// A null command is reported as an empty string, so validate keeps the action disabled
		// until setExecCommand sets a non-empty value.
		return command == null ? "" : command;
	}

	public void validate() {
		setEnabled(getExecCommand().length() > 0);
	}

}
