/*
 * Supplies the display name and command for the execute action registered under the key
 * "exec.policy". The command is held in a static field shared by every instance.
 */
package com.lorsaza.apps.console.action;

public class ExecPolicyAction extends AbstractExecuteAction {
	
	private static String command = null;
	
	public ExecPolicyAction() {
		super("exec.policy");
	}
	
	@Override
	public String getExecName() {
		return "Engage Console";
	}
	
	public static void setExecCommand(String cmd) {
		command = cmd;
	}
	
	@Override
	public String getExecCommand() {
		return command == null ? "" : command;
	}
	
	/**
	 * The action is enabled only once a non-empty command has been set, and it is always hidden.
	 */
	public void validate() {
		setEnabled(getExecCommand().length() > 0);
		setVisible(false);
	}
}
