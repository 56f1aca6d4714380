/*
 * Stops an agent at a given host, with an optional port, by logging in over RPC and invoking
 * commitSuicide on the agent delegate MBean. Any exception from that invocation is ignored and
 * done is still printed; a login failure is printed as an exception dump. Both paths exit with 0;
 * only a wrong argument count exits with 1.
 */
import com.lorsaza.management.api.Exceptions;
import com.lorsaza.management.api.LoginApi;
import com.lorsaza.management.api.LoginApiFactory;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;

/**********************************************************************************
 ** Utility to stop UM agent.
 **********************************************************************************/

class StopUMAgent {
    public static void main(String[] args) {
        try {
            LoginApi loginApi = LoginApiFactory.createLoginApi();

            if (args.length !=1) {
                System.out.println("Usage: java "+StopUMAgent.class.getName()+" host[:port]");
                System.exit(1);
            }

            String ip=args[0];
            System.out.print("logging in to "+ip+"...");
            // For example a:1099 splits at index 1 into host a and port 1099; without a colon the
            // login uses the host alone.
            int colon = ip.indexOf(':');
            SessionObject so = colon < 0 ? loginApi.loginRpc("StopUMAgent", ip)
                : loginApi.loginRpc("StopUMAgent", ip.substring(0, colon), Integer.parseInt(ip.substring(colon + 1)));
            System.out.println("done (login)");

            System.out.print("stopping agent...");
            try{
                so.invoke(MBeanNames.AGENT_DELEGATE,"commitSuicide",null,null);
            } catch (Exception e) {
            }

            System.out.println("done");
        }

        catch (Exception e) {
        	System.out.println(Exceptions.getExceptionDumpString(e,false));
        }

        System.exit(0);
    }
}
