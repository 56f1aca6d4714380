package com.cisco.scasbb.backend.classification.mng;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.SignatureList;
import com.cisco.scasbb.backend.classification.util.ClassificationResourceImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * The signatures known to the console: the built-in ones, read from the signature list shipped beside
 * this class, and those of the dynamic signature script of the current policy.
 */
public class SignatureRepository {

	private static final String SIGNATURE_LIST = "signatures.xml";

	/**
	 * Shared by every caller in the process; each set replaces the whole list.
	 */
	private static List dssSignatures = Collections.EMPTY_LIST;

	/** Publishes the signatures of the policy's dynamic signature script; null when it has none. */
	public static void setDssSignatures(List signatures) {
		// Copied so that later changes to the caller's list do not show through.
		dssSignatures = signatures == null ? Collections.EMPTY_LIST : new ArrayList(signatures);
	}

	/** The signatures of the current policy's dynamic signature script. */
	public static List getDssSignatures() {
		// A read-only view of the current list.
		return Collections.unmodifiableList(dssSignatures);
	}

	/** A new list of the built-in signatures. */
	public static SignatureList loadSigListXML() {
		// Touching the package instance makes it initialize and register, so the loader can
		// resolve the model classes named in the file.
		ClassificationPackage.eINSTANCE.getClass();
		InputStream in = SignatureRepository.class.getResourceAsStream(SIGNATURE_LIST);
		try {
			if (in == null) {
				throw new IOException(SIGNATURE_LIST + " not found");
			}
			try {
				Resource resource = new ClassificationResourceImpl(URI.createURI(SIGNATURE_LIST));
				resource.load(in, new HashMap());
				// The file's first root object; a file with no contents fails here.
				return (SignatureList) resource.getContents().get(0);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A missing file and a read error both end here.
			throw new RuntimeException("Failed to read the built-in signatures", e);
		}
	}
}
