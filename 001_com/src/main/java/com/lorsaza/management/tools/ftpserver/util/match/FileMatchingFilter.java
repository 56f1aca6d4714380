package com.lorsaza.management.tools.ftpserver.util.match;

import java.io.File;
import java.io.FilenameFilter;

/** Tests a given string against a filename pattern string.
  * <p>The syntax of the pattern string:
  * <ul>
  *   <li>[chars] matches one character from those given by chars.
  *   <li>If a range is specified as <tt>low-high</tt>, then any character from the range may
  * be matched.
  *   <li>If the first character is '^' then any
  *   char except for those listed will be matched.
  *   <li>* - match 0 or more characters (equates perl's .*)
  *   <li>? - match one character
  *   <li>anything else matched literally
  * </ul>
  */

public class FileMatchingFilter implements FilenameFilter {

  /** The pattern string, as a character array */
	char[] patt;

	/** The length of <tt>patt</tt> */
	private int pl;

  // ----------------------------------------------------------------------
  // --- Public Methods  --------------------------------------------------
  // ----------------------------------------------------------------------

	public FileMatchingFilter(String p) {
		// The pattern must not be null; it is matched against a single name, with no path
		// separators.
		patt = p.toCharArray();
		pl = patt.length;
	}

	public boolean accept(File dir, String name) {
		char[] arr  = name.toCharArray();
		int npos = 0;
		int ppos = 0;

		return match(arr,npos,ppos);
	}

	private boolean match(char[] arr, int npos, int ppos) {
		char c;

		// Prints every recursive attempt to standard output.
		System.out.println("Matching (" + new String(arr,npos, arr.length - npos) + ") & (" + new String(patt, ppos, patt.length - ppos)+ ")");

		while (ppos < pl) {
			switch (c = patt[ppos++]) {
				// "?" fails when the name has no character left to match.
				case '?':
					if (npos >= arr.length) return false;
					npos++;
					break;
				// Tries every split point from the current position through the end of the name,
				// so "*" also matches the empty remainder.
				case '*':
					do {
						if (match(arr, npos++, ppos)) return true;
					} while (npos <= arr.length);
					return false;
				case '[':
					if (npos >= arr.length) return false; // nothing to match with.
					boolean neg = false;
					boolean first = true;
					char nc = arr[npos++];
					int pc = -1;
					int start = -1;

					while (true) {
						if (ppos >= pl) return false; // unterminated set
						c = patt[ppos++];
						if (c == '^' && first && !neg) {
							neg = true;
						} else if (c == ']' && !first) {
							// Reaching ']' means no member matched: a plain set fails, a negated
							// set succeeds.
							if (!neg) return false;
							ppos--;
							break;
						} else if (c == '-' && pc > 0) {
							start = pc;
						} else if (start < 0 ? c != nc : (start > nc || nc > c)) {
							first = false;
							if (start >= 0) {
								start = -1;
								pc = -1;
							} else pc = c;

							continue;
						} else if (neg) {
							return false;
						} else break;
					}

					// A ']' as the first member is literal and already consumed, so only a member
					// other than the closing bracket is skipped before scanning for it.
					if (first && ppos < pl && patt[ppos] != ']') { // the set's first character matched
						ppos++;
					}
					while (ppos < pl && patt[ppos] != ']') {
						ppos++;
					}
					ppos++;
					break;
				default:
					if (npos >= arr.length || arr[npos] != c) return false;
					npos++;
			}
		}
		// The whole name must be consumed for a match.
		return npos == arr.length;
	}

} // end of FileMatchingFilter
