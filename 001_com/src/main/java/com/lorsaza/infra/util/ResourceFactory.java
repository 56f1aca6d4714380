package com.lorsaza.infra.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Category;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Extends <code>ResourceLoader</code> to provide support for all
 * properties that need to be consistently defined for: actions,
 * menubars, toolbars, outlookbars and statusbars.
 * <code>ResourceLoader</code> provides the ability to load i18n
 * resource bundles.<br>
 * <br>
 * Objects that are commonly needed as part of the UI (ex: icons and
 * images) are managed by a local caching mechanism that loads the
 * objects on demand.
 *
 */
public class ResourceFactory extends ResourceLoader {
	// - STATIC SECTION ::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    static private Category logcat = Category.getInstance(ResourceFactory.class);
    // - MEMBER SECTION ::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    private HashMap images = null;
    /**
     * Each cache is keyed by image file name only, not by description, so the first description
     * given for a file stays with its cached ImageIcon.
     */
    private HashMap imageIcons = null;
    private HashMap imageDescriptors = null;
	// - PUBLIC ::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    public static final String ACTION_PREFIX = "action";
    public static final String MENUBAR_PREFIX = "menubar";
    public static final String TOOLBAR_PREFIX = "toolbar";
    public static final String OUTLOOKBAR_PREFIX = "outlookbar";
    public static final String STATUSBAR_PREFIX = "statusbar";
    public static final String BUTTON_PREFIX = "button";
    public static final String HELP_PREFIX = "help";
    public static final String ACTION_SUFFIX = "Action";
	/** Describes a list of items. */
	public static final String ITEMS_SUFFIX = "Items";
	/** Describes a resource file name. */
    public static final String FILENAME_SUFFIX = "FileName";
	/** Describes a window definition. */
	public static final String WINDOW_SUFFIX = "Window";
	/** Describes a type. */
	public static final String TYPE_SUFFIX = "Type";
	/** Describes a control group. */
	public static final String GROUP_SUFFIX = "Group";
	
	// Ctors: ------------------------------------------------------------------

	/**
	 * Sets the baseName and fileName of the resource, and prepares the
	 * managed storage for common UI objects.
	 *
	 *
     * @param baseName
	 * @param fileName
	 */
    public ResourceFactory(String baseName, String fileName) {
		// The bundle itself is loaded lazily by the superclass on the first lookup; only the
		// caches are set up here.
		super(baseName, fileName);
        // Storage for UI objects:
        images = new HashMap ();
        imageIcons = new HashMap ();
        imageDescriptors = new HashMap ();
	}
	
	// Accessors: --------------------------------------------------------------

	/**
     * Get the value of name for the given key.
     *
	 * @param  key corresponding to a resource name.
	 * @return the name of given resource.
     */
	public String getName(String key) {
		// Every accessor looks up "<key>.<Property>"; for example, getName("open") reads the
		// resource "open.Name". A missing resource gives null rather than an exception.
		return getResourceString(key + "." + "Name");
	}

	/**
     * Get the value of <code>ShortDescription</code> for the given key.
     *
	 * @param  key corresponding to a resource name.
	 * @return the short description for the key.
     */
	public String getShortDescription(String key) {
		return getResourceString(key + "." + "ShortDescription");
	}

	/**
     * Get the value of <code>LongDescription</code> for the given key.
     *
	 * @param  key corresponding to a resource name.
	 * @return the long description for the key.
     */
	public String getLongDescription(String key) {
		return getResourceString(key + "." + "LongDescription");
	}

	/**
     * Get the value of <code>AcceleratorKey</code> for the given key.
     *
	 * @param  key corresponding to a resource name.
	 * @return the accelerator key for the key.
     */
	public String getAcceleratorKey(String key) {
		return getResourceString(key + "." + "AcceleratorKey");
	}

	/**
     * Get the value of <code>MnemonicKey</code> for the given key.
     *
	 * @param  key corresponding to a resource name.
	 * @return the mnemonic key for the key.
     */
	public char getMnemonicKey(String key) {
        String str = getResourceString(key + "." + "MnemonicKey");
        // An absent or empty value gives char 0, and only the first character of a longer value is
        // used.
        if (str != null && str.length() > 0) {
            return str.charAt(0);
        }
		return (char)0;
	}

	/**
     * Get the name of the small icon for the given key.
     *
	 * @param  key corresponding to a resource name.
	 * @return the small icon name for the key.
     */
	public String getSmallIconName(String key) {
		return getResourceString(key + "." + "SmallIcon");
	}

    /**
     * Get the <code>Icon</code> for the given key.
     *
     * @param  key corresponding to a resource name.
     * @return the <code>Icon</code> for the key.
     */
	public Icon getSmallIcon(String key) {
        final String iconName = getSmallIconName(key);
		final String description = getShortDescription(key);
		// A description is looked up even when there is no icon; it only matters when
		// createImageIcon is called.
		if (iconName != null) {
			// This may still return null when the named file is not on the classpath.
			return createImageIcon(iconName, description);
		}
		return null;
    }

    public ImageDescriptor getImageDescriptor(String key) {
        final String iconName = getSmallIconName(key);
        if (iconName != null) {
            return createImageDescriptor(iconName);
        }
        return null;
    }

    /**
     * Get the name of the large icon for the given key.
     *
     * @param  key corresponding to a resource name.
     * @return the large icon name for the key.
     */
	public String getLargeIconName(String key) {
		return getResourceString(key + "." + "LargeIcon");
	}

    /**
     * Get the <code>Icon</code> for the given key.
     *
     * @param  key corresponding to a resource name.
     * @return the <code>Icon</code> for the key.
     */
	public Icon getLargeIcon(String key) {
        final String iconName = getLargeIconName(key);
		final String description = getShortDescription(key);
		if (iconName != null) {
			return createImageIcon(iconName, description);
		}
		return null;
	}

	/**
     * Get the value of the HelpID String for the given key.
     *
     * @param key corresponding to a resource name.
	 */
	public String getHelpIDString(String key) {
		return getResourceString(key + "." + "HelpIDString");
	}
	
	/**
     * Get the value of the window title for the given key.
     *
	 * @param  key corresponding to a resource name.
	 * @return the window title (name) for the key.
     */
	public String getWindowName(String key) {
		return getResourceString(key + "." + "WindowTitle");
	}

	/**
     * Get the value of the HelpID String for the given key on a
	 * <code>Window</code>.
     *
	 */
	public String getWindowHelpIDString(String key) {
		return getResourceString(key + "." + "WindowHelpIDString");
	}

    public boolean getVisible(String key) {
        String str = getResourceString(key + "." + "Visible");
		// Only the exact text "false" hides an item; a missing key or any other value, such as
		// "False", counts as visible.
		if (str != null && str.equals(String.valueOf(false))) {
            return false;
        }
		return true;
	}
	
	public int getWidth(String key) {
		try {
			// A missing key makes the Integer constructor throw NullPointerException; both that
			// and a non-numeric value map to -1.
			return new Integer(getResourceString(key + "." + "Width"));
		}
		catch (NullPointerException exception) {
			return -1;
		}
		catch (NumberFormatException exception) {
			return -1;
		}
	}
    
    public String getActionName(String actionName) {
		return getResourceString(actionName + "." + ACTION_SUFFIX);
	}

    public String getItems(String str) {
		return getResourceString(str + "." + ITEMS_SUFFIX);
	}

	/**
	 * @param  str corresponding to a resource name.
	 * @return the file name of the given resource.
	 */
	public String getFileName(String str) {
		return getResourceString(str + "." + FILENAME_SUFFIX);
	}

	/**
	 * @param  key corresponding to a resource name whose file name is in the classpath.
	 * @return a stream to the named file.
	 * @throws <code>IOException</code> if the stream cannot be opened.
	 */
	public InputStream getInputStream(String key) throws IOException {
		// A missing key or an unresolvable file name makes getResource return null, which surfaces
		// here as a NullPointerException, not an IOException.
		return getResource(key + "." + FILENAME_SUFFIX).openStream();
    }

    // Utilities: --------------------------------------------------------------

    /**
     * Make an <code>ImageIcon</code> from a file located
     * underneath the "image" directory. The <code>description</code>
     * or tooltip text is used for accessibility.
     *
     * @param filename  image file to load
     * @param description short tooltip
     */
    public ImageIcon createImageIcon(String filename, String description) {
        ImageIcon imageIcon = (ImageIcon)imageIcons.get(filename);
        if (imageIcon == null) {
            // The path is absolute, for example "/com/x/resources/images/a.gif" for base name
            // "com.x" and file "a.gif", so the class used for the lookup does not change the
            // result.
            String path = getBasePath() + IMAGES_ARCHIVE + ps + filename;
            URL url = this.getClass().getResource(path);
            // A missing file is not cached, so each later call for it repeats the classpath lookup
            // and returns null again.
            if (url != null) {
                imageIcon = new ImageIcon(url, description);
                imageIcons.put(filename, imageIcon);
            }
        }
        return imageIcon;
    }

    /**
     * Make an <code>ImageDescriptor</code> from a file located
     * underneath the "image" directory. For Eclipse RCP.
     *
     * @param filename  image file to load
     */
    public ImageDescriptor createImageDescriptor(String filename) {
        ImageDescriptor imageDescriptor = 
            (ImageDescriptor)imageDescriptors.get(filename);
        if (imageDescriptor == null) {
            String path = getBasePath() + IMAGES_ARCHIVE + ps + filename;
            URL url = this.getClass().getResource(path);
            if (url != null) {
                // The descriptor only records the URL; a file that resolves but cannot be decoded
                // is not detected here.
                imageDescriptor = ImageDescriptor.createFromURL(url);
                imageDescriptors.put(filename, imageDescriptor);
            }
        }
        return imageDescriptor;
    }

    /**
     * Load an <code>java.awt.Image</code> from a file
     * located underneath the "image" directory.
     *
     * @param filename  image file to load
     * @return correspnding <code>Image</code> object
     */
    public Image createImage(String filename) {
        Image image = (Image)images.get(filename);
        if (image == null) {
            String path = getBasePath() + IMAGES_ARCHIVE + ps + filename;
            URL url = this.getClass().getResource(path);
            if (url != null) {
                image =
                    Toolkit.getDefaultToolkit().createImage(url);
                // Toolkit loads the image asynchronously, so the cached Image may not be fully
                // loaded when it is returned.
                images.put(filename, image);
            }
        }
        return image;
    }

}
