/*
 * Supplies a tree's top-level nodes by casting the viewer input to Policy and building root
 * TreeNodes from it.
 */
package com.cisco.scasbb.client.ui.engage;

import com.cisco.scasbb.client.ui.engage.filtertree.ClassificationTreeNodeUtils;
import com.lorsaza.apps.engage.policy.Policy;

import org.eclipse.jface.viewers.TreeNodeContentProvider;

final class ClassificationTreeContentProvider extends TreeNodeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		return ClassificationTreeNodeUtils.createRootTreeNodes((Policy)inputElement);
	}

}
