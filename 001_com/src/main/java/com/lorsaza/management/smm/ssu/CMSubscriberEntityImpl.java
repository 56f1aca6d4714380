/*
 * Adapts the subscriber entity to cable modems: subscribers are saved through a CMProviderApi, and
 * bulk clearing goes through the SMM MBean. Both constructors pass the proxy and configuration to
 * the parent and keep the provider, which only setupSubscriber uses. clearMappings strips a
 * subscriber's IP ranges, VLANs and BGP labels before setting it up again, and clearAllSubscribers
 * asks SMM to clear a whole domain.
 */
package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.adaptors.cable.CMProviderApi;
import com.sun.jdmk.ProxyHandler;

import javax.management.MBeanException;
import javax.management.MBeanServer;

import org.apache.log4j.Logger;

public class CMSubscriberEntityImpl extends SMMSubscriberEntityImpl {

    public CMSubscriberEntityImpl(
            MBeanServer sourceServer,
            Configuration extraConfig,
            CMProviderApi cmProvider) {
        // The server is cast to ProxyHandler, so an MBeanServer that does not also implement
        // ProxyHandler fails here with a ClassCastException.
        super((ProxyHandler) sourceServer, extraConfig);
        this.cmProvider = cmProvider;
    }

    /**
     * Create the entity using an existing proxy handler.
     * @param proxy
     * @param extraConfig
     * @param cmProvider
     */
    public CMSubscriberEntityImpl(
            ProxyHandler proxy, 
            Configuration extraConfig,
            CMProviderApi cmProvider) {
        super(proxy, extraConfig);
        this.cmProvider = cmProvider;
    }

    /**
     * A null domain is rejected before anything is sent to the provider. Property names and values
     * are sent as two parallel arrays, where value i belongs to key i.
     */
    void setupSubscriber(Subscriber subscriber, String domain) throws UserException, SystemException {
        if(domain == null) {
            throw new UserException("Cable Modem doamin missing for " +
                                     subscriber.getSubscriberName().getName());
        }

        String [] propKeys = subscriber.getAllPropertyNames(false);
        String propValues[] = new String [propKeys.length];

        for(int i = 0; i < propKeys.length; i ++) {
            propValues [i] =
                subscriber.getProperty(propKeys[i]).getValue().toString();
        }                    

        try {
            cmProvider.saveCM(
                    subscriber.getSubscriberName().getName(),
                    null,
                    -1,
                    domain,
                    propKeys,
                    propValues);
        } catch (Exception exp) {
            // The provider's DomainNotFoundException is turned into this package's
            // DomainNotFoundException carrying the requested domain; any other failure is wrapped
            // in a UserException.
            if(exp instanceof com.lorsaza.management.smm.DomainNotFoundException) {
                throw new DomainNotFoundException(domain);
            } else {
                throw new UserException(exp);
            }
        }
    }


    void clearMappings(Subscriber subscriber) throws UserException, SystemException {
        // clear all other mappings
        subscriber.removeAllIpRanges();
        subscriber.removeAllVlans();
        subscriber.removeAllBgpLabels();

        setupSubscriber(subscriber);
    }



    void clearAllSubscribers(String domain) throws SystemException {
        // use SMM's clearDomain method to achieve that.
        try {
            // The domain and the integer argument are passed boxed, while the signature names the
            // primitive "int" so JMX can match the clearDomain operation.
            invoke(
                    smmProxy,
                    MBeanNames.SMM,
                    "clearDomain",
                    new Object[] {domain, new Integer(2)},
                    new String [] {BaseApi.STRING_CLASS_NAME,  "int"});
        } catch (MBeanException me) {
            throw new SystemException(me);
        }
    }








    CMProviderApi cmProvider;
    private static Logger logcat = Logger.getLogger(CMSubscriberEntityImpl.class);


}
