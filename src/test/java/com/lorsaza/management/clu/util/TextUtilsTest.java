package com.lorsaza.management.clu.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TextUtilsTest {

	/** The main prints the class name of InvalidOptionException turned into words. */
	@Test
	public void mainPrintsClassNameAsText() {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			TextUtils.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// trim drops the line end; the asterisks are part of the printed text.
		assertEquals("*invalid option*", out.toString().trim());
	}
}
