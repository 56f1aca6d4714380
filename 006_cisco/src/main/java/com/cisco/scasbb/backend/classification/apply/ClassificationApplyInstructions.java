package com.cisco.scasbb.backend.classification.apply;

import com.lorsaza.apps.framework.newapply.ApplyInstruction;
import com.lorsaza.apps.framework.newapply.XPathApplyInstruction;

/**
 * Maps each SCE tunable the classification writes to the path on ClassificationApplyContext that
 * supplies its values (a path segment such as servicesAdaptor resolves to the getter there).
 */
public interface ClassificationApplyInstructions {

	/**
	 * The service name, index and status paths all walk servicesAdaptor/services, so their entries
	 * line up by service. The cell instruction takes each cell's four-part index from
	 * cellIndexProvider and its value from cellServiceFormatAdaptor.
	 */
	public static final ApplyInstruction[] instructions = {
			new XPathApplyInstruction("GT_SER_ServiceName",
					"servicesAdaptor/services/name")
					.setIdxsPath("servicesAdaptor/services/index"),
			new XPathApplyInstruction("GT_SER_ServiceStatus",
					"servicesAdaptor/services")
					.setFormatAdaptorPath("servicesAdaptor/statusFormatAdaptor")
					.setIdxsPath("servicesAdaptor/services/index"),
			new XPathApplyInstruction("GT_IpListMap",
					"zonesAdaptor/ipListMap"),
			new XPathApplyInstruction("GT_LUT_HTTP_URLs",
					"flavorsAdaptor/urlMap"),
			new XPathApplyInstruction("GT_LUT_HTTP_Referer",
					"flavorsAdaptor/refererMap"),
			new XPathApplyInstruction("GT_LUT_HTTP_Cookies",
					"flavorsAdaptor/cookieMap"),
			new XPathApplyInstruction("GT_LUT_HTTP_UserAgents",
					"flavorsAdaptor/userAgentMap"),
			new XPathApplyInstruction("GT_SER_ProtocolAndListToService",
					"servicesAdaptor/resolutionCells")
					.setIndexProviderPath("servicesAdaptor/cellIndexProvider")
					.setFormatAdaptorPath("servicesAdaptor/cellServiceFormatAdaptor"),
	};
}
