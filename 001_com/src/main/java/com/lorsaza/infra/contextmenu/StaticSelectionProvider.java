package com.lorsaza.infra.contextmenu;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * A selection provider whose selection is always the one element given at construction (empty for
 * none), so the contributions of a context menu see that element; its selection never changes, so
 * listeners are never called.
 */
public class StaticSelectionProvider implements ISelectionProvider {

	private final ISelection selection;

	public StaticSelectionProvider(Object element) {
		// A null element gives the empty selection rather than a selection holding null.
		selection = element == null ? StructuredSelection.EMPTY : new StructuredSelection(element);
	}

	public ISelection getSelection() {
		return selection;
	}

	public void setSelection(ISelection selection) {
		// the selection is fixed
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		// the selection never changes
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		// the selection never changes
	}
}
