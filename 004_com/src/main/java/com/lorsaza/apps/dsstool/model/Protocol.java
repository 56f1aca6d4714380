/*
 * A named, identified protocol in the model tree that owns an ordered list of signatures and a
 * comma-separated families string. Signatures enter and leave through
 * addSignature/removeSignature, which fire model add/remove events. They can also go through
 * addChild/removeChild, which check the element type and maintain the parent link. The P2P flag is
 * not stored on its own but is read from, and written into, the families string. equals and
 * hashCode both use toString, so two protocols match when name, class and ID print alike.
 */
package com.lorsaza.apps.dsstool.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Protocol extends Model implements ITreeElement {

	//data fields
	 
	private String buddy;
	/**
	 * Tree parent. It stays null until a container such as ProtocolCollection.addChild sets it.
	 */
	private ITreeElement parent = null;
	private String protocolFamilies;
	private ArrayList signatures;

	public Protocol(Name name, Id id) { 
		super(id, name);
		protocolFamilies = "";
		signatures = new ArrayList();
		buddy = "";	
	}

	/**
	 * @see com.lorsaza.apps.dsstool.model.ITreeElement#addChild(com.lorsaza.apps.dsstool.model.ITreeElement)
	 */
	public void addChild(ITreeElement element) {
		if (!(element instanceof Signature)) {
			throw new IllegalArgumentException("Input element is not a Signature");
		}
		// addSignature already sets the parent, and the setParent call after it repeats that
		// through the tree interface.
		addSignature((Signature)element);
		element.setParent(this);
	}

	public void addSignature(Signature sig) {
		signatures.add(sig);
		sig.setParent(this);
		fireAdd(sig);
	}

	/**
	 * Accepts any Model and compares printed forms of the form "name [class ID: id]".
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof Model)) return false;
		return toString().equals(obj.toString());
	}
	
	public final String getBuddy() {
		return buddy;
	}
	
	public ITreeElement[] getChildren() {
		return getSignatureArr();
	}
	
	public final ITreeElement getParent() {
		return parent;
	}

	public final String getProtocolFamilies() {
		return protocolFamilies;
	}

	public Signature[] getSignatureArr() {
		return (Signature[])signatures.toArray(new Signature[signatures.size()]);		
	}

	public List getSignatures(){
		// Read-only view of the live list: it shows later additions but rejects changes.
		return Collections.unmodifiableList(signatures);
	}

	public void removeChild(ITreeElement element) {
		if (!(element instanceof Signature)) {
			throw new IllegalArgumentException("Input element is not a Signature");
		}
		removeSignature((Signature)element);
		// removeSignature leaves the parent untouched. Here the link is cleared only if it still
		// points to this protocol, so a signature already moved elsewhere keeps its new parent.
		if (element.getParent() == this) element.setParent(null);
	}

	public void removeSignature(Signature sig) {
		signatures.remove(sig);
		fireRemove(sig);
	}
	
	public final void setBuddy(String aBuddy) {
		buddy = aBuddy;
	}

	/**
	 * Rebuilds the string from a set, so "TCP,P2P" with false becomes "TCP". The set is a HashSet,
	 * so the order of the remaining families can change and duplicate entries collapse into one.
	 */
	public void setP2P(boolean isP2P) {
		Set families = getFamilySet(this.protocolFamilies);
		if (isP2P)
			families.add("P2P");
		else families.remove("P2P");

		protocolFamilies = "";
		Iterator i = families.iterator();
		while(i.hasNext()) {
			protocolFamilies += i.next() + ((i.hasNext()) ? "," : "");
		}
	}

	public final void setParent(ITreeElement aParent) {
		parent = aParent;
	}

	public final void setProtocolFamilies(String aProtocolFamilies) {
		protocolFamilies = aProtocolFamilies;
	}

	public String toString() {
		// This string drives equals and hashCode, so renaming or re-identifying a protocol changes
		// its hash. A protocol already used as a HashSet element or HashMap key would then not be
		// found.
		return getName().toString() + " [" + getClass().getName() + " ID: " + getId().toString() + ']';
	}

	/**
	 * Splitting "" gives one empty entry, which is dropped so that setP2P never writes back
	 * an empty family.
	 */
	protected Set getFamilySet(String csFamilies) {
		String[] families = csFamilies.split(",");
		HashSet familySet = new HashSet(Arrays.asList(families));
		familySet.remove("");
		return familySet;
	}

	public int hashCode() {
		return toString().hashCode();
	}

	/**
	 * P2P protocol is identified by the "P2P" keyword in the protocol families
	 */
	public boolean isP2P() {
		Set families = getFamilySet(protocolFamilies);
		return families.contains("P2P");
	}

	public boolean isStub() {
		// True as soon as any one signature reports itself a stub. A protocol with no signatures
		// is not a stub.
		Signature[] signatureArray = getSignatureArr();
		for (int sigIdx = 0; sigIdx < signatureArray.length; sigIdx++) {
			Signature signature = signatureArray[sigIdx];
			if (signature.isStub()) return true;
		}
		return false;
	}
	
	public List getStubSignatures() {
		ArrayList stubSignatures = new ArrayList();
		Signature[] signatureArray = getSignatureArr();
		for (int sigIdx = 0; sigIdx < signatureArray.length; sigIdx++) {
			Signature signature = signatureArray[sigIdx];
			if (signature.isStub()) stubSignatures.add(signature);
		}
		return stubSignatures;
	}

}
