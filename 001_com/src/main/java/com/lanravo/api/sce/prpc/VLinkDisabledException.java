/*
 * Checked exception whose toString reports virtual links as disabled; getMessage stays null.
 */
package com.lanravo.api.sce.prpc;

public class VLinkDisabledException extends Exception
{
	public String toString() {
		return "Virtual Link disabled in SCE.";
	}
}
