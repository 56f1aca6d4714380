/*
 * Produces text for EMF diagnostics by looking up a label provider registered under the
 * diagnostic's source string. If there is none, it falls back to the diagnostic's own message.
 * getImage always returns null.
 */
package com.cisco.scasbb.client.ui.engage.provider;

import com.cisco.scasbb.backend.classification.provider.ClassificationDiagnosticLabelProvider;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.swt.graphics.Image;

public class PolicyDiagnosticLabelProvider implements IDiagnosticLabelProvider {
	private static final Map labelProviderRegistry = new HashMap();

	static {
		labelProviderRegistry.put("com.cisco.scasbb.backend.classification", adapt(new ClassificationDiagnosticLabelProvider()));
	}

	/**
	 * Wraps an EMF item label provider so it fits this interface; its image result must be an SWT
	 * Image, or the cast fails.
	 */
	private static IDiagnosticLabelProvider adapt(final IItemLabelProvider provider) {
		return new IDiagnosticLabelProvider() {
			public String getText(Diagnostic diag) {
				return provider.getText(diag);
			}
			public Image getImage(Diagnostic diag) {
				return (Image) provider.getImage(diag);
			}
		};
	}
	
	public String getText(Diagnostic diag) {
		String text = null;
		IDiagnosticLabelProvider labelProvider = (IDiagnosticLabelProvider) labelProviderRegistry.get(diag.getSource());
		if (labelProvider != null){ 
			text = labelProvider.getText(diag);
		}
		// Falls back when no provider matches the source, or when the matching provider returns
		// null text.
		return (text != null) ? text : diag.getMessage();
	}

	public Image getImage(Diagnostic diag) {
		return null;
	}
}
