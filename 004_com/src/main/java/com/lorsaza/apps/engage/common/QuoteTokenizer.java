/*
 * Splits text on a delimiter char with StreamTokenizer, keeping double-quoted runs whole so that a
 * quoted delimiter is not a split point. The constructor primes the first token, hasNext skips
 * delimiter tokens, and next returns the current token's text and then advances; "a,"b,c",d" with
 * ',' yields a, b,c and d.
 */
package com.lorsaza.apps.engage.common;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuoteTokenizer implements Iterator {
  private StreamTokenizer tokenizer;
  private char delim;

  public QuoteTokenizer(String txt, char delim) {
    if (txt == null) throw new NullPointerException();
    tokenizer = new StreamTokenizer(new StringReader(txt));
    this.delim = delim;
    initTokenizer();
  }
  
  public String[] getRemainingAsArray() {
    return (String[])getRemainingAsList().toArray(new String[0]);
  }
  
  public List getRemainingAsList() {
    ArrayList result = new ArrayList();
    while (hasNext()) {
      result.add(next());
    }
    
    return result;
  }
  
  /**
   * Consecutive delimiters are all skipped here, so "a,,b" gives two tokens and no empty one.
   */
  public boolean hasNext() {
    while (tokenizer.ttype == delim) safeNext();
    return tokenizer.ttype != StreamTokenizer.TT_EOF;
  }
  
  public Object next() {
    if (hasNext()) {
      String result = tokenizer.sval;
      safeNext();
      return result;
    } else {
      return null;
    }
  }
  
  public void remove() {
    throw new UnsupportedOperationException();
  }
  
  /**
   * Spaces count as word chars, so they stay inside tokens; only control chars below 32 separate
   * words.
   */
  private void initTokenizer() {
    tokenizer.resetSyntax();
    tokenizer.wordChars(160, 255);
    tokenizer.wordChars(' ', '~');
    tokenizer.whitespaceChars(0, 31);
    tokenizer.quoteChar('"');
    tokenizer.ordinaryChar(delim);
    tokenizer.eolIsSignificant(false);
    tokenizer.slashSlashComments(false);
    tokenizer.slashStarComments(false);
    safeNext();
  }

  private int safeNext() {
    try {
      return tokenizer.nextToken();
    } catch (IOException ioe) {
      throw new RuntimeException(ioe.toString());
    }
  }
}
