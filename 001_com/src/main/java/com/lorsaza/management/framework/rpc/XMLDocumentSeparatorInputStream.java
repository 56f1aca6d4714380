/*
 * Splits one underlying byte stream into a series of logical documents. Each document ends just
 * after a separator pattern that appears outside an XML comment. read() pulls bytes through an
 * internal buffer and feeds each byte to three StreamKMP matchers: the separator, "<!--" and
 * "-->". Once the separator matches, read() reports end of stream until release() is called. Bytes
 * after the separator stay buffered for the next document. close() only ends the current document,
 * realClose() closes the underlying stream, and isEOF() reports its real end.
 */
package com.lorsaza.management.framework.rpc;

import com.lorsaza.management.common.StreamKMP;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class XMLDocumentSeparatorInputStream extends InputStream {

	private static final byte LT = (byte) '<';

	private static final byte GT = (byte) '>';

	private static Logger logcat = Logger.getLogger(XMLDocumentSeparatorInputStream.class);

	public XMLDocumentSeparatorInputStream(InputStream in, String pattern) {
		this.in = in;
		this.pattern = new StreamKMP(pattern);
	}

	/**
	 * The byte that completes the separator is still returned. Only the next call returns -1, and
	 * that lasts until release().
	 */
	public synchronized int read() throws IOException {
		fill();

		if (realEOF || nextEOF)
		{
			return -1;
		}

		byte nextChar = buf[bufpos++];
		
		// Entering a comment resets the separator matcher, so a partial separator before "<!--"
		// cannot be completed by bytes inside or after the comment.
		if (!inXMLComment && xmlCommentStart.matchNext(nextChar)) {
			inXMLComment = true;
			pattern.reset();
			xmlCommentEnd.reset();
		} else if (inXMLComment && xmlCommentEnd.matchNext(nextChar)) {
			inXMLComment = false;
			xmlCommentEnd.reset();
		} else if (!inXMLComment && pattern.matchNext(nextChar)) {
			nextEOF = true;
			pattern.reset();
		}
		// Masking maps the signed byte to 0..255, so a 0xFF byte returns 255 and is not mistaken
		// for the -1 end marker.
		return nextChar & 0xFF;
	}

	public synchronized void mark(int readlimit) 
	{
		System.err.println("#$%#$%#$% mark was called");
		if (in.markSupported()) 
		{
			in.mark(readlimit);
			markPatternState = pattern.getState();
			markXMLCommentStartState = xmlCommentStart.getState();
			markXMLCommentEndState = xmlCommentEnd.getState();
			// After the real end, buflen is -1. Math.max then makes the range empty, for example
			// copyOfRange(buf, 0, 0).
			markBuf = Arrays.copyOfRange(buf, bufpos, Math.max(bufpos, buflen));
			markInXMLComment = inXMLComment;
			markRealEOF = realEOF;
			markNextEOF = nextEOF;
		}
	}

	public long skip(long n) throws IOException
	{ 
		System.err.println("#$%#$%#$% skip was called");
		return in.skip(n);
	}

	public int available() throws IOException
	{ 
		return in.available() + buflen - bufpos;
	}
	
	public void close() throws IOException
	{ 
		// The underlying stream stays open, so a consumer that closes its document does not lose
		// the documents that follow. Use realClose() to really close it.
		nextEOF = true; 
	}
	
	public void realClose() throws IOException
	{ 
		in.close();
	}

	public synchronized void reset() throws IOException 
	{
		if (in.markSupported()) 
		{
			in.reset();
			// The bytes still buffered at mark() are put back ahead of the rewound stream.
			System.arraycopy(markBuf, 0, buf, 0, markBuf.length);
			bufpos = 0;
			buflen = markBuf.length;
			inXMLComment = markInXMLComment;
			realEOF = markRealEOF;
			nextEOF = markNextEOF;
			pattern.setState(markPatternState);
			xmlCommentStart.setState(markXMLCommentStartState);
			xmlCommentEnd.setState(markXMLCommentEndState);
		}
	}

	public boolean markSupported() 
	{
		return in.markSupported();
	}

	void fill() throws IOException 
	{
		// The buffer is refilled only when it is drained and no separator is pending. This keeps
		// the bytes after a separator for the following document.
		if (bufpos == buflen && !nextEOF) 
		{
			buflen = in.read(buf);
			bufpos = 0;

			// A -1 from the underlying read leaves buflen at -1. Because bufpos (0) no longer
			// equals buflen, fill() stops reading, and realEOF makes read() return -1.
			if (buflen < 0) {
				realEOF = true;
			}
		}
	}

	public void release() 
	{
		// Clears the logical end so the next read() continues with the bytes after the separator.
		nextEOF = false; 
	}
	
	public boolean isEOF() 
	{ 
		return realEOF; 
	}

	private static final int BUFFER_SIZE = 32768;

	StreamKMP xmlCommentStart = new StreamKMP("<!--");

	StreamKMP xmlCommentEnd = new StreamKMP("-->");

	boolean inXMLComment = false;

	StreamKMP pattern;
        
	boolean realEOF = false;

	boolean nextEOF = false;

	int markPatternState;

	int markXMLCommentStartState;

	int markXMLCommentEndState;

	private byte[] markBuf = new byte[0];

	private boolean markInXMLComment, markRealEOF, markNextEOF;

	byte[] buf = new byte[BUFFER_SIZE];

	/**
	 * Bytes from bufpos up to buflen are read but not yet returned.
	 */
	int bufpos = 0, buflen = 0;

	private InputStream in;
}
