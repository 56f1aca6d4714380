/*
 * Registers the command-line commands that configure, inspect and test the CPA client, and prints
 * its status and saved configuration. `init` stores one `UrlFilteringRdrListener` in a static
 * singleton, and each command reads it back through `getInstance` to reach the shared `CpaAdapter`
 * and RDR handler. `getInstance` throws until `init` has run, so no command can work before the
 * listener is registered. The `check-setup` command also walks the RDR server's destination and
 * category tables through MBean calls on the functionality bean, and reports what differs from the
 * required setup.
 */
package com.cisco.scasbb.agents.mbean.sce.urlfilter;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliSessionInfo;

import java.io.PrintWriter;
import java.net.UnknownHostException;

import javax.management.MBeanServer;

import org.apache.log4j.Category;

/**
 * This class registers CLI commands. Call init during startup before
 * using getInstance.
 */
public class UrlFilteringCli 
{
	/**
	 * `cpa-client` on its own only enables the adapter; the other `cpa-client` forms below change
	 * one setting each.
	 */
	public static final CliCommandInfo CLI_INFO_CPA_ADAPTER =
		new CliCommandInfo(new String[] {
			"Command=cpa-client,Help=Enable and configure the CPA client"
		},
		10,
		2,
		new CliCommand()
		{
			// The listener is fetched when the command runs, not when the class loads, so `init`
			// only has to run before the first command.
			public void execute(MBeanServer server, String[] tokens,
				CliSessionInfo session, CliFeedbackWriter feedback)
			{
				UrlFilteringRdrListener urlFilteringRdrListener =
					UrlFilteringCli.getInstance().getUrlFilteringRdrListener();

				urlFilteringRdrListener.getCpaAdapter().setEnabled(true);
			}
		});

	public static final CliCommandInfo CLI_INFO_CPA_ADAPTER_TIMEOUT =
		new CliCommandInfo(new String[] {
			"Command=cpa-client",
			"Command=timeout,Help=Configure the CPA server socket timeout",
			"Type=decimal,Help=timeout"
		},
		15,
		2,
		new CliCommand()
		{
			public void execute(MBeanServer server, String[] tokens,
				CliSessionInfo session, CliFeedbackWriter feedback)
			{
				UrlFilteringRdrListener urlFilteringRdrListener =
					UrlFilteringCli.getInstance().getUrlFilteringRdrListener();

				try
				{
					// For `cpa-client timeout N`, the value is token 2. Text that is not a decimal
					// int, or one outside int range such as 3000000000, raises
					// `NumberFormatException`, is logged and is reported to the session; the
					// timeout is then left unchanged.
					int timeout = Integer.parseInt(tokens[2]);
					urlFilteringRdrListener.getCpaAdapter()
						.setSocketTimeout(timeout);
				}
				catch (NumberFormatException ex)
				{
					logcat.error(ex.getMessage(), ex);
					feedback.writeException("invalid number format", ex);
				}
			}
		});

	public static final CliCommandInfo CLI_INFO_CPA_ADAPTER_RETRIES =
		new CliCommandInfo(new String[] {
			"Command=cpa-client",
			"Command=retries,Help=Configure the number of retries to make in "
				+ "case a request to the CPA server times out",
			"Type=decimal,Help=number of retries"
		},
		10,
		2,
		new CliCommand()
		{
			public void execute(MBeanServer server, String[] tokens,
				CliSessionInfo session, CliFeedbackWriter feedback)
			{
				UrlFilteringRdrListener urlFilteringRdrListener =
					UrlFilteringCli.getInstance().getUrlFilteringRdrListener();

				try
				{
					// For `cpa-client retries N`, token 2 is the count; it is parsed the same way
					// as the timeout and bad input is reported the same way.
					int retries = Integer.parseInt(tokens[2]);
					urlFilteringRdrListener.getCpaAdapter().setRetries(retries);
				}
				catch (NumberFormatException ex)
				{
					logcat.error(ex.getMessage(), ex);
					feedback.writeException("invalid number format", ex);
				}
			}
		});

	/**
	 * `AllowCR` on the address token lets the command end after the address, so `cpa-client
	 * destination X` and `cpa-client destination X port N` are both accepted.
	 */
	public static final CliCommandInfo CLI_INFO_CPA_ADAPTER_DEST_PORT =
		new CliCommandInfo(new String[] {
			"Command=cpa-client",
			"Command=destination,Help=Configure the address of the "
				+ "destination CPA server",
			"Type=string,AllowCR,Help=CPA server IP address",
			"Command=port,Help=Configure the port of the destination "
				+ "CPA server",
			"Type=decimal,Help=CPA server port number"
		},
		10,
		2,
		new CliCommand()
		{
			public void execute(MBeanServer server, String[] tokens,
				CliSessionInfo session, CliFeedbackWriter feedback)
			{
				UrlFilteringRdrListener urlFilteringRdrListener =
					UrlFilteringCli.getInstance().getUrlFilteringRdrListener();

				try
				{
					// The address is stored before the port is parsed, so a bad port still leaves
					// the new address in effect. An address the adapter cannot resolve raises
					// `UnknownHostException` and is reported as an invalid IP address.
					urlFilteringRdrListener.getCpaAdapter()
						.setCpaServerAddress(tokens[2]);
					// Tokens are `cpa-client destination X port N`, so the port at index 4 exists
					// only when there are at least 5 tokens; with 3 tokens the port stays as it
					// was.
					if (tokens.length >= 5)
					{
						int port = Integer.parseInt(tokens[4]);
						urlFilteringRdrListener.getCpaAdapter()
							.setCpaServerPort(port);
					}
				}
				catch (NumberFormatException ex)
				{
					logcat.error(ex.getMessage(), ex);
					feedback.writeException("invalid number format", ex);
				}
				catch (UnknownHostException ex)
				{
					logcat.error(ex.getMessage(), ex);
					feedback.writeException("invalid IP address", ex);
				}
			}
		});

	public static final CliCommandInfo CLI_INFO_CPA_ADAPTER_DISABLED =
		new CliCommandInfo(new String[] {
			"Command=no",
			"Command=cpa-client,Help=Disable the CPA client"
		},
		10,
		2,
		new CliCommand()
		{
			public void execute(MBeanServer server, String[] tokens,
				CliSessionInfo session, CliFeedbackWriter feedback)
			{
				UrlFilteringRdrListener urlFilteringRdrListener =
					UrlFilteringCli.getInstance().getUrlFilteringRdrListener();

				urlFilteringRdrListener.getCpaAdapter().setEnabled(false);
			}
		});

	public static final CliCommandInfo CLI_INFO_CPA_ADAPTER_RESET_COUNTERS =
		new CliCommandInfo(new String[] {
			"Command=clear,Help=Clear commands",
			"Command=cpa-client,Help=Clear CPA client counters"
		},
		10,
		0,
		new CliCommand()
		{
			public void execute(MBeanServer server, String[] tokens,
				CliSessionInfo session, CliFeedbackWriter feedback)
			{
				UrlFilteringRdrListener urlFilteringRdrListener =
					UrlFilteringCli.getInstance().getUrlFilteringRdrListener();

				// Clearing resets both the adapter's query counters and the handler's round-trip
				// time, so `show` output starts from zero again.
				urlFilteringRdrListener.getCpaAdapter().resetCounters();
				urlFilteringRdrListener.getHandler().resetRoundtripTime();
			}
		});

	public static final CliCommandInfo CLI_INFO_CPA_ADAPTER_SHOW =
			new CliCommandInfo(new String[] {
				"Command=show",
				"Command=interface",
				"Command=LineCard",
				"Type=decimal",
				"Command=cpa-client,Help=Show CPA client configuration and status"
		},
		5,
		0,
		new CliCommand()
		{
			public void execute(MBeanServer server, String[] tokens,
				CliSessionInfo session, CliFeedbackWriter feedback)
			{
				UrlFilteringRdrListener urlFilteringRdrListener =
					UrlFilteringCli.getInstance().getUrlFilteringRdrListener();

				// The line-card number in the command pattern is not read; status always comes
				// from the single registered listener.
				printStatus(server, urlFilteringRdrListener,
					new PrintWriter(feedback));
			}
		});


	public static final CliCommandInfo CLI_INFO_CPA_ADAPTER_GET_CATEGORY =
		new CliCommandInfo(new String[] {
			"Command=debug",
			"Command=cpa-client",
			"Command=get-category,Help=Lookup the category ID of a URL in "
				+ "the CPA server",
			"Type=string,Help=host (e.g. 'www.vendor.example/products/filter'"
		},
		15,
		0,
		new CliCommand()
		{
			public void execute(MBeanServer server, String[] tokens,
				CliSessionInfo session, CliFeedbackWriter feedback)
			{
				UrlFilteringRdrListener urlFilteringRdrListener =
					UrlFilteringCli.getInstance().getUrlFilteringRdrListener();

					// The URL is token 3, after `debug cpa-client get-category`.
					String url = tokens[3];
					String host = url;
					String page = "/";
					int idx = url.indexOf('/');
					if (idx >= 0)
					{
						host = url.substring(0, idx);
						page = url.substring(idx);
					}
					try {
						// The lookup runs synchronously, with an empty third argument. Adapter
						// failures are logged and their message is written back to the session.
						int categoryId = urlFilteringRdrListener.getCpaAdapter()
							.getCategoryId(host, page, "");
						feedback.writeln("Category ID for " + url
							+ " is: " + categoryId);
					} catch (URLFilteringAdapterException ex) {
						logcat.error(ex.getMessage(), ex);
						feedback.writeException(ex.getMessage(), ex);
					}
			}
		});
	
	
	public static final CliCommandInfo CLI_INFO_CPA_ADAPTER_SETUP =
		new CliCommandInfo(new String[] {
			"Command=debug",
			"Command=cpa-client",
			"Command=check-setup,Help=Lookup the category ID of a URL in "
				+ "the CPA server"
		},
		15,
		0,
		new CliCommand()
		{
			public void execute(MBeanServer server, String[] tokens,
				CliSessionInfo session, CliFeedbackWriter feedback)
			{
				PrintWriter writer = new PrintWriter(feedback);
				try
				{
					UrlFilteringRdrListener urlFilteringRdrListener =
						UrlFilteringCli.getInstance()
							.getUrlFilteringRdrListener();
					
					boolean isCpaEnabled = 
						urlFilteringRdrListener.getCpaAdapter().isEnabled();
					if(!isCpaEnabled)
					{
						writer.println("The cpa feature should be enabled.");
						writer.println();
					}

					// Both attributes come from the RDR server MBean; the port read here is the
					// one the local destination must match.
					boolean isRDRServerEnabled = 
						((Boolean)server.getAttribute(
								MBeanNames.RDR_SERVER,
								"isRunning")).booleanValue();
					int port = 
						((Integer)server.getAttribute(
								MBeanNames.RDR_SERVER, 
								"port")).intValue();
									
					writer.println("RDR Server is " +
						(!isRDRServerEnabled ? "NOT ": "") +
						"enabled. The RDR Server's port is " + port);
					if(!isRDRServerEnabled)
						writer.println("RDR Server should be enabled.");
					writer.println();
									
					// The destination table is read as an iterator: the call with cursor 0 returns
					// the first entry, and each result carries the cursor for the next entry in
					// `argNextItterator` and sets `argIsLast` on the final one.
					long next = 0;
					String functionalityMethod =
						"RDR_getNextDestinationCategoryCfg";
					Object[] functionalityParameters = {
						new Long(next) };
					String[] functionalitySignature = { Long.class.getName() };

					Arguments arguments =
						(Arguments) server.invoke(
							MBeanNames.FUNCTIONALITY,
							functionalityMethod,	
							functionalityParameters,
							functionalitySignature);
					
					boolean isListeningOnRdrPort = false;
					boolean isLast = arguments.getAsBoolean("argIsLast");
					// The loop stops early once a matching local destination is found. The entry
					// flagged as last is not handled inside the loop, so it is checked separately
					// below.
					while (!isLast && !isListeningOnRdrPort)
					{
						isListeningOnRdrPort = 
							printDestination(
								arguments, 
								port, 
								new PrintWriter(feedback));
						
						next = arguments.getAsLong("argNextItterator");
						functionalityParameters = new Object[] { 
							new Long(next) };
						arguments =
							(Arguments) server.invoke(
								MBeanNames.FUNCTIONALITY,
								functionalityMethod,	
								functionalityParameters,
								functionalitySignature);
						isLast = arguments.getAsBoolean("argIsLast");						
					}
					
					if (!isListeningOnRdrPort)
						isListeningOnRdrPort = printDestination(
							arguments, port, writer);
					
					if (!isListeningOnRdrPort)
						writer.println(
								"127.0.0.1 port " + 
								port +
								" should be an RDR destination for category 4"
								);
					
					writer.println();
					// For category lookups, 0xFFFFFFFF is the starting cursor and is also the
					// `ARGUMENTS_NULL_RESULT` value that marks the end of the list. Each call
					// returns the category that follows the one passed in.
					long nextRdrCategory = 0xFFFFFFFFL;
					functionalityMethod = "RDR_getNextRdrCategory";
					functionalityParameters = new Object[]{ 
						new Long(URL_QUERY_RDR_TAG), new Long(nextRdrCategory) };
					functionalitySignature = new String[]{ 
						Long.class.getName(),
						Long.class.getName() };
					
					boolean isRdrTagConfigured = false;
					arguments = 
						(Arguments) server.invoke(
							MBeanNames.FUNCTIONALITY,
							functionalityMethod,	
							functionalityParameters,
							functionalitySignature);
					nextRdrCategory = arguments.getAsLong("argNextRdrCategory");
					
					writer.print("URL Query RDR tag (0xb2d05e01) categories are : ");
					boolean first = true;
					// For example, if the tag maps to categories 1 and 4, this prints `1, 4`, then
					// the call with cursor 4 returns the end marker and the loop ends with
					// `isRdrTagConfigured` true.
					while (nextRdrCategory != ARGUMENTS_NULL_RESULT)
					{
						if (nextRdrCategory == 4)
							isRdrTagConfigured = true;
						if (first)
						{							
							first = false;
						}
						else
							writer.print(", ");
						writer.print(nextRdrCategory);
						// Later calls pass `URL_FILTER_RDR_TAGS[0]` where the first call passed
						// `URL_QUERY_RDR_TAG`; both constants hold 3000000001, so each call
						// queries the same tag.
						functionalityParameters = new Object[]{ 
							new Long(UrlFilteringRdrListener.URL_FILTER_RDR_TAGS[0]), 
							new Long(nextRdrCategory) };
						functionalitySignature = new String[]{ 
							Long.class.getName(),
							Long.class.getName() };
						arguments = 
							(Arguments) server.invoke(
									MBeanNames.FUNCTIONALITY,
									functionalityMethod,	
									functionalityParameters,
									functionalitySignature);
						nextRdrCategory = arguments.getAsLong("argNextRdrCategory");						
					}
					writer.println();
					if (!isRdrTagConfigured)
						writer.println(
								"URL Query RDR tag (0xb2d05e01) should have category 4 as one of its destinations.");
					
					writer.println();
					if (isCpaEnabled && isRDRServerEnabled & isListeningOnRdrPort && isRdrTagConfigured)
						writer.println("The cpa setup is configured correctly");
				}
				catch (Exception ex) 
				{
					logcat.error("Failed to get destination", ex);
					feedback.writeException(ex.getMessage(), ex);
				}				
			}
			
			private boolean printDestination(
					Arguments destinationArguments, 
					int rdrServerPort, 
					PrintWriter writer)
			{
				boolean isListeningOnRdrPort = false;
				String hostName = destinationArguments.getAsString("argHostName");
				int port = destinationArguments.getAsInteger("argPort");
				if (!hostName.equals("127.0.0.1") ||
					port != rdrServerPort)
						return isListeningOnRdrPort;
				
				// Found the RDR server
				writer.print("127.0.0.1 port " + port + " categories are:");				
				long[] priorities = destinationArguments.getAsLongArray("argPriorities");
				boolean first = true;
				// Index i holds the priority for category i + 1, and 0xFFFFFFFF means that
				// category is not served. For example, priorities {2, 0xFFFFFFFF, 0xFFFFFFFF, 5}
				// print `1, 4` and return true, because index 3 is category 4.
				for (int i = 0; i < priorities.length; ++i)
				{
					long priority = priorities[i];
					if (priority == 0xFFFFFFFFL)
					{
						// do nothing - it's not a priority.
					}
					else
					{
						// index 3 is category 4
						if (i == 4 - 1)
							isListeningOnRdrPort = true;
						if (first)
						{
							first = false;
						}
						else
							writer.print(", ");
						writer.print(i + 1);
					}						
				}
				writer.println();
				return isListeningOnRdrPort;
			}
		});

	/**
	 * End-of-list value returned in `argNextRdrCategory`; it equals the starting cursor used by
	 * `check-setup`.
	 */
	private static final long ARGUMENTS_NULL_RESULT = 0xFFFFFFFFL;
							
	/**
	 * Set only by `init`; until then `getInstance` throws.
	 */
	private static UrlFilteringCli instance = null;
	
	private static org.apache.log4j.Category logcat =
		org.apache.log4j.Category.getInstance(UrlFilteringCli.class);

	private static final long URL_QUERY_RDR_TAG = 3000000001l;
	
	/**
	 * Throws `IllegalStateException` when `init` has not run, so commands fail loudly instead of
	 * dereferencing null.
	 */
	public static UrlFilteringCli getInstance()
	{
		if (instance == null)
			throw new IllegalStateException("not initialized properly");

		return instance;
	}

	/**
	 * Each call replaces the previous instance, so the most recently registered listener is the
	 * one every command uses.
	 */
	public static void init(UrlFilteringRdrListener urlFilteringRdrListener)
	{
		instance = new UrlFilteringCli(urlFilteringRdrListener);
	}

	/**
	 * Always prints the adapter's configuration. Runtime counters, round-trip time and timestamps
	 * are printed only while the adapter is enabled.
	 */
	public static void printStatus(Api api,
		UrlFilteringRdrListener urlFilteringRdrListener, PrintWriter writer)
	{
		final CpaAdapter cpaAdapter =
			urlFilteringRdrListener.getCpaAdapter();

		writer.println("CPA client: " + (cpaAdapter.isEnabled()
			? "Enabled" : "Disabled"));

		String server = cpaAdapter.getCpaServerAddress();
		// A null address means no destination has been set, so the port is not printed.
		if (server != null)
			writer.println("CPA Server Address: " + server
				+ ", Port: " + cpaAdapter.getCpaServerPort());
		else
			writer.println("CPA Server Address: none");

		writer.println("Number of categorization retries to make: "
			+ cpaAdapter.getRetries());
		writer.println("CPA Socket timeout (millisec): "
			+ cpaAdapter.getSocketTimeout());
		if (cpaAdapter.isEnabled())
		{
			writeSeparator(writer);
			writer.println("CPA client status: " + cpaAdapter.getStatus());
			writer.println("Last error: " + cpaAdapter.getLastErrorDescription());
			writer.println("Successful queries: "
				+ cpaAdapter.getNumOfSuccessfulQueries());
			writer.println("Failed queries: "
				+ cpaAdapter.getNumOfFailedQueries());
			writer.println("Pending queries: "
				+ cpaAdapter.getNumOfPendingQueries());
			writer.println("Current rate (query/sec): "
				+ cpaAdapter.getQueriesRate());
			// The round-trip time is read from the functionality bean as a per-CPU viewable value,
			// using the handler's PPC index. If that read fails, the failure is only logged and
			// the line is skipped, so the rest of the status still prints.
			try
			{
				String functionalityMethod = "TUN_getViewableValueCpu";
				int cpa = urlFilteringRdrListener.getHandler().
					getCpaPpcIndexForRoundTripViewable();
				Object[] functionalityParameters = new Object[]{ 
						new Integer(0),
						new Integer(cpa),
						"GV_CLS_HTTP_CONTENT_FILTERING_RoundTripTime"  };
				
				// The signature strings come from `Class.toString()`.
				String[] functionalitySignature =
					new String[]{
						Integer.class.toString(),
						Integer.class.toString(),
						String.class.toString()
				}; 

				Object result = api.invoke(
					MBeanNames.FUNCTIONALITY,
					functionalityMethod,
					functionalityParameters,
					functionalitySignature);

				Arguments arguments =
					InvocationHelper.createArgumentsFromResult(result);
				writer.println("Last successful query round trip time (millisec): " +
					arguments.getAsString("viewableValue"));
			}
			catch (Exception ex)
			{
				logcat.error("Failed to read viewable", ex);
			}

			writeSeparator(writer);
			writer.println("CPA client started at: "
				+ cpaAdapter.getStartTime());
			writer.println("Last query at: "
				+ cpaAdapter.getLastQueryTime());
			writer.println("Last response at: "
				+ cpaAdapter.getLastResponseTime());
		}
	}


	/**
	 * Wraps the MBean server in a `ProxyHandlerApiDispatcher` so the `Api` overload does the work.
	 */
	public static void printStatus(MBeanServer server,
		UrlFilteringRdrListener urlFilteringRdrListener, PrintWriter writer)
	{
		printStatus(new ProxyHandlerApiDispatcher(server),
			urlFilteringRdrListener, writer);
	}

	private static void writeSeparator(PrintWriter writer)
	{
		writer.println("--------------------------------");
	}

	private UrlFilteringRdrListener urlFilteringRdrListener;

	private UrlFilteringCli(
		UrlFilteringRdrListener urlFilteringRdrListener)
	{
		this.urlFilteringRdrListener = urlFilteringRdrListener;
	}

	/**
	 * Writes CPA client settings as CLI lines that match the commands above, such as `cpa-client
	 * timeout N`, so replaying the output restores them. Output is produced only for table 2;
	 * timeout and retries are written only when they differ from their defaults.
	 */
	public void dumpConfiguration(PrintWriter writer, boolean nonDefaultOnly,
		int tableId)
	{
		logcat.debug("dumpConfiguration");

		if (tableId != 2)
			return;

		// The listener is taken from the singleton rather than from this object's field.
		UrlFilteringRdrListener urlFilteringRdrListener =
			UrlFilteringCli.getInstance().getUrlFilteringRdrListener();
		CpaAdapter cpaAdapter =
			urlFilteringRdrListener.getCpaAdapter();

		if (!cpaAdapter.isEnabled())
			writer.println("no cpa-client");

		if (!cpaAdapter.isSocketTimeOutDefault())
			writer.println("cpa-client timeout " + cpaAdapter.getSocketTimeout());

		if (!cpaAdapter.isRetriesDefault())
			writer.println("cpa-client retries " + cpaAdapter.getRetries());

		String server = cpaAdapter.getCpaServerAddress();
		// Only the destination line is written when an address is set; the port always goes with
		// it, matching the `destination X port N` form.
		if (server != null)
			writer.println("cpa-client destination " + server
				+ " port " + cpaAdapter.getCpaServerPort());
	}

	public UrlFilteringRdrListener getUrlFilteringRdrListener()
	{
		return urlFilteringRdrListener;
	}

	public void resetConfiguration(CliFeedbackWriter writer)
	{
	}
}
