// Stand-in for the IPDR collector library (org.ipdr), not served: a collector of the IPDR Streaming Protocol
// (IPDR/SP, version 2) over TCP, written from the callers in framework.ipdr.collector and leg.ipdr.
package org.ipdr.collector;

import java.util.ArrayList;
import java.util.List;

import org.ipdr.api.TemplateNegotiator;
import org.ipdr.api.TemplateNegotiatorFactory;
import org.ipdr.api.configuration.FieldConfig;
import org.ipdr.api.configuration.TemplateConfig;

/**
 * Negotiators that ask for each offered template the collector is configured with, with the fields enabled
 * that the configured template enables (matched by field id); the templates the collector has no configuration
 * for are taken as offered.
 */
public class SimpleTemplateNegotiatorFactory implements TemplateNegotiatorFactory {

    public TemplateNegotiator createNegotiator() {
        return new TemplateNegotiator() {
            public List<TemplateConfig> negotiate(List<TemplateConfig> offered, List<TemplateConfig> configured) {
                List<TemplateConfig> result = new ArrayList<TemplateConfig>();
                for (TemplateConfig o : offered) {
                    TemplateConfig c = find(configured, o.getId());
                    if (c == null) {
                        result.add(o);
                        continue;
                    }
                    TemplateConfig t = new TemplateConfig();
                    t.setId(o.getId());
                    for (FieldConfig f : o.getFields()) {
                        FieldConfig cf = field(c, f.getId());
                        t.addField(new FieldConfig(f.getId(), f.getTypeId(), f.getName(), cf != null && cf.isEnabled()));
                    }
                    result.add(t);
                }
                return result;
            }
        };
    }

    private static TemplateConfig find(List<TemplateConfig> templates, short id) {
        for (TemplateConfig t : templates) {
            if (t.getId() == id) {
                return t;
            }
        }
        return null;
    }

    private static FieldConfig field(TemplateConfig t, int id) {
        for (FieldConfig f : t.getFields()) {
            if (f.getId() == id) {
                return f;
            }
        }
        return null;
    }
}
