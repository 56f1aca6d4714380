package com.lorsaza.apps.engage.policy;

/**
 * Listener for changes in the Service array.<BR>
 */
public interface ServiceChangeListener
{

  enum ActionType
  {
    /**
     * INDEX_CHANGE is sent after a service has moved to a new slot, with its children already
     * repointed.
     */
    ADD,REMOVE,INDEX_CHANGE
  }

  /**
   * a Service has been added to, removed from or re-indexed in the service array
   * @param action - describes the way the service changed - by means of
   * operation.
   * @param service - the affected Service object.
   */
  public void serviceChanged(ActionType action,Service service);
}
