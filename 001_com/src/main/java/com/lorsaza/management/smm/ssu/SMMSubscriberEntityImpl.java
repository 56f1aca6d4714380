/*
 * Carries out subscriber, VPN and domain operations against the SMM through API objects that are
 * all built from the same ProxyHandler. Library exceptions are translated into this package's
 * UserException, SystemException, SubscriberDoesNotExistException and DomainNotFoundException.
 * Whole-database and per-domain iteration is handed to the two subscriber iterators, which call
 * back into getDBSize for their size. Lookups by IP, range or tunneled range try each domain whose
 * Type property is Subscriber. Subscribers are changed by logging them in again through LogonApi,
 * and a null domain becomes "subscribers". Every template and anonymous-group operation throws
 * UnsupportedOperationException.
 */
package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.network.DomainManagementApiImpl;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.IpAddress;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.TunneledIpRange;
import com.lorsaza.management.common.Vlan;
import com.lorsaza.management.common.WrappedExceptionsSet;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.appconf.ValueDoesNotMeetConstraintsException;
import com.lorsaza.management.framework.rpc.RpcErrorException;
import com.lorsaza.management.smm.AnonymousGroup;
import com.lorsaza.management.smm.LogonApi;
import com.lorsaza.management.smm.NotASubscriberDomainException;
import com.lorsaza.management.smm.SmmApi;
import com.lorsaza.management.smm.SmmApiFactory;
import com.lorsaza.management.smm.SmmTechnicianApi;
import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.SubscriberDomainMappingException;
import com.lorsaza.management.smm.SubscriberIllegalName;
import com.lorsaza.management.smm.SubscriberManagerApi;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.SubscriberName;
import com.lorsaza.management.smm.SubscriberTemplate;
import com.lorsaza.management.smm.Vpn;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.VpnMappingException;
import com.lorsaza.management.smm.VpnMappings;
import com.sun.jdmk.ProxyHandler;

import java.util.Iterator;

import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.RuntimeOperationsException;

import org.apache.log4j.Logger;

public class SMMSubscriberEntityImpl
    extends SubscriberEntityAbstraction {
    /**
     * The server is cast to ProxyHandler, so a server that does not implement it fails here with
     * ClassCastException.
     */
    SMMSubscriberEntityImpl(MBeanServer server,
        Configuration configuration) {
        this ((ProxyHandler) server, configuration);
    }

    /**
     * Every API object is created before init runs, so any override of init called from here can
     * already use them.
     */
    SMMSubscriberEntityImpl(ProxyHandler proxy, Configuration configuration) {
        smmProxy = proxy;
        logonApi = SmmApiFactory.createLogonApi(smmProxy);
        smmApi = SmmApiFactory.createSmmApi(smmProxy);
        smmTechnicianApi = SmmApiFactory.createSmmTechnicianApi(smmProxy);
        domainApi = new DomainManagementApiImpl(
                        new ProxyHandlerApiDispatcher(proxy));
        subscriberManagerApi = SmmApiFactory.createSubscriberManagerApi(smmProxy);

        init(configuration);
    }

    void init(Configuration configuration) {
    }

    /**
     * Any failure, system-side ones included, is reported as a UserException that carries only the
     * original message.
     */
    String[] getSubscriberNamesOfVpn(String vpnName, String lastBulkEnd, int numOfSubscribers) throws UserException, SystemException{
        try{
            return subscriberManagerApi.getSubscriberNamesOfVpn(vpnName, lastBulkEnd, numOfSubscribers);
        } catch(Exception ex){
            throw new UserException(ex.getMessage());
        }
    }

    void removeVpn(String name) throws UserException, SystemException{
        try{
            subscriberManagerApi.removeVpn(name);
        } catch(Exception ex){
            throw new UserException(ex.getMessage());
        }
    }

    /**
     * Builds two parallel arrays for the login call: BGP labels come first, tagged 1, then VLANs,
     * tagged 0. A null label or VLAN array counts as empty. For example, 2 labels and 1 VLAN give
     * three mappings with types {1, 1, 0}.
     */
    void vpnLogin(Vpn vpn) throws UserException, SystemException, WrappedExceptionsSet{
        VpnMappings vpnMappings = vpn.getMappings();
        BgpLabel[] bgpLabels = vpnMappings.getBgpLabels();
        Vlan[] vlans = vpnMappings.getVlans();
        if (bgpLabels == null) bgpLabels = new BgpLabel[0];
        if (vlans == null) vlans = new Vlan[0];
        String[] mappings = new String[bgpLabels.length + vlans.length];
        short[] mappingTypes = new short[bgpLabels.length + vlans.length];
        int mappingsIndex = 0;
        for(int i = 0; i < bgpLabels.length; i++){
            mappings[mappingsIndex] = bgpLabels[i].toString();
            mappingTypes[mappingsIndex] = 1;
            mappingsIndex++;
        }
        for(int i = 0; i < vlans.length; i++){
            mappings[mappingsIndex] = vlans[i].toString();
            mappingTypes[mappingsIndex] = 0;
            mappingsIndex++;
        }
        try{
            subscriberManagerApi.vpnLogin(vpn.getVpnName(), mappings, mappingTypes, vpn.getDomain());
        } catch(RuntimeOperationsException ex){
            throw new UserException(ex.getTargetException().getMessage());
        } catch(Exception ex){
            throw new UserException(ex.getMessage());
        }
    }

    Iterator getVpns(VpnFilter filter) throws SystemException{
        return new SMMVpnsIterator(smmProxy, this, filter);
    }

    // SUBSCRIBER-RELATED METHODS ****************************************
    void removeSubscriber(String name) throws
        UserException, SystemException {
        // Building a SubscriberName checks the name first, so an illegal name is a UserException
        // before the SMM is contacted.
        SubscriberName subName;
        try {
            subName = new SubscriberName(name);
        } catch (SubscriberIllegalName sin) {
            throw new UserException(sin);
        }
        try {
            smmApi.removeSubscriber(subName);
        } catch (
            com.lorsaza.management.smm.SubscriberDoesNotExistException sdne) {
            // Rethrown as this package's exception of the same simple name, keeping the name asked
            // for.
            throw new SubscriberDoesNotExistException(name, sdne);
        } catch (WrapperException wrp) {
            throw new SystemException(wrp, wrp.getWrappedThrowable().
                                      getMessage());
        }
    }

    boolean setDomain(String name, String domain) throws
        UserException, SystemException {
        Subscriber subscriber = getSubscriber(name);
        try {
            // Unlike getSubscriber(String), a subscriber that does not exist is a UserException
            // here, not a null result.
            subscriber = smmApi.getSubscriber(new SubscriberName(name));
        } catch (com.lorsaza.management.smm.SubscriberDoesNotExistException
                 sdne) {
            throw new UserException(sdne);
        }
        catch (SubscriberIllegalName sin) {
            throw new UserException(sin);
        }
        catch (WrapperException wrp) {
            throw new SystemException(wrp);
        }
        // When the domain differs, a subscriber that already has a domain is first logged in with
        // a null domain, which becomes "subscribers", and then logged in to the target. For
        // example, moving from "a" to "b" logs in to "subscribers" and then to "b". A null target
        // also becomes "subscribers". The method returns true only when a change was made.
        if (!ArrayUtilities.compare(subscriber.getDomain(), domain)) {
            if (subscriber.getDomain() != null) {
                setupSubscriber(subscriber, (String) null);
            }
            if (domain == null) {
                domain = "subscribers";
            }
            setupSubscriber(subscriber, domain);
            return true;
        }
        return false;
    }

    Iterator getSubscribers(SubscriberFilter filter) throws SystemException {
        return new SMMSubscribersIterator(smmProxy, this, filter);
    }

    /**
     * Same iteration as the overload above, but limited to the subscribers of the given domain.
     */
    Iterator getSubscribers(SubscriberFilter filter, String domain) throws SystemException {
        return new SMMDomainSubscribersIterator(smmProxy, this, filter, domain);
    }

    /**
     * Reports a missing subscriber as null instead of an exception. That covers
     * SubscriberDoesNotExistException and a root RpcErrorException with code 100004. Code 100008
     * becomes a UserException, and every other wrapped failure becomes a SystemException.
     */
    Subscriber getSubscriber(String name) throws UserException, SystemException {
        try {
            return smmApi.getSubscriber(new SubscriberName(name));
        } catch(com.lorsaza.management.smm.SubscriberDoesNotExistException sdne) {
            logcat.debug("getSubscriber: caught a subscriber does not exist exception", sdne);
            return null;
        } catch(SubscriberIllegalName sin) {
            throw new UserException(sin);
        } catch(WrapperException wrp) {
            // Only the innermost cause is inspected for the RPC error code.
            Throwable t = Exceptions.getRoot(wrp);
            if (t instanceof RpcErrorException) {
                RpcErrorException ree = (RpcErrorException) t;
                if (ree.getCode() == 100004L) return null;
                if (ree.getCode() == 100008L) throw new UserException(ree);
            }
            throw new SystemException(wrp);
        }
    }

    /**
     * Asks each subscriber domain in the order getSubscriberDomains returns them, and the first
     * match wins. With no subscriber domains the result is null.
     */
    Subscriber getSubscriber(IpRange range) throws SystemException {
        String[] domains = getSubscriberDomains();
        for(int i=0; i<domains.length; i++){
            Subscriber sub = getSubscriber(range, domains[i]);
            if(sub != null)
                return sub;
        }
        return null;
    }

    /**
     * If no subscriber name maps to the range the result is null. If a name is found but the
     * subscriber then does not exist, that is a SystemException.
     */
    Subscriber getSubscriber(IpRange range, String domain) throws SystemException {
        try {
            SubscriberName name = smmApi.getSubscriberNameByIp(range, domain);
            if (name == null) {
                return null;
            }
            return smmApi.getSubscriber(name);
        }
        catch (com.lorsaza.management.smm.SubscriberDoesNotExistException sde) {
            throw new SystemException(sde);
        }
        catch (WrapperException wrp) {
            throw new SystemException(wrp);
        }
    }

    Subscriber getSubscriber(IpAddress ip) throws SystemException {
        String[] domains = getSubscriberDomains();
        for(int i=0; i<domains.length; i++){
            Subscriber sub = getSubscriber(ip, domains[i]);
            if(sub != null)
                return sub;
        }
        return null;
    }

    /**
     * A single address is looked up as a range with 32 significant bits, meaning a range that
     * holds only that address.
     */
    Subscriber getSubscriber(IpAddress ip, String domain) throws SystemException {
        try {
            SubscriberName name = smmApi.getSubscriberNameByIp(
                IpRange.createFromSignificantBits(ip.longValue(), (byte) 32), domain);
            if (name == null) {
                return null;
            }
            return smmApi.getSubscriber(name);
        }
        catch (com.lorsaza.management.smm.SubscriberDoesNotExistException sde) {
            throw new SystemException(sde);
        }
        catch (WrapperException wrp) {
            throw new SystemException(wrp);
        }
    }

    /**
     * Clears each subscriber domain in bulk first, so the iteration that follows only has to
     * remove leftovers one at a time.
     */
    void clearAllSubscribers() throws SystemException {
        // Clear all subscribers in subscriber domains
        String[] domains = getSubscriberDomains();
        for(int i=0; i<domains.length; i++){
            clearAllSubscribers(domains[i]);
        }
        // Remove any remaining subscribers one by one
        Iterator iter = getSubscribers((SubscriberFilter) null);
        while(iter.hasNext()) {
            try {
                // Any removal failure stops the clearing and is rethrown as a SystemException.
                smmApi.removeSubscriber(((Subscriber) iter.next()).getSubscriberName());
            }
            catch (com.lorsaza.management.smm.SubscriberDoesNotExistException sdne){
                throw new SystemException(sdne);
            }
            catch (WrapperException wrp) {
                throw new SystemException(wrp, wrp.getWrappedThrowable().getMessage());
            }
        }
    }

    void clearAllSubscribers(String domain)
        throws SystemException {
        try {
            // Clear all subscribers in the given domain
            smmTechnicianApi.clearDomain(domain);
        } catch (WrapperException wrp) {
            throw new SystemException(wrp, wrp.getWrappedThrowable().getMessage());
        }
    }

    /**
     * Same domain-by-domain search as the IP overloads, first match wins, keyed by tunneled range.
     */
    Subscriber getSubscriber(TunneledIpRange tunnIp) throws SystemException {
        String[] domains = getSubscriberDomains();
        for(int i=0; i<domains.length; i++){
            Subscriber sub = getSubscriber(tunnIp, domains[i]);
            if(sub != null)
                return sub;
        }
        return null;
    }

    /**
     * A name found for the tunneled range whose subscriber then does not exist is treated as a
     * system failure, not as a miss.
     */
    Subscriber getSubscriber(TunneledIpRange tunnIp, String domain) throws SystemException {
        try {
            SubscriberName name = smmApi.getSubscriberNameByTunneledIpRange(tunnIp, domain);
            if (name == null) {
                return null;
            }
            return smmApi.getSubscriber(name);
        }
        catch (com.lorsaza.management.smm.SubscriberDoesNotExistException sde) {
            throw new SystemException(sde);
        }
        catch (WrapperException wrp) {
            throw new SystemException(wrp);
        }
    }


    /**
     * The ranges are removed only from the object passed in; the following login in its current
     * domain is what applies the emptied mappings to the SMM.
     */
    void clearMappings(Subscriber subscriber) throws UserException, SystemException {
        subscriber.removeAllIpRanges();
        subscriber.removeAllTunneledIpRanges();
        setupSubscriber(subscriber);
        return;
    }

    /**
     * Logs the subscriber in again in its own domain; a null domain becomes "subscribers" further
     * down.
     */
    void setupSubscriber(Subscriber subscriber) throws
        UserException, SystemException {
        setupSubscriber(subscriber, subscriber.getDomain());
    }

    void setupSubscriber(Subscriber subscriber, boolean additiveMapping, boolean excuseNoMappingOnce) throws
        UserException, SystemException  {
        setupSubscriber(subscriber, additiveMapping);
    }

    void setupSubscriber(Subscriber subscriber, boolean additiveMapping) throws
        UserException, SystemException  {
        setupSubscriber(subscriber, subscriber.getDomain(), additiveMapping);
    }

    /**
     * Each mapping, domain and validation failure from login becomes a UserException. The
     * exception is a missing domain, which is reported as DomainNotFoundException with the domain
     * name after the null-to-"subscribers" substitution.
     */
    void setupSubscriber(Subscriber subscriber, String domain, boolean additiveMapping) throws
        UserException, SystemException  {
        if (domain == null)
            domain = "subscribers";
        try {
            logonApi.login(subscriber, domain, additiveMapping, true);
        }
        catch (com.lorsaza.management.smm.SubscriberDomainMappingException sdm) {
            throw new UserException(sdm);
        }
        catch (com.lorsaza.management.smm.DomainNotFoundException dnf) {
            throw new DomainNotFoundException(domain);
        }
        catch (com.lorsaza.management.smm.NotASubscriberDomainException nsde) {
            throw new UserException(nsde);
        }
        catch (ValueDoesNotMeetConstraintsException vdnmce) {
            throw new UserException(vdnmce);
        }
        catch (SubscriberMappingException ex){
            throw new UserException(ex);
        }
        catch (VpnMappingException ex){
            throw new UserException(ex);
        }
        catch (VpnDoesNotExistException ex){
            throw new UserException(ex);
        }
        catch(IllegalArgumentException ex){
            throw new UserException(ex);
        }
    }

    /**
     * Behaves like the three-argument overload called with additiveMapping set to false, including
     * the same exception mapping.
     */
    void setupSubscriber(Subscriber subscriber, String domain) throws UserException, SystemException {
        if (domain == null)
            domain = "subscribers";
        try {
            logonApi.login(subscriber, domain, false, true);
        }
        catch (com.lorsaza.management.smm.SubscriberDomainMappingException sdm) {
            throw new UserException(sdm);
        }
        catch (com.lorsaza.management.smm.DomainNotFoundException dnf) {
            throw new DomainNotFoundException(domain);
        }
        catch (com.lorsaza.management.smm.NotASubscriberDomainException nsde) {
            throw new UserException(nsde);
        }
        catch (ValueDoesNotMeetConstraintsException vdnmce) {
            throw new UserException(vdnmce);
        }
        catch (SubscriberMappingException ex){
            throw new UserException(ex);
        }
        catch (VpnMappingException ex){
            throw new UserException(ex);
        }
        catch (VpnDoesNotExistException ex){
            throw new UserException(ex);
        }
        catch(IllegalArgumentException ex){
            throw new UserException(ex);
        }
    }

    /**
     * Calls the SMM MBean operation getNumOfSubscribers with no arguments. The Integer result is
     * widened to long, and the subscriber iterators use it as their size.
     */
    long getDBSize() throws SystemException {
              try{
                        return ((Integer) invoke(smmProxy, MBeanNames.SMM, "getNumOfSubscribers",
                                  EMPTY_OBJECT_ARRAY, EMPTY_STRING_ARRAY)).longValue();
              } catch(MBeanException mbe){
                        throw new SystemException(mbe);
              }
    }

    /**
     * No capacity limit is reported: the result is always Long.MAX_VALUE.
     */
    long getDBCapacity() throws SystemException {
        return Long.MAX_VALUE;
    }

    /**
     * Same MBean pattern as getDBSize, using the getNumOfVpns operation.
     */
    long getNumOfVpns() throws SystemException{
           try{
            return ((Integer) invoke(smmProxy, MBeanNames.SMM, "getNumOfVpns",
                                  EMPTY_OBJECT_ARRAY, EMPTY_STRING_ARRAY)).longValue();
           } catch(MBeanException mbe){
               throw new SystemException(mbe);
           }
    }

    /**
     * Subscriber domains are the domains whose "Type" property is "Subscriber". The IP lookups and
     * clearAllSubscribers search these.
     */
    String[] getSubscriberDomains() throws SystemException {
        try{
            return domainApi.getDomainsWhichContainProperty("Type", "Subscriber");
        }catch(WrapperException ex){
            throw new SystemException(ex, ex.getWrappedThrowable().getMessage());
        }
    }

    //SUBSCRIBER TEMPLATE-RELATED METHODS ******************************************
    void setupTemplate(SubscriberTemplate template) throws UserException, SystemException{
        throw new UnsupportedOperationException("SMMSubscriberEntityImpl:setupTemplate()");
    }

    Iterator getSubscriberTemplates() throws SystemException{
        throw new UnsupportedOperationException("SMMSubscriberEntityImpl:getSubscriberTemplates()");
    }

    void clearAllSubscriberTemplates() throws SystemException{
        throw new UnsupportedOperationException("SMMSubscriberEntityImpl:clearAllSubscriberTemplates()");
    }

    long getNumSubscriberTemplates() throws SystemException{
        throw new UnsupportedOperationException("SMMSubscriberEntityImpl:getNumSubscriberTemplates()");
    }


    //ANONYMOUS GROUP-RELATED METHODS ******************************************
    void setupAnonymousGroup(AnonymousGroup anonGroup) throws UserException, SystemException{
        throw new UnsupportedOperationException("SMMSubscriberEntityImpl:setupAnonymousGroup()");
    }

    Iterator getAnonymousGroups() throws SystemException{
        throw new UnsupportedOperationException("SMMSubscriberEntityImpl:getAnonymousGroups()");
    }

    Iterator getIpv6AnonymousGroups() throws SystemException{
        throw new UnsupportedOperationException("SMMSubscriberEntityImpl:getIPv6AnonymousGroups()");
    }

    void clearAllAnonymousGroups() throws SystemException{
        throw new UnsupportedOperationException("SMMSubscriberEntityImpl:clearAllAnonymousGroups()");
    }

    long getNumAnonymousGroups() throws SystemException{
        throw new UnsupportedOperationException("SMMSubscriberEntityImpl:getNumAnonymousGroups()");
    }

    /**
     * Set once in the constructor and shared by every method here; the iterators receive the same
     * proxy.
     */
    ProxyHandler smmProxy;
    SmmApi smmApi;
    LogonApi logonApi;
    SmmTechnicianApi smmTechnicianApi;
    DomainManagementApiImpl domainApi;
    SubscriberManagerApi subscriberManagerApi;
    static final long MAX_NUMBER_OF_SUBSCRIBERS_FROM_CSV =
        Long.MAX_VALUE;

    private static Logger logcat = Logger.getLogger(SMMSubscriberEntityImpl.class);
}
