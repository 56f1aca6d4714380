/*
 * Tests the DSS script's file format end to end. ScriptWriter writes a commented XML section after
 * its tunables, and ScriptReader parses it back into the model. The test also covers
 * UncommentReader, which strips the leading comment character, the XML bean writer and reader on
 * their own, ModelValidator, and TunableStringEncoder's escaping. createScript builds the shared
 * model: one protocol with a string-match, a user-agent and an x-header signature, with ids
 * counting up from the minimum signature id. Velocity's logging is set before any writer runs.
 */
package com.lorsaza.apps.dsstool.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorsaza.apps.dsstool.model.DSScript;
import com.lorsaza.apps.dsstool.model.HTTPUserAgentBasedSignature;
import com.lorsaza.apps.dsstool.model.HTTPxHeaderBasedSignature;
import com.lorsaza.apps.dsstool.model.Id;
import com.lorsaza.apps.dsstool.model.ModelValidator;
import com.lorsaza.apps.dsstool.model.Name;
import com.lorsaza.apps.dsstool.model.Protocol;
import com.lorsaza.apps.dsstool.model.Signature;
import com.lorsaza.apps.dsstool.model.SignatureFactory;
import com.lorsaza.apps.dsstool.model.SignatureType;
import com.lorsaza.apps.dsstool.model.StringMatchBasedSignature;
import com.lorsaza.apps.dsstool.model.VersionInfo;
import com.lorsaza.apps.dsstool.xml.XMLBeanReader;
import com.lorsaza.apps.dsstool.xml.XMLBeanWriter;
import com.lorsaza.apps.dsstool.xmldelegates.DSScriptDelegate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.List;

import org.apache.velocity.app.Velocity;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.NullLogChute;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScriptReadWriteTest {

	/** ScriptWriter sets up Velocity itself; its log would otherwise go to velocity.log here. */
	@BeforeClass
	public static void noVelocityLogFile() {
		// Must run before the first ScriptWriter starts Velocity, since the log system is chosen
		// when Velocity starts.
		Velocity.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, NullLogChute.class.getName());
	}

	/**
	 * Signatures are added in the order string match, user agent, x-header, and the read-back
	 * tests index them by that order.
	 */
	static DSScript createScript() {
		DSScript script = new DSScript(new Name("MyScript"), new Id(0));
		script.setAppVersion("5.1");
		Protocol p = new Protocol(new Name("MyP2P"), new Id(1));
		script.getProtocols().add(p);
		StringMatchBasedSignature s = (StringMatchBasedSignature) SignatureFactory.newInstance(
				SignatureType.STRING_MATCH_TYPE, new Id(Signature.MIN_SIGNATURE_ID), new Name("hello"));
		s.getByteArrayCond().setString("HELO".toCharArray());
		p.addSignature(s);
		HTTPUserAgentBasedSignature u = (HTTPUserAgentBasedSignature) SignatureFactory.newInstance(
				SignatureType.HTTP_USER_AGENT_TYPE, new Id(Signature.MIN_SIGNATURE_ID + 1), new Name("agent"));
		u.setUserAgent("MyAgent/1.0");
		p.addSignature(u);
		HTTPxHeaderBasedSignature x = (HTTPxHeaderBasedSignature) SignatureFactory.newInstance(
				SignatureType.HTTP_XHEADER_TYPE, new Id(Signature.MIN_SIGNATURE_ID + 2), new Name("header"));
		x.setFieldName("X-My-Client");
		p.addSignature(x);
		return script;
	}

	/** ScriptWriter writes the tunables section and the commented XML; ScriptReader gives the same model back. */
	@Test
	public void writtenScriptReadsBackEqual() throws Exception {
		File file = File.createTempFile("script", ".dss");
		try {
			ScriptWriter writer = new ScriptWriter(file);
			writer.write(createScript());
			// Closed before reading, so all written text is in the file.
			writer.close();

			// Read as ISO-8859-1, which maps each byte to one character, so the contains checks
			// see the written bytes unchanged.
			String text = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
			assertTrue(text, text.contains("DSS Editor 5.1 build 56"));
			// The XML section's separator appears with a leading comment character, so the whole
			// section is commented out in the script.
			assertTrue(text, text.contains("#" + ScriptWriter.getXMLSectionSeperator()));
			assertTrue(text, text.contains("user_agent \"MyAgent/1.0\""));

			ScriptReader reader = new ScriptReader(file);
			DSScript back = reader.read();
			assertEquals(new Name("MyScript"), back.getName());
			assertEquals("5.1", back.getAppVersion());
			List protocols = back.getProtocols().getProtocols();
			assertEquals(1, protocols.size());
			Protocol p = (Protocol) protocols.get(0);
			assertEquals(new Name("MyP2P"), p.getName());
			List sigs = p.getSignatures();
			assertEquals(3, sigs.size());
			StringMatchBasedSignature s = (StringMatchBasedSignature) sigs.get(0);
			assertEquals(new Id(Signature.MIN_SIGNATURE_ID), s.getId());
			assertEquals("HELO", new String(s.getByteArrayCond().getString()));
			assertEquals("MyAgent/1.0", ((HTTPUserAgentBasedSignature) sigs.get(1)).getUserAgent());
			assertEquals("X-My-Client", ((HTTPxHeaderBasedSignature) sigs.get(2)).getFieldName());
		} finally {
			file.delete();
		}
	}

	@Test
	public void scriptWithoutXmlSectionIsRefused() throws Exception {
		// The text has only tunable lines and no separator, so the reader has no XML to parse.
		ScriptReader reader = new ScriptReader(new ByteArrayInputStream(
				"# DSS Editor\nconfigure\nexit\n".getBytes("ISO-8859-1")));
		try {
			reader.read();
			fail("read a script without its XML section");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("XML section not found"));
		}
	}

	/** Only a comment character that starts a line is taken off. */
	@Test
	public void uncommentReaderDropsOnlyLeadingCommentChars() throws Exception {
		// Line by line: "#a#b" loses only its first '#', "##c" keeps its second one, and the '#'
		// in "d#" stays because it does not start the line.
		UncommentReader reader = new UncommentReader(new StringReader("#a#b\n##c\nd#\n"));
		StringWriter out = new StringWriter();
		for (int c; (c = reader.read()) != -1;)
			out.write(c);
		assertEquals("a#b\n#c\nd#\n", out.toString());
	}

	@Test
	public void xmlBeanWriterAndReaderKeepTheScript() throws Exception {
		DSScript script = createScript();
		// The writer needs the script and its write version in the context, while reading starts
		// from an empty context.
		DssXmlConversionContext context = new DssXmlConversionContext();
		context.put(DssXmlConversionContext.DSS_KEY, script);
		context.put(DssXmlConversionContext.WRITE_VERSION_KEY, VersionInfo.getVersionInfo(script));
		StringWriter xml = new StringWriter();
		new XMLBeanWriter().write(new DSScriptDelegate(script), xml, context);
		assertTrue(xml.toString(), xml.toString().contains("<UserAgentCond>MyAgent/1.0</UserAgentCond>"));
		DSScript back = (DSScript) new XMLBeanReader().read(new DSScriptDelegate(),
				new StringReader(xml.toString()), new DssXmlConversionContext());
		Protocol p = (Protocol) back.getProtocols().getProtocols().get(0);
		assertEquals(new Name("header"), ((Signature) p.getSignatures().get(2)).getName());
	}

	/** A signature that reuses another's name with another ID, and a script without application version, are errors. */
	@Test
	public void modelValidatorReportsInvalidSignatures() {
		DSScript script = createScript();
		assertTrue(new ModelValidator(script).validate());

		Protocol p = (Protocol) script.getProtocols().getProtocols().get(0);
		// Reuses the name "hello" under another id; with the unset app version this gives exactly
		// two errors.
		p.addSignature(SignatureFactory.newInstance(SignatureType.STRING_MATCH_TYPE,
				new Id(Signature.MIN_SIGNATURE_ID + 7), new Name("hello")));
		script.setAppVersion(DSScript.APP_VERSION_UNSET);
		ModelValidator validator = new ModelValidator(script);
		assertFalse(validator.validate());
		assertEquals(validator.getErrors().toString(), 2, validator.getErrors().size());
	}

	/** The encoder's main prints the round trip of every byte value and its decoded sample. */
	@Test
	public void tunableStringEncoderMain() throws Exception {
		// Output is captured and System.out is restored in the finally block, even if main throws.
		PrintStream old = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "ISO-8859-1"));
		try {
			TunableStringEncoder.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String text = printed.toString("ISO-8859-1");
		assertTrue(text.contains("34\t22\t\"\t%22\t\"\t%22"));
		assertTrue(text.contains("37\t25\t%\t%%\t%\t%%"));
		assertTrue(text.contains("\"50% means \u00bd\", said Alice.\n\u00a9Copyright"));
		// A quote becomes %22, a percent sign is doubled to %%, a newline becomes %0A, and the
		// other characters stay as they are.
		assertEquals("%2250%% means%0A", TunableStringEncoder.encode("\"50% means\n"));
	}

	/** A character above 255 has no "%XX" form: encoding and decoding it fail instead of storing its low byte. */
	@Test
	public void tunableStringEncoderRefusesCharsAbove255() {
		try {
			// If encode returns, fail throws an AssertionError, which this catch does not take, so
			// the test fails; only an IllegalArgumentException passes.
			fail("encoded as " + TunableStringEncoder.encode("5\u20ac"));
		} catch (IllegalArgumentException expected) {
		}
		try {
			// Decoding is held to the same rule: a character above 255 in the input throws rather
			// than being read.
			fail("decoded as " + TunableStringEncoder.decode("\u012541"));
		} catch (IllegalArgumentException expected) {
		}
	}
}
