package com.cisco.scasbb.backend.classification.mng;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.SignatureList;
import com.cisco.scasbb.backend.classification.util.ClassificationResourceImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;

/**
 * Reads and writes the classification configuration of a policy as one XML element of the policy file,
 * creates the initial configuration of a new policy and copies configurations.
 */
public class ClassificationConfigurationManager {

	/** The lists and IP protocols of a new configuration; beside this class. */
	private static final String DEFAULT_CONFIGURATION = "default_classification_configuration.xml";

	/**
	 * Every resource gets this URI. Reading and writing go through streams, not through this
	 * location.
	 */
	private static final URI SECTION_URI = URI.createURI("classification.xml");

	/**
	 * Only copy needs this instance; the other methods are static.
	 */
	private static final ClassificationConfigurationManager INSTANCE = new ClassificationConfigurationManager();

	public static ClassificationConfigurationManager getInstance() {
		return INSTANCE;
	}

	private static Resource createResource() {
		// The package must be registered before a section naming it is read.
		ClassificationPackage.eINSTANCE.getClass();
		return new ClassificationResourceImpl(SECTION_URI);
	}

	private static ClassificationConfiguration read(InputStream in) throws IOException {
		// A fresh resource for each read, so each configuration read sits in a resource of its
		// own.
		Resource resource = createResource();
		resource.load(in, new HashMap());
		// An empty section, or one whose first object is of another type, is rejected rather than
		// cast.
		if (resource.getContents().isEmpty()
				|| !(resource.getContents().get(0) instanceof ClassificationConfiguration)) {
			throw new IOException("The classification section holds no classification configuration");
		}
		return (ClassificationConfiguration) resource.getContents().get(0);
	}

	/**
	 * Reads the configuration the stream holds; each of the given DSS signatures that its signature list
	 * lacks (by name) is added to it as a copy.
	 */
	public static ClassificationConfiguration load(InputStream in, List dssSignatures) throws IOException {
		ClassificationConfiguration cfg = read(in);
		SignatureList signatures = cfg.getSignatureList();
		for (Iterator iter = dssSignatures.iterator(); iter.hasNext();) {
			Signature signature = (Signature) iter.next();
			// Matched by name only, so a signature the configuration already holds is kept as it
			// is. A copy is added because adding the DSS object itself to this containment list
			// would take it out of its own list.
			if (signatures.findByName(signature.getName()) == null) {
				signatures.getSignatures().add(EcoreUtil.copy(signature));
			}
		}
		return cfg;
	}

	/**
	 * Writes the configuration as one XML element, with no XML declaration, so that it can stand inside
	 * the policy file. The configuration itself is left where it is; a copy is written.
	 */
	public static void save(ClassificationConfiguration cfg, PrintStream out) throws IOException {
		Resource resource = createResource();
		// Adding cfg itself would take it out of its current resource; the copy leaves it in
		// place.
		resource.getContents().add(EcoreUtil.copy(cfg));
		Map options = new HashMap();
		options.put(XMLResource.OPTION_DECLARE_XML, Boolean.FALSE);
		resource.save(out, options);
		// Flushed but not closed, because the policy file goes on being written to the same
		// stream.
		out.flush();
	}

	/** A new policy's configuration: the default lists and IP protocols, and the default signatures. */
	public static ClassificationConfiguration createAndInit() {
		// The name is resolved relative to this class's package.
		InputStream in = ClassificationConfigurationManager.class.getResourceAsStream(DEFAULT_CONFIGURATION);
		try {
			if (in == null) {
				throw new IOException(DEFAULT_CONFIGURATION + " not found");
			}
			try {
				ClassificationConfiguration cfg = read(in);
				// The signature list read from the default file is replaced by the repository's.
				cfg.setSignatureList(SignatureRepository.loadSigListXML());
				return cfg;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// Wrapped unchecked, so callers declare nothing; a missing resource also ends up here.
			throw new RuntimeException("Failed to read the default classification configuration", e);
		}
	}

	/** A copy of the configuration, its references between its own objects kept. */
	public ClassificationConfiguration copy(ClassificationConfiguration cfg) {
		return EcoreUtil.copy(cfg);
	}
}
