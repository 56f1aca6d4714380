/*
 * Receives URL-filtering RDRs from the RDR server and hands each one to a
 * `URLFilteringRDRHandler`. `registerNewInstance` builds the listener over the MBean server,
 * registers it for the tags in `URL_FILTER_RDR_TAGS`, and then initializes the `UrlFilteringCli`
 * singleton with it. The constructor connects the handler to the shared `CpaAdapter` and to an
 * `SmlUrlFilteringApi`, so CLI commands and RDR processing act on the same objects.
 */
package com.cisco.scasbb.agents.mbean.sce.urlfilter;

import com.cisco.scasbb.agents.mbean.sce.RdrServerUtils;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.framework.rdr.mbean.RdrListener;
import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ReflectionException;

import org.apache.log4j.Category;

/**
 * Listens for URL filtering RDRs and passes each one to the URL filtering
 * handler.
 */
public class UrlFilteringRdrListener implements RdrListener {
	/**
	 * Taken from the `CpaAdapter` singleton, so the CLI, the handler and this listener all see one
	 * adapter.
	 */
	private CpaAdapter cpaAdapter = CpaAdapter.getInstance();
	
	private URLFilteringRDRHandler handler;

	private SmlUrlFilteringApi smlUrlFilteringApi;
	/**
	 * Tags this listener is registered for; the CLI's setup check also queries element 0.
	 */
	public static final long[] URL_FILTER_RDR_TAGS = new long[] { 
		3000000001l };
	
	private static final Category logcat = Category
			.getInstance(UrlFilteringRdrListener.class);

	public static UrlFilteringRdrListener registerNewInstance(
			MBeanServer server) throws InstanceNotFoundException,
			MBeanException, ReflectionException {
		UrlFilteringRdrListener rdrListener = new UrlFilteringRdrListener(
			new ProxyHandlerApiDispatcher(server));
			RdrServerUtils.registerRdrListener(server, rdrListener,
				URL_FILTER_RDR_TAGS);
			
		// The CLI is initialized only after registration succeeds. If registration throws, `init`
		// is skipped and CLI commands keep failing in `getInstance`.
		UrlFilteringCli.init(rdrListener);
		logcat.info("Registered a new UrlFilteringRdrListener instance");

		return rdrListener;
	}

	/**
	 * The handler is built after the `SmlUrlFilteringApi` field is set, because it takes that
	 * field as an argument.
	 */
	UrlFilteringRdrListener(Api api) {
		this.smlUrlFilteringApi = new SmlUrlFilteringApi(
				new SeAccess(null, api));
		this.handler = new URLFilteringRDRHandler(this.cpaAdapter, this
				.smlUrlFilteringApi);
	}

	public CpaAdapter getCpaAdapter() {
		return this.cpaAdapter;
	}

	public URLFilteringRDRHandler getHandler() {
		return handler;
	}

	public SmlUrlFilteringApi getSmlUrlFilteringApi()
	{
		return smlUrlFilteringApi;
	}

	/**
	 * Runs on the caller's thread, so this listener returns only once the handler has finished
	 * with the RDR.
	 */
	public void handle(EncodedRDR rdr) {
		handler.processURLFiltering(rdr);
	}

}
