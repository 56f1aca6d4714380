package com.lorsaza.apps.dsstool.script;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reader that takes off the comment character CommentWriter puts in front of every line: a
 * comment character that starts a line is dropped, any other character passes unchanged.
 */
public class UncommentReader extends FilterReader {

	private char commentChar = CommentWriter.DEFAULT_COMMENT_CHAR;

	/**
	 * Starts as NEWLINE so a comment character on the very first line is dropped too.
	 */
	private int prevChar = CommentWriter.NEWLINE;

	public UncommentReader(Reader in) {
		super(in);
	}

	public int read() throws IOException {
		int c = in.read();
		// Only one comment character is dropped per line: prevChar becomes that character, so a
		// second one right after it is returned.
		if (c == commentChar && prevChar == CommentWriter.NEWLINE) {
			prevChar = c;
			c = in.read();
		}
		// At end of stream prevChar keeps the last real character.
		if (c >= 0) {
			prevChar = c;
		}
		return c;
	}

	public int read(char[] cbuf, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		int count = 0;
		while (count < len) {
			int c = read();
			if (c < 0) {
				return count == 0 ? -1 : count;
			}
			cbuf[off + count++] = (char) c;
			// Returns what is at hand instead of waiting to fill the buffer; at least one
			// character comes back first.
			if (!in.ready()) {
				break;
			}
		}
		return count;
	}
}
