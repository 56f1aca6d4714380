package com.cisco.scasbb.backend.classification.mng;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.IPProtocol;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.Signature;
import com.lorsaza.apps.framework.commons.PortRange;

/**
 * Builds the protocols of a classification configuration and their elements: port based elements (the
 * generic signature on TCP or UDP ports) and elements that join a signature to a protocol.
 */
public class ProtocolsManager {

	/** The signature of port based elements. */
	public static final String GENERIC_SIGNATURE_NAME = "Generic";

	/** The signature of port based elements of IPv6 traffic. */
	public static final String GENERIC_IPV6_SIGNATURE_NAME = "Generic-IPV6";

	/**
	 * Matched by name against the configuration's IP protocol list, so this must equal the name of
	 * the TCP entry there.
	 */
	private static final String TCP = "TCP";

	private static final String UDP = "UDP";

	/**
	 * The one configuration whose signature and IP protocol lists every element created here
	 * refers to.
	 */
	private final ClassificationConfiguration cfg;

	public ProtocolsManager(ClassificationConfiguration cfg) {
		this.cfg = cfg;
	}

	public Protocol createProtocol() {
		return ClassificationFactory.eINSTANCE.createProtocol();
	}

	public ProtocolElement createProtocolElement() {
		return ClassificationFactory.eINSTANCE.createProtocolElement();
	}

	/** The signature of port based elements, or null if the configuration has none. */
	public Signature getGenericSignature() {
		// The cast assumes the list holds only Signature objects.
		return (Signature) cfg.getSignatureList().findByName(GENERIC_SIGNATURE_NAME);
	}

	private Signature getGenericIPv6Signature() {
		return (Signature) cfg.getSignatureList().findByName(GENERIC_IPV6_SIGNATURE_NAME);
	}

	/**
	 * Port based elements are returned unattached; the caller adds them to a protocol.
	 */
	private ProtocolElement createPortBaseElement(Signature signature, String ipProtocolName, PortRange portRange) {
		ProtocolElement element = createProtocolElement();
		element.setSignature(signature);
		// The IP protocol object itself is taken from this configuration, so the element refers to
		// the configuration's own instance rather than a new one.
		element.setIpProtocol((IPProtocol) cfg.getIpProtocolList().findByName(ipProtocolName));
		element.setPortRange(portRange);
		return element;
	}

	public ProtocolElement createTCPPortBaseElement(PortRange portRange) {
		return createPortBaseElement(getGenericSignature(), TCP, portRange);
	}

	public ProtocolElement createUDPPortBaseElement(PortRange portRange) {
		return createPortBaseElement(getGenericSignature(), UDP, portRange);
	}

	/**
	 * Same as the IPv4 method except for the signature.
	 */
	public ProtocolElement createTCPPortBaseElementIPV6(PortRange portRange) {
		return createPortBaseElement(getGenericIPv6Signature(), TCP, portRange);
	}

	public ProtocolElement createUDPPortBaseElementIPV6(PortRange portRange) {
		return createPortBaseElement(getGenericIPv6Signature(), UDP, portRange);
	}

	/** Adds to the protocol an element of the signature (any IP protocol, any port). */
	public void assignSignatureToProtocol(Signature signature, Protocol protocol) {
		// Unlike the port based elements, this one is added to the protocol here.
		ProtocolElement element = createProtocolElement();
		element.setSignature(signature);
		protocol.getProtocolElements().add(element);
	}
}
