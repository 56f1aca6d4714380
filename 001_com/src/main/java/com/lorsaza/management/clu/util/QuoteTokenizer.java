package com.lorsaza.management.clu.util;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Takes a String and tokenizes it into tokens delimited by a special character.
 * Empty tokens are skipped. For example: [a,b,c,,d] contains 4 tokens: a,b,c,d.
 */
public class QuoteTokenizer implements Iterator {

	private StreamTokenizer tokenizer;
	private char delim;
	
	public QuoteTokenizer(String text, char delim) {
		tokenizer = new StreamTokenizer(new StringReader(text));
		this.delim = delim;
		initTokenizer();
	}
	
	private void initTokenizer() {
		tokenizer.resetSyntax();
		
		tokenizer.wordChars(160,255);
		tokenizer.wordChars('\u0020', '\u007e');    
		tokenizer.whitespaceChars('\u0000', '\u001f');

		tokenizer.quoteChar('\"');
		tokenizer.ordinaryChar(delim);
		
		tokenizer.eolIsSignificant(false);
		tokenizer.slashSlashComments(false);
		tokenizer.slashStarComments(false);
		
		safeNext();
	}

	public boolean hasNext() {
		while (tokenizer.ttype == delim) {
			safeNext();
		}
		return tokenizer.ttype != StreamTokenizer.TT_EOF;
	}

	public Object next() {
		if (!hasNext()) {
			return null;
		}
		
		String result = tokenizer.sval;
		safeNext();
		
		return result;
	}

	/**
	 * @see java.util.Iterator#remove()
	 */
	public void remove() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Create and return a List of the remaining tokens.
	 * @return a List of remaining tokens.
	 */
	public List getRemainingAsList() {
		List result = new ArrayList();
		while (hasNext()) {
			result.add(next());
		}
		return result;
	}

	/**
	 * Create and return an array of the remaining tokens.
	 * @return an array of remaining tokens.
	 */
	public String[] getRemainingAsArray() {
		return (String[]) getRemainingAsList().toArray(new String[0]);
	}
	
	private int safeNext() {
		try {
			return tokenizer.nextToken();
		}
		catch (IOException ioe) {
			throw new RuntimeException(ioe.toString());
		}
	}
}
