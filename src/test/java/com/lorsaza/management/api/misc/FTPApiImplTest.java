package com.lorsaza.management.api.misc;

import org.junit.Test;

public class FTPApiImplTest {

	/** The main has no work of its own in this version: it returns without touching any agent. */
	@Test
	public void mainReturns() throws Exception {
		// The test passes if no exception is thrown.
		FTPApiImpl.main(new String[0]);
	}
}
