package com.lorsaza.infra.util;

import java.net.URL;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Category;

/**
 * <p/>
 * This class loads a <code>ResourceBundle</code> based on a specified
 * base name and a file name. <code>ResourceLoader</code> searches a
 * classpath for a "resources" archive located as sub-package of the
 * <code>baseName</code>. <code>ResourceLoader</code> currently
 * supports "images", "help" and "resources" as distinct
 * archive directories. <br>
 *
 */
public class ResourceLoader {

	// - STATIC SECTION ::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	static private Category logcat = Category.getInstance(ResourceLoader.class);

	// - MEMBER SECTION ::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	private String baseName = null;
	/**
	 * Either fileName or bundle is set, depending on the constructor used; when the bundle is
	 * given directly, fileName stays null.
	 */
	private String fileName = null;
	private ResourceBundle bundle = null;

	// - PROTECTED ::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	protected static char ps = '/';

	/** Describes a archive location of <code>java.util.ResourceBundle</code>s */
	public static final String RESOURCES_ARCHIVE = "resources";
	/** Describes a archive location of a image collection. */
	public static final String IMAGES_ARCHIVE = "images";
	/** Describes a archive location of a help(man) information files. */
	public static final String HELP_ARCHIVE = "help";

	// Ctors: ------------------------------------------------------------------

	/**
	 * Sets the baseName and fileName of the resource that can currently 
	 * be either a <code>Locale</code> (ex: "ja") for a specific language,
	 * or a <code>Resource</code> (ex: "database").
	 * ".properties" is the default file extension.
	 *
     * @param c
	 * @param fileName
	 */
	public ResourceLoader(Class c, String fileName) {
		// c.getPackage() can be null for a class without a package, which fails in the Package
		// constructor.
		this(c.getPackage(), fileName);
	}

	/**
	 * Sets the baseName and fileName of the resource that can currently 
	 * be either a <code>Locale</code> (ex: "ja") for a specific language,
	 * or a <code>Resource</code> (ex: "database").
	 * ".properties" is the default file extension.
	 *
     * @param p
	 * @param fileName
	 */
	public ResourceLoader(Package p, String fileName) {
		this(p.getName(), fileName);
	}

	/**
	 * Sets the baseName and fileName of the resource that can currently 
	 * be either a <code>Locale</code> (ex: "ja") for a specific language,
	 * or a <code>Resource</code> (ex: "database").
	 * ".properties" is the default file extension.
	 *
     * @param baseName
	 * @param fileName
	 */
	public ResourceLoader(String baseName, String fileName) {
		this.baseName = baseName;
		this.fileName = fileName;
	}

    /**
     * @param baseName
     * @param bundle
     */
    public ResourceLoader(String baseName, ResourceBundle bundle) {
        this.baseName = baseName;
        this.bundle = bundle;
    }

    // Accessors: --------------------------------------------------------------

	/**
     * Returns the base name for the object instance. The base name is
	 * set by the instance constructor. The method can be overridden by
	 * the defining instance to return a predefined base name.
     *
	 * @return the <code>String</code> representing the base name.
     */
	public String getBaseName()	{
		return baseName;
	}

	/**
     * Returns the base path. The base path is assumed to be a
	 * relative path in a classpath.
     *
	 * @return the <code>String</code> representing the base path.
     */
	public String getBasePath()	{
		// Dots become slashes inside a leading and trailing slash, so "com.x" gives
		// "/com/x/resources/", and callers append the file name directly.
		return ps + baseName.replace('.', ps) + ps + RESOURCES_ARCHIVE + ps;
	}

	/**
     * Returns the value of a key for the resource specified.
     *
	 * @param key identifies the localized value in the specified resource.
	 * @return a <code>String</code> representing the value of the resource.
     */
	public String getResourceString(String key) {
		String value = null;
		try {
            value = getResourceBundle().getString(key);
        } catch (MissingResourceException e) {
            // A missing key is logged only at debug level and reported to the caller as null.
            logcat.debug(e.getMessage());
        }
		return value;
	}

	/**
     * Returns the value of a key for the resource specified, whose
	 * value is provided with parameter substitution.
     *
	 * @param key identifies the localized value in the specified resource.
	 * @param arguments parameter <code>Object[]</code> to be used in line
	 *		  subsitution for instances of "{<code>number</code>}".
	 * @return a <code>String</code> representing the value of the resource.
     */
	public String getResourceString(String key, Object arguments) {
		String value = null;
		try {
			value = getResourceBundle().getString(key);
			// The pattern is formatted only if the key exists; a malformed pattern throws
			// IllegalArgumentException, which is not caught here.
			MessageFormat format = new MessageFormat(value);
			// A single object that is not an Object[] is wrapped here as argument {0}.
			Object[] args = (arguments == null || arguments instanceof Object[])
					? (Object[]) arguments : new Object[] { arguments };
			value = format.format(args);
        } catch (MissingResourceException e) {
            logcat.debug(e.getMessage());
        }
		return value;
	}

	/**
     * Returns the value of a key for the resource specified.
     *
	 * @param key identifies the localized value in the specified resource.
	 * @return a <code>URL</code> representing the value of the resource.
     */
	protected URL getResource(String key) {
		String name = getResourceString(key);
		if (name != null) {
			// The value is resolved relative to the runtime class's package unless it begins with
			// a slash.
			return getClass().getResource(name);
        }
		return null;
	}

	/**
     * <code>getResourceBundle</code> returns a <code>java.util.ResourceBundle</code>.
	 * The resource name is identified by a String. The name used assumes a default locale.
     *
	 * @return the <code>ResourceBundle</code> for the object.
     */
	public ResourceBundle getResourceBundle() {
		if (bundle == null) {
			// The bundle is loaded once with the default locale and then reused, so later changes
			// to the default locale do not affect this instance. If no bundle is found,
			// MissingResourceException reaches the caller, and getResourceString does catch it and
			// return null.
			bundle = ResourceBundle.getBundle(baseName + '.' + RESOURCES_ARCHIVE + '.' + fileName);
		}
		return bundle;
	}

}
