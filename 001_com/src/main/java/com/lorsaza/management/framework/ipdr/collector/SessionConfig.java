package com.lorsaza.management.framework.ipdr.collector;

import java.util.ArrayList;
import java.util.List;

import org.ipdr.api.configuration.SessionConfigI;
import org.ipdr.api.configuration.TemplateConfig;

/**
 * One IPDR session of a connection: its id, name and description and the templates it carries,
 * each a copy of a collector template taken by id.
 */
public class SessionConfig implements SessionConfigI {

    private final ConnectionConfig connection;
    private final byte sessionId;
    private final String sessionName;
    private final String sessionDescription;
    private final List<TemplateConfig> templates = new ArrayList<TemplateConfig>();

    public SessionConfig(ConnectionConfig connection, byte sessionId, String sessionName, String sessionDescription) {
        this.connection = connection;
        this.sessionId = sessionId;
        this.sessionName = sessionName;
        this.sessionDescription = sessionDescription;
    }

    /**
     * Adds a copy of the collector's template with the given id (as a short, the way templates
     * keep their ids); null when the collector has no such template.
     */
    public TemplateConfig addTemplate(int templateId) throws CloneNotSupportedException {
        // Narrowed to short: ids above 32767 wrap, so 40000 becomes -25536.
        short id = (short) templateId;
        // The list is untyped, so each element is cast; the first template with the id wins.
        for (Object o : connection.getExporter().getCollectorConfig().getTemplatesConfigList()) {
            TemplateConfig t = (TemplateConfig) o;
            if (t.getId() == id) {
                // A clone, so the session's template is a separate object from the collector's.
                TemplateConfig copy = (TemplateConfig) t.clone();
                templates.add(copy);
                return copy;
            }
        }
        // Nothing is added to the session when the id is unknown.
        return null;
    }

    public byte getSessionId() {
        return sessionId;
    }

    public String getSessionName() {
        return sessionName;
    }

    public String getSessionDescription() {
        return sessionDescription;
    }

    /**
     * The live list, not a copy; changes made by callers change the session.
     */
    public List<TemplateConfig> getTemplates() {
        return templates;
    }
}
