/*
 * Stops a running agent from the command line: it logs in over RPC to localhost, then on a second
 * thread invokes commitSuicide on the agent delegate MBean. A normal return or a
 * ConnectionDownException both count as a stop and exit with 0, while any other failure prints its
 * stack trace and exits with 1. The main thread waits five seconds and then exits with 0 if the
 * worker has not already ended the process.
 */
import com.lorsaza.management.api.LoginApi;
import com.lorsaza.management.api.LoginApiFactory;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.SessionObject;

public class StopAgent
{
    public static void main(String args[]) throws Exception
    {	    
	    if (args.length != 3)
        {
    	    System.err.println("Usage: java StopAgent <username> <password> <SCE|EMS|DC>");
    	    System.exit(1);
        }
        
        String serviceName = "name=RmiConnectorServer:EMS"; // default is EMS
        if(args[2].equals("EMS"))
            serviceName = "name=RmiConnectorServer:EMS";
        else if(args[2].equals("SCE"))
            serviceName = "name=RmiConnectorServer:SE";
        else if(args[2].equals("DC"))
            serviceName = "name=RmiConnectorServer:DC";
        else
            System.err.println("Unknown device type " + args[2] + " using default (EMS)");
        
        LoginApi api = LoginApiFactory.createLoginApi();

        SessionObject tmpso = null;        
        try
        {
        	tmpso = api.loginRpc("StopAgent", "localhost");
        }
        catch(Exception e)
        {
        	System.out.println("Can't not contact " + args[2] + ":" + e.getMessage());
        	System.exit(1);
        }
        
        // Copied into a final local so the anonymous Runnable can capture it.
        final SessionObject so = tmpso;
        
        Runnable r = new Runnable()
        {
            public void run()
            {
		        try
		        {
		            so.invoke(MBeanNames.AGENT_DELEGATE, "commitSuicide", new Object[0], new String[0]);
		            // The agent answered before dropping the connection: it is stopping.
		            System.out.println("Agent stopped.");
		            System.exit(0);
		        }
		        catch(Throwable e)
		        {
		            // The agent may drop the connection while stopping, before it answers, so a
		            // lost connection is also treated as success.
		            if (e instanceof ConnectionDownException)
		            {
		                System.out.println("Agent stopped.");
		                System.exit(0);
		            }
		            else
		            {
		                e.printStackTrace();
			            System.exit(1);
		            }
		        }	        	
            }        	
        };
        Thread t = new Thread(r);
        t.start();                
        // Bounds the wait: if the invocation hangs, the process still ends after five seconds.
        Thread.sleep(5000);
        
        System.exit(0);
    }
}
