/*
 * Adapts cable-modem operations onto subscriber management, where each modem is a subscriber in a
 * domain whose name starts with "CM_". The constructor builds the CM import/export module and then
 * the logon, subscriber-manager, SMM and domain APIs, all over one proxy. Saving a modem logs it
 * in, then pushes its policies to the CPE subscribers named after its MAC. Import, export,
 * clearing and CSV parsing go through the module, and the filter and domain scan keep bulk work
 * inside CM_ domains.
 */
package com.lorsaza.management.smm.adaptors.cable;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.DomainManagementApi;
import com.lorsaza.management.api.DomainManagementApiFactory;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.rpc.RpcErrorException;
import com.lorsaza.management.smm.LogonApi;
import com.lorsaza.management.smm.SmmApi;
import com.lorsaza.management.smm.SmmApiFactory;
import com.lorsaza.management.smm.SmmMbean;
import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberManagerApi;
import com.lorsaza.management.smm.SubscriberManagerApiFactory;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.smm.SubscriberName;
import com.lorsaza.management.smm.ssu.CMSubscriberEntityImpl;
import com.lorsaza.management.smm.ssu.CSVLine;
import com.lorsaza.management.smm.ssu.MainModule;
import com.lorsaza.management.smm.ssu.MainSubscriberEncoderDecoder;
import com.lorsaza.management.smm.ssu.SubscriberFilter;
import com.sun.jdmk.ProxyHandler;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * The DefaultCMProvider is an adapter between the Cable management modules
 * and the CM SSU.
 *
 */
public class DefaultCMProvider implements CMProviderApi {
	private static Logger logcat = Logger.getLogger (DefaultCMProvider.class);
	/**
	 * Marks CM domains; saveCM adds it to resolved aliases, and getAllCMDomains and
	 * CMSubscriberFilter select domains by it.
	 */
	public static final String CM_DOMAIN_PREFIX="CM_";
	public static final String COMMA=",";
	
	private MainModule cmSSU;
	private LogonApi logonApi;
	private SubscriberManagerApi subManagerApi;
	private SmmApi smmApi;
	private DomainManagementApi domainApi;
	/**
	 * Field-name to index table, null until the first createCMFromLine call fills it through
	 * getCSVLineFieldNames.
	 */
	private Hashtable csvLineFieldNames;

	public DefaultCMProvider(ProxyHandler proxy, Properties cmConfigFile) {
		// The module is built before the other APIs; any failure is logged, recorded as critical
		// and rethrown, so no provider exists without it.
		try {
			cmSSU=new MainModule(proxy, cmConfigFile,
						new CMSubscriberEntityImpl(proxy, null, this));
		}catch (Exception exp) {
			String msg="Error during initialization of CM Provider. Unable to support cable" +
					" operations" ;
				UserLog.error("SM",msg);
			SmmMbean.addCriticalError(msg);
			logcat.error(msg,exp);
			throw new InvocationException(exp,msg);
		}
		logonApi=SmmApiFactory.createLogonApi(proxy);
		subManagerApi=SubscriberManagerApiFactory.createSubscriberManagerApi(proxy);
		smmApi=SmmApiFactory.createSmmApi(proxy);
		domainApi=DomainManagementApiFactory.createDomainManagementApi(proxy);
	}
	

	/**
	 * Returns null rather than throwing when the subscriber is missing, whether reported directly,
	 * wrapped, or as an RPC error with code 100004; other failures propagate.
	 */
	public CableModem getCM(String hwMac) throws Exception {
		try {
			Subscriber sub=smmApi.getSubscriber(new SubscriberName(hwMac));
			return new CableModemSubscriber(sub);
		} catch (WrapperException exp) {
			Throwable t=Exceptions.getRoot(exp);
			if (t instanceof SubscriberDoesNotExistException)
				return null;
			if (t instanceof RpcErrorException) {
				RpcErrorException rpcexp=(RpcErrorException) t;
				if (rpcexp.getCode()==100004L) {
					return null;
				}
			}
			throw exp;
		} catch (SubscriberDoesNotExistException sneExp) {
			return null;
		}
	}

	public void saveCM(String cmMac, String ip,int leaseTime,String domain,
			String[] propertyKeys, String[] propertyValues) throws Exception {		
		// A domain without the prefix is taken as an alias: it is resolved and prefixed, giving
		// "CM_" plus the resolved name. A null domain passes through unchanged.
		if (domain!=null && !domain.startsWith(CM_DOMAIN_PREFIX)) {
			domain=CM_DOMAIN_PREFIX+smmApi.getDomainByAlias(domain);
		}
		// An IP containing ':' selects the IPv6 mapping set; a null IP sends no address and the
		// IPv4 mapping set.
		subManagerApi.login(cmMac,ip==null?null:new String[]{ip},
				ip!=null && ip.contains(":") ?
						SubscriberMappings.ALL_IPV6_MAPPINGS :
						SubscriberMappings.ALL_IP_MAPPINGS,
						propertyKeys,propertyValues,domain, false, leaseTime);
		//inherit policies and object to CPE updates
		try {
			// CPE subscribers are found by the name prefix MAC plus "__", with no limit on the
			// count. Errors in this block are only logged, so the modem login stands even if
			// inheritance fails.
			Subscriber[] cpes=smmApi.getSubscriberPrefix(cmMac+"__",
					Integer.MAX_VALUE);
			if (cpes!=null && cpes.length>0) {
				// Re-reads the modem just logged in, then copies its data into each CPE and logs
				// that CPE in again to its own domain in additive mode.
				CableModem cm = getCM(cmMac);
				for (int i=0;i<cpes.length;i++) {			
					cm.inheritToCPE(cpes[i]);				
					logonApi.login(cpes[i],cpes[i].getDomain(),true);
				}
			}
		} catch (Exception exp) {
			logcat.error("Unable to inherit CM policy to CPEs",exp);
		}
	}
	
	public void exportCM(String fileName, String resultsFileName) throws Exception {
		Writer resultsWriter;
		// With no results file, results go to standard output.
		if (resultsFileName==null)
			resultsWriter= new PrintWriter(System.out);
		else
			resultsWriter= new FileWriter(resultsFileName);			
		// The filter restricts the export to subscribers in CM_ domains.
		cmSSU.exportSubscribers(fileName,new CMSubscriberFilter(),null,resultsWriter,null,false,null);
	}
	
	public void importCM(String fileName, String resultsFileName) throws Exception {
		Writer resultsWriter;
		if (resultsFileName==null)
			resultsWriter= new PrintWriter(System.out);
		else
			resultsWriter= new FileWriter(resultsFileName);
		cmSSU.importSubscribers(fileName,false,null,-1L,resultsWriter,null);
	}

	public long getCurrentImportExportProgress() {
		return cmSSU.getCurrentProgress();
	}
	public long getTotalImportExportProgressSize() {
		return cmSSU.getTotalProgressSetSize();
	}
	/**
	 * Return the number of errors generated during import/export
	 */
	public int getImportExportErrorsNum() {
		return cmSSU.getImportExportSumary().getNumberOfErrors();
	}
	/**
	 * get the amount of CM that were processed during  import/export
	 */
	public int getImportExportCMNum() {
		return cmSSU.getImportExportSumary().getNumberOfElementsProcessed();
	}

	public void clearAllCM() {
		// If the domain lookup fails it yields an empty array, so nothing is cleared and no error
		// reaches the caller.
		String[] cmDomains = getAllCMDomains();
		for (int i=0;i<cmDomains.length;i++) {
			cmSSU.clearAllSubscribers(cmDomains[i]);	
		}
	}

	public CableModem createCMFromLine(String cableModemDetails) {
		// StringTokenizer skips empty tokens, so "a,,b" gives two values, not three, and a line
		// with an empty field fails the count check below.
		StringTokenizer tokenizer = new StringTokenizer(cableModemDetails,COMMA);
		ArrayList values= new ArrayList();
		while (tokenizer.hasMoreTokens()) {
			values.add(tokenizer.nextToken());
		}
		MainSubscriberEncoderDecoder subDecoder=cmSSU.getSubscriberEncoderDecoder();
		Hashtable lineFields = getCSVLineFieldNames(subDecoder);
		// The value count must equal the decoder's field count; with 5 fields, a 4-value line is
		// rejected.
		if (values.size()!=lineFields.size())
			throw new InvocationException("Wrong number of CSV fields, should be "+lineFields.size());
		CSVLine subLine = new CSVLine((String[])values.toArray(new String[0]),lineFields);
		try {
			Iterator itr= subDecoder.csvLineToSubscribers(subLine);
			// Only the first subscriber the decoder produces for the line is used.
			Subscriber sub = (Subscriber)itr.next();
			return new CableModemSubscriber(sub);
		}catch (Exception exp) {
			throw new InvocationException(exp);
		}
	}
	
	private String[] getAllCMDomains() {
		try {
			String[] domains = smmApi.getAllSubscriberDomains();
			// The set drops duplicate domain names; the order of the returned array is not fixed.
			Set cmDomains=new HashSet();
			for (int i=0;i<domains.length;i++) {
				if (domains[i].startsWith(CM_DOMAIN_PREFIX)) {
					cmDomains.add(domains[i]);
				}
			}
			return (String[])cmDomains.toArray(new String[cmDomains.size()]);
		} catch (Exception exp) {
			logcat.error ("Unable to get all CM domains",exp);
			return new String[0]; //in case of error return nothing
		}
	}
	/**
	 * Each csv field has a name and value within a specific line. in order
	 * to match the value to the correct name, the CSV Line uses a table
	 * mapping each field name to its index. This method creates that table
	 * for the provided csv names.
	 * @param subDecoder A MainSubscriberEncoderDecoder instance
	 * @return A Hashtable mapping each field name in the CSV line to its index.
	 */
	private Hashtable getCSVLineFieldNames(MainSubscriberEncoderDecoder subDecoder)  {
		// Built once and cached for the life of the provider; later calls ignore the decoder
		// argument. Names ["x","y"] give x mapped to 0 and y to 1.
		if (csvLineFieldNames==null) {
			csvLineFieldNames=new Hashtable();
			//setting the main subscriber table
			String[] names=subDecoder.csvLineFieldNames();
			for (int i =0; i < names.length;i++) {
				logcat.debug("main value "+i+" is "+names[i]);
				csvLineFieldNames.put( names[i],new Integer(i) );
			}
		}
		return csvLineFieldNames;
	}
	
	
	/**
	 * Accepts a subscriber only when its domain is non-null and starts with "CM_"; it is passed to
	 * the module during export.
	 */
	public class CMSubscriberFilter implements SubscriberFilter {
		public boolean accept(Subscriber subscriber) {
			String subDomain=subscriber.getDomain();
			logcat.debug("subscriber is : "+subscriber.toString());
			if (subDomain!=null && subDomain.startsWith(CM_DOMAIN_PREFIX))
				return true;
			return false;
		}
	}
	
}
