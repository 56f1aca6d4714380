/*
 * Builds a plain-text dump of a throwable by gathering the parent's title, subtitle and
 * stack-trace callbacks into buf.
 */
package com.lorsaza.management.common;

import java.io.PrintWriter;
import java.io.StringWriter;

class DumpStringHelper extends ThrowableDumpHelper {
		StringWriter stringWriter=new StringWriter();
		PrintWriter printWriter=new PrintWriter(stringWriter);
		StringBuffer buf;

		String getDumpString(Throwable t) {
			if (t == null) return "";
			// Every call starts a fresh buffer, so one helper can be reused for several dumps.
			buf = new StringBuffer();
			preDumpInit();
			dump(t, 0);
			return buf+"";
		}

		@Override
		protected void appendTitle(String s) {buf.append(s+"\n");}

		@Override
		protected void appendSubTitle(String s) {buf.append(s+"\n");}

		protected void appendString(String s) {buf.append(s);}

		@Override
		protected void appendThrowableStackTrace(Throwable t) {
            t.printStackTrace(printWriter);
            appendString(stringWriter.toString());
            // Clearing the shared writer keeps each earlier trace from being appended again with
            // the next one.
            stringWriter.getBuffer().setLength(0);
		}
	}
