package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.XMLFormatter;
import com.lorsaza.apps.engage.foundations.FullCollectionException;
import com.lorsaza.apps.engage.foundations.IDPool;
import com.lorsaza.apps.engage.foundations.UniqueNameList;
import com.lorsaza.apps.engage.foundations.UniquenessViolationException;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.management.ElementType;
import com.lorsaza.apps.engage.management.PrimitiveList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.ListIterator;

import org.apache.log4j.Category;

/**
 * The <code>SubNotificationArray</code> class contains the subscriber
 * notifications of the PQB.
 * <p>Each <code>SubNotification</code> has its own identifier
 * or <code>id</code> that is used to refer to it
 * from the PQB.  At most <code>NUMBER_NOTIFICATIONS</code> notifications
 * can be held in the array.
 * <p>When the <code>SubNotificationArray</code> creates itself
 * from scratch, it adds two special notifications: the network attack
 * notification and the default notification.
 */
public class SubNotificationArray implements Formattable, Serializable
{
    /**
     * Network attack notification identifier.
     */
    public static final int NETWORK_ATTACK_NOTIFICATION_ID = 0;

    private static Category logcat = Category.getInstance
                       ( SubNotificationArray.class );

    /**
     * The maximum number (<code>NUMBER_NOTIFICATIONS</code>) of
     * notifications in the array.
     */
    private static final int NUMBER_NOTIFICATIONS = 31;

    /** An array to hold all of the notifications. */
    private UniqueNameList notifications;

    /**
     * A pool of identfiers available for users.
     */
    private IDPool idPool;

    /**
     * The default notification identifier.
     */
    private int defaultNotifId;

    /**
     * Varible for holding Veto listener for Id, so later you can remove it.
     */
    private transient VetoableChangeListener vetoChangeListenerId;

    /**
     * Fires vetoable events when a notification is removed.
     */
    private VetoableChangeSupport vetoableRemoveNotification;


    /**
     * Construct a <code>SubNotificationArray</code> containing
     * the network attack notification and the default notification.
     */
    public SubNotificationArray()
    {
        // Order matters: the listener and pool must exist before add(), which uses both.
        notifications = new UniqueNameList(new ArrayList());
        vetoChangeListenerId = createVetoChangeListsnerId();
        vetoableRemoveNotification    = new VetoableChangeSupport(this);
        // One more id than slots (0..31 for 31 notifications), so an id stays free even when the
        // array is full.
        idPool = new IDPool(NUMBER_NOTIFICATIONS + 1);

        SubNotification networkAttackNotif = createNetworkAttackNotification();
        try
        {
            // Added with assignId false so it keeps id 0; this fails only if the pool or list were
            // not empty, which a fresh constructor rules out.
            add(networkAttackNotif, false);
        }
        catch(Exception ex)
        {
            logcat.error("Should not happen");
            throw new RuntimeException("This is a bug! list must be empty.");
        }

        SubNotification defaultNotif = createDefaultNotification();
        // Read before add so the default id is recorded; the listener keeps it in step with later
        // id changes.
        defaultNotifId = defaultNotif.getId();
        try
        {
            add(defaultNotif, false);
        }
        catch(Exception ex)
        {
            logcat.error("Should not happen");
            throw new RuntimeException("This is a bug! list must be empty.");
        }
    }

    /**
     * Construct a new, uninitialized <code>SubNotificationArray</code>.
     *
     * @param name     String representing the notification array name.
     */
    public SubNotificationArray(String name)
    {
    }

    /**
     * Add a new notification.  The new notification can be added to
     * this array if there is an open slot (<em>i.e.</em>, if there
     * are fewer than <code>NUMBER_NOTIFICATIONS</code> notifications
     * already in the array, and if the notification does not have same
     * id as the is already one in the array.
     * 
     * @param newNotification the new notification to be added to the array
     * @param assignId when <code>false</code> ensures that identifier of
     * the notification (parameter) is unique and is not assigned to
     * any other notification, otherwise, assign a new uinque argument 
     * to the object
     * @throws UniquenessViolationException
     * @throws FullCollectionException
     */
    public void add(SubNotification newNotification, boolean assignId)
            throws UniquenessViolationException, FullCollectionException
    {
       // Capacity is checked first, so a full array reports fullness even when the id would also
       // clash.
       if (isFull())
        {
            throw new FullCollectionException(
                "Cannot add a subscriber notification: notification array is full");
        }

        // With assignId false the caller's id must still be free. With true the existing id is
        // ignored and replaced.
        if(!assignId && !idPool.isIdAvailable(newNotification.getId()))
        {
                throw new UniquenessViolationException(
                    "id", new Integer(newNotification.getId()));
        }
        try
        {
            // check  if assign id is required
            if(assignId)
            {
               // setId fires before this array's listener is attached, so only listeners already
               // on the notification can veto here.
               newNotification.setId(idPool.getFirstAvailableId());
            }
        }
        catch(PropertyVetoException ex)
        {
            // id param value is already checked and exception should not occur
            logcat.error("Should not happen!", ex );
            throw new UniquenessViolationException(
                     "id", new Integer(newNotification.getId()));
        }
        // UniqueNameList may reject a duplicate name. That happens before the id is taken from the
        // pool, so nothing is left half-added.
        notifications.add(newNotification);
         // the id is now in use; remove it from the available pool
        idPool.removeIdFromPool(newNotification.getId());
        // Attached last so later id changes are checked against the pool.
        newNotification.addVetoableChangeListener("id", vetoChangeListenerId);
    }

    /**
     * Add a <code>VetoableChangeListener</code> to the listener list. The
     * listener is registered to receive <code>VetoableChange</code>
     * events with the value <code>remove</code> specified on the
     * property field.
     * The actual removal should occur only after all listeners
     * approve the change operation.
     *
     * @see    #removeVetoableChangeListener
     *
     * @param     listener the <code>VetoableChangeListener</code> to be
     *                     added
     */
    public void addVetoableChangeListener(VetoableChangeListener listener)
    {
        vetoableRemoveNotification.addVetoableChangeListener(listener);
    }

    /**
     * Finds a <code>SubNotification</code> with the given <code>id</code>.
     * 
     * @param notificationId Id of the <code>SubNotification</code> we want to find
     * 
     * @return the <code>SubNotification</code> with the given <code>id</code>
     * if one exists in the array.  If there id no subscription with such id, 
     * <code>null</code> is returned.
     */
    public SubNotification findById(int notificationId)
    {
        ListIterator iter = notifications.listIterator();

        SubNotification notif;
        while(iter.hasNext())
        {
            notif = (SubNotification)iter.next();

            if(notif.getId() == notificationId)
            {
                return notif;
            }
        }
        return null;
    }

    /**
     * Retrieve data from an input stream and use it to change the contents
     * of this <code>SubNotificationArray</code> object.
     *
     * <p>Depending on the PQB format version, the special notifications
     * created by the constructor are removed before the notifications
     * are read.
     *
     * @param   is         An input stream from which  descriptions of
     *                     a notification is read.
     * @param   format     A <code>Formatter</code> object defining the
     *                     methods that are used to retrieve
     *                     data from the input stream.
     *
     * @exception ImportExportException  thrown if the contents of <code>is</code>
     *                                is not a valid <code>SubNotificationArray</code>
     */
    public void fromStream(BufferedReader is, Formatter format)
                throws ImportExportException
    {
        // read prefix
        format.readChildSeparator(is);
        
        // The cast assumes an XMLFormatter; any other Formatter throws ClassCastException. From
        // format 30309 on, the stream carries its own network attack notification, so the built-in
        // one is dropped to free id 0.
        if(((XMLFormatter)format).getPqbFormat() >= 30309.0f)
        {
            removeSpecialNotification(NETWORK_ATTACK_NOTIFICATION_ID);
        }
        if(((XMLFormatter)format).getPqbFormat() >= 6.0f)
        {
            // From format 6 on, the stored default id replaces the built-in one. Older streams
            // keep the constructor's default notification and id.
            removeSpecialNotification(defaultNotifId);
            defaultNotifId = BasicObject.parseIntValue(is, format,
                                                      "default_notification_id");
        }

        PrimitiveList tempArr = PrimitiveList.createList(createSubNotifType());
        // load notification array
        BasicObject.parseListValue(tempArr, is, format, "notifications");
        try
        {
            ListIterator iter = tempArr.listIterator();
            while(iter.hasNext())
            {
                // Imported notifications keep their stored ids; a clash with a remaining built-in
                // notification becomes an ImportExportException.
                add((SubNotification)iter.next(), false);
            }
        }
        catch(FullCollectionException e)
        {
            throw new ImportExportException(
                    "Error loading subscriber notification list: too many notifications");
        }
        catch(UniquenessViolationException e)
        {
            throw new ImportExportException(
               "Error loading subscriber notification list: duplicate " +
                                                          e.getPropertyName());
        }
    }

    /**
     * Return the <code>SubNotification</code> at index <code>index</code>
     * of the array.
     */
     public SubNotification getAt(int index)
    {
        return (SubNotification)notifications.get(index);
    }

    /** Return a list of available identifiers for <code>SubNotification</code>. */
    public int[] getAvialableIds()
    {
        return idPool.getAvialableIds();
    }

    /**
     * Get the default notification id
     * @return the default noficicaion id
     */
    public int getDefaultNotificationId()
    {
        return defaultNotifId;
    }
    
    /**
     * Determines whether the <code>SubNotification</code> array is
     * full or not: a full array contains  <code>NUMBER_NOTIFICATIONS</code>
     * objects in it.
     * 
     * @return true if array contains <code>NUMBER_NOTIFICATIONS</code>
     * objects, otherwile false.
     */
    public boolean isFull()
    {
         // Uses equality rather than >=, relying on add() never exceeding the limit.
         if (notifications.size() == NUMBER_NOTIFICATIONS)
        {
            return true;
         }
         return false;
    }

    /**
     * Return <code>ListIterator</code> for the notifications.
     */
    public ListIterator listIterator()
    {
        return notifications.listIterator();
    }

    /**
     * Removes a notification object from array.
     * Invokes <code>vetoableChange</code> on each registered
     * <code>VetoableChangeListener</code> before removing.
     * 
     * @param notification SubscriberNotification to remove
     * @throws PropertyVetoException the object is not allowed to
     * be removed
     * @see #addVetoableChangeListener
     */
    public void remove(SubNotification notification)
                throws PropertyVetoException
    {
       // Non-silent: listeners may veto before anything is removed.
       remove(notification, false);
    }

    /**
     * Removes a notification with identifier <code>notificationId</code>
     * from the array.
     * 
     * See <code>remove(SubNotification)</code> for description.
     * 
     * @param notificationId identifier of the notification to remove
     * @throws PropertyVetoException the object is not allowed to
     * be removed
     * @see #addVetoableChangeListener
     */
    public void removeById(int notificationId) throws PropertyVetoException
    {
        SubNotification notification = findById(notificationId);
        // An unknown id is ignored silently.
        if(notification != null)
        {
            remove(notification);
        }
    }

    /**
     * Remove a <code>VetoableChangeListener</code> from
     * the listener list.
     * The removed listener will no longer be notified
     * when a <code>remove</code> event occurs.
     *
     * @see #addVetoableChangeListener
     *
     * @param listener remove the listener from the listener list.
     */
    public void removeVetoableChangeListener(VetoableChangeListener listener)
    {
        vetoableRemoveNotification.removeVetoableChangeListener(listener);
    }

    /**
     * Return the number of <code>SubNotification</code>
     * objects currenly in the array.
     */
    public int size()
    {
        return notifications.size();
    }

    /** Writes nothing. */
    public void toStream(PrintStream os, Formatter format)
    {
    }

    /**
     * Create the default <code>SubNotificiation</code>
     */
    private SubNotification createDefaultNotification()
    {
        SubNotification defaultNotif = SubNotification.createDefault();
        try
        {
            // Uses the literal 1, which must match the default notification id used when no stored
            // id is read.
            defaultNotif.setId(1);
        }
        catch (PropertyVetoException ex)
        {
            logcat.error("Should not happen!", ex);
            throw new RuntimeException("Error creating a default notification");
        }
        return defaultNotif;
    }

     /**
     * Create the network attack <code>SubNotificiation</code>
     */
    private SubNotification createNetworkAttackNotification()
    {
        SubNotification networkAttackNotif = SubNotification.createNetworkAttackNotification();
        try
        {
            networkAttackNotif.setId(NETWORK_ATTACK_NOTIFICATION_ID);
        }
        catch (PropertyVetoException ex)
        {
            logcat.error("Should not happen!", ex);
            throw new RuntimeException("Error creating a default notification");
        }
        return networkAttackNotif;
    }

    /**
     * Create a <code>ElementType</code> for notification type.
     */
    private ElementType createSubNotifType()
    {
       return new ElementType("subnotification", SubNotification.class);
    }

    /**
     * Returns a new <code>VetoableChangeListener</code>
     * that vetoes a change of the notification id to an id that is not
     * available and updates the default notification id if it is necessary.
     */
    private VetoableChangeListener createVetoChangeListsnerId()
    {
       // Attached to every member notification; it runs before a member's id changes.
       return new VetoableChangeListener()
       {
            public void vetoableChange(PropertyChangeEvent evt)
                    throws PropertyVetoException
            {
                int newId = ((Integer)evt.getNewValue()).intValue();
                // The member's current id is in use, so setting an id to its own value is vetoed
                // as well.
                if (!idPool.isIdAvailable(newId))
                {
                    throw new PropertyVetoException(
                                "Duplicate notification id", evt);
                }
                int oldId = ((Integer)evt.getOldValue()).intValue();
                idPool.removeIdFromPool(newId);
                idPool.putIdInPool(oldId);
                if (oldId == getDefaultNotificationId())
                {
                    // Keeps the default id following the notification when it is renumbered. The
                    // pool is updated above, so the new id is taken and the old one freed.
                    defaultNotifId = newId;
                }
            }
       };
    }

    /**
     * Removes a notification object from array
     * If <code>silent</code> is <code>true</code> it does not fire
     * any event about removing. Otherwise, invokes
     * <code>vetoableChange</code> on each registered
     * <code>VetoableChangeListener</code> before removing.
     * 
     * @param notification SubscriberNotification to remove
     * @param silent do not generate events for removing
     * @throws PropertyVetoException the object is not allowed to
     * be removed
     * @see #addVetoableChangeListener
     */
    private void remove(SubNotification notification, boolean silent)
               throws PropertyVetoException
    {
        // Listeners are asked only when the notification is a member; a veto stops the removal
        // before anything changes. The "remove" event passes the id as old value and -1 as new
        // value.
        if(!silent && notifications.contains(notification))
        {
            vetoableRemoveNotification.fireVetoableChange(
                 "remove", notification.getId(), -1);
        }
        
        boolean isFound = notifications.remove(notification);
        // The listener is detached even when the notification was not found.
        notification.removeVetoableChangeListener("id", vetoChangeListenerId);
        if(isFound)
        {
            // The id returns to the pool only for actual members, so a stranger with a clashing id
            // cannot free an id still in use.
            idPool.putIdInPool(notification.getId());
        }
    
    }

    /**
     * Removes a special system defined notification  from array.
     *   
     * @param id id of the notification we want to remove.
     */
    private void removeSpecialNotification(int id)
    {
        try
        {
            // Silent removal skips listeners. findById may return null when the stream lacks the
            // notification; nothing is removed then.
            SubNotification notification = findById(id);
            if(notification != null)
            {
                remove(notification, true);
            }
        }
        catch (PropertyVetoException ex)
        {
            //should not happen
            logcat.error("Should not happen", ex);
            throw new RuntimeException("this is a bug!");
        }
    }


    /**
     * Determines if input notification is a network attack notification or not.
     * @param notif <code>SubscriberNotification</code> we want to test
     * @return <code>true</code> if the input notification is a network attack
     * notification. <code>false</code> otherwise.
     */
    public boolean isNetworkAttackNotification(SubNotification notif)
    {
            if(notif != null &&
                  notif.getId() == SubNotificationArray.NETWORK_ATTACK_NOTIFICATION_ID)
            {
                return true;
            }

            return false;
    }

      /**
     * Determines if input notification is a default notification or not.
     * @param notif <code>SubscriberNotification</code> we want to test
     * @return <code>true</code> if the input notification is a default
     * notification. <code>false</code> otherwise.
     */
    public boolean isDefaultNotification(SubNotification notif)
    {
            if(notif != null &&
                  notif.getId() == getDefaultNotificationId())
            {
                return true;
            }

            return false;
    }


    /**
     * Converts <code>SubNotificationArray</code> object to <code>SubscriberRedirectionArray</code>.
     * @param conditionalRedirectNotificationsArr the array receiving the
     * converted redirections
     * @param policy <code>Policy</code> to write new redirection information 
     */
    public void convertOldPqbToNewPqb(
    SubscriberRedirectionArray conditionalRedirectNotificationsArr, Policy policy)
    {
        ListIterator iter =   notifications.listIterator();
        while(iter.hasNext())
        {
            SubNotification notif = (SubNotification)iter.next();
            SubscriberRedirection conNot = new SubscriberRedirection(policy);
            notif.convertOldNotifToNewNotif(policy, conNot);
            try
            {
                // The index set from each notification's id is kept with false. A clash or a full
                // target only prints a trace and the loop continues.
                conditionalRedirectNotificationsArr.add(conNot, false);
            }
            catch (UniquenessViolationException e)
            {
                e.printStackTrace();
            }
            catch (FullCollectionException e)
            {
                e.printStackTrace();
            }
        }
    }

}
