import com.lorsaza.management.clu.cmdl.clubatch.CluBatch;
import com.lorsaza.management.framework.agent.AgentStarterBase;

public class clu extends AgentStarterBase 
{
	public static void main(String[] args) 
	{	    
	    // arguments must be specified
	    if (args.length < 1)
	    {
	        System.out.println("ERROR - CLU cannot be called with no parameters");
	        System.exit(1);	        
	    }

	    // read system properties
	    readSystemPropertiesIniFile("um.ini");
	    
		// setup log system
		setupLogger("com/lorsaza/management/clu/log4j-clu.properties");
		
		CluBatch cluEngine = new CluBatch();
	    // an unregistered command returns 1 instead of exiting, so the exit code comes from here
	    System.exit(cluEngine.run(args));
	}		
}
