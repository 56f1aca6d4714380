package com.cisco.scasbb.client.ui.policy_contribution;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.core.internal.registry.ExtensionRegistry;
import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleException;
import org.osgi.framework.connect.ConnectContent;
import org.osgi.framework.connect.ConnectFrameworkFactory;
import org.osgi.framework.connect.ConnectModule;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.connect.ModuleConnector;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Runs the console's plug-ins for tests as the Eclipse platform runs them, without a workbench window: an Equinox
 * framework (through OSGi Connect) whose bundles are the class path's Eclipse jars and the project's plug-ins, all
 * loading their classes from the class path. The framework starts the plug-ins, so their getDefault(), bundle
 * entries, preferences and dialog settings are the platform's own. The workbench (not started here) lends its
 * display only: PlatformUI.getWorkbench().getDisplay() is the test's display. A test that needs the running
 * workbench asks for it first (withWorkbench).
 */
public final class PluginHost {
	/** The platform bundles started, in order, before the project's plug-ins. */
	private static final String[] PLATFORM_BUNDLES = { "org.eclipse.equinox.common", "org.eclipse.equinox.registry",
			"org.eclipse.equinox.preferences", "org.eclipse.core.jobs", "org.eclipse.core.contenttype",
			"org.eclipse.equinox.app", "org.eclipse.core.runtime", "org.eclipse.e4.ui.workbench.swt",
			"org.eclipse.ui.console" };

	/** The project's plug-ins: symbolic name and activator (those whose activator is not compiled are left out). */
	private static final String[][] PLUGINS = {
			{ "com.cisco.scasbb.client.ui.netnav",
					"com.cisco.scasbb.client.ui.netnav.site_xml.presentation.site_xmlEditorPlugin$Implementation" },
			{ "com.cisco.scasbb.client.ui.console", "com.cisco.scasbb.client.ui.console.ConsolePlugin" },
			{ "com.cisco.scasbb.client.ui.engage", "com.cisco.scasbb.client.ui.engage.EngagePlugin" },
			{ "com.cisco.scasbb.backend.servconf", "com.cisco.scasbb.backend.servconf.ApplyContribPlugin" },
			{ PolicyContribPlugin.ID_PLUGIN, "com.cisco.scasbb.client.ui.policy_contribution.PolicyContribPlugin" },
			{ "com.cisco.scasbb.client.ui.signatures", "com.lorsaza.apps.dsstool.DssToolPlugin" } };

	/** The bundle of each class path entry (jar or classes directory), for FrameworkUtil.getBundle. */
	private static final Map<String, Bundle> BUNDLES_BY_PATH = Collections.synchronizedMap(new HashMap<String, Bundle>());

	private static Framework framework;

	/** Entries of the plug-ins' bundles that the test gives in place of the class path's (path to content). */
	private static final Map<String, byte[]> ENTRIES = Collections.synchronizedMap(new HashMap<String, byte[]>());

	private PluginHost() {
	}

	/**
	 * Gives a plug-in bundle entry (such as config/engage.ini) this content instead of the shipped one, as an
	 * installation that edited the file would; only before the host starts.
	 */
	public static synchronized void setEntry(String path, byte[] content) {
		if (framework != null)
			throw new IllegalStateException("the plug-ins run already");
		// The leading slash is stripped because Content.getEntry looks entries up without it.
		ENTRIES.put(path.startsWith("/") ? path.substring(1) : path, content);
	}

	/**
	 * Starts the platform and the plug-ins once for the test JVM; they stop when it exits.
	 */
	public static synchronized void start() throws Exception {
		if (framework != null)
			return;
		// Without the workbench, the calling thread's default display becomes the test's display.
		if (withWorkbench)
			startWorkbench();
		else
			start(Display.getDefault(), false);
	}

	/**
	 * Opt-in, for a test that needs the running workbench (a window, its pages and editors, the workspace): call it
	 * first in the test class's @BeforeClass, before start() or Devices.start(); start() then starts the platform,
	 * every bundle of the class path (declarative services, the event admin, the workspace) and the plug-ins, and
	 * runs a real workbench (PlatformUI.createAndRunWorkbench, a minimal advisor, one window) whose event loop keeps
	 * a thread of its own, the display's. The test runs its steps there with PluginHost.sync(() -> ...), which waits
	 * for them and throws what they threw; inside them Ui's helpers work as usual (Ui.onShell / onMessageBox before
	 * the step that opens the dialog, Ui.waitUntil and Ui.Jobs.await run the display until done). Example:
	 * <pre>
	 * PluginHost.withWorkbench();
	 * Devices.start();
	 * PluginHost.sync(() -> {
	 * 	IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	 * 	...
	 * });
	 * </pre>
	 */
	public static synchronized void withWorkbench() {
		if (framework != null)
			throw new IllegalStateException("the plug-ins run already");
		withWorkbench = true;
	}

	/**
	 * The application the workbench runs in, as the platform's launcher hands it in (a service): no arguments, no
	 * product branding.
	 */
	private static final class Application implements IApplicationContext {
		public Map<String, Object> getArguments() {
			Map<String, Object> arguments = new HashMap<String, Object>();
			arguments.put(IApplicationContext.APPLICATION_ARGS, new String[0]);
			return arguments;
		}

		public void applicationRunning() {
		}

		public String getBrandingApplication() {
			return null;
		}

		public String getBrandingName() {
			return null;
		}

		public String getBrandingDescription() {
			return null;
		}

		public String getBrandingId() {
			return null;
		}

		public String getBrandingProperty(String key) {
			return null;
		}

		public Bundle getBrandingBundle() {
			return null;
		}

		public void setResult(Object result, IApplication application) {
		}
	}

	/** The workbench window's first perspective: no views. */
	public static final class EmptyPerspective implements IPerspectiveFactory {
		public void createInitialLayout(IPageLayout layout) {
			// A visible editor area gives opened editors somewhere to show.
			layout.setEditorAreaVisible(true);
		}
	}

	/** The steps a test runs on the workbench's display thread. */
	public interface Steps {
		void run() throws Exception;
	}

	/** Runs the steps on the running workbench's display thread (see withWorkbench) and waits for them. */
	public static void sync(Steps steps) throws Exception {
		final Throwable[] failure = new Throwable[1];
		// workbenchDisplay is set only by startWorkbench, so sync needs withWorkbench() and
		// start() first. syncExec blocks until the steps are done.
		workbenchDisplay.syncExec(() -> {
			try {
				steps.run();
			} catch (Throwable e) {
				failure[0] = e;
			}
		});
		// Exceptions and Errors are rethrown as they are, so the test fails with the step's own
		// failure.
		if (failure[0] instanceof Exception)
			throw (Exception) failure[0];
		if (failure[0] != null)
			throw (Error) failure[0];
	}

	private static boolean withWorkbench;

	/**
	 * The plugin.xml of the project's plug-ins that have one (in the working directory, the project's; null: the
	 * class path's), so that each registers its own extensions once; without the workbench too, for their
	 * preference initializers.
	 */
	private static final Map<String, String> PLUGIN_XML = new HashMap<String, String>();
	static {
		// These paths are relative to the working directory, the checkout's root.
		PLUGIN_XML.put("com.cisco.scasbb.client.ui.engage", "001_com/plugin.xml");
		PLUGIN_XML.put("com.cisco.scasbb.backend.servconf", "004_com/plugin.xml");
		PLUGIN_XML.put(PolicyContribPlugin.ID_PLUGIN, "007_policycontribution/plugin.xml");
		PLUGIN_XML.put("com.cisco.scasbb.client.ui.signatures", null);
	}

	/** The project's plug-ins, started once the platform (and the workbench, if one runs) is up. */
	private static final List<Bundle> pluginBundles = new ArrayList<Bundle>();

	private static void startPlugins() throws BundleException {
		for (Bundle bundle : pluginBundles)
			bundle.start();
	}

	private static Display workbenchDisplay;

	private static Thread workbenchThread;

	/**
	 * Opens the workbench with the project's plug-ins, as a user opens the console (from the checkout's root, which
	 * holds their plugin.xml), and keeps it until its window is closed. With -Dnetnav.sm=ADDRESS (and
	 * -Dnetnav.sm.user=USER) the Network Navigator's model holds that SM, as the host's navigator does once the user
	 * added it there.
	 */
	public static void main(String[] args) throws Exception {
		withWorkbench();
		start();
		String sm = System.getProperty("netnav.sm");
		if (sm != null)
			sync(() -> Devices.addSmSite(sm, System.getProperty("netnav.sm.user")));
		// Returns once the workbench ends, that is when its window is closed. System.exit then
		// ends the JVM even if other threads are still running.
		workbenchThread.join();
		System.exit(0);
	}

	/** The workbench's thread makes the display, starts the plug-ins and runs the workbench until the JVM exits. */
	private static void startWorkbench() throws Exception {
		final CompletableFuture<Display> up = new CompletableFuture<Display>();
		Thread thread = new Thread(() -> {
			try {
				Display display = Display.getDefault();
				start(display, true);
				// the window's first perspective, as a host application names one: empty; the host's navigator
				IExtensionRegistry registry = RegistryFactory.getRegistry();
				// The temporary user token lets a non-persistent contribution in without a bundle
				// of its own. pluginBundles.get(0) needs at least one of PLUGINS compiled on the
				// class path.
				registry.addContribution(new ByteArrayInputStream(("<plugin><extension point=\"org.eclipse.ui.perspectives\">"
						+ "<perspective id=\"" + EmptyPerspective.class.getName() + "\" name=\"Tests\" class=\""
						+ EmptyPerspective.class.getName() + "\"/></extension><extension point=\"org.eclipse.ui.views\"><view id=\""
						+ NetworkNavigator.ID + "\" name=\"Network Navigator\" class=\"" + NetworkNavigator.class.getName()
						+ "\"/></extension></plugin>").getBytes("UTF-8")),
						ContributorFactoryOSGi.createContributor(pluginBundles.get(0)), false, null, null,
						((ExtensionRegistry) registry).getTemporaryUserToken());
				PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
					public String getInitialWindowPerspectiveId() {
						return EmptyPerspective.class.getName();
					}

					/**
					 * The menu bar a host application gives: a File menu with the workbench's Close, Save, Save As...,
					 * Import..., Export... and Exit and its groups, room for action sets, a Window menu.
					 */
					public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer window) {
						return new WorkbenchWindowAdvisor(window) {
							public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer bars) {
								return new ActionBarAdvisor(bars) {
									protected void fillMenuBar(IMenuManager menuBar) {
										IWorkbenchWindow shown = bars.getWindowConfigurer().getWindow();
										MenuManager file = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
										file.add(new GroupMarker(IWorkbenchActionConstants.FILE_START));
										file.add(new GroupMarker(IWorkbenchActionConstants.OPEN_EXT));
										file.add(item(ActionFactory.CLOSE, shown));
										file.add(new Separator());
										file.add(item(ActionFactory.SAVE, shown));
										file.add(item(ActionFactory.SAVE_AS, shown));
										file.add(new Separator());
										file.add(item(ActionFactory.IMPORT, shown));
										file.add(item(ActionFactory.EXPORT, shown));
										file.add(new Separator());
										// MB_ADDITIONS is where other contributions insert their
										// File items, between Export... and Exit.
										file.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
										file.add(new Separator());
										file.add(item(ActionFactory.QUIT, shown));
										file.add(new GroupMarker(IWorkbenchActionConstants.FILE_END));
										menuBar.add(file);
										// Action sets' menus go into this group, between File and
										// Window.
										menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
										// Window: open a perspective, show a view (each with Other...: all registered)
										MenuManager window = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW);
										MenuManager perspectives = new MenuManager("Open Perspective");
										perspectives.add(ContributionItemFactory.PERSPECTIVES_SHORTLIST.create(bars.getWindowConfigurer().getWindow()));
										MenuManager views = new MenuManager("Show View");
										views.add(ContributionItemFactory.VIEWS_SHORTLIST.create(bars.getWindowConfigurer().getWindow()));
										window.add(perspectives);
										window.add(views);
										menuBar.add(window);
									}

									/** The workbench's own action, registered with the window as a host application does. */
									private IAction item(ActionFactory factory, IWorkbenchWindow shown) {
										IAction action = factory.create(shown);
										// register hands the action to the advisor, which disposes
										// of it with the window and makes its key binding work.
										register(action);
										return action;
									}
								};
							}
						};
					}

					public void postStartup() {
						try {
							// The plug-ins start here, on the display thread, once the workbench
							// and its window are up; in the non-workbench path they start at the
							// end of start(display, false) instead.
							startPlugins();
							up.complete(display);
						} catch (Throwable e) {
							up.completeExceptionally(e);
						}
					}
				});
			} catch (Throwable e) {
				up.completeExceptionally(e);
			}
			// Completing an already completed future does nothing, so this only matters when the
			// workbench ends or fails before postStartup; up.get then fails instead of waiting out
			// its timeout.
			up.completeExceptionally(new IllegalStateException("the workbench ended"));
		}, "workbench");
		// A daemon thread does not keep the JVM alive, so the tests end while the workbench is
		// still running.
		thread.setDaemon(true);
		thread.start();
		workbenchThread = thread;
		// Throws TimeoutException after 180 seconds, and ExecutionException wrapping whatever the
		// workbench thread failed with.
		workbenchDisplay = up.get(180, TimeUnit.SECONDS);
	}

	private static void start(final Display display, boolean workbench) throws Exception {
		// Each host gets fresh configuration, workspace and user areas, so no preferences or
		// workspace state carry over from earlier runs.
		final Path area = Files.createTempDirectory("plugin-host");
		final Map<String, Content> contents = new HashMap<String, Content>();
		String classesDir = null;
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (entry.endsWith(".jar")) {
				try (JarFile jar = new JarFile(entry)) {
					Manifest manifest = jar.getManifest();
					String name = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName");
					// The framework's own jar is the system bundle that ConnectFrameworkFactory
					// already runs; its name may carry directives after ';'.
					if (name != null && !name.startsWith("org.eclipse.osgi;") && !name.equals("org.eclipse.osgi")) {
						Map<String, String> headers = new HashMap<String, String>();
						// Only these headers are kept. Import-Package and Require-Bundle are
						// dropped, so every bundle resolves without wiring; all classes come from
						// the class path loader anyway.
						for (String key : new String[] { "Bundle-SymbolicName", "Bundle-Version", "Bundle-ManifestVersion",
								"Bundle-Activator", "Bundle-Name", "Bundle-Localization", "Service-Component" }) {
							String value = manifest.getMainAttributes().getValue(key);
							if (value != null)
								headers.put(key, value);
						}
						// The bare symbolic name is both the install location and the key
						// connect() looks up. A later jar with the same name replaces an earlier
						// one.
						contents.put(name.split(";")[0].trim(), new Content(entry, headers));
					}
				}
			} else if (new File(entry, PolicyContribPlugin.class.getName().replace('.', '/') + ".class").exists()) {
				classesDir = new File(entry).getPath();
			}
		}
		List<String> plugins = new ArrayList<String>();
		for (String[] plugin : PLUGINS) {
			try {
				// With initialize false, the activator's static initializers do not run here. A
				// plug-in whose activator is missing is skipped without an error.
				Class.forName(plugin[1], false, PluginHost.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				continue;
			}
			Map<String, String> headers = new HashMap<String, String>();
			// the registry takes a bundle's plugin.xml only from a singleton
			headers.put("Bundle-SymbolicName", plugin[0] + (PLUGIN_XML.containsKey(plugin[0]) ? ";singleton:=true" : ""));
			headers.put("Bundle-Version", "1.0.0");
			headers.put("Bundle-ManifestVersion", "2");
			headers.put("Bundle-Activator", plugin[1]);
			contents.put(plugin[0], new Content(null, headers));
			plugins.add(plugin[0]);
		}

		ModuleConnector connector = new ModuleConnector() {
			public void initialize(File storage, Map<String, String> configuration) {
			}

			public Optional<ConnectModule> connect(String location) {
				final Content content = contents.get(location);
				return content == null ? Optional.<ConnectModule> empty() : Optional.<ConnectModule> of(() -> content);
			}

			public Optional<BundleActivator> newBundleActivator() {
				return Optional.empty();
			}
		};
		Map<String, String> configuration = new HashMap<String, String>();
		configuration.put("osgi.configuration.area", area.resolve("configuration").toUri().toString());
		configuration.put("osgi.instance.area", area.resolve("workspace").toUri().toString());
		configuration.put("osgi.user.area", area.resolve("user").toUri().toString());
		configuration.put("osgi.noShutdown", "true");
		if (workbench)
			configuration.put("eclipse.consoleLog", "true");
		// Uses the first ConnectFrameworkFactory that ServiceLoader finds; if there is none,
		// next() throws NoSuchElementException.
		Framework fw = ServiceLoader.load(ConnectFrameworkFactory.class).iterator().next().newFramework(configuration,
				connector);
		// init() creates the bundle context that installBundle needs, and no bundle starts before
		// fw.start().
		fw.init();
		Map<String, Bundle> installed = new HashMap<String, Bundle>();
		for (Map.Entry<String, Content> content : contents.entrySet()) {
			Bundle bundle = fw.getBundleContext().installBundle(content.getKey());
			installed.put(content.getKey(), bundle);
			if (content.getValue().jar != null)
				BUNDLES_BY_PATH.put(new File(content.getValue().jar).getPath(), bundle);
		}
		// Every class under the classes directory, test classes included, belongs to the policy
		// contribution bundle.
		if (classesDir != null)
			BUNDLES_BY_PATH.put(classesDir, installed.get(PolicyContribPlugin.ID_PLUGIN));
		fw.start();
		if (!workbench)
			setWorkbenchDisplay(display);
		// Every name in PLATFORM_BUNDLES must be installed from a class path jar, or get() returns
		// null and start() fails.
		for (String name : PLATFORM_BUNDLES)
			installed.get(name).start();
		if (workbench) {
			// declarative services and the workspace first: other bundles' activators and components use them
			for (String name : new String[] { "org.apache.felix.scr", "org.eclipse.equinox.event", "org.eclipse.core.resources" })
				installed.get(name).start();
			// Starting a bundle that is already active does nothing, so the bundles started above
			// are harmless here. The plug-ins wait for postStartup.
			for (Map.Entry<String, Bundle> bundle : installed.entrySet())
				if (!plugins.contains(bundle.getKey()))
					bundle.getValue().start();
		}
		for (String name : plugins)
			pluginBundles.add(installed.get(name));
		if (workbench) {
			// the plug-ins' extensions (perspectives, editors) are in the registry before the workbench reads it
			fw.adapt(FrameworkWiring.class).resolveBundles(null);
			fw.getBundleContext().registerService(IApplicationContext.class, new Application(), null);
		}
		if (!workbench)
			startPlugins();
		// framework is set only after everything above succeeded, so a failed start leaves start()
		// free to try again. setEntry and withWorkbench refuse once it is set.
		framework = fw;

		// The hook stops the framework, waiting at most 10 seconds, then deletes the temporary
		// area.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				fw.stop();
				fw.waitForStop(10000);
			} catch (Exception e) {
				// the JVM ends anyway
			}
			try (Stream<Path> files = Files.walk(area)) {
				// Reverse order puts each file ahead of its directory, so directories are empty
				// when File.delete reaches them.
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			} catch (IOException e) {
				// left in the temporary directory
			}
		}));
	}

	/**
	 * The workbench is not started: an instance of it that holds only the display stands in for it, so that
	 * PlatformUI.getWorkbench().getDisplay() answers (isWorkbenchRunning stays false).
	 */
	private static void setWorkbenchDisplay(Display display) throws Exception {
		Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Class<?> workbenchClass = Class.forName("org.eclipse.ui.internal.Workbench");
		// allocateInstance creates the Workbench without running any constructor, so none of its
		// startup happens; only display and the static instance are set, and
		// PlatformUI.getWorkbench() returns this object.
		Object workbench = ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(workbenchClass);
		Field displayField = workbenchClass.getDeclaredField("display");
		displayField.setAccessible(true);
		displayField.set(workbench, display);
		Field instanceField = workbenchClass.getDeclaredField("instance");
		instanceField.setAccessible(true);
		instanceField.set(null, workbench);
	}

	/**
	 * FrameworkUtil.getBundle for the class path's classes: the bundle of their jar (the project's classes belong
	 * to the policy contribution plug-in). Registered in META-INF/services; answers nothing while no host runs.
	 */
	public static class Bundles implements FrameworkUtilHelper {
		public Optional<Bundle> getBundle(Class<?> type) {
			try {
				// A class from the boot loader has no code source.
				if (BUNDLES_BY_PATH.isEmpty() || type.getProtectionDomain().getCodeSource() == null)
					return Optional.empty();
				URL location = type.getProtectionDomain().getCodeSource().getLocation();
				// File.getPath gives the same form that start() used for the keys, so the location
				// URL matches them.
				return Optional.ofNullable(BUNDLES_BY_PATH.get(new File(location.toURI()).getPath()));
			} catch (Exception e) {
				return Optional.empty();
			}
		}
	}

	/** A bundle's content: the entries of its jar, or (for the project's plug-ins) the class path's resources. */
	private static final class Content implements ConnectContent {
		final String jar;
		private final Map<String, String> headers;
		private ZipFile zip;

		Content(String jar, Map<String, String> headers) {
			this.jar = jar;
			this.headers = headers;
		}

		public Optional<Map<String, String>> getHeaders() {
			return Optional.of(headers);
		}

		public Iterable<String> getEntries() {
			List<String> names = new ArrayList<String>();
			// Lists nothing for the project's plug-ins, and nothing for a jar before open().
			if (zip != null)
				for (ZipEntry entry : Collections.list(zip.entries()))
					names.add(entry.getName());
			return names;
		}

		public Optional<ConnectEntry> getEntry(final String path) {
			if (jar == null) {
				// Given entries apply only to the project's plug-ins (no jar), and they win over
				// the class path's resources.
				final byte[] given = ENTRIES.get(path.startsWith("/") ? path.substring(1) : path);
				if (given != null)
					return Optional.<ConnectEntry> of(new Entry(path, given.length, 0) {
						public InputStream getInputStream() {
							return new ByteArrayInputStream(given);
						}
					});
				// getResource returns the first match on the class path, so without the remapping
				// below every project plug-in would read the same plugin.xml.
				URL found = PluginHost.class.getClassLoader().getResource(path.startsWith("/") ? path.substring(1) : path);
				if ("plugin.xml".equals(path.startsWith("/") ? path.substring(1) : path))
					try {
						String name = headers.get("Bundle-SymbolicName").split(";")[0];
						// Not in PLUGIN_XML: no plugin.xml. Mapped to null: the class path's.
						// Otherwise: the file at that path relative to the working directory.
						found = !PLUGIN_XML.containsKey(name) ? null
								: PLUGIN_XML.get(name) == null ? found : new File(PLUGIN_XML.get(name)).toURI().toURL();
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
				final URL url = found;
				// -1 stands for an unknown length; the resource's size is not read in advance.
				return url == null ? Optional.<ConnectEntry> empty() : Optional.<ConnectEntry> of(new Entry(path, -1, 0) {
					public InputStream getInputStream() throws IOException {
						return url.openStream();
					}
				});
			}
			// the jar's root, which it holds no entry for: a plug-in's base URL (EMF's plug-ins find their icons under it)
			if (zip != null && (path.isEmpty() || path.equals("/")))
				return Optional.<ConnectEntry> of(new Entry("/", 0, 0) {
					public InputStream getInputStream() throws IOException {
						throw new IOException("the root is a directory");
					}
				});
			final ZipEntry entry = zip == null ? null : zip.getEntry(path);
			return entry == null ? Optional.<ConnectEntry> empty()
					: Optional.<ConnectEntry> of(new Entry(entry.getName(), entry.getSize(), entry.getTime()) {
						public InputStream getInputStream() throws IOException {
							return zip.getInputStream(entry);
						}
					});
		}

		public Optional<ClassLoader> getClassLoader() {
			if (jar != null && "org.eclipse.ui".equals(headers.get("Bundle-SymbolicName").split(";")[0].trim()))
				return Optional.of(ownLoader());
			return Optional.of(PluginHost.class.getClassLoader());
		}

		private ClassLoader ownLoader;

		/**
		 * org.eclipse.ui's classes (its activator) are in a package that org.eclipse.ui.workbench, signed otherwise,
		 * has too: the class path's loader refuses them, so they load from the bundle's jar first, as the platform's
		 * bundle loader does.
		 */
		private synchronized ClassLoader ownLoader() {
			if (ownLoader == null)
				try {
					ownLoader = new java.net.URLClassLoader(new URL[] { new File(jar).toURI().toURL() },
							PluginHost.class.getClassLoader()) {
						// Child-first: a class whose .class file is in this jar is defined from
						// the jar, and anything else goes to the class path's loader. The per-name
						// lock keeps two threads from defining the same class twice.
						protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
							synchronized (getClassLoadingLock(name)) {
								Class<?> type = findLoadedClass(name);
								if (type == null && findResource(name.replace('.', '/') + ".class") != null)
									type = findClass(name);
								return type != null ? type : super.loadClass(name, resolve);
							}
						}
					};
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			return ownLoader;
		}

		public synchronized void open() throws IOException {
			// The jar opens on first use and stays open, since close() does nothing; entries
			// handed out earlier keep reading from it.
			if (jar != null && zip == null)
				zip = new ZipFile(jar);
		}

		public void close() {
		}
	}

	private abstract static class Entry implements ConnectContent.ConnectEntry {
		private final String name;
		private final long length;
		private final long modified;

		Entry(String name, long length, long modified) {
			this.name = name;
			this.length = length;
			this.modified = modified;
		}

		public String getName() {
			return name;
		}

		public long getContentLength() {
			return length;
		}

		public long getLastModified() {
			return modified;
		}
	}
}
