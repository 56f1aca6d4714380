// Stand-in for the IPDR collector library's configuration types (org.ipdr.api.configuration), not
// served: plain holders of the settings that framework.ipdr.collector fills, written from its callers.
package org.ipdr.api.configuration;

/** One field of a record template: its id, IPDR type id, name and whether it is sent. */
public class FieldConfig {
    private final int id;
    private final int typeId;
    private final String name;
    private final boolean enabled;

    public FieldConfig(int id, int typeId, String name, boolean enabled) {
        this.id = id;
        this.typeId = typeId;
        this.name = name;
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
