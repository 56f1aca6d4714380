/*
 * Contract for an object that acts on a group of network elements as a unit: the same JMX
 * operations (invoke, attribute get and set, listener add and remove, batches) are applied across
 * the group, each in four overloads taking an ObjectName or a string name, with or without a
 * one-off InvocationResultInspector. An execution mode chosen from the two constants, together
 * with a skip mode, controls what those calls return or throw, and
 * getInspectorForCurrentExecutionMode exposes the inspector for the current mode. Being Bindable,
 * an implementation is bound to a session before use, and disposeMediator ends its life.
 */
package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.Bindable;
import com.lorsaza.management.framework.client.InvocationResultListener;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

public interface NetworkObjectMediator extends Bindable {
    /**
     * Mode value for setExecutionMode that asks for every element's outcome to be returned.
     */
    public static final int EXECUTION_MODE_RETURN_ALL         = 0;
    /**
     * Mode value for setExecutionMode that asks for a failure to be raised as an exception.
     */
    public static final int EXECUTION_MODE_THROW_EXCEPTION    = 1;
    /**
     * Indexed by mode value: entry 0 describes EXECUTION_MODE_RETURN_ALL and entry 1
     * EXECUTION_MODE_THROW_EXCEPTION, so new modes must keep this order.
     */
    public static final String[] EXECUTION_MODE_STRINGS       = {
            "Return all execution mode",
            "Throw Exception execution mode"};

    /**
     * Expected values are the EXECUTION_MODE_ constants, which also index EXECUTION_MODE_STRINGS.
     */
    void setExecutionMode(int executionMode);

    int getExecutionMode();

    String[] getElementNames();

    /**
     * One connection state per element; WrapperException carries any failure in reading them.
     */
    int[] getElementsConnectionStates() throws WrapperException;
    /**
     * Returns true if this mediator represents at least one network element
     */
    boolean exists();

    /**
     * Per-element flags, with areAllElementsUp reducing the same information to one answer.
     */
    boolean[] getElementsUpDownState() throws WrapperException;
    boolean areAllElementsUp() throws WrapperException;

    boolean getSkipMode();

    /**
     * The parameter name shows what is filtered: elements that are not connected.
     */
    void setSkipMode(boolean isFilteringOutNoneConnectedNEs);

    InvocationResultInspector getInspectorForCurrentExecutionMode();

    int getNumberOfElements();


    void addNetworkEventListener(NetworkEventListener listener, Object handback);

    void removeNetworkEventListener(NetworkEventListener listener);

    String getName();

    Object invoke(ObjectName objectName,
                  String operationName,
                  Object[] parameters,
                  String[] signature) throws WrapperException;

    /**
     * The tempInspector form takes an inspector for this single call, beside the one given by
     * getInspectorForCurrentExecutionMode.
     */
    Object invoke(InvocationResultInspector tempInspector,
                  ObjectName objectName,
                  String operationName,
                  Object[] params,
                  String[] signature) throws WrapperException;

    /**
     * String-name form of the ObjectName overload above.
     */
    Object invoke(String objectName,
                  String operationName,
                  Object[] parameters,
                  String[] signature) throws WrapperException;

    Object invoke(InvocationResultInspector tempInspector,
                  String objectName,
                  String operationName,
                  Object[] params,
                  String[] signature) throws WrapperException ;

    /**
     * Returns nothing, so the result can reach the caller only through the listener, together with
     * the handback.
     */
    void invokeLater(InvocationDescriptor invocation, InvocationResultListener listener, Object handback);

    Object invokeBatch(Batch batch) throws WrapperException;

    Object invokeBatch(InvocationResultInspector tempInspector, Batch batch) throws WrapperException;

    /**
     * Batch counterpart of invokeLater, reporting through the same listener type.
     */
    void invokeBatchLater(Batch batch, InvocationResultListener listener, Object handback);


    Object getAttribute(ObjectName objectName,
                        String attributeName) throws WrapperException;

    Object getAttribute(InvocationResultInspector tempInspector,
                        ObjectName objectName,
                        String attributeName) throws WrapperException;

    Object getAttribute(String objectName,
                        String attributeName) throws WrapperException;

    Object getAttribute(InvocationResultInspector tempInspector,
                        String objectName,
                        String attributeName) throws WrapperException;

    Object getAttributes(ObjectName objectName,
                         String[] attributeNames) throws WrapperException;

    Object getAttributes(InvocationResultInspector tempInspector,
                         ObjectName objectName,
                         String[] attributeNames) throws WrapperException;

    Object getAttributes(String objectName,
                         String[] attributeNames) throws WrapperException;

    Object getAttributes(InvocationResultInspector tempInspector,
                         String objectName,
                         String[] attributeNames) throws WrapperException;

    Object setAttribute(ObjectName objectName,
                        Attribute attribute) throws WrapperException;

    Object setAttribute(InvocationResultInspector tempInspector,
                        ObjectName objectName,
                        Attribute attribute) throws WrapperException;

    Object setAttribute(String objectName,
                        Attribute attribute) throws WrapperException;

    Object setAttribute(InvocationResultInspector tempInspector,
                        String objectName,
                        Attribute attribute) throws WrapperException;

    Object setAttributes(ObjectName objectName,
                         AttributeList attributeList) throws WrapperException;

    Object setAttributes(InvocationResultInspector tempInspector,
                         ObjectName objectName,
                         AttributeList attributeList) throws WrapperException;

    Object setAttributes(String objectName,
                         AttributeList attributeList) throws WrapperException;

    Object setAttributes(InvocationResultInspector tempInspector,
                         String objectName,
                         AttributeList attributeList) throws WrapperException;

    Object addNotificationListener(ObjectName objectName,
                                   NotificationListener listener,
                                   NotificationFilter filter,
                                   Object handback) throws WrapperException;

    Object addNotificationListener(InvocationResultInspector tempInspector,
                                   ObjectName objectName,
                                   NotificationListener listener,
                                   NotificationFilter filter,
                                   Object handback) throws WrapperException;

    Object addNotificationListener(String objectName,
                                   NotificationListener listener,
                                   NotificationFilter filter,
                                   Object handback) throws WrapperException;

    Object addNotificationListener(InvocationResultInspector tempInspector,
                                   String objectName,
                                   NotificationListener listener,
                                   NotificationFilter filter,
                                   Object handback) throws WrapperException;

    Object removeNotificationListener(ObjectName objectName,
                                      NotificationListener listener) throws WrapperException;

    Object removeNotificationListener(InvocationResultInspector tempInspector,
                                      ObjectName objectName,
                                      NotificationListener listener) throws WrapperException;

    Object removeNotificationListener(String objectName,
                                      NotificationListener listener) throws WrapperException;

    Object removeNotificationListener(InvocationResultInspector tempInspector,
                                      String objectName,
                                      NotificationListener listener) throws WrapperException;

    /**
     * Ends the mediator's use; it is declared to fail with WrapperException like the remote
     * operations.
     */
    void disposeMediator() throws WrapperException;
}
