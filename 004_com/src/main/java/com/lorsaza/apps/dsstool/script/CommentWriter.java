/*
 * Wraps another Writer and puts a comment character in front of every line it writes. All array
 * and string writes go through write(int), which keeps the previous character and adds the comment
 * character before the first character and before each character that follows a newline.
 */
package com.lorsaza.apps.dsstool.script;

import java.io.IOException;
import java.io.Writer;

public class CommentWriter extends Writer {

	public static final char DEFAULT_COMMENT_CHAR = '#';
	public static final char NEWLINE = '\n';

	Writer writer;
	private char commentChar = DEFAULT_COMMENT_CHAR;
	/**
	 * Starts as NEWLINE, so the first character written is prefixed as well.
	 */
	private int prevChar;
	public CommentWriter(Writer writer) {
		this.writer = writer;
		prevChar = NEWLINE;
		
	}
	
	@Override
	public void close() throws IOException {
		writer.close();
	}

	@Override
	public void flush() throws IOException {
		writer.flush();
	}

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		int ch;
		for (int i = off, lastIdx = off+len ; i < lastIdx ; i++) {
			ch = cbuf[i];
			write(ch);
		}
	}
	
	/**
	 * Takes effect from the next line onward, so one stream can switch comment characters between
	 * lines.
	 */
	public void setCommentChar(char commentChar) {
		this.commentChar = commentChar;
	}

	@Override
	public void write(char[] cbuf) throws IOException {
		write(cbuf, 0, cbuf.length);
	}


	@Override
	public void write(int c) throws IOException {
		// A character is prefixed only when it follows a newline, so writing "a\nb" gives
		// "#a\n#b", and a trailing newline adds no prefix until another character arrives.
		if (c >= 0 && prevChar == NEWLINE)
			writer.write(commentChar);
		writer.write(c);
		prevChar = c;
	}

	@Override
	public void write(String str, int off, int len) throws IOException {
		write(str.toCharArray(), off, len);
	}
	
	@Override
	public void write(String str) throws IOException {
		write(str.toCharArray());		
	}
}
