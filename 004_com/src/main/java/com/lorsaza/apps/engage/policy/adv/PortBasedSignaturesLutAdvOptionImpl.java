/*
 * Lets an advanced option map port numbers to classification signatures in a lookup table.
 * Validation goes through a NameValuePairsValidator subclass that checks each "port:signature"
 * pair against PortRange and the names listed in the portBasedSignatures.txt resource. Applying
 * goes through an IpPrefixLutApplyExecutor subclass that packs the IP protocol and port into a
 * 32-bit prefix key and stores the signature's index as the value. Both helpers and the
 * signature-name set are created lazily on first use and then kept.
 */
package com.lorsaza.apps.engage.policy.adv;

import com.cisco.scasbb.backend.classification.IPProtocol;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.SignatureList;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.apps.engage.resources.Resources;
import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.apps.framework.batch.Batch;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.apps.framework.commons.PortRange;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PortBasedSignaturesLutAdvOptionImpl implements ApplyExecutor, AdvancedOptionValidator {
	private IpPrefixLutApplyExecutor ipPrefixLutApplyExecutor;
	private NameValuePairsValidator validator;
	private Set portBasedSignaturesProperties;

	protected IpPrefixLutApplyExecutor getIpPrefixLutApplyExecutor() {
		if (this.ipPrefixLutApplyExecutor == null) {
			this.ipPrefixLutApplyExecutor = new IpPrefixLutApplyExecutor() {
				private IPProtocol ipProtocol;

				public Object parseKey(String key, String value, Policy policy, SePlatformData sePlatformData) {
					long portNumber = Long.parseLong(key);
					int ipProtocolIdx = getIpProtocol(policy).getIndex();
					// The protocol index is shifted above the low 16 bits and ORed with the port:
					// index 6 and port 80 give 6 << 16 | 80 = 393296, used as a full 32-bit
					// prefix.
					long portAndIpProtocol = ipProtocolIdx << 16 | portNumber;
					IPRange ipRange = IPRange.createFromSignificantBits(portAndIpProtocol, (byte) 32);
					return ipRange;
				}

				public Object parseValue(String key, String value, Policy policy, SePlatformData sePlatformData) {
					SignatureList signatureList = policy.getClassificationCfg().getSignatureList();
					Signature sig = (Signature) signatureList.findByName(value);
					// An unknown signature name aborts parsing with a RuntimeException.
					if (sig != null) {
						return new Long(sig.getIndex());
					}
					throw new RuntimeException("Signature '" + value + "' is not supported");
				}

				// Resolves the descriptor's "ipProtocol" property by name in the policy's protocol
				// list and keeps the first non-null result for all later calls.
				protected IPProtocol getIpProtocol(Policy policy) {
					if (this.ipProtocol != null) {
						return this.ipProtocol;
					}
					String ipProtocolName = optionDescriptor.getProperties()
							.getProperty("ipProtocol");
					this.ipProtocol = ((IPProtocol) policy.getClassificationCfg().getIpProtocolList()
							.findByName(ipProtocolName));
					return this.ipProtocol;
				}
			};
		}
		return this.ipPrefixLutApplyExecutor;
	}

	/**
	 * Reads one signature name per trimmed line, skipping blank lines and lines starting with "#";
	 * the set is loaded once and reused.
	 */
	protected Set getPortBasedSignatureNames() {
		if (this.portBasedSignaturesProperties != null) {
			return this.portBasedSignaturesProperties;
		}
		this.portBasedSignaturesProperties = new HashSet();
		InputStream in = Resources.getResourceAsStream("portBasedSignatures.txt");
		BufferedReader reader = null;
		try {
			try {
				reader = new BufferedReader(new InputStreamReader(in));
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if ((line.length() > 0) && (!(line.startsWith("#")))) {
						this.portBasedSignaturesProperties.add(line);
					}
				}
			} finally {
				if (reader != null)
					reader.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Failed to load resource portBasedSignatures.properties", e);
		}

		return this.portBasedSignaturesProperties;
	}

	/**
	 * Only the inner executor keeps the descriptor, and its getIpProtocol reads the "ipProtocol"
	 * property from it, so this must run before apply.
	 */
	public void setOptionDescriptor(AdvancedOptionDescriptor optionDescriptor) {
		getIpPrefixLutApplyExecutor().setOptionDescriptor(optionDescriptor);
	}

	public void apply(SePlatformData sePlatformData, ApplicationGroupConfiguration appCfg, Batch batch, Policy policy)
			throws ApplyException {
		getIpPrefixLutApplyExecutor().apply(sePlatformData, appCfg, batch, policy);
	}

	public void validate(Object value) throws ValidationException {
		getValidator().validate(value);
	}

	public NameValuePairsValidator getValidator() {
		if (this.validator == null) {
			// Checks the port first, then the signature, and returns the first failing message.
			this.validator = new NameValuePairsValidator() {
				protected String validateNameValuePair(String key, String value) {
					String msg = PortBasedSignaturesLutAdvOptionImpl.this.validatePort(key);
					if (msg != null) {
						return msg;
					}
					msg = PortBasedSignaturesLutAdvOptionImpl.this.validateSignature(value);
					if (msg != null) {
						return msg;
					}
					return super.validateNameValuePair(key, value);
				}
			};
		}
		return this.validator;
	}

	/**
	 * The error lists every allowed name, each followed by ", ", in the set's iteration order.
	 */
	protected String validateSignature(String value) {
		Set sigNames = getPortBasedSignatureNames();
		if (!(sigNames.contains(value))) {
			String sigList = "";
			Iterator iter = sigNames.iterator();
			while (iter.hasNext()) {
				sigList = sigList + iter.next() + ", ";
			}
			return "Invalid signature '" + value + "'. " + "The sigantures supporting assignments of ports are:"
					+ sigList;
		}
		return null;
	}

	/**
	 * Returns null for a port that parses as a long and that PortRange accepts as a one-port
	 * range, otherwise the exception's message.
	 */
	protected String validatePort(String key) {
		try {
			long portNumber = Long.parseLong(key);
			new PortRange(portNumber, portNumber);
			return null;
		} catch (Exception e) {
			return e.getMessage();
		}
	}
}
