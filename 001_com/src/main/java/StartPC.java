import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.NetworkEntityAgent;

/**
 * Entry point that tags the generic network entity agent as a PC element before handing control to
 * it.
 */
public class StartPC
{	
	// Version and network element type reported by the agent
	final static String VERSION_STRING = "PC V1.00 Build 001";
	final static String NETWORK_ELEMENT_TYPE = "PC";
	final static String NETWORK_ELEMENT_DESC = "Acme Networks Ltd. PC";     
	
	public static void main(String[] args)
	{
		// setting version string
		NetworkEntityAgent.setVersionString(VERSION_STRING);
		
		// setting the network element type
		NetworkEntityAgent.setNetworkElementType(NETWORK_ELEMENT_TYPE, NETWORK_ELEMENT_DESC);
		UserLogMessages.initCategory(NETWORK_ELEMENT_TYPE);
		
		// starting the agent code
		NetworkEntityAgent.main(args);		
	}

}
