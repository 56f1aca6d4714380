package com.lorsaza.apps.common.args;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorsaza.apps.common.operation.PrintOperation;
import com.lorsaza.apps.common.se.SEFileTransferOperation;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** The command-line rules that the servconf and SE file-transfer tools rest on. */
public class DeviceFileTransferArgParserTest {

	@Test
	public void acceptsOneDeviceWithItsPasswordAndAFileInAnExistingDirectory() throws Exception {
		File dir = Files.createTempDirectory("args").toFile();
		DeviceFileTransferArgParser parser = new DeviceFileTransferArgParser(true, true, false);
		// One --se value can hold several devices separated by ';'.
		parser.parseArgs(new String[] { "--se", "127.0.0.1;127.0.0.2", "-P", "pw", "-f",
				new File(dir, "new.pqb").getPath() });
		assertEquals(ConnectionArgParser.DEVICE_TYPE_SE, parser.getDeviceType());
		assertEquals(Arrays.asList("127.0.0.1", "127.0.0.2"), parser.getDeviceAddresses());
		// With no port given, an SE is reached on 14374.
		assertEquals(14374, parser.getPort());
		assertEquals(DeviceFileTransferArgParser.TRANSFER_METHOD_LOCAL_FILE, parser.getFileTransferMethod());
		assertEquals(new File(dir, "new.pqb"), parser.getLocalFile());
		// This parser configuration hands out no operation.
		assertNull(parser.getOperation());
		dir.delete();
	}

	/**
	 * No arguments, two devices, a device without --password, --help with --version, a file in a missing
	 * directory, and a file that a restricting rule wants to exist.
	 */
	@Test
	public void rejectsWhatTheRulesForbid() throws Exception {
		File dir = Files.createTempDirectory("args").toFile();
		String missing = new File(dir, "missing.pqb").getPath();
		// Each of these is rejected with IllegalOptionValueException, and its message must contain
		// the given text.
		rejects(new String[0], "missing arguments");
		rejects(new String[] { "--se", "127.0.0.1", "--sm", "127.0.0.1", "-P", "pw" }, "cannot be used together");
		rejects(new String[] { "--se", "127.0.0.1" }, "requires");
		rejects(new String[] { "--help", "--version" }, "cannot be used together");
		// The empty text matches any message, so only the rejection itself is checked.
		rejects(new String[] { "-f", new File(new File(dir, "nodir"), "x.pqb").getPath() }, "");

		DeviceFileTransferArgParser parser = new DeviceFileTransferArgParser(true, false, false);
		// Once -P is given, -f must name an existing file. This restriction fails with
		// InvalidOptionException, not the exception the rejects helper expects.
		parser.restrictAnotherOption(ConnectionArgParser.OPTION_PASSWORD, DeviceFileTransferArgParser.OPTION_FILE,
				new ExistingFileFilter());
		try {
			parser.parseArgs(new String[] { "-P", "pw", "-f", missing });
			fail();
		} catch (InvalidOptionException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("is an existing file"));
		}
		dir.delete();
	}

	/** The SE file transfer tool's parser (with --dest) hands out the copy for a file; help still comes first. */
	@Test
	public void theFileTransferToolsParserHandsOutTheCopy() throws Exception {
		File dir = Files.createTempDirectory("args").toFile();
		String file = new File(dir, "a.txt").getPath();
		// The last flag enables --dest, which is what makes the parser hand out an
		// SEFileTransferOperation.
		DeviceFileTransferArgParser parser = new DeviceFileTransferArgParser(true, false, false, false, true);
		parser.parseArgs(new String[] { "--se", "127.0.0.1", "-P", "pw", "-f", file, "-D", "conf" });
		SEFileTransferOperation copy = (SEFileTransferOperation) parser.getOperation();
		assertEquals(Arrays.asList("127.0.0.1"), copy.getDeviceAddresses());

		parser = new DeviceFileTransferArgParser(true, false, false, false, true);
		// --help wins over the other options and gives a PrintOperation.
		parser.parseArgs(new String[] { "--help", "-f", file });
		assertTrue(parser.getOperation() instanceof PrintOperation);
		dir.delete();
	}

	private static void rejects(String[] args, String text) throws Exception {
		try {
			// Every rejection is checked against the same parser configuration as the accepting
			// test.
			new DeviceFileTransferArgParser(true, true, false).parseArgs(args);
			fail(Arrays.asList(args).toString());
		} catch (jargs.gnu.CmdLineParser.IllegalOptionValueException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(text));
		}
	}
}
