/*
 * A SecurityManager whose only enforced check is checkAccept. While enabled, each incoming host
 * and port goes to the ACLProvider, and a refused pair is traced, announced as a
 * SecurityMBeanNotification when securityMbean is set, and rejected with SecurityException. The
 * overridden permission and write checks have empty bodies and never throw, and setEnabled(false)
 * lets every connection through.
 */
package com.lorsaza.management.framework.agent;

import java.io.FileDescriptor;
import java.security.Permission;

import org.apache.log4j.Logger;

class PAgentSecurityManager extends SecurityManager{
    private static Logger logcat = Logger.getLogger(PAgentSecurityManager.class);

    PAgentSecurityManager(ACLProvider acl){
        provider = acl;
    }

    public void setACLProvider(ACLProvider acl){
        provider = acl;
    }

    public void setEnabled(boolean enabl){
        enabled = enabl;
    }

    public boolean isEnabled(){
        return enabled;
    }

    public void checkAccept(String host, int port)
            throws SecurityException{
        if(enabled){
            if(!provider.isAllowed(host, port)){
                SecurityMBean.staticTrace("denying access from " + host);
                if(securityMbean != null){
                    securityMbean.sendNotification(new SecurityMBeanNotification(0,
                            host, port, securityMbean, "Blocked " + host + ":" + port));
                }
                throw new SecurityException("Host " + host + " is not allowed to connect to this entity");
            }
        }
    }

    public void checkPermission(Permission perm) {
    }

    public void checkPermission(Permission perm, Object context) {
    }

    public void checkWrite(FileDescriptor fd) {
    }

    public void checkWrite(String file) {
    }

    /**
     * When null, a refused host is only traced and rejected, with no notification sent.
     */
    SecurityMBean securityMbean = null;
    private ACLProvider provider;
    private boolean enabled = true;

}
