package com.lorsaza.management.framework.agent;

import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import javax.management.MBeanNotificationInfo;

import org.apache.log4j.Logger;

/**
 * JMX front end of the agent's connection security: it installs a {@link PAgentSecurityManager}
 * that refuses connections from hosts the access control list does not allow, and announces each
 * refusal with a {@link SecurityMBeanNotification}. The list is a {@link DefaultACLProvider}
 * until another provider is set (the SE agent sets its own).
 */
public class SecurityMBean extends ExtendedMBean {
    private static Logger logcat = Logger.getLogger(SecurityMBean.class);

    private PAgentSecurityManager securityManager;
    private ACLProvider provider = new DefaultACLProvider();

    static void staticTrace(String msg) {
        logcat.debug(msg);
    }

    static void staticError(String msg) {
        logcat.error(msg);
    }

    protected String getMBeanName() {
        return "Security";
    }

    protected String getMBeanDescription() {
        return "Controls which hosts may connect to this agent";
    }

    protected void buildDynamicMBeanInfo() {
        // The notification info must be set before the base class builds the MBean info, or the
        // blocked-connection type is not advertised.
        mBeanNotifications = new MBeanNotificationInfo[]{SecurityMBeanNotification.getNotificationInfo()};
        super.buildDynamicMBeanInfo();
    }

    /**
     * Installs the security manager. Where the runtime does not allow a security manager to be
     * set, connections are not checked and this is logged.
     */
    public void startMBean() {
        super.startMBean();
        // Created only after the base start, from whatever provider is current, so a provider set
        // before start is the one used.
        securityManager = new PAgentSecurityManager(provider);
        // Back-reference the manager keeps to this MBean.
        securityManager.securityMbean = this;
        try {
            System.setSecurityManager(securityManager);
        } catch (UnsupportedOperationException e) {
            logcat.warn("The runtime does not allow a security manager; incoming connections are not "
                    + "checked against the access control list");
        } catch (SecurityException e) {
            logcat.warn("Could not install the security manager: " + e.getMessage());
        }
    }

    public void setACLProvider(ACLProvider acl) {
        // Kept even before start, so startMBean hands it to the new manager; once started, the
        // running manager is switched as well.
        provider = acl;
        if (securityManager != null)
            securityManager.setACLProvider(acl);
    }

    public String getACLProviderName() {
        return provider.getName();
    }

    public String[] getACLEntries() {
        return provider.getACLEntries();
    }

    public void addACLEntry(String entry) {
        provider.addACLEntry(entry);
    }

    public void removeACLEntry(String entry) {
        provider.removeACLEntry(entry);
    }

    public void setEnabled(boolean enabled) {
        // Before start there is no manager: enabling does nothing and isEnabled reports false.
        if (securityManager != null)
            securityManager.setEnabled(enabled);
    }

    public boolean isEnabled() {
        return securityManager != null && securityManager.isEnabled();
    }
}
