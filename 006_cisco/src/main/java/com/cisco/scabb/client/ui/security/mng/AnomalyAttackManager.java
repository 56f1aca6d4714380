package com.cisco.scabb.client.ui.security.mng;

import com.cisco.scabb.client.ui.security.DetectorRepository;
import com.cisco.scabb.client.ui.security.SecurityPackage;
import com.lorsaza.apps.framework.commons.PortRange;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/**
 * Reads and writes the anomaly detectors of a policy as one XML element of the policy file, loads the
 * default detectors, and turns port ranges into the port lists the SE takes.
 */
public class AnomalyAttackManager {

	/** The detectors a policy gets when its file has no anomaly section; beside this class. */
	private static final String DEFAULT_ATTACK_CONFIGURATION = "default_attack_configuration.xml";

	/**
	 * This only names the resource. The resource is in no resource set, and nothing is read from
	 * or written to this location.
	 */
	private static final URI SECTION_URI = URI.createURI("anomaly_detectors.xml");

	private static Resource createResource() {
		// The package must be registered before a section naming it is read.
		SecurityPackage.eINSTANCE.getClass();
		// Each call makes a fresh resource, so loads and saves share no state.
		return new XMIResourceImpl(SECTION_URI);
	}

	/** Reads the detector repository that the stream holds. */
	public static DetectorRepository load(InputStream in) throws IOException {
		Resource resource = createResource();
		resource.load(in, new HashMap());
		// Only the first root is taken, and any further roots are ignored. An empty or foreign
		// section is an IOException.
		if (resource.getContents().isEmpty() || !(resource.getContents().get(0) instanceof DetectorRepository)) {
			throw new IOException("The anomaly detectors section holds no detector repository");
		}
		return (DetectorRepository) resource.getContents().get(0);
	}

	/** Reads the default detectors shipped with the console. */
	public static DetectorRepository loadDefaultAttackConfiguration() throws IOException {
		// The name is resolved relative to this class's package.
		InputStream in = AnomalyAttackManager.class.getResourceAsStream(DEFAULT_ATTACK_CONFIGURATION);
		if (in == null) {
			throw new IOException(DEFAULT_ATTACK_CONFIGURATION + " not found");
		}
		try {
			return load(in);
		} finally {
			// The stream is closed even when loading fails.
			in.close();
		}
	}

	/**
	 * Writes the repository as one XML element, with no XML declaration, so that it can stand inside the
	 * policy file. The repository itself is left where it is; a copy is written.
	 */
	public static void save(DetectorRepository repository, PrintStream out) throws IOException {
		Resource resource = createResource();
		// Adding an object to a resource's contents takes it out of its current resource. The copy
		// keeps the caller's repository in its own resource.
		resource.getContents().add(EcoreUtil.copy(repository));
		Map options = new HashMap();
		options.put(XMLResource.OPTION_DECLARE_XML, Boolean.FALSE);
		resource.save(out, options);
		// The stream is flushed but left open, so the rest of the policy file can follow the
		// section.
		out.flush();
	}

	/** The ports of the ranges, each range giving every port from its lowest to its highest. */
	public static short[] createPortsFromList(List portRanges) {
		List ports = new ArrayList();
		for (Iterator iter = portRanges.iterator(); iter.hasNext();) {
			PortRange range = (PortRange) iter.next();
			// The counter is a long so that a range ending at 65535 still terminates. Ports above
			// 32767 keep their low 16 bits and read as negative, e.g. 65535 as -1. A range whose
			// minimum is above its maximum adds nothing.
			for (long port = range.getMinPort(); port <= range.getMaxPort(); port++) {
				ports.add(new Short((short) port));
			}
		}
		// An empty list of ranges gives an empty array.
		short[] result = new short[ports.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((Short) ports.get(i)).shortValue();
		}
		return result;
	}
}
