package com.lorsaza.apps.engage.policy;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

import com.lorsaza.apps.engage.common.XMLFormatter;

public class CLIScriptTest {

	/** A script with non-ASCII text, exported into a policy stream and imported into another file, reads back the same. */
	@Test
	public void nonAsciiScriptReadsBackEqual() throws Exception {
		// ü and € take more than one byte in UTF-8, so any step that mishandles the charset
		// changes them.
		String text = "configure\nset name \"Z\u00fcrich \u20ac\"\nexit\n";
		File script = File.createTempFile("script", ".dss");
		File imported = File.createTempFile("imported", ".dss");
		try {
			// getBytes and new String below both use the platform default charset, so both ends of
			// the round trip encode alike.
			Files.write(script.toPath(), text.getBytes());
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			PrintStream out = new PrintStream(bytes);
			new XMLFormatter().format(out, new CLIScript(script), "CLIScript");
			out.flush();

			// This InputStreamReader also uses the default charset, matching the one PrintStream
			// used to write the bytes.
			BufferedReader in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes.toByteArray())));
			new XMLFormatter().parse(in, new CLIScript(imported), "CLIScript");
			assertEquals(text, new String(Files.readAllBytes(imported.toPath())));
		} finally {
			script.delete();
			imported.delete();
		}
	}
}
