// Stand-in for the IPDR collector library's configuration types (org.ipdr.api.configuration), not
// served: plain holders of the settings that framework.ipdr.collector fills, written from its callers.
package org.ipdr.api.configuration;

import java.util.ArrayList;
import java.util.List;

/** A record template: its id and its fields; a session takes its own copy. */
public class TemplateConfig implements Cloneable {
    private short id;
    private ArrayList<FieldConfig> fields = new ArrayList<FieldConfig>();

    public short getId() {
        return id;
    }

    public void setId(short id) {
        this.id = id;
    }

    public void addField(FieldConfig field) {
        fields.add(field);
    }

    public List<FieldConfig> getFields() {
        return fields;
    }

    public Object clone() throws CloneNotSupportedException {
        TemplateConfig copy = (TemplateConfig) super.clone();
        copy.fields = new ArrayList<FieldConfig>(fields);
        return copy;
    }
}
