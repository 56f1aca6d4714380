package com.lorsaza.management.smm.common;

import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberIllegalName;
import com.lorsaza.management.smm.SubscriberProperty;
import com.lorsaza.management.smm.SubscriberRepositoryGeneralException;

import java.io.IOException;

/**
 * Interface used by applications to register subscribers in the SMM
 * and to handle subscriber indication.
 */
public interface SubscriberApplicationControl
{
    /**
     * Introduce subscriber identified by key and domain parameters.
     * @param key name of the subscriber to be introduced
     * @param domain domain name of the subscriber
     * @param s introduced subscriber info
     */
    boolean introduce( String key, String domain, Subscriber s)
        throws SecurityException, IOException, SubscriberIllegalName, WrapperException;

    /**
     * Introduces a batch of subscribers under the given seId, returning an int count rather than
     * the per-subscriber boolean of the single form.
     */
    int introduce(Subscriber[] subscribers, String seId) 
        throws SecurityException, IOException, SubscriberIllegalName, WrapperException;

    /**
     * Places the Subscriber 'subscriber' in the database.
     * @param subscriber the Subscriber object to put into database.
     * @return the original Subscriber object corresponding to the key of
     * the new Subscriber
     * @throws IOException thrown in case of network error
     */
    Subscriber putSubscriber( Subscriber subscriber)
    throws IOException, SubscriberIllegalName, SecurityException;

    /**
     * Removes the subscriber whose name is 'subscriberKey' from the database.
     * If the subscriber does not exist exist in the database,
     * a {SubscriberDoesNotExistException} is thrown. If the subscriber
     * exists, and the remove is successful, the subscriber object is returned.
     * @throws IOException thrown in case of network errors
     */
    Subscriber removeSubscriber( String subscriberKey)
    throws SubscriberDoesNotExistException, SubscriberRepositoryGeneralException, 
           SecurityException, IOException, WrapperException;

    /**
     * Sets the property 'property' for the subscriber whose name is 'subscriberKey'.
     * If true, 'overwrite' will cause the new property to override the existing
     * instance.
     * The original property is returned by the method.
     * If the subscriber does not exists, a
     * SubscriberDoesNotExistException is thrown.
     * @throws IOException thrown in case of network error
     */
    SubscriberProperty setProperty( String domain, String subscriberKey, 
                        SubscriberProperty property, boolean overwrite )
    throws SubscriberDoesNotExistException, SubscriberRepositoryGeneralException,
           SecurityException, IOException, WrapperException;

    /**
     * Sets the custom property 'property' for the subscriber whose name is 'subscriberKey'.
     * If true, 'overwrite' will cause the new property to override the existing
     * instance.
     * The original property is returned by the method.
     * If the subscriber does not exists, a
     * SubscriberDoesNotExistException is thrown.
     * @throws IOException thrown in case of network error
     */
    Object setCustomProperty( String domain, String subscriberKey, 
                        Object property, boolean overwrite )
    throws SubscriberDoesNotExistException, SubscriberRepositoryGeneralException,
           SecurityException, IOException, WrapperException;
}
