package com.lanravo.vlink.device;

/**
 * Thrown when an SCE reports fewer valid vlink indexes than the VLM already uses for it; the VLM
 * then leaves the SCE's devices as they are.
 */
public class ReducedNumberOfVlinksInSceException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message; the counts stay in its text.
	 */
	public ReducedNumberOfVlinksInSceException(String message)
	{
		super(message);
	}
}
