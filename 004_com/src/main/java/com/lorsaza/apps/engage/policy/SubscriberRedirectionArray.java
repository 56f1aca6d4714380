package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.foundations.FullCollectionException;
import com.lorsaza.apps.engage.foundations.UniquenessViolationException;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.management.ElementType;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.engage.management.TypedElementFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Category;

/**
 * The redirection profiles of the policy (conditional redirects and notifications), each known by
 * its index, from 0 to MAX_PROFILES - 1. A new array holds the three profiles that cannot be
 * removed: the network attack notification (index 0), the default notification (index 1) and the
 * default redirect (index 2).
 */
public class SubscriberRedirectionArray extends SubNotificationArray implements Formattable, Serializable
{
    private static Category logcat = Category.getInstance(SubscriberRedirectionArray.class);

    /**
     * isFull is true at 128 members, whose indexes then fill 0 to 127.
     */
    public static final int MAX_PROFILES = 128;

    public static final int DEFAULT_NOTIFICATION_ID = 1;

    public static final int DEFAULT_REDIRECT_ID = 2;

    private transient Policy policy;

    /** the profiles in the order they were added */
    private List profiles = new ArrayList();

    /**
     * Fires only before a removal; index changes go through vetoIndexChange.
     */
    private VetoableChangeSupport vetoableRemoveNotification = new VetoableChangeSupport(this);

    /** keeps the indexes of the member profiles unique */
    private transient VetoableChangeListener vetoIndexChange = createVetoIndexChangeListener();

    public SubscriberRedirectionArray(Policy policy)
    {
        super("conditionalRedirectNotifications");
        this.policy = policy;
        addDefault(NETWORK_ATTACK_NOTIFICATION_ID, "Network Attack Notification",
                   SubscriberRedirection.NOTIFICATION_TYPE_NOTIFICATION);
        addDefault(DEFAULT_NOTIFICATION_ID, "Default Notification",
                   SubscriberRedirection.NOTIFICATION_TYPE_NOTIFICATION);
        addDefault(DEFAULT_REDIRECT_ID, "Default Redirect",
                   SubscriberRedirection.NOTIFICATION_TYPE_CONDITIONAL_REDIRECT);
    }

    private void addDefault(int index, String name, int type)
    {
        SubscriberRedirection profile = new SubscriberRedirection(policy);
        profile.setName(name);
        // The type is set before the index. The profile is not yet a member, so vetoIndexChange
        // cannot veto.
        profile.setRedirectProfileType(type);
        try {
            profile.setIndex(index);
            // With assignId false, the fixed index is kept.
            add(profile, false);
        } catch (Exception ex) {
            // Any failure here ends construction with a RuntimeException.
            logcat.error("Should not happen", ex);
            throw new RuntimeException("This is a bug! the array must be empty.");
        }
    }

    /**
     * Adds a profile. With assignId false its index must be free; with true it gets the lowest
     * free index.
     */
    public void add(SubNotification newNotification, boolean assignId)
            throws UniquenessViolationException, FullCollectionException
    {
        SubscriberRedirection profile = (SubscriberRedirection) newNotification;
        // Checked before an index is assigned. Indexes are unique within 0 to 127, so fewer than
        // 128 members means getFirstFreeIndex finds one and never returns -1 here.
        if (isFull()) {
            throw new FullCollectionException(
                "Cannot add a redirection profile: the profile array is full");
        }
        try {
            if (assignId) {
                // Listeners the profile already has may veto. The veto is reported as a uniqueness
                // error with the profile's old index.
                profile.setIndex(getFirstFreeIndex());
            }
        } catch (PropertyVetoException ex) {
            throw new UniquenessViolationException("id", new Integer(profile.getIndex()));
        }
        int index = profile.getIndex();
        // Also checks an index the caller set. Adding a profile that is already a member fails
        // here, because findById finds it.
        if (index < 0 || index >= MAX_PROFILES || findById(index) != null) {
            throw new UniquenessViolationException("id", new Integer(index));
        }
        profiles.add(profile);
        // Attached only after the add succeeds, so a rejected profile gets no listener.
        profile.addVetoableChangeListener("id", vetoIndexChange);
    }

    /**
     * Adds a profile with the default values at the lowest free index.
     */
    public SubscriberRedirection addNewRedirectProfile()
    {
        SubscriberRedirection profile = new SubscriberRedirection(policy);
        try {
            add(profile, true);
        } catch (UniquenessViolationException e) {
            // A fresh profile gets the lowest free index, so this is not expected.
            throw new RuntimeException(e);
        } catch (FullCollectionException e) {
            // A full array becomes an unchecked exception for callers of this method.
            throw new IllegalStateException(e.getMessage());
        }
        return profile;
    }

    public void addVetoableChangeListener(VetoableChangeListener listener)
    {
        vetoableRemoveNotification.addVetoableChangeListener(listener);
    }

    public void removeVetoableChangeListener(VetoableChangeListener listener)
    {
        vetoableRemoveNotification.removeVetoableChangeListener(listener);
    }

    /**
     * The support that asks the listeners before a profile is removed; the "remove" event carries
     * the profile's index as old value and -1 as new value.
     */
    public VetoableChangeSupport getVetoableRemoveNotification()
    {
        return vetoableRemoveNotification;
    }

    /**
     * Returns null when no profile has the index.
     */
    public SubscriberRedirection findById(int index)
    {
        return getAt(index);
    }

    /**
     * The profile with the given index, or null when there is none.
     */
    public SubscriberRedirection getAt(int index)
    {
        // Searches by profile index, not list position, through at most 128 members.
        for (int i = 0; i < profiles.size(); i++) {
            SubscriberRedirection profile = (SubscriberRedirection) profiles.get(i);
            if (profile.getIndex() == index) {
                return profile;
            }
        }
        return null;
    }

    public int getDefaultNotificationId()
    {
        return DEFAULT_NOTIFICATION_ID;
    }

    public boolean isFull()
    {
        return profiles.size() >= MAX_PROFILES;
    }

    public ListIterator listIterator()
    {
        return profiles.listIterator();
    }

    public int size()
    {
        return profiles.size();
    }

    /**
     * Asks the listeners first; a veto leaves the profile in place.
     */
    public void remove(SubNotification notification) throws PropertyVetoException
    {
        if (profiles.contains(notification)) {
            // Member indexes are 0 to 127 and never -1, so old and new values always differ and
            // the event always fires.
            vetoableRemoveNotification.fireVetoableChange("remove", notification.getId(), -1);
            profiles.remove(notification);
        }
        // Also runs for a profile that is not a member. A veto throws before this line, so a
        // vetoed profile keeps its listener.
        notification.removeVetoableChangeListener("id", vetoIndexChange);
    }

    /**
     * Text shown for a profile in the rule editors: its name, kind and redirect set.
     */
    public static String getTooltipForNotif(SubscriberRedirection profile)
    {
        if (profile == null) {
            return null;
        }
        // Any type other than notification is shown as Redirect.
        String kind = profile.getRedirectProfileType() == SubscriberRedirection.NOTIFICATION_TYPE_NOTIFICATION
            ? "Notification" : "Redirect";
        return profile.getName() + " (" + kind + ", redirect set " + profile.getRedirectSetIndex() + ")";
    }

    /**
     * The stored profiles replace the current ones, the built-in ones included.
     */
    public void fromStream(BufferedReader in, Formatter f) throws ImportExportException
    {
        f.readChildSeparator(in);
        // Parsed into a separate list first, so a parse error leaves the current profiles
        // untouched.
        PrimitiveList stored = PrimitiveList.createList(createProfileType());
        BasicObject.parseListValue(stored, in, f, "profiles");
        // Removes from the end, and detaches listeners so old profiles can no longer veto index
        // changes.
        for (int i = profiles.size() - 1; i >= 0; i--) {
            SubscriberRedirection profile = (SubscriberRedirection) profiles.remove(i);
            profile.removeVetoableChangeListener("id", vetoIndexChange);
        }
        try {
            for (int i = 0; i < stored.size(); i++) {
                // Stored indexes are kept. On a failure, the profiles added before it stay and the
                // old ones are already gone.
                add((SubscriberRedirection) stored.get(i), false);
            }
        } catch (FullCollectionException e) {
            throw new ImportExportException(
                "Error loading redirection profiles: too many profiles");
        } catch (UniquenessViolationException e) {
            throw new ImportExportException(
                "Error loading redirection profiles: duplicate " + e.getPropertyName());
        }
    }

    public void toStream(PrintStream out, Formatter f)
    {
        f.writeChildSeparator(out);
        PrimitiveList list = PrimitiveList.createList(createProfileType());
        // Copied into a typed list so the writer knows the element type; the members keep their
        // order.
        list.addAll(profiles);
        BasicObject.formatValue(out, f, list, "profiles");
    }

    private ElementType createProfileType()
    {
        ElementType type = new ElementType("subscriberRedirection", SubscriberRedirection.class);
        type.setFactory(new TypedElementFactory() {
            public Object newInstance() {
                // Profiles created while parsing are bound to this array's policy.
                return new SubscriberRedirection(policy);
            }
        });
        return type;
    }

    private int getFirstFreeIndex()
    {
        // Returns the lowest free index: with 0, 1, 2 and 4 taken, it returns 3.
        for (int index = 0; index < MAX_PROFILES; index++) {
            if (getAt(index) == null) {
                return index;
            }
        }
        // Reached only when all 128 indexes are taken.
        return -1;
    }

    /**
     * Vetoes moving a member profile to an index out of range or held by another member.
     */
    private VetoableChangeListener createVetoIndexChangeListener()
    {
        return new VetoableChangeListener() {
            public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException
            {
                int newIndex = ((Integer) evt.getNewValue()).intValue();
                SubscriberRedirection holder = getAt(newIndex);
                // A profile may keep its own index, because the holder is then the event source.
                if (newIndex < 0 || newIndex >= MAX_PROFILES
                        || (holder != null && holder != evt.getSource())) {
                    throw new PropertyVetoException("Duplicate redirection profile index", evt);
                }
            }
        };
    }
}
