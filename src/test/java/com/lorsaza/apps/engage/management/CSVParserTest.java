package com.lorsaza.apps.engage.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;

public class CSVParserTest {

	/** Runs CSVParser's main, which reads test8.csv from its working directory, on a file made here. */
	@Test
	public void mainParsesQuotedFieldsIntoRows() throws Exception {
		File dir = Files.createTempDirectory("csvparser").toFile();
		FileOutputStream out = new FileOutputStream(new File(dir, "test8.csv"));
		out.write(("# subscribers\n"
				+ "name,city,note\n"
				+ "alice,\"Tel Aviv, IL\",\"\"\n"
				+ "bob,,x\n").getBytes("ISO-8859-1"));
		out.close();
		// stderr is merged into stdout so that a failing run shows its trace in the assertion
		// message.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), CSVParser.class.getName())
				.directory(dir).redirectErrorStream(true).start();
		String printed = read(p.getInputStream());
		assertEquals(printed, 0, p.waitFor());
		// There are 2 rows and 3 columns: the comment line and the header line are not counted as
		// rows.
		assertTrue(printed, printed.contains("(2, 3)"));
		assertTrue(printed, printed.contains("(col 0)name\t(col 1)city\t(col 2)note"));
		// A quoted empty field reads as an empty string, while the empty unquoted field in bob's
		// row reads as null (next line).
		assertTrue(printed, printed.contains("(0, 0)alice\t(0, 1)Tel Aviv, IL\t(0, 2)\t"));
		assertTrue(printed, printed.contains("(1, 0)bob\t(1, 1)null\t(1, 2)x\t"));
	}

	/** What CSVFormatter writes (quotes doubled, cells with commas quoted, non-ASCII escaped) reads back equal. */
	@Test
	public void formatterOutputReadsBackEqual() throws Exception {
		// The cells hold quotes, commas, a backslash and the non-ASCII ü, which covers each rule
		// the formatter applies.
		String[][] rows = { { "say \"hi\"", "\"a, b\" said \"c\"", "Z\u00fcrich" },
				{ "Z\u00fcrich, CH", "C:\\dir, x", "x" } };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new CSVFormatter(out).format(new TableData("t", rows, new String[] { "a", "b", "c" }));
		TableData read = new CSVParser(new ByteArrayInputStream(out.toByteArray())).parse();
		assertEquals(out.toString(), rows.length, read.getRowCount());
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < 3; c++)
				assertEquals(out.toString(), rows[r][c], read.getValueAt(r, c));
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toString("ISO-8859-1");
	}
}
