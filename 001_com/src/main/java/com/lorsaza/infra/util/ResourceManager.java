package com.lorsaza.infra.util;

import com.lorsaza.apps.console.action.ActionFactory;
import com.lorsaza.infra.swing.ResourceAction;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;

import org.eclipse.jface.resource.ImageDescriptor;

public class ResourceManager {

    public static int LAF_LORSAZA = 0;
    public static int LAF_MACINTOSH = 1;
    public static int LAF_METAL = 2;
    public static int LAF_MOTIF = 3;
    public static int LAF_WINDOWS = 4;
    public static final int TOOLBAR_RESIZE = 4;
    public static final int TOOLBAR_LORSAZA = 8;
    public static final int TOOLBAR_TEXT = 2;
    public static final int TOOLBAR_XSIZE = 24;
    public static final int TOOLBAR_YSIZE = 24;
    public static final int TOOLBAR_XSIZE_TEXT = 74;
    public static final int TOOLBAR_YSIZE_TEXT = 28;

    private static class ButtonActionPropertyChangeListener
            implements PropertyChangeListener {

        private AbstractButton button;

        ButtonActionPropertyChangeListener(AbstractButton button) {
            this.button = button;
        }

        /**
         * A null button makes the listener remove itself from the Action on the next event.
         * Otherwise only the "Visible" property is mirrored, and it must hold a Boolean or the
         * cast and unboxing fail.
         */
        public void propertyChange(PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();

            if (button == null) {
                // no button to update, so stop listening
                Action action = (Action) e.getSource();
                action.removePropertyChangeListener(this);

            } else {
                if (propertyName.equals("Visible")) {
                    Boolean visibleState = (Boolean) e.getNewValue();
                    button.setVisible(visibleState.booleanValue());
                    button.repaint();
                }
            }
        }
    }

    private static MouseListener abstractButtonMouseListener = null;

    private static String[] lafNames = {
        "P-Cube", "Macintosh",
        "Java/Metal", "CDE/Motif", "Windows"
    };

    private static String[] lafPaths = {
        "com.lorsaza.plaf.lorsaza.LorsaZaLookAndFeel",
        "com.sun.java.swing.plaf.mac.MacLookAndFeel",
        "javax.swing.plaf.metal.MetalLookAndFeel",
        "com.sun.java.swing.plaf.motif.MotifLookAndFeel",
        "com.sun.java.swing.plaf.windows.WindowsLookAndFeel"
    };

    private static ResourceManager defaultInstance;

    protected static final String RES_ERR = "*ERR*";

    protected static final int TB_TYPE = TOOLBAR_TEXT | TOOLBAR_RESIZE;

    /**
     * Method that returns an ArrayList of the class names
     * of the installed LookAndFeels
     *
     * @return ArrayList Installed L&F class names.
     */
    public static ArrayList getAvailableLookAndFeelClassNames() {

        // lafPaths and lafNames are parallel arrays, so an index must refer to the same look and
        // feel in both.
        ArrayList result = new ArrayList();

        for (int i = 0; i < lafPaths.length; ++i)
            if (isAvailableLookAndFeel(lafPaths[i])) {
                result.add(lafPaths[i]);
            }

        return result;
    }

    /**
     * Method that returns an ArrayList of the names (in human readable form)
     * of the installed LookAndFeels
     *
     * @return ArrayList Installed L&F names.
     */
    public static ArrayList getAvailableLookAndFeelNames() {

        ArrayList result = new ArrayList();

        for (int i = 0; i < lafPaths.length; ++i)
            if (isAvailableLookAndFeel(lafPaths[i])) {
                result.add(lafNames[i]);
            }

        return result;
    }

    /**
     * @param laf is the class name of the look and feel
     * @return Whether or not the current environment can provide the specified
     *         look and feel.
     */
    public static boolean isAvailableLookAndFeel(String laf) {

        // Any failure to load or instantiate the class, including a missing class or a failed
        // cast, counts as unavailable. Each call creates a new instance.
        try {
            Class lnfClass = Class.forName(laf);
            LookAndFeel newLAF = (LookAndFeel) lnfClass.newInstance();
            return newLAF.isSupportedLookAndFeel();
        } catch (Exception e) { // If ANYTHING weird happens, return false
            return false;
        }
    }

    /**
     * The default is the Windows class path, whether or not that look and feel is available.
     */
    private String currentLookAndFeel = lafPaths[LAF_WINDOWS];
    private HashMap menuItems = new HashMap();
    private HashMap toolButtons = new HashMap();
    private JMenu windowMenu = null;

    /**
     * Creates a new ResourceManager <code>Object</code> that uses the
     * package of the resource class as the resource package.
     *
     * @param resourceClass class whose package holds the resources
     * @param resourceFileName name of the resource file
     */
    public ResourceManager(Class resourceClass, String resourceFileName) {
        this(resourceClass.getPackage(), resourceFileName);
    }

    /**
     * Creates a new ResourceManager <code>Object</code> that uses the
     * specified package as the resource package.
     *
     * @param resourcePackage package holding the resources
     * @param resourceFileName name of the resource file
     */
    public ResourceManager(Package resourcePackage, String resourceFileName) {
        this(resourcePackage.getName(), resourceFileName);
    }

    /**
     * Creates a new ResourceManager <code>Object</code> that uses the
     * specified package name as the resource package and registers the
     * actions of the <code>ActionFactory</code>.
     *
     * @param resourcePackage name of the package holding the resources
     * @param resourceFileName name of the resource file
     */
    public ResourceManager(String resourcePackage, String resourceFileName) {

        factory = new ResourceFactory(resourcePackage, resourceFileName);
        // Every instance registers the full ActionFactory set, so resource lookups run for all of
        // those actions during construction.
        setActions(new ActionFactory().getActions());
    }

    /**
     * Connect the button against an action with the same name (or assign the
     * text, icon, etc.) Action names are of the form <code>"Command"</code>.
     *
     * @param b Description of the Parameter
     */
    public void assignButton(AbstractButton b) {

        if (b != null) {
            // There are two possibilities:
            // 1. Get the Action through the name.
            Action a = getAction(b.getActionCommand());

            if (a != null) {
                b.setAction(a);
                if (a instanceof ResourceAction) {
                    b.setVisible(((ResourceAction) a).isVisible());
                }
            } // 2. Get resource name
            else {
                String prefix = new StringBuilder().
                        append("button").
                        append(".").
                        append(b.getActionCommand()).
                        toString();

                String text = getFactory().getName(prefix);
                String desc = getFactory().getShortDescription(prefix);
                String iconSMName = getFactory().getSmallIconName(prefix);

                b.setToolTipText(getFactory().getShortDescription(prefix));
                b.getAccessibleContext().setAccessibleDescription(desc);
                // A label of exactly "." marks a button whose text should come from the resource
                // file. The icon from the resource is applied only when the button has none yet.
                if (b.getText().equals(".")) {
                    String nm = (text != null ? removeMnemonic(text) : RES_ERR);
                    b.setText(nm);
                    if (iconSMName != null) {
                        b.setIcon(getFactory().createImageIcon(iconSMName,
                                b.getToolTipText()));
                    }
                }
                if (b.getIcon() == null) {
                    if (iconSMName != null) {
                        b.setIcon(getFactory().createImageIcon(iconSMName,
                                b.getToolTipText()));

                    }
                }

            }
        }
    }

    /**
     * Description of the Method
     *
     * @return Description of the Return Value
     */
    public JMenuBar createMenubar() {
        return createMenubar("menubar");
    }

    /**
     * Description of the Method
     *
     * @param mb Description of the Parameter
     * @return Description of the Return Value
     */
    public JMenuBar createMenubar(JMenuBar mb) {
        return createMenubar(mb, "menubar");
    }

    /**
     * Description of the Method
     *
     * @param mb Description of the Parameter
     * @param menubarPrefix Description of the Parameter
     * @return Description of the Return Value
     */
    public JMenuBar createMenubar(JMenuBar mb, String menubarPrefix) {

        // A prefix with no items entry leaves the bar untouched, with no accessible description
        // set.
        String[] keys = tokenize(getFactory().getItems(menubarPrefix));

        if (keys == null) {
            return mb;
        }

        mb.getAccessibleContext().
                setAccessibleDescription(getFactory().
                getShortDescription(menubarPrefix));

        // If a Window Menu is specified in the resource key
        // file and it is part of the top level menubar
        // set it to windowMenu
        String winKey = getFactory().
                getResourceString(new StringBuilder().
                append(menubarPrefix).
                append(".").
                append("Window").
                toString());

        for (int i = 0; i < keys.length; i++) {
            JMenu m = createMenu(keys[i]);
            if (m != null) {
                mb.add(m);
            }
            // windowMenu is taken from the last top-level key that equals the configured Window
            // key. It can be null when createMenu returned null.
            if (winKey != null) {
                if (keys[i].equals(winKey)) {
                    windowMenu = m;
                }
            }
        }
        return mb;
    }

    /**
     * Description of the Method
     *
     * @param menubarPrefix Description of the Parameter
     * @return Description of the Return Value
     */
    public JMenuBar createMenubar(String menubarPrefix) {
        return createMenubar(new JMenuBar(), menubarPrefix);
    }

    /**
     * If an Action for this <code>key</code> exists, uses the
     * <code>Action</code>, its accelerator and short description.
     * Otherwise, finds the name, mnemonic key, small icon, short description
     * and accelerator from the resource key file. The mnemonic character
     * should be indicated with a leading ampersand (&amp;). If a mnemonic is
     * not part of the name in the resource key file, no mnemonic is used.
     * To include an ampersand in the name, double it in the resource key
     * file.
     *
     * @param key <code>java.lang.String</code> menu item key
     * @return a <code>JMenuItem</code>
     */
    public JMenuItem createMenuItem(String key) {

        JMenuItem mi = null;
        String ch;
        try {

            // there are two possibilities:
            // 1. get the Action through key
            mi = new JMenuItem(key);
            String cmd = getFactory().getActionName(key);

            Action a = getAction(cmd);

            if (a != null) {
                mi.setAction(a);
                // The accelerator, tooltip and so on come from the Action, which setActions filled
                // from the "action." resource entries.
                mi.setAccelerator((KeyStroke) a.getValue(Action.ACCELERATOR_KEY));
                mi.getAccessibleContext().
                        setAccessibleDescription((String) a.getValue(Action.SHORT_DESCRIPTION));
                if (a instanceof ResourceAction) {
                    mi.setVisible(((ResourceAction) a).isVisible());
                    // attach an actionPropertyChangeListener
                    java.beans.PropertyChangeListener actionPropertyChangeListener
                            = createActionPropertyChangeListener(mi);
                    a.addPropertyChangeListener(actionPropertyChangeListener);
                }
            } else {
                // 2. get the values from the resource key file
                String text = getFactory().getName(key);
                mi.setText(text != null ? removeMnemonic(text) : RES_ERR);
                mi.setIcon(getSmallIcon(key));
                mi.setToolTipText(getFactory().getShortDescription(key));
                // findMnemonic tolerates a null text, so a missing name still yields an item,
                // labelled "*ERR*" with no mnemonic.
                char c = findMnemonic(text);
                if (c > 0) {
                    mi.setMnemonic(c);
                }
                mi.getAccessibleContext().
                        setAccessibleDescription(getFactory().getShortDescription(key));

                ch = getFactory().getAcceleratorKey(key);
                if (ch != null) {
                    mi.setAccelerator(KeyStroke.getKeyStroke(ch));
                }
            }
            mi.setHorizontalTextPosition(SwingConstants.RIGHT);
            // Items are indexed by command name, not by menu key. A later item that maps to the
            // same command replaces the earlier entry. Any exception thrown above replaces the
            // item with a bare "*ERR*" item that is not indexed.
            menuItems.put(cmd, mi);
        } catch (Exception ex) {
            mi = new JMenuItem(RES_ERR);
        }

        return mi;
    }

    /**
     * Description of the Method
     *
     * @return Description of the Return Value
     */
    public JToolBar createToolbar() {
        return createToolbar("toolbar");
    }

    public JToolBar createToolbar(int type) {
        return createToolbar("toolbar", type);
    }

    /**
     * Description of the Method
     *
     * @param tb Description of the Parameter
     * @return Description of the Return Value
     */
    public JToolBar createToolbar(JToolBar tb) {
        return createToolbar(tb, "toolbar");
    }

    public JToolBar createToolbar(JToolBar tb, int type) {

        return createToolbar(tb, "toolbar", type);
    }

    /**
     * Fills the toolbar with the buttons listed under
     * <code>toolbarPrefix</code>, using the default toolbar type.
     *
     * @param tb the toolbar to fill
     * @param toolbarPrefix <code>java.lang.String</code> toolbar key
     * @return the filled <code>JToolBar</code>
     */
    public JToolBar createToolbar(JToolBar tb, String toolbarPrefix) {
        return createToolbar(tb, toolbarPrefix, TB_TYPE);
    }

    private void giveToolBarSeparatorAFaceLift(javax.swing.JToolBar.Separator sep) {
        sep.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(3,
                4,
                3,
                3),
                BorderFactory.createRaisedBevelBorder()));
    }

    public JToolBar createToolbar(JToolBar tb, String toolbarPrefix, int type) {
        // Get the tool bar keys
        String keys[] = tokenize(getFactory().getItems(toolbarPrefix));

        if (keys == null) {
            return tb;
        }

        tb.getAccessibleContext().
                setAccessibleDescription(getFactory().
                getShortDescription(toolbarPrefix));

        // Build the toolbar from the keys
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];

            if (key == null || key.length() < 1) {
                continue;
            }

            // Look for a hyphen to indicate a separator
            if (key.equals("-")) {
                // Separators are sized at 10 by 28 so their height matches TOOLBAR_YSIZE_TEXT.
                tb.addSeparator(new Dimension(10, TOOLBAR_YSIZE_TEXT));
            } else {
                // Create the button and add it to the toolbar
                JButton b = createToolButton(key, type);
                tb.add(b, null);
            }
        }

        /**
         * Resize the buttons to a fixed size if the TOOLBAR_RESIZE bit is
         * set in the type param
         */
        if ((type & TOOLBAR_RESIZE) != 0) {
            java.awt.Dimension maxSize =
                    new java.awt.Dimension(TOOLBAR_XSIZE,
                    TOOLBAR_YSIZE);
            // If text is shown on the buttons, need
            // to adjust the size accordingly
            if ((type & TOOLBAR_TEXT) != 0) {
                // Override default setting to accommodate
                // Icons + Text

                maxSize.setSize(TOOLBAR_XSIZE_TEXT,
                        TOOLBAR_YSIZE_TEXT);
            }
            // Scan each component of the Toolbar, resize the
            // buttons and restyle the separators.
            for (int i = 0; i < tb.getComponentCount(); ++i) {
                if (tb.getComponent(i) instanceof JButton) {
                    JButton b = (JButton) tb.getComponent(i);
                    b.setMaximumSize(maxSize);
                    b.setMinimumSize(maxSize);
                    // Setting the minimum, preferred and maximum sizes together pins the button
                    // size, whatever its label or icon is.
                    b.setPreferredSize(maxSize);
                } else if (tb.getComponent(i) instanceof JToolBar.Separator) {
                    JToolBar.Separator sep = (JToolBar.Separator) tb.getComponent(i);
                    giveToolBarSeparatorAFaceLift(sep);
                }
            }
        }
        return tb;
    }

    /**
     * Description of the Method
     *
     * @param tbRsrc Description of the Parameter
     * @return Description of the Return Value
     */
    public JToolBar createToolbar(String tbRsrc) {
        return createToolbar(new JToolBar(), tbRsrc);
    }

    public JToolBar createToolbar(String tbRsrc, int type) {
        return createToolbar(new JToolBar(), tbRsrc, type);
    }

    /**
     * Creates a menu item that shows the given internal frame
     *
     * @param name Description of the Parameter
     * @param mnemonic Description of the Parameter
     * @param frame Description of the Parameter
     * @return Description of the Return Value
     */
    public JMenuItem createWinMenuItem(String name, char mnemonic,
            JInternalFrame frame) {

        JMenuItem mi = new JMenuItem(name);
        mi.getAccessibleContext().setAccessibleDescription(name);
        if (mnemonic > 0) {
            mi.setMnemonic(mnemonic);
        }
        mi.setIcon(getEmptyIcon());
        mi.setHorizontalTextPosition(SwingConstants.RIGHT);
        Action action = new WinMenuAction(frame);

        mi.setActionCommand((String) action.getValue("Name"));
        mi.addActionListener(action);
        mi.setEnabled(action.isEnabled());
        if (action instanceof ResourceAction) {
            mi.setVisible(((ResourceAction) action).isVisible());
        }
        return mi;
    }

    /**
     * Finds the character mnemonic for a resource string. Mnemonics should be
     * indicated by an ampersand (&amp;) followed by a mnemonic character
     * (case-insensitive). If the ampersand character is part of the menu item
     * name, it should be indicated by a double ampersand (&amp;&amp;). If no
     * mnemonic is found, the character <code>0</code> is returned.
     *
     * @param name <code>java.lang.String</code> name of the menu or menu item
     * @return the character mnemonic
     */
    public char findMnemonic(String name) {
        char mnecode = 0;
        int p = 0;
        if (name != null) {
            while (mnecode == 0 && p < name.length()) {
                p = name.indexOf('&', p);
                if (p < 0) {
                    // no more mnemonics
                    break;
                }

                // check for double ampersand
                p++;
                // Reached just past an '&'. A name ending in a lone '&' makes charAt throw
                // StringIndexOutOfBoundsException, because p then equals the length. A doubled
                // "&&" resets mnecode to 0, so the loop resumes after the second '&' and looks for
                // the next marker.
                mnecode = name.charAt(p);
                if (mnecode == '&') {
                    mnecode = 0;
                }
            }
        }
        // Only lower-case ASCII letters are shifted to upper case, e.g. 'f' (102) becomes 'F'
        // (70). Digits and other characters are returned as found.
        if ((mnecode >= 'a') && (mnecode <= 'z')) {
            // convert to upper case
            mnecode -= 32;
        }
        return mnecode;
    }

    /**
     * Returns the <code>Action</code> associated with the
     * <code>cmd</code> name.
     *
     * @param key the <code>String</code> command name
     * @return <code>Action</code> with the specified command name
     */
    public Action getAction(String key) {
        return (commands != null) ? (Action) commands.get(key) : null;
    }

    /**
     * Returns the large
     * <code>Icon</code> associated with the
     * <code>Action</code>.
     *
     * @param key the <code>String</code> command name
     * @return <code>Icon</code> associated with the specified command name
     */
    public Icon getActionLargeIcon(String key) {
        javax.swing.Action a = getAction(key);

        return a != null ? (Icon) a.getValue("LargeIcon") : null;
    }

    /**
     * Returns the small
     * <code>Icon</code> associated with the
     * <code>Action</code>.
     *
     * @param key the <code>String</code> command name
     * @return <code>Icon</code> associated with the specified command name
     */
    public Icon getActionSmallIcon(String key) {
        javax.swing.Action a = getAction(key);
        return a != null ? (Icon) a.getValue(Action.SMALL_ICON) : null;
    }

    /**
     * Description of the Method
     *
     * @return Description of the Return Value
     */
    public String getCurrentLookAndFeel() {
        return currentLookAndFeel;
    }

    /**
     * Gets the index of the current look and feel in the
     * <code>ArrayList</code> returned from
     * <code>getAvailableLookAndFeelClassNames</code>.
     *
     * @return The currentLookAndFeelIndex value
     */
    public int getCurrentLookAndFeelIndex() {
        // This returns -1 when the current look and feel is not installed.
        return getAvailableLookAndFeelClassNames().indexOf(currentLookAndFeel);
    }

    /**
     * Returns the empty
     * <code>Icon</code>. This is used for the small menu icon to make the
     * menu labels align properly.
     *
     * @return the empty <code>Icon</code>
     */
    public Icon getEmptyIcon() {
        // The empty icon is looked up lazily and cached. It stays null, and the lookup is retried
        // on each call, when no "empty" icon name is configured.
        if (emptyIcon == null) {
            // get the empty icon for filling in space
            String name = getFactory().getSmallIconName(EMPTY);
            if (name != null) {
                emptyIcon = getFactory().createImageIcon(name, EMPTY);
            }
        }
        return emptyIcon;
    }

    public ResourceFactory getFactory() {
        return factory;
    }

    public ImageDescriptor getImageDescriptor(String key) {
        return getFactory().getImageDescriptor(key);
    }

    public Icon getLargeIcon(String key) {

        Icon icon = getFactory().getLargeIcon(key);
        return (icon != null) ? icon : getEmptyIcon();
    }

    public Icon getSmallIcon(String key) {

        Icon icon = getFactory().getSmallIcon(key);
        return (icon != null) ? icon : getEmptyIcon();
    }

    public JMenu getWindowMenu() {
        return windowMenu;
    }

    public void initAction(String key, Action a) {
        String t = null;
        String pre = "action.";
        String resKey = pre + key;
        // A null action command falls back to the Action's own NAME with its mnemonic removed.
        // resKey was already built from the null key, so it reads "action.null".
        if (key == null) {
            t = (String) a.getValue(Action.NAME);
            key = removeMnemonic(t); // Remove the mnemonic ampersand
        } else {
            t = getFactory().getName(resKey);
        }
        a.putValue(Action.NAME, removeMnemonic(t));
        // Add the description from keys file....
        String desc = getFactory().getShortDescription(resKey);
        a.putValue(Action.SHORT_DESCRIPTION, desc);

        a.putValue(Action.LONG_DESCRIPTION, getFactory().getLongDescription(resKey));

        a.putValue(Action.SMALL_ICON, getSmallIcon(resKey));

        String accel = getFactory().getAcceleratorKey(resKey);
        if (accel != null) {
            a.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(accel));
        }

        // Prefer the mnemonic marked in the name, else the configured one
        char ch = findMnemonic(t);
        if (ch <= 0) {
            ch = getFactory().getMnemonicKey(resKey);
        }
        if (ch > 0) {
            a.putValue(Action.MNEMONIC_KEY, new Integer(ch));
        }

        // The "LargeIcon" and "SMALL_ICON" values fall back to the empty icon, never to null,
        // unless no "empty" icon resource exists.
        a.putValue("LargeIcon", getLargeIcon(resKey));

        a.putValue("ImageDescriptor", getImageDescriptor(resKey));
        a.putValue("HelpIDString", getFactory().getHelpIDString(resKey));
// Set the title of top level window for which this Action is performed if specified
// in the resource key file.
        a.putValue("WindowTitle", getFactory().getWindowName(resKey));
        a.putValue("WindowHelpIDString", getFactory().getWindowHelpIDString(resKey));
        // The "Visible" value published here is what ButtonActionPropertyChangeListener casts to
        // Boolean.
        a.putValue("Visible",
                getFactory().getVisible(resKey)
                ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * This hides separators that have no visible item before them since the previous separator,
     * and hides the whole menu when nothing in it (or in its submenus) is visible. It returns true
     * when at least one visible entry was found.
     */
    public boolean optimizeMenu(JMenu m) {
        boolean firstpass = false;
        boolean txtMenu = false;
        JSeparator lastSep = null;
        for (int i = 0; i < m.getMenuComponentCount(); i++) {
            Component mi = m.getMenuComponent(i);
            if (mi instanceof JMenu) {
                if (optimizeMenu((JMenu) mi)) {
                    txtMenu = true;
                }
            } else if (mi instanceof JMenuItem) {
                if (((JMenuItem) mi).isVisible()) {
                    txtMenu = true;
                }
            } else if (mi instanceof JSeparator) {
                lastSep = (JSeparator) mi;
                // A separator stays visible only when a visible entry appeared since the last
                // separator. The flag is reset so the next group is judged on its own.
                lastSep.setVisible(txtMenu);
                txtMenu = false;
            }
            // A visible entry clears lastSep, so a separator that later entries follow is not
            // hidden after the loop.
            if (txtMenu) {
                firstpass = true;
                lastSep = null;
            }
        }
        // A trailing separator with no visible entry after it is hidden here.
        if (lastSep != null) {
            lastSep.setVisible(txtMenu);
        }
        m.setVisible(firstpass);
        return firstpass;
    }

    public boolean optimizeMenubar(javax.swing.JMenuBar mb) {
        // The menubar is visible if any of its menus is visible
        boolean allGrayed = false;
        for (int i = 0; i < mb.getMenuCount(); i++) {
            if (optimizeMenu(mb.getMenu(i))) {
                allGrayed = true;
            }
        }
        mb.setVisible(allGrayed);
        return allGrayed;
    }

    /**
     * Method to access a resource by command name.
     *
     * @param key <code>java.lang.String</code> command
     * name
     * @return <code>boolean</code>
     */
    public boolean performAction(String key) {
        Action a = getAction(key);
        if (a != null) {
            ActionEvent e = new ActionEvent(this,
                    ActionEvent.ACTION_PERFORMED,
                    key);
            a.actionPerformed(e);
        }
        // This returns true only when an Action is registered for the key, whatever the Action
        // does with the event.
        return (a != null) ? true : false;
    }

    /**
     * Method to remove the mnemonic character indication from a resource
     * string. Mnemonics should be indicated by an ampersand (&amp;) followed
     * by a mnemonic character (case-insensitive). If the ampersand character
     * is part of the menu item name, it should be indicated by a double
     * ampersand (&amp;&amp;). If no ampersand is specified in the resource
     * string, the string is returned unchanged.
     *
     * @param name <code>java.lang.String</code> name of the menu or menu item
     * @return <code>java.lang.String</code> name of the menu or menu item
     */
    public String removeMnemonic(String name) {
        String retval = null;
        int p = 0;
        if (name != null) {
            while (retval == null && p < name.length()) {
                p = name.indexOf('&', p);
                if (p < 0) {
                    // no more mnemonic tricks
                    break;
                }
                // check for double ampersand
                if (name.charAt(p + 1) != '&') {
                    retval = name.substring(0, p) + name.substring(p + 1);
                } else {
                    // This step lands on the second '&' of a pair. The next indexOf starts there
                    // and finds that same '&', so the following check looks at the character after
                    // it. For "A&&B" that check sees 'B' and removes the second ampersand, giving
                    // "A&B".
                    p++;
                }
            }
        }
        return ((retval != null) ? retval : name);
    }

    /**
     * Sets the commands attribute of the ResourceManager
     * <code>Object</code> which create a hash list of commands to use
     * with this manager.
     *
     * @param actions The new actions value
     */
    public void setActions(Action[] actions) {
        // The command map is cleared first, so each call replaces all earlier actions. Duplicate
        // command keys keep the last Action, and a null actions array throws.
        String key = null;
        if (commands == null) {
            commands = new HashMap();
        }
        commands.clear();
        for (int i = 0; i < actions.length; i++) {
            Action a = actions[i];
            key = (String) a.getValue(Action.ACTION_COMMAND_KEY);
            // Set the rest of the values from the resource file.
            initAction(key, a);
            if (key == null) {
                key = (String) a.getValue(Action.NAME);
            }
            commands.put(key, a);
        }
    }

    /**
     * This method enables or disables available menu items/tool bar
     * buttons/problem view depending on the current context. This method by
     * default does nothing. Subclasses should override this method to
     * perform more specific enablement.
     */
    public void validateActions() {
        /* Default implementation does nothing */
    }

    protected PropertyChangeListener createActionPropertyChangeListener(AbstractButton b) {
        return new ButtonActionPropertyChangeListener(b);
    }

    /**
     * Creates a menu with the specified key and using the menu item names
     * listed for that key in the resource key file. The menu is not added to
     * the <code>MenuBar</code>. Item keys starting with <code>&gt;</code>
     * create submenus and <code>-</code> creates a separator. The mnemonic
     * character should be indicated with a leading ampersand (&amp;). If a
     * mnemonic is not part of the name in the resource key file, no mnemonic
     * is used. To include an ampersand in the name, double it in the
     * resource key file.
     *
     * @param key <code>java.lang.String</code> key of the menu
     * @return a <code>JMenu</code>
     */
    public JMenu createMenu(String key) {
        String[] items = tokenize(getFactory().getItems(key));

        // A missing items entry gives a placeholder menu labelled "*ERR*", so a bad key stays
        // visible in the UI.
        if (items == null) {
            return new JMenu(RES_ERR);
        }

        String text = getFactory().getName(key);
        String iconName = getFactory().getSmallIconName(key);
        String desc = getFactory().getShortDescription(key);

        JMenu menu = new JMenu(text != null ? removeMnemonic(text) : RES_ERR);
        Icon icon = null;

        char c = findMnemonic(text);
        if (c > 0) {
            menu.setMnemonic(c);
        }

        menu.getAccessibleContext().setAccessibleDescription(desc);

        if (iconName != null) {
            icon = getFactory().createImageIcon(iconName, desc);
        }
        if (icon != null) {
            menu.setIcon(icon);
        }

        for (int i = 0; i < items.length; i++) {
            String item = items[i];

            if (item == null || item.length() < 1) {
                continue;
            }

            if (item.equals("-")) {
                menu.addSeparator();
            } else if (item.charAt(0) == '>') {
                item = items[i].substring(1);
                menu.add(createMenu(new StringBuilder().
                        append(key).
                        append(".").
                        append(item).
                        toString()));
            } else {
                menu.add(createMenuItem(new StringBuilder().
                        append(key).
                        append(".").
                        append(item).
                        toString()));
            }
        }
        return menu;
    }

    /**
     * If an Action for this <code>key</code> exists, uses the
     * <code>Action</code> and its mnemonic key. Otherwise, finds the
     * mnemonic key, small icon and short description from the resource key
     * file. The mnemonic character should be indicated with a leading
     * ampersand (&amp;). If a mnemonic is not specified or is not part of the
     * name in the resource key file, mnemonics will not be used.
     *
     * @param key resource key of the button
     * @param type Description of the Parameter
     * @return a <code>JButton</code> to be added to a toolbar
     */
    protected JButton createToolButton(String key, int type) {
        JButton b = new JButton();
        b.setName(key);
        String t;
        try {
            // Look up the command name for this key.
            t = getFactory().getActionName(key);
            Action a = getAction(t);
            // use the Action for the button
            if (a != null) {
                b.setAction(a);
                if (a instanceof ResourceAction) {
                    b.setVisible(((ResourceAction) a).isVisible());
                    // attach an actionPropertyChangeListener
                    java.beans.PropertyChangeListener actionPropertyChangeListener
                            = createActionPropertyChangeListener(b);
                    a.addPropertyChangeListener(actionPropertyChangeListener);
                }
                // MNEMONIC_KEY must hold an Integer, which initAction stores.
                Integer mnemonic = (Integer) a.getValue(a.MNEMONIC_KEY);
                if (mnemonic != null) {
                    b.setMnemonic(mnemonic.intValue());
                }
            } else {
                // set up the button from the resource key file
                String text = getFactory().getName(t);
                b.setIcon(getSmallIcon(key));
                b.setToolTipText(getFactory().getShortDescription(key));
                // Add a mnemonic key to an image button
                char ch = findMnemonic(text);
                if (ch > 0) {
                    b.setMnemonic(ch);
                }
                b.getAccessibleContext().
                        setAccessibleDescription(getFactory().getShortDescription(key));
            }
            // With text enabled, only the first whitespace-separated word of the Action's label is
            // kept. Without it the label is cleared so only the icon shows. Buttons built from
            // resources have no text, so tokenize receives an empty string and nothing changes.
            if ((type & TOOLBAR_TEXT) != 0) {
                String contexts[] = tokenize(b.getText());
                if (contexts != null) {
                    if (contexts.length > 0) {
                        // Just capture the first word of text
                        b.setText(contexts[0]);
                    }
                }
            } else {
                b.setText(null);
            }
            // Like menu items, buttons are indexed by command name, so two keys that map to one
            // command keep only the last button.
            toolButtons.put(t, b);
        } catch (Exception ex) {
            b.setText(RES_ERR);
        }
        return b;
    }

    protected JMenuItem getMenuItem(String key) {
        return (JMenuItem) menuItems.get(key);
    }

    protected JButton getToolButton(String key) {
        return (JButton) toolButtons.get(key);
    }

    /**
     * This splits on whitespace. It returns null only for null input, and an empty or blank value
     * gives an empty array.
     */
    protected String[] tokenize(String value) {
        String[] result = null;
        // add tokens
        if (value != null) {
            StringTokenizer st = new StringTokenizer(value);
            result = new String[st.countTokens()];
            for (int i = 0; i < result.length; i++) {
                result[i] = st.nextToken();
            }
            return result;
        }
        return result;
    }
    ResourceFactory factory = null;
    protected final String EMPTY = "empty";
    private HashMap commands;

    protected Icon emptyIcon = null;

    public static ResourceManager getDefault() {
        // Lazy creation is not synchronized, so concurrent first calls may each build an instance.
        if (defaultInstance == null) {
            defaultInstance =
                    new ResourceManager("com.lorsaza.apps.console", "engage");
        }
        return defaultInstance;
    }

    class WinMenuAction extends AbstractAction {

        protected JInternalFrame frame = null;

        /**
         * Creates a <code>WinMenuAction</code> that will bring the specified
         * <code>JInternalFrame</code> to the front. Effectively, this method
         * sets the "Name" of the <code>Action</code> to be
         * <code>frame.getTitle()</code> and sets the
         * <code>Action</code>'s internal frame.
         *
         * @param frame the <code>JInternalFrame</code> associated with this
         * action.
         */
        public WinMenuAction(JInternalFrame frame) {
            // The title is captured as the Action name once, so later title changes do not rename
            // the menu item.
            super(frame.getTitle());
            setInternalFrame(frame);
        }

        /**
         * The <code>Action</code> way of handling an action event.
         *
         * @param e the <code>ActionEvent</code> generated by the user action.
         */
        public void actionPerformed(ActionEvent e) {
            frame.show();
            frame.toFront();
            try {
                frame.setSelected(true);
            } catch (java.beans.PropertyVetoException ex) {
                // selection refused; the frame stays in front
            }
        }

        /**
         * Returns the <code>JInternalFrame</code> associated with the
         * <code>Action</code>.
         *
         * @return the frame associated with the action.
         */
        public JInternalFrame getInternalFrame() {
            return frame;
        }

        /**
         * Sets the <code>JInternalFrame</code> associated with the
         * <code>Action</code>.
         *
         * @param frame the frame to associate with the action.
         */
        protected void setInternalFrame(JInternalFrame frame) {
            this.frame = frame;
        }
    }
}
