/*
 * Produces the same throwable dump as its parent but as an HTML PRE block, with bold titles and
 * italic subtitles.
 */
package com.lorsaza.management.common;

class DumpHtmlStringHelper extends DumpStringHelper {
		HTMLBuffer htmlBuf;

		@Override
		String getDumpString(Throwable t) {
			if (t == null) return "";
			// htmlBuf must exist before the parent call, because the parent's dump routes through
			// these overridden append methods, which leaves the parent's buf unused.
			this.htmlBuf = new HTMLBuffer("<HTML><PRE>");
			super.getDumpString(t);
			htmlBuf.append("</PRE>");
			return htmlBuf+"";
		}

		@Override
		protected void appendTitle(String s) {htmlBuf.append("<B>" + HTMLBuffer.prepareString(s) + "</B><BR>" );}

		@Override
		protected void appendSubTitle(String s) {htmlBuf.append("<I>" + HTMLBuffer.prepareString(s) + "</I><BR>");}

		@Override
		protected void appendString(String s) {htmlBuf.appendNonHTMLString(s, false); }
	}
