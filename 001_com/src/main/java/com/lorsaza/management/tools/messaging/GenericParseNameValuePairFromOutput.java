/*
 * Turns output that is already split into line matches, each line's text being its first submatch,
 * into NameValuePair objects. A plain key takes the next line as its value. A key with "[0..N]"
 * dimensions collects the following lines into a SparseArray until a blank value or the end of the
 * lines. lineCnt is the shared cursor: the constructor sets it, each call advances it, and callers
 * may read or reset it.
 */
package com.lorsaza.management.tools.messaging;

import com.lorsaza.management.common.NameValuePair;
import com.lorsaza.management.common.RgREMatch;
import com.lorsaza.management.common.SparseArray;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;

class GenericParseNameValuePairFromOutput {
	protected NameValuePair nameValuePair = null;
	String output = null;
	REMatch[] lines = null;
	int lineCnt;

	/* example: "protspec_i[0..7]" or "protspec_i"  or "protspec_i[7]" */
	static RE arrayDefinitionRegexp = null;
	static {
		try {
			// Splits a key into its name and its whole bracket suffix, so "protspec_i[0..7]" gives
			// "protspec_i" and "[0..7]".
			arrayDefinitionRegexp = new RE("^([^\\[]+)(\\[.*\\])$");
		} catch (REException re) {
			throw new RuntimeException("Unexpected regexp error " + re);
		}
	}
	/* example: [0..7][0..3] */
	static RE arrayDefinitionDimensionsRegexp = null;
	static {
		try {
			// Only the "[0..N]" form matches, so a key like "protspec_i[7]" yields no dimensions
			// and is rejected below.
			arrayDefinitionDimensionsRegexp = new RE("\\[0\\.\\.(\\d+)\\]");
		} catch (REException re) {
			throw new RuntimeException("Unexpected regexp error " + re);
		}
	}
	/* example: "12345"*7  or 123 or 0 or "Eastern"*500 */
	static RE arrayEntryRegexp = null;
	static {
		try {
			arrayEntryRegexp = new RE("((?:\".*\")|\\d+|TRUE|FALSE)(?:\\*(\\d+))?");
		} catch (REException re) {
			throw new RuntimeException("Unexpected regexp error " + re);
		}
	}
		
	public GenericParseNameValuePairFromOutput(
			String outputStr, 
			REMatch[] linesMatch, 
			int firstLine) {
		lineCnt = firstLine;
		output = outputStr;
		lines = linesMatch;
	}
	
	/**
	 * Requires lineCnt + 1 to be a valid line index. On return lineCnt has moved past the key, the
	 * values consumed and, for arrays, the blank line that ended them.
	 */
	public NameValuePair getNextNameValuePair() throws MessagingException {
		String key = output.substring(lines[lineCnt].getSubStartIndex(1), lines[lineCnt].getSubEndIndex(1));
		String value = output.substring(lines[lineCnt + 1].getSubStartIndex(1), lines[lineCnt + 1].getSubEndIndex(1));
		lineCnt++;
		
		if (key.indexOf('[') != -1) {
			/* key is an array definition */
			RgREMatch arrDef = new RgREMatch(arrayDefinitionRegexp.getMatch(key));
			if (2 != arrDef.getSubMatchesCount())
				throw new MessagingException("invalid array definition: " + key);
			/* get dimensions and create sparse array of proper size */
			REMatch[] dimensions = arrayDefinitionDimensionsRegexp.getAllMatches(arrDef.getSubMatch(key, 2));
			if (0 == dimensions.length)
				throw new MessagingException("invalid dimensions for " + key);
			int dim[] = new int[dimensions.length];
			for (int j = 0; j < dimensions.length; j++) {
				// Each "[0..N]" gives N + 1 slots, so "[0..7][0..3]" gives sizes 8 and 4. The
				// check below is reached only when N + 1 overflows, as with N = 2147483647.
				dim[j] = Integer.parseInt(dimensions[j].toString(1)) + 1;
				if (dim[j] <= 0) 
					throw new MessagingException("invalid dimension index: " + j + " for " + key);
			}
			SparseArray arr = new SparseArray(dim);
			
			/* read the list of values until empty value or lineCnt exceeds number of lines */
			while ((value.trim().length() > 0) && (lineCnt < lines.length)) {
				/* value can have formats 
				 *     value
				 *     "value"	
				 *     value*repetitions
				 *     "value"*repetitions
				 * (* repr. is optional and defaults to 1)
				 * e.g.: 123 or 0*5 or "Eastern Standard Time"*500
				 */
				RgREMatch entryDefinition = new RgREMatch(arrayEntryRegexp.getMatch(value));
				int repetition = 1;
				// An entry like "0*5" has two submatches and adds "0" five times; a bare "123" has
				// one submatch and adds once.
				switch (entryDefinition.getSubMatchesCount()) {
				case 1:
					break;
				case 2:
					repetition = entryDefinition.getSubMatchInt(value, 2);
					break;
				default:
					throw new MessagingException("invalid array entry: " + value);
				}
				String val = entryDefinition.getSubMatch(value, 1);
				// Strips the surrounding quotes, so "\"Eastern\"*500" adds Eastern 500 times.
				if (val.charAt(0) == '"')
					val = val.substring(1, val.length() - 1);
				arr.add(val, repetition);
				
				lineCnt++;
				if (lineCnt < lines.length)
					value = output.substring(lines[lineCnt].getSubStartIndex(1), lines[lineCnt].getSubEndIndex(1));
			}
			arr.finish();
			nameValuePair = new NameValuePair(key, arr);
		} else {
			/* simple key - value definition */
			nameValuePair = new NameValuePair(key, value);
		}		
		// Steps past the value line of a plain pair, or past the blank line that ended an array.
		lineCnt++;
		return nameValuePair;
	}
	
	public NameValuePair getNameValuePair() {
		return nameValuePair;
	}

	public int getLineCnt() {
		return lineCnt;
	}
	
	public void setLineCnt(int cnt) {
		lineCnt = cnt;
	}
}
