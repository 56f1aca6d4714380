package com.lorsaza.apps.engage.policy;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class StructuredPropertiesTest {

	/** The main groups its flower keys by prefix and cuts each group's prefix off. */
	@Test
	public void mainPrintsTheSubMapOfEachPrefix() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// autoflush makes sure everything printed has reached the buffer before it is read.
		System.setOut(new PrintStream(out, true));
		try {
			StructuredProperties.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String printed = out.toString();
		// The prefixes must appear in exactly this order for the assertion to match.
		assertTrue(printed, printed.contains("unique prefixes:\t[violet, rose, daisy, example, flower]"));
		assertTrue(printed, printed.contains("rose:\t{cost=$4.00, color=red}"));
		assertTrue(printed, printed.contains("daisy:\t{cost=$1.25, color=yellow}"));
		assertTrue(printed, printed.contains("value:\texampleValue"));
	}
}
