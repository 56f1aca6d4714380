/*
 * Exposes a RADIUS proxy engine as a dynamic JMX MBean. One RadiusProxy instance, created in the
 * constructor, does the real work, and nearly every management operation forwards to it. Lifecycle
 * callbacks tie it to its container: postAllRegister records the file-system root, and
 * applyConfiguration initializes the proxy with that root, the subscriber-management MBean and a
 * configuration, then registers periodic aging and maintenance tasks. stopMBean removes those
 * tasks and stops the proxy. The scheduled tasks name performAging and maintenance as operations
 * to run on this MBean's object name, and both appear in the advertised operation list.
 */
package com.lorsaza.management.radiusproxy;

import com.lorsaza.management.api.SchedulerApi;
import com.lorsaza.management.api.SchedulerApiFactory;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.radiusproxy.database.DbAttribute;
import com.lorsaza.management.radiusproxy.database.RadiusFieldAttribute;
import com.lorsaza.management.radiusproxy.proxyengine.ExtProxyEngineListener;
import com.lorsaza.management.smm.LegEnableSupport;
import com.lorsaza.management.smm.SubscriberManagementInterface;
import com.sun.jdmk.ProxyHandler;

import java.io.PrintWriter;
import java.util.Date;

import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Acts as the management face of the proxy, as a configuration participant that validates and
 * applies configuration, and as a LEG that can be started, stopped and enabled by the
 * subscriber-management side.
 */
public class RadiusProxyMBean
    extends ExtendedMBean
    implements RadiusProxyApi, ConfigurationParticipant, LegEnableSupport

{
    public String toString() {
	return super.toString();
    }

    /**
     * Upper bound for attribute and sub-attribute numbers in setSubscriberNameCfg; the lower bound
     * is -1, which the operation descriptions give as "none".
     */
    private static final int MAX_ATTRIBUTE_VAL = 255;

    /** the logcat object for this class */
    private static Logger logcat = Logger.getLogger(RadiusProxyMBean.class);


    // mbean name in string format
    public static final String MBEAN_NAME_STRING = "RadiusProxy";

    /**
     * Task names are fixed, so removing by name before adding keeps at most one aging task and one
     * maintenance task registered per name.
     */
    private static final String RADIUS_PROXY_AGING_TASK_NAME =
        "RadiusProxy.aging";
    private static final String RADIUS_PROXY_MAINTENANCE_TASK_NAME =
    	"RadiusProxy.maintenance";
    /**
     * Repeat interval passed to the scheduler for the maintenance task; the aging task's interval
     * comes from the proxy's configured aging interval instead.
     */
    protected static final int MAINTENANCE_INTERVAL = 30;



    /**
     * Starts empty and is filled by postAllRegister or flushToDefaults; applyConfiguration and
     * validateConfiguration read FileManagerMBean.getRoot() directly rather than this field.
     */
    protected String fileSystemRoot = "";
    private RadiusProxy radiusProxy = null;
    /**
     * Set only from the SMM MBean attribute in applyConfiguration and passed to RadiusProxy.init;
     * a null lookup result leaves the previous value in place.
     */
    private SubscriberManagementInterface smmMbean = null;


    /**
     * The proxy exists from construction, so forwarding methods can be called before configuration
     * is applied; what they return then depends on RadiusProxy's defaults.
     */
    public RadiusProxyMBean() 
    	{
        radiusProxy = new RadiusProxy();
        }

    /**
     * This method is a Lifecycle Manager callback that is called when the MBean is
     * un-registered from its MBean Server.
     * Remove the Java scheduler tasks.
     *
     * @see com.lorsaza.management.framework.lifecycle.LifecycleListener
     */
    @Override
    public void stopMBean()
	{
        // Tasks are removed first so the scheduler cannot fire performAging or maintenance against
        // a proxy that is being stopped.
        removeSchedulerTasks();
        if (isRunning()) {
        	stop();
        }
        // The base class teardown runs last, after the proxy has stopped.
        super.stopMBean();
    }

    /**
     * Implements Manageable interface
     * @see com.lorsaza.management.common.rmi.Manageable#printInformation(java.io.PrintWriter,boolean)
     */
    @Override
    public void printInformation(PrintWriter out, boolean verbose) {
        // Output order is base-class information, version string, database state, dynamic data,
        // then statistics; statistics are skipped when the proxy returns null.
        super.printInformation(out, verbose);
        out.println(getVersion());
        out.println(getDebugDbState());
        out.println(getDebugDynamicData());
        Arguments args = getStatistics();
        if (args != null) {
            args.printArguments(out);
        }
    }

    /**
     * This method overrides the lifecycle
     * methods and calculates internally the FS root URL.
     *
     * @see com.lorsaza.management.framework.lifecycle.LifecycleListener
     */
    @Override
    public void postAllRegister() {
        super.postAllRegister();
        // Read after the base class's post-registration work has run.
        fileSystemRoot = FileManagerMBean.getRoot();
    }

    public static String getName() {
       return MBEAN_NAME_STRING;
    }

    protected void buildDynamicMBeanInfo() {

        // Declares every operation management clients may call by name. The two listener
        // operations are absent here and are dispatched by invoke instead.
        mBeanOperations = new MBeanOperationInfo[] {
        	new MBeanOperationInfo("getFormattedInfo", "getFormattedInfo",
                new MBeanParameterInfo[0],
                "Object[]",
                MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("isListenOnly", "isListenOnly",
                    new MBeanParameterInfo[0], "boolean",
                    MBeanOperationInfo.ACTION),
        	new MBeanOperationInfo("setListenOnly", "setListenOnly",
                    new MBeanParameterInfo[] {
                    	new MBeanParameterInfo("listenOnly",
    					"boolean", "listenOnly") },
                    "void",
                    MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("setSubscriberNameCfg", "",
                new MBeanParameterInfo[] {
                		new MBeanParameterInfo("attributeNum",
                				"int[]",
                				"-1 none 1-255 other"),
                    new MBeanParameterInfo("subAttributeNum",
                    		"int[]",
                    		"-1 none 1-255 other"),
                    new MBeanParameterInfo("vendorId",
                    		"int",
                    		"-1 none 1-64K other"),
                    new MBeanParameterInfo("attributeType",
                    		"java.lang.String[]",
                    		"string or integer")
                				},
                "boolean",
                MBeanOperationInfo.ACTION),


        	new MBeanOperationInfo("clearAllRadiusesAndNases", "clearAllRadiusesAndNases",
                new MBeanParameterInfo[0],
                "boolean",
                MBeanOperationInfo.ACTION),

            new MBeanOperationInfo("renameDomain", "",
                    new MBeanParameterInfo[] {
                        new MBeanParameterInfo("oldDomainName",
        				"java.lang.String", "oldDomainName"),
                        new MBeanParameterInfo("newDomainName",
        				"java.lang.String", "newDomainName") },
                    "boolean",
                    MBeanOperationInfo.ACTION),
        	new MBeanOperationInfo("nasExists", "nasExists",
                    new MBeanParameterInfo[] {
                    	new MBeanParameterInfo("argNasName",
    					"java.lang.String", "argNasName") },
                    "boolean",
                    MBeanOperationInfo.ACTION),

        	new MBeanOperationInfo("radiusExists", "radiusExists",
                    new MBeanParameterInfo[] {
                    	new MBeanParameterInfo("argRadiusName",
    					"java.lang.String", "argRadiusName") },
                    "boolean",
                    MBeanOperationInfo.ACTION),

        	new MBeanOperationInfo("setDomainName", "",
                    new MBeanParameterInfo[] {
                        new MBeanParameterInfo("nasName",
        				"java.lang.String", "nasName"),
                        new MBeanParameterInfo("newDomainName",
        				"java.lang.String", "newDomainName") },
                    "boolean",
                    MBeanOperationInfo.ACTION),

          new MBeanOperationInfo("getNas",
            "get the NAS device specified by 'name'",
            new MBeanParameterInfo[] {
            	new MBeanParameterInfo("name", "java.lang.String", "name")
            },
            "com.lorsaza.management.framework.functionality.Arguments",
            MBeanOperationInfo.ACTION),

        	new MBeanOperationInfo("getRadius",
            "get the radius specified by 'name'",
            new MBeanParameterInfo[] {
            	new MBeanParameterInfo("name", "java.lang.String", "name")
            },
            "com.lorsaza.management.framework.functionality.Arguments",
            MBeanOperationInfo.ACTION),
        	new MBeanOperationInfo("getProperty",
            "get the property specified by 'name'",
            new MBeanParameterInfo[] {
            	new MBeanParameterInfo("name", "java.lang.String", "name")
            },
            "com.lorsaza.management.framework.functionality.Arguments",
            MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("getAllNases",
            "get all of the NAS devices configured",
            new MBeanParameterInfo[0],
            "com.lorsaza.management.framework.functionality.Arguments[]",
            MBeanOperationInfo.ACTION),
        	new MBeanOperationInfo("getAllRadiuses",
            "get all of the radius servers configured",
            new MBeanParameterInfo[0],
            "com.lorsaza.management.framework.functionality.Arguments[]",
            MBeanOperationInfo.ACTION),
        	new MBeanOperationInfo("getAllProperties",
            "get all of the tunables configured",
            new MBeanParameterInfo[0],
            "com.lorsaza.management.framework.functionality.Arguments[]",
            MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("performAging",
            "run the aging operation on the proxy elements",
            new MBeanParameterInfo[0],
            "void",
            MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("maintenance",
            "run the maintenance operation on the proxy elements",
            new MBeanParameterInfo[0],
            "void",
            MBeanOperationInfo.ACTION),

            new MBeanOperationInfo("flushToDefaults",
            "return to default setup",
            new MBeanParameterInfo[0],
            "void",
            MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("setLoggingLevel",
            "exception=6, error=5, warning=4, message=3, trace-1=2 trace-2=1, trace-3=0",
            new MBeanParameterInfo[]{
            	new MBeanParameterInfo("level",
            	"int",
            	"level") },
            "void",
            MBeanOperationInfo.ACTION),

            new MBeanOperationInfo("setUMParams", "setUMParams",
                    new MBeanParameterInfo[] {
                    	new MBeanParameterInfo("user",
    					"java.lang.String", "user"),
    					new MBeanParameterInfo("password",
                        "java.lang.String","password"),
                        new MBeanParameterInfo("ip", 
                        "java.lang.String", "ip") },
                          "boolean",
                          MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("setLogonOperations", "setLogonOperations",
                    new MBeanParameterInfo[] {
                     new MBeanParameterInfo("loginOperations",
                         "java.lang.String", "loginOperations"),
                     new MBeanParameterInfo("logoutOperations",
                         "java.lang.String","logoutOperations")
                    },
                    "boolean",
                    MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("setLogonApiClass", "setLogonApiClass",
                     new MBeanParameterInfo[] {
                      new MBeanParameterInfo("logonApiClassName",  "java.lang.String",  "logonApiClassName")
                     },
                     "boolean",
                     MBeanOperationInfo.ACTION),


            new MBeanOperationInfo("setAgingParams", "setAgingParams",
                new MBeanParameterInfo[] {
                	new MBeanParameterInfo("agingInterval",
				"int",
				"agingInterval"),
                new MBeanParameterInfo("agingSubscriberThreshold",
				"int",
				"agingSubscriberThreshold"),
                new MBeanParameterInfo("agingSessionThreshold",
				"int",
				"agingSessionThreshold") },
                "boolean",
                MBeanOperationInfo.ACTION),



            new MBeanOperationInfo("enableProxyEngineLogSuccess", "enableProxyEngineLogSuccess",
                    new MBeanParameterInfo[] {
                    	new MBeanParameterInfo("enable",
    					"boolean", "enable") },
                    "void",
                    MBeanOperationInfo.ACTION),
        	new MBeanOperationInfo("enableProxyEngineInternalDebug", "enableProxyEngineInternalDebug",
                    new MBeanParameterInfo[] {
                    	new MBeanParameterInfo("enable",
    					"boolean", "enable") },
                    "void",
                    MBeanOperationInfo.ACTION),

            new MBeanOperationInfo("setProxyPorts", "setProxyPorts",
                new MBeanParameterInfo[] {
                	new MBeanParameterInfo("authPort",
				"int",
				"authPort"),
                new MBeanParameterInfo("acctPort",
				"int",
				"acctPort") },
                "boolean",
                MBeanOperationInfo.ACTION),


            new MBeanOperationInfo("setAcctPacketTypes", "setAcctPacketTypes",
                    new MBeanParameterInfo[] {
                    	new MBeanParameterInfo("acctPacketTypes",
    					"java.lang.String[]", "acctPacketTypes") },
                    "boolean",
                    MBeanOperationInfo.ACTION),

            new MBeanOperationInfo("removeNAS", "removeNAS",
                    new MBeanParameterInfo[] {
                    	new MBeanParameterInfo("name",
    					"java.lang.String", "name") },
                    "boolean",
                    MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("removeRadius", "removeRadius",
                    new MBeanParameterInfo[] {
                    	new MBeanParameterInfo("name",
    					"java.lang.String", "name") },
                    "boolean",
                    MBeanOperationInfo.ACTION),
      	    new MBeanOperationInfo("changeDomainName", "changeDomainName",
                    new MBeanParameterInfo[] {
                    	new MBeanParameterInfo("oldDomain",
    					"java.lang.String", "oldDomain"),
                        	new MBeanParameterInfo("newDomain",
        				"java.lang.String", "newDomain")
                        },
                    "boolean",
                    MBeanOperationInfo.ACTION),

            new MBeanOperationInfo("addNAS", "addNAS",
                    new MBeanParameterInfo[] {
                    	new MBeanParameterInfo("name", "java.lang.String", "name"),
                        new MBeanParameterInfo("nasId", "java.lang.String", "nasId"),
                        new MBeanParameterInfo("ip", "java.lang.String", "ip"),
                        new MBeanParameterInfo("secret",
				"java.lang.String", "secret"),
                        new MBeanParameterInfo("domain",
				"java.lang.String", "domain"),
                        new MBeanParameterInfo("waitForAccounting",
				"boolean", "waitForAccounting"),
                        new MBeanParameterInfo("failOverThreshold",
				"int", "failOverThreshold")
                        },
                    "boolean",
                    MBeanOperationInfo.ACTION),

            new MBeanOperationInfo("addRadius", "addRadius",
            		new MBeanParameterInfo[] {
            			new MBeanParameterInfo("radiusId",
				"java.lang.String", "radiusId"),
                        new MBeanParameterInfo("ip",
				"java.lang.String", "ip"),
                        new MBeanParameterInfo("secret",
				"java.lang.String", "secret"),
                        new MBeanParameterInfo("authPort",
				"int", "authPort"),
            	        new MBeanParameterInfo("acctPort",
				"int",
				"acctPort") },

            "boolean",
            MBeanOperationInfo.ACTION),

            new MBeanOperationInfo("updateRadiusPriority", "updateRadiusPriority",
                    new MBeanParameterInfo[] {
                    	new MBeanParameterInfo("nasIdentifier", "java.lang.String", "nasIdentifier"),
                        new MBeanParameterInfo("radiusName", "java.lang.String", "radiusName"),
                        new MBeanParameterInfo("authPriority", "int", "authPriority"),
                        new MBeanParameterInfo("acctPriority", "int", "acctPriority")
                        },
                    "boolean",
                    MBeanOperationInfo.ACTION),


        	/*** INFORMATIONAL METHODS */

        	new MBeanOperationInfo("getDebugDynamicData",
            "get the Radius Proxy's dynamic internals",
            null,
            "java.lang.String",
            MBeanOperationInfo.ACTION),

        	new MBeanOperationInfo("getVersion",
            "get the Radius Proxy's version",
            null,
            "java.lang.String",
            MBeanOperationInfo.ACTION),


        	new MBeanOperationInfo("getStatistics",
            "get the Radius Proxy's diagnostic information",
            null,
            "com.lorsaza.management.framework.functionality.Arguments",
            MBeanOperationInfo.ACTION),
            new MBeanOperationInfo("getStatisticsInHtmlFormat",
            "get the Radius Proxy's diagnostic information",
            null,
            "java.lang.String",
            MBeanOperationInfo.ACTION),
        	new MBeanOperationInfo("resetStatistics",
            "reset the Radius Proxy's diagnostic information",
            null,
            "void",
            MBeanOperationInfo.ACTION),
        	new MBeanOperationInfo("enableLEGs",
            "enableLEGs",
            new MBeanParameterInfo[] {
            	new MBeanParameterInfo("enable", "boolean", "enable")
                },
            null,
            MBeanOperationInfo.ACTION),
        	//        DERIVED FROM LegEnableSupport
	    new MBeanOperationInfo("getLegName",
				   "getLegName",
				   new MBeanParameterInfo[0],
				   "java.lang.String",
				   MBeanOperationInfo.ACTION),

	    new MBeanOperationInfo("start",
				   "start",
				   new MBeanParameterInfo[] {
				       new MBeanParameterInfo("useConfig",
							      "boolean",
							      "useConfig")},
				   "boolean",
				   MBeanOperationInfo.ACTION),
	    new MBeanOperationInfo("stop",
				   "stop",
				   new MBeanParameterInfo[0],
				   "boolean",
				   MBeanOperationInfo.ACTION),
	    new MBeanOperationInfo("isRunning",
				   "isRunning",
				   new MBeanParameterInfo[0],
				   "boolean",
				   MBeanOperationInfo.ACTION),
        	new MBeanOperationInfo("getDebugDbState",
            "get the Radius Proxy's database internals",
            null,
            "java.lang.String",
            MBeanOperationInfo.ACTION),

            new MBeanOperationInfo("reloadConfig",
            "reloadConfig",
            new MBeanParameterInfo[0],
            "boolean",
            MBeanOperationInfo.ACTION),
        	new MBeanOperationInfo("saveState",
                "Saves the intenal state for next restart",
                new MBeanParameterInfo[0],
                "void",
                MBeanOperationInfo.ACTION)
        };
        // The base class is called only after mBeanOperations has been assigned.
        super.buildDynamicMBeanInfo();

    }

    public boolean reloadConfig() {

	// Only logs the call at error level and reports true; no configuration or proxy state changes.
	logcat.error("reloadConfig was called !");

	return true;

    }

    @Override
    protected String getMBeanName() {
        return MBEAN_NAME_STRING;
    }

    public String getVersion() {
        // Fixed string, also printed by printInformation.
        return "Radius Proxy Ver 1.20 Build 03";
    }


    /**
     * This method is called to bring the MBean back to a known good state.
     * Stops the proxy if it is running and re-reads the file system root.
     */
    public void flushToDefaults() throws Exception
    {
        //  == stop MBean ==
        if (isRunning())
            stop();
        // == read file system root ==
        try {
            // If reading the root throws, the old value is kept and appears in the error message.
            fileSystemRoot = FileManagerMBean.getRoot();
        } catch (Exception e1) {
            logcat.error("Failed to read " + getMBeanName() + " internal state from " + fileSystemRoot, e1);
        }
    }

    public void performAging() {

        // Invoked by the scheduler's aging task at the proxy's aging interval, and also callable
        // directly as a management operation.
        radiusProxy.agingIntervalEvent();
    }

    public Arguments getStatistics() {
        return radiusProxy.getStatistics();
    }
    public void resetStatistics() {
        radiusProxy.resetStatistics();
    }
    public String getStatisticsInHtmlFormat() {
        return radiusProxy.getStatisticsInHtmlFormat();
    }

    public String getDebugDbState() {
        return radiusProxy.getDebugDbState();
    }

    public String getDebugDynamicData() {
        return radiusProxy.getDebugDynamicData();
    }


    public void enableProxyEngineInternalDebug(boolean enable) {
        radiusProxy.enableProxyEngineInternalDebug(enable);
    }

    public void enableProxyEngineLogSuccess(boolean enable) {
        radiusProxy.enableProxyEngineLogSuccess(enable);
    }

    /**
     * Implementation of LegEnableSupport interface
     * @see com.lorsaza.management.smm.LegEnableSupport#isRunning()
     */
    public boolean isRunning() {
        // Running state belongs to the proxy; this MBean keeps no separate flag, so stopMBean and
        // flushToDefaults ask the proxy before stopping it.
        return radiusProxy.isRunning();
    }

    /**
     * Implementation of LegEnableSupport interface
     * @see com.lorsaza.management.smm.LegEnableSupport#enableLEGs(boolean)
     */
    public void enableLEGs(boolean enable) {
    	// Enabling or disabling LEGs is independent of start/stop here; both are passed straight
    	// to the proxy.
    	radiusProxy.enableLEGs(enable);
    }

    /**
     * Implementation of LegEnableSupport interface
     * @see com.lorsaza.management.smm.LegEnableSupport#getLegName()
     */
    public String getLegName() {
        // Constant name by which this LEG is identified to LegEnableSupport callers.
        return "RADIUS Listener";
    }

    /**
     * Implementation of LegEnableSupport interface
     * @see com.lorsaza.management.smm.LegEnableSupport#start(boolean)
     */
    public boolean start(boolean useConfig){

        // The useConfig argument is not passed on; the proxy is started the same way whatever its
        // value.
        return radiusProxy.start();
    }

    /**
     * Implementation of LegEnableSupport interface
     * @see com.lorsaza.management.smm.LegEnableSupport#stop()
     */
    public boolean stop(){

        // Returns the proxy's own result; callers in this class (stopMBean, flushToDefaults)
        // ignore it.
        return radiusProxy.stop();
    }

    public boolean removeNAS(String nasId) {
        return radiusProxy.removeNAS(nasId);
    }
    public boolean removeRadius(String radiusId) {
        return radiusProxy.removeRadius(radiusId);
    }
    public boolean changeDomainName(String oldDomain, String newDomain) {
    	    return radiusProxy.changeDomainName(oldDomain, newDomain);
    }
    public boolean addNAS(String name, String nasId, String ip, String secret, String domain, boolean waitForAccounting, int failOverThreshold) {
        // Every argument, secret included, is forwarded unchanged; any checks on IP format, domain
        // or failOverThreshold are up to RadiusProxy.
        return radiusProxy.addNAS(name, nasId, ip, secret, domain, waitForAccounting, failOverThreshold);
    }

    public boolean addRadius(String radiusId, String ip, String secret, int authPort, int acctPort) {

    	return radiusProxy.addRadius(radiusId, ip, secret, authPort, acctPort);

    }

    public boolean updateRadiusPriority(String nasName, String radiusName, int authPriority, int acctPriority) {
        // authPriority and acctPriority are forwarded as given, for the NAS/RADIUS server pair
        // named by the first two arguments.
        return radiusProxy.updateRadiusPriority(nasName, radiusName, authPriority, acctPriority);
    }

    public boolean setProxyPorts(int authPort, int acctPort) {

        // Only the proxy's own listening ports change here; per-server ports are set through
        // addRadius.
        return radiusProxy.setProxyPorts(authPort, acctPort);

    }

    public boolean setAcctPacketTypes(String[] acctPacketTypes) {
        return radiusProxy.setAcctPacketTypes(acctPacketTypes);
    }

    public boolean setUMParams(String user,String password, String ip)
    {
       return radiusProxy.setUMParams(user,password,ip);
    }
    public boolean setLogonOperations(String loginOperations,String logoutOperations)
    {
       return radiusProxy.setLogonOperations(loginOperations, logoutOperations);
    }
    public boolean setLogonApiClass(String logonApiClassName)
    {
      return radiusProxy.setLogonApiClass(logonApiClassName);
    }
    public boolean setAgingParams(int agingInterval,int agingSubscriberThreshold,int agingSessionThreshold)
    {
        // The scheduler is touched only when the proxy accepts the values, so rejected values
        // leave any registered tasks alone.
        if(radiusProxy.setAgingParams(agingInterval,agingSubscriberThreshold,agingSessionThreshold)) {
        	// aging interval values were set, register aging task with scheduler
        	addSchedulerTasks();
        	// Returns true once the proxy accepted the values, whatever addSchedulerTasks
        	// returned; a registration failure shows only in the log.
        	return true;
        }
        return false;
    }

    public void setLoggingLevel(int level) {
        // The level scale is the one in the setLoggingLevel operation description (exception=6
        // down to trace-3=0); no range check happens here.
        radiusProxy.setLoggingLevel(level);
    }

    public Arguments[] getAllNases() {
        return radiusProxy.getAllNases();
    }
    public Arguments[] getAllRadiuses() {
        return radiusProxy.getAllRadiuses();
    }

    public Arguments[] getAllProperties() {
        return radiusProxy.getAllProperties();
    }

    public Arguments getNas(String name) {

    	return radiusProxy.getNas(name);

    }

    public Arguments getRadius(String name) {
    	return radiusProxy.getRadius(name);
    }

    public Arguments getProperty(String name) {
    	return radiusProxy.getProperty(name);
    }

    public boolean clearAllRadiusesAndNases() {
        // Clears both NAS and RADIUS server entries in one proxy call; the result is the proxy's.
        return radiusProxy.clearAllRadiusesAndNases();
    }

    public boolean renameDomain(String oldDomainName, String newDomainName) {
        // Both renameDomain and changeDomainName take an old and a new domain name but call
        // different proxy methods; setDomainName instead targets a single NAS by name.
        return radiusProxy.renameDomain(oldDomainName, newDomainName);
    }
    public boolean setDomainName(String nasName, String newDomainName) {
        return radiusProxy.setDomainName(nasName, newDomainName);
    }
    public void maintenance() {
        // Invoked by the scheduler's maintenance task every MAINTENANCE_INTERVAL, and also
        // callable directly.
        radiusProxy.maintenance();
    }


    public boolean isListenOnly() {
        // Listen-only mode also controls whether applyConfiguration registers scheduler tasks.
        return radiusProxy.isListenOnly();
    }

	public void setListenOnly(boolean listenOnly) {
	    // Changing the mode here does not add or remove scheduler tasks; that happens only in
	    // applyConfiguration and setAgingParams.
	    radiusProxy.setListenOnly(listenOnly);
	}

	/**
	 * Checks subscriber-name attribute settings and returns false on the first bad entry, logging
	 * why. attributeNum, subAttributeNum and attributeType must be non-null, because their lengths
	 * are read directly. The build loops index all three arrays up to attributeType.length, so
	 * attributeNum and subAttributeNum need at least that many entries.
	 */
	public boolean setSubscriberNameCfg(int[] attributeNum,
			int[] subAttributeNum,
			int vendorId,
			String[] attributeType) {
		// make sure attribute #/subAttribute # have correct values
		int attributeNumSize = attributeNum.length;
		// One index is shared by all the loops below.
		int i;
		// Each attribute number must lie in -1..255. For example, attributeNum {1, 300} fails at
		// index 1 and returns false before anything is built.
		for (i = 0; i < attributeNumSize; ++i) {
			if (attributeNum[i] < -1 || attributeNum[i] > MAX_ATTRIBUTE_VAL) {
				logcat.error("Error attribute number[" + i + "] value for the subscriber name is out of bounds (-1 - "+ MAX_ATTRIBUTE_VAL +")");
		    	return false;
			}
		}
		int subAttributeNumSize = subAttributeNum.length;
		// Each sub-attribute must also lie in -1..255, and any value other than -1 needs a vendor.
		// For example, subAttributeNum {5} with vendorId -1 returns false, while {-1} with
		// vendorId -1 passes.
		for (i = 0; i < subAttributeNumSize; ++i) {
			if (subAttributeNum[i] < -1 || subAttributeNum[i] > MAX_ATTRIBUTE_VAL) {
				logcat.error("Error sub-attribute[" + i + "] value for the subscriber name is out of bounds (-1 - "+ MAX_ATTRIBUTE_VAL +")");
		    	return false;
			}
			if (subAttributeNum[i] != -1 && vendorId == -1) {
				logcat.error("Error vendor[" + i + "] value for the subscriber name is missing.");
		    	return false;
			}
		}
		// All range checks are done before any objects are built, so a false result leaves nothing
		// half-built.
		int typeSize = attributeType.length;
		// Each field starts with type code 3, the same code the loop below gives to "string".
		RadiusFieldAttribute[] propertyFields = new RadiusFieldAttribute[typeSize];
		for (i = 0; i < typeSize; ++i)
			propertyFields[i] = new RadiusFieldAttribute(null, null, 3);
		// Type names are compared case-insensitively: "string" maps to 3, "integer" to 1 and
		// "ip_address" to 2. So "STRING" is accepted, and any other name, for example "octets",
		// logs an error and returns false.
		for (i = 0; i < typeSize; ++i)
		if (attributeType[i].compareToIgnoreCase("string") == 0)
			propertyFields[i].setAttributeType(3);
		else if (attributeType[i].compareToIgnoreCase("integer") == 0)
			propertyFields[i].setAttributeType(1);
		else if (attributeType[i].compareToIgnoreCase("ip_address") == 0)
			propertyFields[i].setAttributeType(2);
		else {
			logcat.error("Error invalid attribute type " + attributeType[i]);
			return false;
		}
		// A sub-attribute of -1 gives a plain attribute with no vendor. Any other value builds a
		// vendor-specific attribute from the attribute number, the sub-attribute number and
		// vendorId.
		for (i = 0; i < typeSize; ++i)
			if (subAttributeNum[i] == -1)
				propertyFields[i].setAttribute(new DbAttribute(attributeNum[i]));
			else {
				DbAttribute att = new DbAttribute(attributeNum[i], subAttributeNum[i]);
				att.setVendorId(vendorId);
				propertyFields[i].setAttribute(att);
			}
        int[] packetTypesI = new int[4];
		packetTypesI[0] = 2;
		packetTypesI[1] = 1;
		packetTypesI[2] = 4;
		packetTypesI[3] = 5;
		// True means every entry passed the range, vendor and type checks.
		return true;
	}

	public Object[] getFormattedInfo() {
		return radiusProxy.getFormattedInfo();
	}

	public boolean nasExists(String argNasName) {
		if (argNasName!=null) {
			// A NAS counts as existing when the proxy's lookup returns an Arguments with at least
			// one entry; an empty result means not found.
			return (radiusProxy.getNas(argNasName).getNumberOfArguments() > 0);
	    }
		// A null name is treated as not found without asking the proxy.
		return false;
	}

	public boolean radiusExists(String argRadiusName) {
		if (argRadiusName!=null) {
			// Same rule as nasExists: a non-empty Arguments from getRadius means the server is
			// configured.
			return (radiusProxy.getRadius(argRadiusName).getNumberOfArguments() > 0);
		}
		return false;
	}

    public void getConfiguration(CompleteConfiguration templateConfig) {
        radiusProxy.getConfiguration(templateConfig);
    }

    public void getConfigurationKeys(CompleteConfiguration templateConfig) {
        radiusProxy.getConfigurationKeys(templateConfig);
    }

	public CompleteConfiguration getConfiguration() {
		return radiusProxy.getConfiguration();
	}
	public ValidationResult validateConfiguration(CompleteConfiguration fileConfig, boolean isBoot) {

		// The isBoot flag is not passed on; validation always uses the current file-system root
		// read from FileManagerMBean on each call.
		return radiusProxy.validateConfiguration(FileManagerMBean.getRoot(), fileConfig);
	}

    public void applyConfiguration(CompleteConfiguration configuration, boolean isBoot) {

	    try {
	        // The root is read fresh here rather than taken from fileSystemRoot.
	        String confFilePath = FileManagerMBean.getRoot();
	        MBeanServer server = getMBeanServer();
	        // The subscriber-management interface is looked up as an attribute of the SMM MBean
	        // through the MBean server and handed to the proxy during init.
	        Object object = server.getAttribute(MBeanNames.SMM, "SubscriberManagementInterface");
	        if (object != null) {
				smmMbean = (SubscriberManagementInterface)object;
			}

	        // The MBean server is cast to ProxyHandler for init. A false return is only logged,
	        // and scheduler registration below still happens.
	        if (!radiusProxy.init(confFilePath, (ProxyHandler)getMBeanServer(), configuration, smmMbean)) {
	            logcat.error("Failed to read " + getMBeanName() + " internal configuration from " + confFilePath);
	        }
	    } catch (Exception e) {
	        // Any exception during lookup or init is logged, and execution continues to the
	        // scheduler step.
	        logcat.error("Error occured while loading configuration - will use default configuration.", e);
	    }
	    // In listen-only mode neither the aging task nor the maintenance task is registered, so
	    // neither runs periodically.
	    if (radiusProxy.isListenOnly()) {
	    	logcat.debug("ListenOnly mode: skip aging thread registration to Scheduler task");
	    }
	    else {
		    // register Java scheduler tasks
		    addSchedulerTasks();
	    }
	    
    }

    /**
     * Registers the aging task, then the maintenance task, each as a call to this MBean's object
     * name. If the aging registration throws, the method returns false and the maintenance task is
     * not attempted. True is returned only when both registrations succeed.
     */
    protected boolean addSchedulerTasks() {
        // aging task
    	try {
	        logcat.debug("adding scheduler aging task");
	        SchedulerApi scheduler = SchedulerApiFactory.createSchedulerApi(getMBeanServer());
	        try {
	            // Any existing task of the same name is removed first, so calls from both
	            // applyConfiguration and setAgingParams replace the task instead of colliding. A
	            // failed removal, as when no such task exists yet, is ignored.
	            scheduler.removeTask(RADIUS_PROXY_AGING_TASK_NAME);
	        } catch (Exception e) {}

	        // The repeat interval is read from the proxy at registration time, so a later change
	        // to it takes effect only when this method runs again.
	        scheduler.addTask(RADIUS_PROXY_AGING_TASK_NAME, getObjectName().toString(),
	                         "performAging", new Object[0],
	                         new String[0],
	                         0, new Date(),
	                         radiusProxy.getAgingInterval(),
	                         1, false, false);
		} catch (Exception e) {
            logcat.error("Failed registering the " + getMBeanName() + " aging method in the scheduler", e);
            return false;
        }
        // maintenance task
		try {
			logcat.debug("adding scheduler maintenance task");
            SchedulerApi scheduler = SchedulerApiFactory.createSchedulerApi(getMBeanServer());
            try {
                // Same remove-then-add pattern as the aging task, so repeated calls leave one
                // maintenance task.
                scheduler.removeTask(RADIUS_PROXY_MAINTENANCE_TASK_NAME);
            } catch (Exception e) {}

            scheduler.addTask(RADIUS_PROXY_MAINTENANCE_TASK_NAME, getObjectName().toString(),
                             "maintenance", new Object[0],
                             new String[0],
                             0, new Date(),
                             MAINTENANCE_INTERVAL,
                             1, false, false);
            return true;
        } catch (Exception e) {
            logcat.error("Failed registering the " + getMBeanName() + " maintenace method in the scheduler", e);
            return false;
        }
	}

    /**
     * Both removals share one try block. If removing the aging task throws, the maintenance
     * removal is skipped and false is returned, with the failure logged.
     */
    protected boolean removeSchedulerTasks() {
        // aging and maintenance tasks
        try {
            logcat.debug("removing scheduler aging task");
            SchedulerApi scheduler = SchedulerApiFactory.createSchedulerApi(getMBeanServer());
            scheduler.removeTask(RADIUS_PROXY_AGING_TASK_NAME);
            scheduler.removeTask(RADIUS_PROXY_MAINTENANCE_TASK_NAME);
            return true;
        } catch (Exception e) {
            logcat.error("Failed removing the " + getMBeanName() + " tasks from the scheduler", e);
            return false;
        }
    }

	public int setLoginProxyEngineListener(ExtProxyEngineListener listener) {
      if (radiusProxy!=null) {
        // Returns the handle from the proxy; that handle is what removeLoginProxyEngineListener
        // later needs. Returns 0 when there is no proxy.
        return radiusProxy.setLoginProxyEngineListener(listener);
      }
      else {
         return 0;
      }
	}

	public void removeLoginProxyEngineListener(int handle) {
        // The handle is passed through unchanged to the proxy.
        radiusProxy.removeLoginProxyEngineListener(handle);
	}

	// listener registration is handled here, everything else goes to the base class
	public Object invoke(String operationName, Object[] _params,
			String[] _signature) throws MBeanException,	ReflectionException {
		// These two operations are matched by name and by having exactly one parameter, regardless
		// of the signature array. Other parameter counts fall through to the base class.
		if (("setLoginProxyEngineListener".equals(operationName))
				&& (_params.length == 1)) {
			// The int handle is boxed so it can be returned through the generic invoke result.
			return Integer.valueOf(setLoginProxyEngineListener((ExtProxyEngineListener) _params[0]));
		} else if (("removeLoginProxyEngineListener".equals(operationName) )
				&& (_params.length == 1)) {
			// The parameter is cast to Integer and unboxed, so a null or non-Integer argument
			// throws here rather than reaching the proxy.
			removeLoginProxyEngineListener( (Integer) _params[0]);
			return null;
		} else {
			// Every other operation, including those declared in buildDynamicMBeanInfo, is
			// dispatched by the base class.
			return super.invoke(operationName, _params, _signature);
		}
	}


}
