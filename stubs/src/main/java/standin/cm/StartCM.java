package standin.cm;

import com.lorsaza.management.common.GlobalConstants;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.NetworkEntityAgent;

/**
 * Stand-in for the Collection Manager host (not rebuilt): this program's network entity agent started as a data
 * collector (so its RPC users are the SM/CM users file, with the default clu user), on an agent root whose
 * mbeancfg.txt loads the stand-in collector: {@code MBean<n>.class=standin.cm.Collector},
 * {@code MBean<n>.regName=CM:name=Collector}. Started as StartPC is, with this class as the main.
 */
public class StartCM {

	/** The version of the stand-in CM (its agent's and its collector's). */
	static final String VERSION = "CM stand-in 1.0";

	public static void main(String[] args) {
		NetworkEntityAgent.setVersionString(VERSION);
		NetworkEntityAgent.setNetworkElementType(GlobalConstants.PUMP_NETWORK_ELEMENT_TYPE, "Collection Manager stand-in");
		UserLogMessages.initCategory(GlobalConstants.PUMP_NETWORK_ELEMENT_TYPE);
		NetworkEntityAgent.main(args);
	}
}
