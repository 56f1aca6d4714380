/*
 * Checks a DSScript for problems and collects readable messages in two lists, one for errors and
 * one for warnings. validate runs the checks in a fixed order. First the app-version check, then
 * name and ID uniqueness across all protocols, then name and ID uniqueness across the
 * first-per-name signatures of every protocol. Last, a per-protocol check that same-named
 * signatures share one ID. Each check appends to the lists instead of returning a result, and the
 * lists are never cleared, so calling validate twice on one instance doubles the messages.
 */
package com.lorsaza.apps.dsstool.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ModelValidator {
	/**
	 * Maps a model class to the word used in duplicate messages. Lookups walk up the superclass
	 * chain, so subclasses of Signature print as "signature".
	 */
	static final Map modelClassToPrintableName = new HashMap();

	static {
		modelClassToPrintableName.put(Protocol.class, "protocol");
		modelClassToPrintableName.put(Signature.class, "signature");
	}

	static final int SEVERITY_ERROR = 1;

	static final int SEVERITY_WARNING = 2;
	
	final DSScript script;

	List errors;

	List warnings;

	public ModelValidator(DSScript script) {
		this.script = script;
		errors = new ArrayList();
		warnings = new ArrayList();
	}

	public List getErrors() {
		return errors;
	}

	public DSScript getScript() {
		return script;
	}

	public List getWarnings() {
		return warnings;
	}

	protected void addWarning(String warn) {
		warnings.add(warn);
	}

	protected void addError(String error) {
		errors.add(error);
	}

	/**
	 * Routes a message to the error or warning list. Any severity other than the two constants
	 * throws.
	 */
	protected void addMessage(String msg, int severity) {
		switch (severity) {
		case SEVERITY_ERROR:
			addError(msg);
			break;

		case SEVERITY_WARNING:
			addWarning(msg);
			break;

		default:
			throw new RuntimeException("Invalid severity level " + severity);
		}
	}

	public boolean validate() {
		checkAppVersionSet();
		// check protocols validity
		checkAllNamesUnique(script.getProtocols().getProtocols(), SEVERITY_ERROR);
		checkAllIdUnique(script.getProtocols().getProtocols(), SEVERITY_ERROR);

		// Signatures are first reduced to one per name within each protocol. A name repeated
		// inside a single protocol is then judged only by checkDistinctSignatures, while the same
		// name in two different protocols is reported here as a duplicate error.
		List distnictSigs = collectDistinctSignatures();
		checkAllNamesUnique(distnictSigs, SEVERITY_ERROR);
		checkAllIdUnique(distnictSigs, SEVERITY_ERROR);
		
		checkDistinctSignatures();
		
		// Any warning also makes the result false, not just errors.
		if (getErrors().isEmpty() && getWarnings().isEmpty()) return true; else return false;
		
	}
	
	protected void checkAppVersionSet() {
		// The literal "unset" marks a script whose version was never filled in. The message goes
		// straight to the error list.
		if (script.getAppVersion().equals("unset")) {
			errors.add("Application version is not set." +
					"You must set the script's property \"Created for App. Version\" before saving.");
		}
	}

	protected void checkAllNamesUnique(List modelElements, int severityLevel) {
		HashSet names = new HashSet();
		Iterator iter = modelElements.iterator();
		while (iter.hasNext()) {
			Model p = (Model)iter.next();
			if (names.contains(p.getName())) {
				addMessage("Duplicate " + getTypePrintableName(p) + " name " + p.getName(), severityLevel);
			} else {
				names.add(p.getName());
			}
		}
	}

	/**
	 * Walks from the object's class up toward Object until a mapping is found, so a
	 * PayloadLengthBasedSignature resolves through Signature. An unmapped class yields null.
	 */
	private String getTypePrintableName(Model m) {
		Class mClass = m.getClass();
		Object name = null;
		while (name == null && mClass != Object.class) {
			name = modelClassToPrintableName.get(mClass);
			mClass = mClass.getSuperclass();
		}
		return (String) name;
	}

	protected void checkAllIdUnique(List modelElements, int severityLevel) {
		HashSet names = new HashSet();
		Iterator iter = modelElements.iterator();
		while (iter.hasNext()) {
			Model p = (Model)iter.next();
			if (names.contains(p.getId())) {
				addMessage("Duplicate " + getTypePrintableName(p) + " ID " + p.getId(), severityLevel);
			} else {
				names.add(p.getId());
			}
		}
	}

	/**
	 * Concatenates each protocol's first signature of every name, protocol by protocol, keeping
	 * the order of protocols and then of their signatures.
	 */
	public List collectDistinctSignatures() {
		Iterator pIter = script.getProtocols().iterator();
		List distinctSignatures = new ArrayList();
		
		while (pIter.hasNext()) {
			Protocol curr = (Protocol)pIter.next();
			distinctSignatures.addAll(getProtocolDistinctSignature(curr));
		}
		
		return distinctSignatures;
	}

	/**
	 * Keeps the first signature seen for each name and drops later ones. For example, signatures
	 * A(id 1), A(id 2), B give [A(id 1), B].
	 */
	public Collection getProtocolDistinctSignature(Protocol p) {
		HashSet sigNames = new HashSet();
		ArrayList distinctSigs = new ArrayList();
		
		Iterator iter = p.getSignatures().iterator();
		while (iter.hasNext()) {
			Signature sig = (Signature)iter.next();
			if (!sigNames.contains(sig.getName())) {
				distinctSigs.add(sig);
				sigNames.add(sig.getName());
			}
		}
		
		return distinctSigs;
	}

	public void checkDistinctSignatures() {
		Iterator pIter = script.getProtocols().iterator();
		while (pIter.hasNext()) {
			checkDistinctSignatures((Protocol)pIter.next());
		}
	}

	/**
	 * Remembers the ID of the first signature of each name and reports an error when a later
	 * same-named signature carries a different ID. Repeats with the same ID pass silently.
	 */
	public void checkDistinctSignatures(Protocol p) {
		Map sigNameToId = new HashMap();
		Iterator iter = p.getSignatures().iterator();
		while (iter.hasNext()) {
			Signature sig = (Signature)iter.next();
			Name name = sig.getName();
			if (sigNameToId.containsKey(name)) {
				if (!sigNameToId.get(name).equals(sig.getId())) {
					addError("Protocol " + p.getName() + " has two signatures named " + name + 
							" but they have two different IDs");
				}
			} else {
				sigNameToId.put(name, sig.getId());
			}
		}
	}

}
