/*
 * Writes a DSScript as one text stream: first a Velocity template filled in from the script, then
 * a fixed separator line, then the script serialized as XML through DSScriptDelegate and
 * XMLBeanWriter. The target stream is set once in a constructor and stays open across writes until
 * close() is called. When the version info's "encryption" flag is set, the whole text is rendered
 * into memory first and then written as one string encrypted by CipherUtil. The template comes
 * from version info: a named resource, else a file path, else the closest bundled template for the
 * version.
 */
package com.lorsaza.apps.dsstool.script;

import com.lorsaza.apps.dsstool.model.DSScript;
import com.lorsaza.apps.dsstool.model.VersionInfo;
import com.lorsaza.apps.dsstool.xml.XMLBeanWriter;
import com.lorsaza.apps.dsstool.xml.XmlConversionContext;
import com.lorsaza.apps.dsstool.xmldelegates.DSScriptDelegate;
import com.lorsaza.apps.engage.common.CipherUtil;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class ScriptWriter {
	
	private static Category logcat = Category.getInstance(ScriptWriter.class);
	/**
	 * Written between CRLFs after the template output, so its exact text marks where the XML
	 * section starts; changing it changes every script written.
	 */
	public static String XML_SECTION_SEPERATOR = "****** MUST NOT EVER BE REMOVED: This marks the begining of the XML section. ******";
	
	
	public static String getXMLSectionSeperator()  { return XML_SECTION_SEPERATOR ; } 
	
	private static final String TEMPLATE_FILENAME = "dss.vm";
	private static final String TEMPLATE_FILENAME_PREFIX = "dss";
	private static final String TEMPLATE_FILENAME_SUFFIX = "vm";

	/**
	 * Owned by this writer; the write methods flush it but never close it, only close() does.
	 */
	private OutputStream out;

	public ScriptWriter(File file) throws FileNotFoundException { 
		out = new FileOutputStream(file);
	}
	public ScriptWriter(OutputStream out) { 
		this.out = out; 
	}

	/**
	 * Renders the plain script into a memory buffer, encrypts that text as one string, and writes
	 * the result through a writer that uses the platform default charset; out is flushed, not
	 * closed.
	 */
	public void writeEncrypted(DSScript script) throws Exception { 
		ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
		write(script, tmpOut);
		tmpOut.flush();
		tmpOut.close();
		String encrypted = CipherUtil.getInstance().encrypt(tmpOut.toString());
		Writer writer = new OutputStreamWriter(out);
		writer.write(encrypted);
		writer.flush();
	}
	
	public void write(DSScript script, boolean isEncrypted) throws Exception { 
		if(isEncrypted) 
			writeEncrypted(script);
		else write(script, out);
	}

	public void write(DSScript script) throws Exception { 
		write(script, script.getVersionInfo().getBooleanValue("encryption")); 
	}

	/**
	 * The order is fixed: template text, CRLF, separator, CRLF, then XML. The final flush pushes
	 * the characters buffered in the writer chain into out.
	 */
	protected void write(DSScript script, OutputStream out) throws Exception {
		processTemplate(script,out);
		
		logcat.info("Finished writing tuneables.");
		logcat.info("Start writing XML...");
		Writer commentWriter = new CommentWriter(new OutputStreamWriter(out));
		commentWriter.write("\r\n");
		commentWriter.write(getXMLSectionSeperator());
		commentWriter.write("\r\n");
		DSScriptDelegate xmlDelegate = new DSScriptDelegate(script);
		XMLBeanWriter xmlWriter = new XMLBeanWriter();
		XmlConversionContext context = createXmlConversionContext(script);
		xmlWriter.write(xmlDelegate, commentWriter, context);
		commentWriter.flush();
		logcat.info("Done writing script.");
		
	}


	protected XmlConversionContext createXmlConversionContext(DSScript script)  {
		DssXmlConversionContext context = new DssXmlConversionContext();
		context.put(DssXmlConversionContext.DSS_KEY, script);
		context.put(DssXmlConversionContext.WRITE_VERSION_KEY, VersionInfo.getVersionInfo(script));
		return context;
	}

	/**
	 * Velocity properties are set on the global engine before init(). A FileNotFoundException,
	 * raised when a template.file path does not exist, is logged and rethrown as a plain
	 * Exception.
	 */
	private void processTemplate(DSScript script, OutputStream out) throws Exception {
		try { 
			String charsetName =  "ISO-8859-1";
			Velocity.setProperty(Velocity.OUTPUT_ENCODING, charsetName);
			Velocity.setProperty(Velocity.INPUT_ENCODING, charsetName);
			
			Velocity.setProperty("velocimacro.context.localscope", Boolean.FALSE);
			
			Velocity.init();
			VelocityContext context = new VelocityContext();
			ContextBuilder builder = new ContextBuilder(script);
			builder.build(context);
			Reader reader =getTemplateReader(script);
			Charset charset = Charset.forName(charsetName);
			// Flushed but not closed, so out stays open for the separator and XML that follow.
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, charset));
			Velocity.evaluate(context, writer, TEMPLATE_FILENAME, reader);
			writer.flush();
			
		}  catch(FileNotFoundException e) { 
			logcat.error("Failed to write script file. Missing resource "+TEMPLATE_FILENAME);
			throw new Exception("Error writing script");
		}
	}
	
	private Reader getTemplateReader(DSScript script) throws IOException  {
		InputStream in = null;
		VersionInfo info = script.getVersionInfo();
		if(info.get("template.name") != null)  
		    in = ScriptWriter.class.getResourceAsStream(info.getStringValue("template.name"));
		else if(info.get("template.file") != null)  {
		    in = new FileInputStream(new File(info.getStringValue("template.file")));    
		} else   {
			in = ScriptWriter.class.getResourceAsStream(findTemplateByVersion(info.getVersionString()));
		}
		return new InputStreamReader(in);
	}
	
	/**
	 * Picks the greatest available template name that is not greater than appVersion, comparing
	 * them as strings. For templates "1.0", "1.2" and "2.0" with version "1.5", the result is
	 * dss1.2.vm; if no template qualifies, the name has no version part.
	 */
	private String findTemplateByVersion(String appVersion) throws IOException  {
		java.util.List templates = VersionInfo.getAvailableTemplates();
		String closestTemplate = "";
		String exactTemplate = appVersion;
			for(int i=0;i<templates.size();i++) { 
		      String template = (String)templates.get(i);
		      if(closestTemplate.compareTo(template) < 0) { 
		      	if (exactTemplate.compareTo(template) >= 0) { 
		      		closestTemplate = template;
		      	}
		      }
		}
		String templateFilename = TEMPLATE_FILENAME_PREFIX+closestTemplate+'.'+TEMPLATE_FILENAME_SUFFIX;
		logcat.debug("template filename is "+templateFilename);
		return templateFilename;
	}
	
	
	
	public void close() throws IOException { 
		out.close();
	}
}
