package com.cisco.p3.apps.entities;

/**
 * An entity of the policy (a service, a package ...) that a selection carries to the actions
 * contributed to it: its type and its name.
 */
public interface IEntity {

    /**
     * RootEntity compares this with the filter's "entityType" value by equals, so case and blanks
     * count.
     */
    String getEntityType();

    String getEntityName();
}
