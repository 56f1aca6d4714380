package com.lorsaza.infra.swing.checkboxtree;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import org.junit.Test;

/** The branch check mode of the check box tree, on a root / package / two services tree as the RDR panels build it. */
public class CheckBoxTreeModelTest {

	/**
	 * Checking one of two services leaves the package and the root unchecked, so a click on the partly checked
	 * package checks its whole branch; checking the second service then checks the package and the root.
	 */
	@Test
	public void ancestorsAreCheckedOnlyWhenTheirWholeBranchIs() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
		DefaultMutableTreeNode pkg = new DefaultMutableTreeNode("pkg");
		DefaultMutableTreeNode svc1 = new DefaultMutableTreeNode("svc1");
		DefaultMutableTreeNode svc2 = new DefaultMutableTreeNode("svc2");
		root.add(pkg);
		pkg.add(svc1);
		pkg.add(svc2);
		TreePath rootPath = new TreePath(root);
		TreePath pkgPath = rootPath.pathByAddingChild(pkg);
		TreePath svc1Path = pkgPath.pathByAddingChild(svc1);
		TreePath svc2Path = pkgPath.pathByAddingChild(svc2);
		// Checks are keyed by TreePath, so every path is built from the same node objects.
		CheckBoxTreeModel model = new CheckBoxTreeModel(new DefaultTreeSelectionModel());

		// With one of two children checked, the package and the root stay unchecked.
		model.toggle(svc1Path);
		assertTrue(model.isChecked(svc1Path));
		assertFalse(model.isChecked(pkgPath));
		assertFalse(model.isChecked(rootPath));

		// Toggling a partly checked node checks its whole branch rather than clearing it.
		model.toggle(pkgPath);
		assertTrue(model.isChecked(svc1Path));
		assertTrue(model.isChecked(svc2Path));
		assertTrue(model.isChecked(pkgPath));
		assertTrue(model.isChecked(rootPath));

		// Unchecking one child unchecks every ancestor. Checking it again restores them.
		model.toggle(svc2Path);
		assertFalse(model.isChecked(pkgPath));
		assertFalse(model.isChecked(rootPath));
		model.toggle(svc2Path);
		assertTrue(model.isChecked(pkgPath));
		assertTrue(model.isChecked(rootPath));
	}
}
