/*
 * Builds an HTML document in a growing StringBuffer. Text is added either as raw markup or through
 * prepareString, which escapes HTML special characters. The table helpers write TABLE and TR
 * markup straight into the same buffer, so callers call startTable first, then addToTable for each
 * row, then finishTable.
 */
package com.lorsaza.management.common;

public class HTMLBuffer {
    private StringBuffer html;

    public HTMLBuffer () {
        html = new StringBuffer();
    }

    public HTMLBuffer (String html) {
        this.html = new StringBuffer(html);
    }

    public String toString () {
        return html.toString();
    }


    public String getHTMLString() {
        return toString();
    }

    public void append (String s)   {
        html.append(s);
    }

    public void appendNonHTMLString (String s)   {
        html.append(prepareString(s));
    }

    public void appendNonHTMLString (String s, boolean convertCR)   {
        html.append(prepareString(s,convertCR));
    }

    /**
     * By default, newlines are converted to line breaks.
     */
    public static String prepareString (String s)  {
        return prepareString(s,true);
    }
    /**
     * Escapes &, <, > and double quotes. Newlines become <br> when convertCR is set. For example,
     * "a<b\n" becomes "a&lt;b<br>". Single quotes and carriage returns pass through unchanged.
     */
    public static String prepareString (String s, boolean convertCR)  {
        int     j = 0;
        StringBuffer buf = new StringBuffer("");

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    buf.append("&amp;");
                    break;
                case '<':
                    buf.append("&lt;");
                    break;
                case '>':
                    buf.append("&gt;");
                    break;
                case '"':
                    buf.append("&quot;");
                    break;
                case '\n':
                    if (convertCR) {
                        buf.append("<br>");
                    } else {
                        buf.append(c);
                    }
                    break;
                default:
                    buf.append(c);
                    break;
            }
        }
        return buf.toString();
    }


    public void startTable (String caption, boolean border) {
        if (border) {
            html.append("<TABLE border=\"1\">");
        } else {
            html.append("<TABLE>");
        }
        if (caption != null) {
            // The caption is inserted without escaping, so any markup in it is kept.
            html.append("<CAPTION>" + caption + "</CAPTION>");
        }
        html.append("\n");
    }

    public void finishTable () {
        html.append("</TABLE>\n");
    }

    /**
     * Every cell is written as a left-aligned header cell. The concatenation with "" turns a null
     * cell into the text "null", and cell text is not escaped.
     */
    public void addToTable (Object[] cells) {
        html.append("<TR>");
        for (int i=0;i<cells.length;i++) {
            html.append("<TH><div align=\"Left\">");
            html.append(""+cells[i]);
            html.append("</DIV></TH>");
        }
        html.append("</TR>\n");
    }

    public void addToTable (Object o1, Object o2)   {
        addToTable(new Object[] {o1,o2});
    }

    public void addToTable (Object o1, Object o2, Object o3)    {
        addToTable(new Object[] {o1,o2,o3});
    }


}
