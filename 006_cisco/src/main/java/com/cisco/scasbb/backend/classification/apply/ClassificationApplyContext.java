package com.cisco.scasbb.backend.classification.apply;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.lorsaza.apps.framework.newapply.ApplyContext;

/**
 * Apply context for one classification configuration; the paths of ClassificationApplyInstructions
 * read its adaptors. Each adaptor is built once and kept, so its settings (default service, order
 * of priority, default zone) are made on it before the instructions run.
 */
public class ClassificationApplyContext extends ApplyContext {

	private final ClassificationConfiguration classCfg;

	private ZonesAdaptor zonesAdaptor;

	private ServicesAdaptor servicesAdaptor;

	private FlavorsAdaptor flavorsAdaptor;

	public ClassificationApplyContext(ClassificationConfiguration classCfg) {
		this.classCfg = classCfg;
	}

	/**
	 * Built on the first call and kept. ServicesAdaptor gets this same instance, so a default zone
	 * set here reaches the resolution cells.
	 */
	public ZonesAdaptor getZonesAdaptor() {
		if (zonesAdaptor == null) {
			zonesAdaptor = new ZonesAdaptor(classCfg.getZoneList());
		}
		return zonesAdaptor;
	}

	/**
	 * Builds the zones adaptor through getZonesAdaptor rather than anew, so both getters hand out
	 * one shared instance.
	 */
	public ServicesAdaptor getServicesAdaptor() {
		if (servicesAdaptor == null) {
			servicesAdaptor = new ServicesAdaptor(classCfg.getServiceList(), classCfg.getProtocolList(),
					classCfg.getFlavorList(), getZonesAdaptor());
		}
		return servicesAdaptor;
	}

	public FlavorsAdaptor getFlavorsAdaptor() {
		if (flavorsAdaptor == null) {
			flavorsAdaptor = new FlavorsAdaptor(classCfg.getFlavorList());
		}
		return flavorsAdaptor;
	}
}
