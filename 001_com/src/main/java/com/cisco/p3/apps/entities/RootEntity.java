package com.cisco.p3.apps.entities;

import org.eclipse.ui.IActionFilter;

/**
 * An entity given by its type and name. As an action filter it answers the attributes
 * "entityType" and "entityName" that object contributions test.
 */
public class RootEntity implements IEntity, IActionFilter {

    /**
     * The attribute names that testAttribute answers; renaming them stops filters that test the
     * old names from matching.
     */
    public static final String ENTITY_TYPE = "entityType";
    public static final String ENTITY_NAME = "entityName";

    private final String entityType;
    private final String entityName;

    public RootEntity(String entityType, String entityName) {
        this.entityType = entityType;
        this.entityName = entityName;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getEntityName() {
        return entityName;
    }

    /**
     * A null value never matches, not even a null type or name, and any other attribute name
     * yields false.
     */
    public boolean testAttribute(Object target, String name, String value) {
        if (ENTITY_TYPE.equals(name)) {
            return value != null && value.equals(getEntityType());
        }
        if (ENTITY_NAME.equals(name)) {
            return value != null && value.equals(getEntityName());
        }
        return false;
    }
}
