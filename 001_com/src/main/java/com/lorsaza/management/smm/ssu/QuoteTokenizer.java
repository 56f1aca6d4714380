package com.lorsaza.management.smm.ssu;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Wrapper around StreamTokenizer for parsing multiple quoted
 tokens in a String such as<br>
	<code>"foo bar" "blah bar"</code><br>
 into individual tokens.
 <br><br>
 <b>
	NOTE: You must use next() or getRemainingAsList() to see the
	tokens. If the input String needs to be escaped, do this before
	running through this class.
 </b>
 <br><br><br>
 Example:<br>
 
 <pre>
 
 // two quoted tokens
 QuoteTokenizer tok =
  new QuoteTokenizer("\"foo\" \"bar\"", ' ');
 
 // prints out:  foo, then bar on next line
 while (tok.hasNext()) {
    println("" + tok.next());
 }
 
 
 </pre>
 */
public class QuoteTokenizer implements Iterator {

	/**
	 * Internal StreamTokenizer to use for processing 
	 */
	private StreamTokenizer tokenizer;

	/**
	 * Delimiter that separates field values
	 */
	private char delim;
	
	/**
	 * Supports very simple quoting and escape syntax
	 * @param text contains one or more quoted tokens, such
	 				 as "foo bar" "blah". 
	 * @param delim the delimiter that separates field values
	 */
	public QuoteTokenizer(String text, char delim) {
		this.tokenizer = new StreamTokenizer(new StringReader(text));
		this.delim     = delim;
		initTokenizer();
	}
	
	/**
	 *  Setup the tokenizer.
	 */
	private void initTokenizer() {
		// All syntax is cleared first so that only the rules set below apply.
		tokenizer.resetSyntax();
		tokenizer.wordChars(160, 255); // include the extended latin chars
		tokenizer.wordChars(32, 126); // include ordinary chars
		tokenizer.whitespaceChars(0, 31); // filter whitespace control chars
		// Text between double quotes is returned as a single token, and the delimiter may appear
		// inside it.
		tokenizer.quoteChar('"'); // handle " char as special
		// This comes after the wordChars calls, so a printable delimiter ends a word instead of
		// being part of it.
		tokenizer.ordinaryChar(delim); // treat delim tokens as ordinary chars
		tokenizer.eolIsSignificant(false);
		tokenizer.slashSlashComments(false);
		tokenizer.slashStarComments(false);
		// This primes the first token, so hasNext() can look at ttype without reading further.
		safeNext();
	}
	
	/**
	 * @return true if there are more tokens remaining, false otherwise.
	 */
	public boolean hasNext() {

		// skip delims
		while (tokenizer.ttype == this.delim) {
			safeNext();
		}

		// An end of line is skipped as white space, so it never counts as a remaining token.
		return (tokenizer.ttype != StreamTokenizer.TT_EOF); // not at end?
	}

	/**
	 * @return the next token
	 */
	public Object next() {
		if (hasNext() == false) return null;
		String result = this.tokenizer.sval;
		safeNext();
		return result;
	}

	/**
	 * Not supported. Tokens are automatically removed.
	 * @throws UnsupportedOperationException
	 */
	public void remove() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Advances tokenizer to next token, rethrowing IO errors as runtime exceptions.
	 * @return the type of the token read
	 */
	private int safeNext() {
		try {
			return this.tokenizer.nextToken();
		} catch (IOException ioe) {
			// IOException is turned into an unchecked exception so that Iterator methods can
			// propagate it.
			throw new RuntimeException(ioe.toString());
		}
	}

	/**
	 * @return remaining tokens in a List or an empty List
	 */
	public List getRemainingAsList() {
		ArrayList list = new ArrayList();
		while (hasNext()) {
			list.add(next());
		}
		return list;
	}	
}
