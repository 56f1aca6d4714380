// Stand-in for the IPDR collector library's configuration types (org.ipdr.api.configuration), not
// served: plain holders of the settings that framework.ipdr.collector fills, written from its callers.
package org.ipdr.api.configuration;

import java.util.List;

/** One IPDR session of a connection: the session the collector starts, and the templates it takes. */
public interface SessionConfigI {
    byte getSessionId();

    List<TemplateConfig> getTemplates();
}
