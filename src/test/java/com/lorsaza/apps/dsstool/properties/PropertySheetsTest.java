/*
 * Tests the DSS tool's property sheets against a one-signature script shown in an SWT tree, as the
 * tree view shows it. The tree's content provider links each element to its parent, which the
 * sheets need. The signature sheet's id is shown in hex, and its cell editor's validation depends
 * on whether the signature is a stub. The conditions sheet writes quick conditions straight into
 * the signature. Every shell made for a tree goes into a static list that is disposed after each
 * test.
 */
package com.lorsaza.apps.dsstool.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorsaza.apps.dsstool.model.DSScript;
import com.lorsaza.apps.dsstool.model.HTTPUserAgentBasedSignature;
import com.lorsaza.apps.dsstool.model.ITreeElement;
import com.lorsaza.apps.dsstool.model.Id;
import com.lorsaza.apps.dsstool.model.Name;
import com.lorsaza.apps.dsstool.model.Protocol;
import com.lorsaza.apps.dsstool.model.Signature;
import com.lorsaza.apps.dsstool.model.SignatureFactory;
import com.lorsaza.apps.dsstool.model.SignatureType;
import com.lorsaza.apps.dsstool.model.StringMatchBasedSignature;
import com.lorsaza.apps.dsstool.treeviewer.DynaSigTreeContentProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.junit.After;
import org.junit.Test;

public class PropertySheetsTest {

	/**
	 * A script with one protocol holding the signature, shown in a tree as the DSS tree view shows
	 * it: its content provider links every element to its parent, which the sheets walk up to the
	 * script's version.
	 */
	private static Signature addSignature(SignatureType type, int id, String name) {
		// Final because the anonymous tree root below returns it as its only child.
		final DSScript script = new DSScript(new Name("MyScript"), new Id(0));
		script.setAppVersion("5.1");
		Protocol p = new Protocol(new Name("MyP2P"), new Id(1));
		script.getProtocols().add(p);
		Signature s = SignatureFactory.newInstance(type, new Id(id), new Name(name));
		p.addSignature(s);
		// Recorded in the shared list so the @After method disposes it; the viewer must stay alive
		// for the test, since the parent links come from its content provider.
		Shell shell = new Shell(Display.getDefault());
		shells.add(shell);
		{
			TreeViewer viewer = new TreeViewer(shell);
			viewer.setContentProvider(new DynaSigTreeContentProvider());
			viewer.setLabelProvider(new LabelProvider());
			// An invisible root whose only child is the script; it has no parent and ignores child
			// changes, so the script sits at the top of the tree.
			viewer.setInput(new ITreeElement() {
				public void addChild(ITreeElement element) {
				}
				public ITreeElement[] getChildren() {
					return new ITreeElement[] { script };
				}
				public ITreeElement getParent() {
					return null;
				}
				public void removeChild(ITreeElement element) {
				}
				public void setParent(ITreeElement parent) {
				}
			});
		}
		return s;
	}

	/**
	 * Shared by all tests and emptied after each one, so shells never pile up across tests.
	 */
	private static final List<Shell> shells = new ArrayList<Shell>();

	@After
	public void disposeTrees() {
		for (Shell shell : shells) {
			shell.dispose();
		}
		shells.clear();
	}

	/**
	 * Matches by equals on the descriptor id and throws an AssertionError rather than returning
	 * null, so a missing descriptor fails the test at the lookup.
	 */
	private static IPropertyDescriptor find(IPropertyDescriptor[] descriptors, Object id) {
		for (int i = 0; i < descriptors.length; i++) {
			if (descriptors[i].getId().equals(id)) {
				return descriptors[i];
			}
		}
		throw new AssertionError("no descriptor " + id);
	}

	/** The signature sheet renames the signature and changes its id; its id descriptor refuses an id out of the signature range. */
	@Test
	public void signatureSheetEditsAndRefusesAnIdOutOfRange() {
		Signature sig = addSignature(SignatureType.STRING_MATCH_TYPE, Signature.MIN_SIGNATURE_ID, "hello");
		SignatureProperties sheet = new SignatureProperties(sig);
		IPropertyDescriptor idDescriptor = find(sheet.getPropertyDescriptors(), "id");

		// The sheet shows the id as a 0x-prefixed hex string, not as a decimal number.
		assertEquals("0xC010000", sheet.getPropertyValue("id"));
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			// the sheet's editor for the id, typed into as in the properties view
			CellEditor editor = idDescriptor.createPropertyEditor(shell);
			Text text = (Text) editor.getControl();
			// An id below the signature range is typed as hex; the editor must flag it invalid and
			// give a message.
			text.setText("0x10");
			assertFalse("an id below the signature range is refused", editor.isValueValid());
			assertNotNull(editor.getErrorMessage());
			// Plain decimal text is also read as an id, and this value lies within the range.
			text.setText("201392130");
			assertTrue(editor.getErrorMessage(), editor.isValueValid());
		} finally {
			shell.dispose();
		}

		sheet.setPropertyValue("name", "hello2");
		// The id is set through the same hex text form that the sheet shows.
		sheet.setPropertyValue("id", "0xC010002");
		assertEquals(new Name("hello2"), sig.getName());
		assertEquals(new Id(Signature.MIN_SIGNATURE_ID + 2), sig.getId());
	}

	/** A stub signature's id takes any number, out of the signature range too, but no text that is not a number. */
	@Test
	public void stubSignatureIdTakesAnyNumberButNoText() {
		Signature sig = addSignature(SignatureType.STRING_MATCH_TYPE, Signature.MIN_SIGNATURE_ID, "hello");
		// The "[stub]" description is what relaxes the id check in this test: the same "0x10"
		// refused in the previous test is accepted here.
		sig.setDescription("[stub]");
		IPropertyDescriptor idDescriptor = find(new SignatureProperties(sig).getPropertyDescriptors(), "id");
		Shell shell = new Shell(Display.getDefault());
		try {
			CellEditor editor = idDescriptor.createPropertyEditor(shell);
			Text text = (Text) editor.getControl();
			text.setText("0x10");
			assertTrue(editor.getErrorMessage(), editor.isValueValid());
			text.setText("abc");
			// Only the range check is dropped; text that does not parse as a number is still
			// refused.
			assertFalse("text that is not a number is refused", editor.isValueValid());
		} finally {
			shell.dispose();
		}
	}

	/** The conditions sheet of a signature edits its quick conditions: position, user agent and the pre-check box. */
	@Test
	public void conditionsSheetEditsTheQuickConditions() {
		StringMatchBasedSignature sig = (StringMatchBasedSignature) addSignature(
				SignatureType.STRING_MATCH_TYPE, Signature.MIN_SIGNATURE_ID, "hello");
		ConditionClauseProperties conds = (ConditionClauseProperties) new SignatureProperties(sig)
				.getPropertyValue("conds");
		// The position is given as text and stored as the int 3 in the byte array condition.
		conds.setPropertyValue("barr-position", "3");
		conds.setPropertyValue("precheck", Boolean.TRUE);
		assertEquals(3, sig.getByteArrayCond().getPosition());
		assertEquals(Boolean.TRUE, sig.isPreCheck());

		HTTPUserAgentBasedSignature ua = (HTTPUserAgentBasedSignature) addSignature(
				SignatureType.HTTP_USER_AGENT_TYPE, Signature.MIN_SIGNATURE_ID + 1, "agent");
		ConditionClauseProperties uaConds = (ConditionClauseProperties) new SignatureProperties(ua)
				.getPropertyValue("conds");
		// Called only to fail if a user agent signature's conditions sheet lacks this descriptor.
		find(uaConds.getPropertyDescriptors(), "user-agent");
		uaConds.setPropertyValue("user-agent", "MyAgent/2.0");
		assertEquals("MyAgent/2.0", ua.getUserAgent());
		// Reading back through the sheet must give the value that was stored into the signature.
		assertEquals("MyAgent/2.0", uaConds.getPropertyValue("user-agent"));
	}
}
