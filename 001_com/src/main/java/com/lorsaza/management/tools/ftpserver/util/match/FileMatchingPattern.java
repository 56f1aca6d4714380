package com.lorsaza.management.tools.ftpserver.util.match;

import java.io.File;
import java.util.Vector;

/**
  * Utility class to assist the FileSystem interface in expanding a pattern of the
  * type accepted in the FTP protocol into a collection of matching files.
  */

public class FileMatchingPattern {

  /** The absolute path, or null if the pattern is relative */
	private String absolute;

	/** An array of filters, each item of which matches a single
	  * directory.
	  */
	private FileMatchingFilter patt[];

  // ----------------------------------------------------------------------
  // --- Constructor ------------------------------------------------------
  // ----------------------------------------------------------------------

	public FileMatchingPattern(String p) {
		int t1;
		int cnt = 0;
		Vector vec = new Vector();

		// A leading "/" or a drive letter such as "C:" makes the pattern absolute; for "/a/b" cnt
		// starts at 1 to skip the leading slash.
		if (p.startsWith("/")) {
			absolute = File.separator;
		} else if (p.length() >= 2 && p.charAt(1) == ':') {
			absolute = p.substring(0,2) + File.separator;
			p = p.substring(2);
		}
		if (absolute != null) cnt = 1;
		do {
			t1 = p.indexOf("/",cnt);
			int t2 = t1 < 0 ? p.length() : t1;
			vec.addElement(new FileMatchingFilter(p.substring(cnt,t2)));
			cnt = t1 + 1;
		} while (t1 >= 0);

		patt = new FileMatchingFilter[vec.size()];
		vec.copyInto(patt);
	}

	/**
	  * List the files in a folder against the internal pathspec.
	  *
	  * @param   f     The File abstraction of this directory.
		* @param   flist Will be populated with the directory list
		*                under this directory
	  */
	public void list(File f, Vector flist) {
		// An absolute pattern ignores the supplied directory and starts at its root.
		if (absolute != null) {
			f = new File(absolute);
			list(f,0,flist,absolute.replace(File.separatorChar,'/'));
		} else {
			list(f,0,flist,"");
		}
	}

	private void list(File f, int cnt, Vector flist, String acc) {
		String l[] = f.list(patt[cnt]);

		// A null list means f is not a readable directory; the segment is then tried as a literal
		// name so an existing plain path still matches.
		if (l == null) {
			String s = new String(patt[cnt].patt);
			File test = new File(f,s);
			if (!test.exists()) return;
			l = new String[1];
			l[0] = s;
		}
		cnt++;
		// Only entries at the last pattern level are added; earlier levels recurse with acc
		// building the "/"-separated relative path.
		if (cnt == patt.length) {
			for (int j=0; j<l.length; j++) {
				flist.addElement(acc+l[j]);
			}
		} else {
			for (int j=0;j<l.length;j++) {
				File subDir = new File(f,l[j]);
				list(subDir,cnt,flist,acc + l[j] + "/");
			}
		}
	}

	// Static methods for expanding file matching sets. These are some
	// static functions which accepts a string containing a
	// (possibly) complex pattern in bash compatible format,
	// and then transforms it into an array of patterns.
	// {a,b} becomes a or b etc.

	public static String[] expand(String patt) {
		// Patterns without '{' are returned unchanged as a single element.
		int i = patt.indexOf('{');

		if (i < 0) {
			String s[] = {patt};
			return s;
		}
		Vector vec = new Vector();
		expandAcc(patt, vec);
		String arr[] = new String[vec.size()];
		vec.copyInto(arr);

		return arr;
	}

	/**
	 * Expands the first brace group at nesting depth zero, recursing on each result that still
	 * holds a brace, e.g. "a{b,c}d" gives "abd" and "acd".
	 */
	private static void expandAcc(String patt, Vector acc) {
		int i = patt.indexOf('{');
		char[] arr = patt.toCharArray();
		int cnt = 0, last = i+1;

		String prepend = new String(arr,0,i);
		Vector ins = new Vector();

		i++;
		while (i < arr.length && cnt >= 0) {
			// Nested groups are copied whole into the alternative and expanded by the recursive
			// call.
			if (cnt > 0) {
				if (arr[i] == '}') cnt--;
				i++;
				continue;
			} else {
				switch (arr[i]) {
					case '{': cnt++; break;
					case '}':
						cnt--;
						ins.addElement(new String(arr,last,i-last));
						break;
					case ',':
						ins.addElement(new String(arr,last,i-last));
						last = i+1;
						break;
				}
			}
			i++;
		}
		// i has stepped one past the closing '}', so append is the text following the group.
		String append = new String(arr,i,arr.length-i);
		for (i=0; i<ins.size();i++) {
			String s = prepend + ins.elementAt(i) + append;
			if (s.indexOf('{') >= 0) {
				expandAcc(s,acc);
			} else {
				acc.addElement(s);
			}
		}
	}
} // end of FileMatchingPattern
