/*
 * Loads a DSScript from a file or stream. read first pulls the whole input into memory and
 * decrypts it unless it holds the plain-text marker. It then wraps the result in an
 * UncommentReader, skips lines up to the XML section separator defined by ScriptWriter, and parses
 * the rest with XMLBeanReader and a DSScriptDelegate. The original stream is closed during read
 * and replaced with an in-memory one, which close() later closes.
 */
package com.lorsaza.apps.dsstool.script;

import com.lorsaza.apps.dsstool.model.DSScript;
import com.lorsaza.apps.dsstool.xml.XMLBeanReader;
import com.lorsaza.apps.dsstool.xml.XmlConversionContext;
import com.lorsaza.apps.dsstool.xmldelegates.DSScriptDelegate;
import com.lorsaza.apps.engage.common.CipherUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.log4j.Category;

public class ScriptReader {

	private static Category logcat = Category.getInstance(ScriptReader.class);
	
	private InputStream in;
	
	public ScriptReader(File inFile) throws FileNotFoundException {
		in = new FileInputStream(inFile);
	}

	public ScriptReader(InputStream in) {
		this.in = in;
	}

	/**
	 * Must run first: it replaces in with the decoded content that the readers below consume.
	 */
	public DSScript read() throws Exception {
		createDecodedInput();
		Reader reader = new UncommentReader(new InputStreamReader(in));
		DSScript script = null;
		BufferedReader bufReader  = new BufferedReader(reader);
		// The separator must stand alone on a line once trimmed; lines before it are discarded and
		// everything after it goes to the XML parser.
		String seperator = ScriptWriter.getXMLSectionSeperator();
		String line = null;

		// TODO: check that the whole script does not include that seperator string
		while((line = bufReader.readLine()) != null && !line.trim().equals(seperator))
			;

		// A null line means input ended without the separator.
		if (line == null) 
			throw new Exception("Error reading script: XML section not found");
		
		logcat.info("XML section found. Start parsing XML");
		XMLBeanReader xmlReader = new XMLBeanReader();
		script = (DSScript) xmlReader.read(
				new DSScriptDelegate(), 
				bufReader, 
				createXmlConversionContext());
			logcat.info("Done loading Script");
			return script;
		
	}

	/**
	 * Subclasses can override this to supply a different conversion context.
	 */
	protected XmlConversionContext createXmlConversionContext() {
		return new DssXmlConversionContext();
	}

	private void createDecodedInput() throws IOException {
		Reader reader = new InputStreamReader(in);
		char [] charArr = new char [1024];
		StringBuffer buff = new StringBuffer();
		int read;
		// Reads until end of stream, since the text check and decryption below need the whole
		// content at once.
		while((read = reader.read(charArr)) > 0 ) {
			buff.append(charArr,0,read);
		}
		// The caller's stream is closed here, so a later close() acts on the replacement in-memory
		// stream.
		in.close();
		String contentsAsString = buff.toString();
		
		// content carrying the watermark is read as plain text, anything else is decrypted
		if(contentsAsString.indexOf("DSS Editor") != -1) {
			in = new ByteArrayInputStream(contentsAsString.getBytes());
		} else {
		// The decrypted text is turned back into bytes with the default charset, the same one the
		// InputStreamReader in read uses.
		String decrypted = CipherUtil.getInstance().decrypt(contentsAsString);
		in = new ByteArrayInputStream(decrypted.getBytes());
		}
	}

	public void close() throws IOException {
		in.close();
	}
}
