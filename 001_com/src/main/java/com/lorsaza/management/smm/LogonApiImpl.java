/*
 * Client-side proxy that turns subscriber logon and logout requests into named operation
 * invocations on the MBeanNames.SMM target, through the dispatcher held by BaseApi. Each public
 * method packs its arguments into an Object array, boxing primitives, and pairs it with a static
 * signature array that names the parameter types in the same order. The operation name plus that
 * signature select the server-side overload. Failures caught as WrapperException or JMX runtime
 * exceptions pass through a fixed sequence of private check methods. Each check rethrows a root
 * cause of its own type, or converts an RpcErrorException with a matching code; anything left over
 * is wrapped in InvocationException or rethrown.
 */
package com.lorsaza.management.smm;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.TunneledIpRange;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.appconf.ValueDoesNotMeetConstraintsException;
import com.lorsaza.management.framework.invocationstreaming.StreamApiDispatcher;
import com.lorsaza.management.framework.rpc.RpcErrorException;
import com.sun.jdmk.ProxyHandler;

import java.io.IOException;

import javax.management.RuntimeMBeanException;
import javax.management.RuntimeOperationsException;

import org.apache.log4j.Logger;

/**
 * Package-private implementation; outside code reaches it through the LogonApi interface, built
 * with either a ProxyHandler or a ready dispatcher.
 */
class LogonApiImpl extends BaseApi implements LogonApi // Internal class
{

    /**
     * Logon operation name.
     */
    public static final String SIMPLE_LOGIN_OPERATION_NAME="loginSimple";

    /**
     * Logon operation name.
     */
    public static final String LOGIN_OPERATION_NAME="login";

    /**
     * LoginExpirationTime Operation name.
     */
    private static final String LOGIN_EXPIRATION_OPERATION_NAME="loginExpirationTime";

    /**
     * Local alias of the BaseApi constant, so the signature arrays below can refer to it
     * unqualified.
     */
    private static final String BYTE_ARRAY_CLASS_NAME=BaseApi.BYTE_ARRAY_CLASS_NAME;

    /**
     * Shared by every check method, which logs unwrapped causes at debug level and unmatched ones
     * at error level.
     */
    private static Logger logcat = Logger.getLogger(LogonApiImpl.class);


    /**
     * Wraps the JMX ProxyHandler in a ProxyHandlerApiDispatcher, so close() finds no
     * StreamApiDispatcher and does nothing for instances built this way.
     */
    LogonApiImpl(ProxyHandler proxyHandler)
    {
        super(new ProxyHandlerApiDispatcher(proxyHandler));
    }


    /**
     * Uses the given dispatcher as is; if it is a StreamApiDispatcher, close() will close its
     * stream.
     */
    LogonApiImpl(Api dispatcher)
    {
        super(dispatcher);
    }


    /**
     * Matches the Object array built by login(Subscriber, String, boolean, boolean): subscriber,
     * domain, isMappingAdditive, validateProperties. The booleans travel as Boolean objects but
     * are named by their primitive type, as JMX invoke signatures expect.
     */
    private static String[] LOGIN_WITH_VALIDATE_SIGNATURE=new String[]{
        Subscriber.class.getName(),
        STRING_CLASS_NAME,
        boolean.class.getName(),
        boolean.class.getName()
    };


    /**
     * Pairs with loginExpirationTime without application data; the fourth entry describes the
     * boxed Long expiration time.
     */
    private static String[] LOGIN_TIME_SIGNATURE=new String[]{
        Subscriber.class.getName(),
        STRING_CLASS_NAME,
        boolean.class.getName(),
        LONG_CLASS_NAME
    };

    /**
     * Pairs with the delta login; the fourth entry is the primitive int name for the boxed Integer
     * delta.
     */
    private static String[] LOGIN_DELTA_SIGNATURE=new String[]{
        Subscriber.class.getName(),
        STRING_CLASS_NAME,
        boolean.class.getName(),
        int.class.getName()
    };


    /**
     * Same first three entries as the other Subscriber signatures, followed by the byte array of
     * application data.
     */
    private static String[] LOGIN_BYTE_SIGNATURE=new String[]{
        Subscriber.class.getName(),
        STRING_CLASS_NAME,
        boolean.class.getName(),
        BYTE_ARRAY_CLASS_NAME
    };


    /**
     * Expiration-time signature extended with the application data array as a fifth entry.
     */
    private static String[] LOGIN_TIME_BYTE_SIGNATURE=new String[]{
        Subscriber.class.getName(),
        STRING_CLASS_NAME,
        boolean.class.getName(),
        LONG_CLASS_NAME,
        BYTE_ARRAY_CLASS_NAME
    };

    /**
     * Delta signature extended with the application data array as a fifth entry.
     */
    private static String[] LOGIN_DELTA_BYTE_SIGNATURE=new String[]{
        Subscriber.class.getName(),
        STRING_CLASS_NAME,
        boolean.class.getName(),
        int.class.getName(),
        BYTE_ARRAY_CLASS_NAME
    };


    /**
     * Eight entries: subscriber name, four string arrays (ips, tunneled ips, properties, custom
     * properties), domain and two booleans. The trailing comma adds no element.
     */
    private static String[] SIMPLE_TYPE_LOGIN_SIGNATURE = new String[] {
        STRING_CLASS_NAME,
        STRING_ARRAY_CLASS_NAME,
        STRING_ARRAY_CLASS_NAME,
        STRING_ARRAY_CLASS_NAME,
        STRING_ARRAY_CLASS_NAME,
        STRING_CLASS_NAME,
        boolean.class.getName(),
        boolean.class.getName(),
    };

    /**
     * Array parameters are written as the element class name followed by "[]". The third entry is
     * tunneled ranges because the Vlan-array logout converts its VLANs before sending.
     */
    private static String[] LOGOUT_SIGNATURE = new String[] {
        SubscriberName.class.getName(),
        IpRange.class.getName()+"[]",
        TunneledIpRange.class.getName()+"[]",
        STRING_CLASS_NAME,
    };

    private static String[] LOGOUT_IP_SIGNATURE = new String[] {
        IpRange.class.getName(),
        STRING_CLASS_NAME,
    };

    private static String[] LOGOUT_TUNNELED_IP_SIGNATURE = new String[] {
        TunneledIpRange.class.getName(),
        STRING_CLASS_NAME,
    };

    /**
     * Single-Vlan logout sends the Vlan object itself, unlike the Vlan-array overload, which
     * converts to TunneledIpRange first.
     */
    private static String[] LOGOUT_VLAN_SIGNATURE = new String[] {
        com.lorsaza.management.common.Vlan.class.getName(),
        STRING_CLASS_NAME,
    };

    /**
     * Four-entry string logout with domain; only the parameter count and the last type separate it
     * from the three-entry form below.
     */
    private static String[] SIMPLE_TYPE_LOGOUT_SIGNATURE = new String[] {
        STRING_CLASS_NAME,
        STRING_ARRAY_CLASS_NAME,
        STRING_ARRAY_CLASS_NAME,
        STRING_CLASS_NAME
    };

    /**
     * Three-entry string logout without domain, used by logout(String, String[], String[]).
     */
    private static String[] SIMPLE_TYPE_LOGOUT_NO_DOMAIN_SIGNATURE = new String[] {
        STRING_CLASS_NAME,
        STRING_ARRAY_CLASS_NAME,
        STRING_ARRAY_CLASS_NAME
    };



    /**
     * Convenience overload that delegates with validateProperties false, so it also goes out as
     * loginSimple with the validate signature.
     */
    public void login(
        Subscriber subscriber,
        String domain,
        boolean isMappingAdditive)
    throws SubscriberDomainMappingException, DomainNotFoundException, NotASubscriberDomainException, VpnDoesNotExistException, IllegalArgumentException, SubscriberMappingException, ValueDoesNotMeetConstraintsException, VpnMappingException
    {
        login(subscriber,domain, isMappingAdditive, false);
    }

    public void login(
        Subscriber subscriber,
        String domain,
        boolean isMappingAdditive,
        boolean validateProperties)
    throws SubscriberDomainMappingException, DomainNotFoundException, NotASubscriberDomainException, ValueDoesNotMeetConstraintsException, SubscriberMappingException, VpnMappingException, VpnDoesNotExistException, IllegalArgumentException
    {
        try
        {
            // Booleans are boxed through the Boolean constants so the Object array matches the two
            // boolean signature entries.
            invoke(
                MBeanNames.SMM,
                SIMPLE_LOGIN_OPERATION_NAME,
                new Object[]{
                    subscriber,
                    domain,
                    isMappingAdditive?Boolean.TRUE:Boolean.FALSE,
                    (validateProperties?Boolean.TRUE:Boolean.FALSE)
                },
                LOGIN_WITH_VALIDATE_SIGNATURE);
        }
        catch (WrapperException e)
        {
            // Checks run in order and the first match throws, skipping the rest. Example: a root
            // RpcErrorException with code 33006 fails the code tests 100005, 100004, 100001,
            // 100007, 7000003 and 7000002, then checkIllegalArgumentException turns it into
            // IllegalArgumentException with the RPC message.
            checkSubscriberDomainMappingException(e);
            checkDomainNotFoundException(e);
            checkNotASubscriberDomainException(e);
            checkValueDoesNotMeetConstraintsException(e);
            checkSubscriberMappingException(e);
            checkVpnMappingException(e);
            checkVpnDoesNotExistException(e);
            checkIllegalArgumentException(e);
            // Reached only when no check matched; the failure is logged at debug level and
            // wrapped, so callers see InvocationException rather than WrapperException.
            logcat.debug("Unexpected exception type", e);
            throw new InvocationException(e);
        }
        catch(RuntimeOperationsException rmee)
        {
            // Only an IllegalArgumentException root or RPC code 33006 is surfaced directly; any
            // other cause ends up wrapped in InvocationException.
            checkIllegalArgumentException(rmee);
            throw new InvocationException(rmee);
        }
        catch(RuntimeMBeanException rmbe)
        {
            // Only this overload also catches RuntimeMBeanException; the other logins let it
            // propagate unchanged.
            checkIllegalArgumentException(rmbe);
            throw new InvocationException(rmbe);
        }
    }


    public void login(
        Subscriber subscriber,
        String domain,
        boolean isMappingAdditive,
        int deltaInSeconds)
    throws SubscriberDomainMappingException, DomainNotFoundException, NotASubscriberDomainException, IllegalArgumentException
    {
        // Deltas below -1 make the method return without invoking anything and without an error.
        // For example -2 returns at once, while -1, 0 or 3600 are sent unchanged.
        if (deltaInSeconds < -1)
        {
            return;
        }
        try
        {
            // Reuses the shared "login" name; LOGIN_DELTA_SIGNATURE with its int entry is what
            // selects the delta variant.
            invoke(
                MBeanNames.SMM,
                LOGIN_OPERATION_NAME,
                new Object[]{
                    subscriber,
                    domain,
                    isMappingAdditive?Boolean.TRUE:Boolean.FALSE,
                    new Integer(deltaInSeconds)
                },
                LOGIN_DELTA_SIGNATURE);
        }
        catch (WrapperException e)
        {
            checkSubscriberDomainMappingException(e);
            checkDomainNotFoundException(e);
            checkNotASubscriberDomainException(e);
            checkIllegalArgumentException(e);
            logcat.debug("Unexpected exception type", e);
            throw new InvocationException(e);
        }
        catch(RuntimeOperationsException rmee)
        {
            checkIllegalArgumentException(rmee);
            throw new InvocationException(rmee);
        }
    }


    /**
     * No range check is made on expirationTime here, unlike the delta overloads; any long value is
     * boxed and sent.
     */
    public void loginExpirationTime(
        Subscriber subscriber,
        String domain,
        boolean isMappingAdditive,
        long expirationTime)
    throws SubscriberDomainMappingException, DomainNotFoundException, NotASubscriberDomainException, IllegalArgumentException
    {
        try
        {
            invoke(
                MBeanNames.SMM,
                LOGIN_EXPIRATION_OPERATION_NAME,
                new Object[]{
                    subscriber,
                    domain,
                    isMappingAdditive?Boolean.TRUE:Boolean.FALSE,
                    new Long(expirationTime)
                },
                LOGIN_TIME_SIGNATURE);
        }
        catch (WrapperException e)
        {
            checkSubscriberDomainMappingException(e);
            checkDomainNotFoundException(e);
            checkNotASubscriberDomainException(e);
            checkIllegalArgumentException(e);
            logcat.debug("Unexpected exception type", e);
            throw new InvocationException(e);
        }
        catch(RuntimeOperationsException rmee)
        {
            checkIllegalArgumentException(rmee);
            throw new InvocationException(rmee);
        }
    }


    /**
     * applicationData is passed by reference as given, null included, and LOGIN_BYTE_SIGNATURE
     * marks the fourth slot as a byte array.
     */
    public void login(
        Subscriber subscriber,
        String domain,
        boolean isMappingAdditive,
        byte[] applicationData)
    throws SubscriberDomainMappingException, DomainNotFoundException, NotASubscriberDomainException, IllegalArgumentException
    {
        try
        {
            invoke(
                MBeanNames.SMM,
                LOGIN_OPERATION_NAME,
                new Object[]{
                    subscriber,
                    domain,
                    isMappingAdditive?Boolean.TRUE:Boolean.FALSE,
                    applicationData
                },
                LOGIN_BYTE_SIGNATURE);
        }
        catch (WrapperException e)
        {
            checkSubscriberDomainMappingException(e);
            checkDomainNotFoundException(e);
            checkNotASubscriberDomainException(e);
            checkIllegalArgumentException(e);
            logcat.debug("Unexpected exception type", e);
            throw new InvocationException(e);
        }
        catch(RuntimeOperationsException rmee)
        {
            checkIllegalArgumentException(rmee);
            throw new InvocationException(rmee);
        }
    }

    /**
     * Same guard as the delta-only overload: below -1 the call is skipped silently, before any
     * data is sent.
     */
    public void login(
        Subscriber subscriber,
        String domain,
        boolean isMappingAdditive,
        int deltaInSeconds,
        byte[] applicationData)
    throws SubscriberDomainMappingException, DomainNotFoundException, NotASubscriberDomainException
    {
        if (deltaInSeconds < -1)
            return;
        try
        {
            invoke(
                MBeanNames.SMM,
                LOGIN_OPERATION_NAME,
                new Object[]{
                    subscriber,
                    domain,
                    isMappingAdditive?Boolean.TRUE:Boolean.FALSE,
                    new Integer(deltaInSeconds),
                    applicationData
                },
                LOGIN_DELTA_BYTE_SIGNATURE);
        }
        catch (WrapperException e)
        {
            checkSubscriberDomainMappingException(e);
            checkDomainNotFoundException(e);
            checkNotASubscriberDomainException(e);
            checkIllegalArgumentException(e);
            logcat.debug("Unexpected exception type", e);
            throw new InvocationException(e);
        }
        catch(RuntimeOperationsException rmee)
        {
            checkIllegalArgumentException(rmee);
            throw new InvocationException(rmee);
        }
    }


    /**
     * Expiration-time login that also carries application data; it has the same exception mapping
     * as the data-less version.
     */
    public void loginExpirationTime(
        Subscriber subscriber,
        String domain,
        boolean isMappingAdditive,
        long expirationTime, byte[] applicationData)
    throws SubscriberDomainMappingException, DomainNotFoundException, NotASubscriberDomainException
    {
        try
        {
            invoke(
                MBeanNames.SMM,
                LOGIN_EXPIRATION_OPERATION_NAME,
                new Object[]{
                    subscriber,
                    domain,
                    isMappingAdditive?Boolean.TRUE:Boolean.FALSE,
                    new Long(expirationTime),
                    applicationData
                },
                LOGIN_TIME_BYTE_SIGNATURE);
        }
        catch (WrapperException e)
        {
            checkSubscriberDomainMappingException(e);
            checkDomainNotFoundException(e);
            checkNotASubscriberDomainException(e);
            checkIllegalArgumentException(e);
            logcat.debug("Unexpected exception type", e);
            throw new InvocationException(e);
        }
        catch(RuntimeOperationsException rmee)
        {
            checkIllegalArgumentException(rmee);
            throw new InvocationException(rmee);
        }
    }



    /**
     * String-based login. On an unmatched WrapperException it rethrows the original exception
     * rather than wrapping it, which is why WrapperException is declared.
     */
    public void login(
        String subscriberName,
        String[] ips,
        String[] tunneledIps,
        String[] properties,
        String[] customProperties,
        String domain,
        boolean isMappingAdditive,
        boolean validateProperties)
    throws SubscriberDomainMappingException, DomainNotFoundException, NumberFormatException, SubscriberIllegalName, NotASubscriberDomainException, ValueDoesNotMeetConstraintsException, SubscriberMappingException, java.lang.InterruptedException, IOException, WrapperException
    {
        try
        {
            invoke(
                MBeanNames.SMM,
                LOGIN_OPERATION_NAME,
                new Object[]{
                    subscriberName,
                    ips,
                    tunneledIps,
                    properties,
                    customProperties,
                    domain,
                    (isMappingAdditive?Boolean.TRUE:Boolean.FALSE),
                    (validateProperties?Boolean.TRUE:Boolean.FALSE)
                },
                SIMPLE_TYPE_LOGIN_SIGNATURE
            );
        }
        catch (WrapperException e)
        {
            // No VPN checks are made here. A root cause that fails every check reaches throw e,
            // after checkIllegalArgumentException has logged it at error level unless it is an
            // RpcErrorException.
            checkSubscriberDomainMappingException(e);
            checkDomainNotFoundException(e);
            checkNotASubscriberDomainException(e);
            checkSubscriberIllegalNameException(e);
            checkNumberFormatExceptionException(e);
            checkValueDoesNotMeetConstraintsException(e);
            checkIllegalArgumentException(e);
            // Rethrows the caught WrapperException unchanged, keeping its original stack and cause
            // chain for the caller.
            throw e;
        }
        catch(RuntimeOperationsException rmee)
        {
            checkIllegalArgumentException(rmee);
            throw new InvocationException(rmee);
        }
    }





    /**
     * String-based logout with domain; the vlans array fills the slot that
     * SIMPLE_TYPE_LOGOUT_SIGNATURE types as a string array.
     */
    public void logout(
        String subscriberName,
        String[] ips,
        String[] vlans,
        String domain)
    throws SubscriberIllegalName, SubscriberDoesNotExistException, SubscriberDomainMappingException, DomainNotFoundException, NotASubscriberDomainException, NumberFormatException, SubscriberMappingException, java.lang.InterruptedException, IOException, WrapperException
    {
        try
        {
            invoke(
                MBeanNames.SMM,
                "logout",
                new Object[]{
                    subscriberName,
                    ips,
                    vlans,
                    domain
                },
                SIMPLE_TYPE_LOGOUT_SIGNATURE);
        }
        catch (WrapperException e)
        {
            // This check runs before checkDomainNotFoundException, and both convert RPC code
            // 100004, so for that code this earlier check decides the thrown type.
            checkSubscriberDoesNotExistException(e);
            checkSubscriberDomainMappingException(e);
            checkDomainNotFoundException(e);
            checkNotASubscriberDomainException(e);
            checkSubscriberIllegalNameException(e);
            checkNumberFormatExceptionException(e);
            checkSubscriberMappingException(e);
            checkIllegalArgumentException(e);
            throw e;
        }
        catch(RuntimeOperationsException rmee)
        {
            checkIllegalArgumentException(rmee);
            throw new InvocationException(rmee);
        }

    }

    /**
     * Domain-less string logout; the three-entry signature is what distinguishes it from the
     * four-argument form on the server.
     */
    public void logout(
        String subscriberName,
        String[] ips,
        String[] tunneledIps)
    throws SubscriberIllegalName, SubscriberDoesNotExistException, SubscriberDomainMappingException, DomainNotFoundException, NotASubscriberDomainException, NumberFormatException, SubscriberMappingException, java.lang.InterruptedException, IOException, WrapperException
    {
        try
        {
            invoke(
                MBeanNames.SMM,
                "logout",
                new Object[]{
                    subscriberName,
                    ips,
                    tunneledIps
                },
                SIMPLE_TYPE_LOGOUT_NO_DOMAIN_SIGNATURE);
        }
        catch (WrapperException e)
        {
            // Same check sequence as the domain logout, so the same 100004 ordering applies.
            checkSubscriberDoesNotExistException(e);
            checkSubscriberDomainMappingException(e);
            checkDomainNotFoundException(e);
            checkNotASubscriberDomainException(e);
            checkSubscriberIllegalNameException(e);
            checkNumberFormatExceptionException(e);
            checkSubscriberMappingException(e);
            checkIllegalArgumentException(e);
            throw e;
        }
        catch(RuntimeOperationsException rmee)
        {
            checkIllegalArgumentException(rmee);
            throw new InvocationException(rmee);
        }

    }



    /**
     * Typed logout for a subscriber with address ranges and VLANs; the VLANs are converted before
     * the call so the payload matches LOGOUT_SIGNATURE.
     */
    public void logout(SubscriberName subscriberName, IpRange[] ips,
                       com.lorsaza.management.common.Vlan[] vlans,
                       String domain)
    throws SubscriberDomainMappingException, SubscriberDoesNotExistException, DomainNotFoundException, NotASubscriberDomainException, WrapperException
    {
        // VLANs are sent to the server as tunneled IP ranges
        TunneledIpRange[] tunneledIPs=null;
        // A null vlans array leaves tunneledIPs null and it is sent as null; an empty array yields
        // an empty TunneledIpRange array.
        if (vlans!=null) {
            tunneledIPs=new TunneledIpRange[vlans.length];
            // Index order is kept: vlans[i].getVlan() builds tunneledIPs[i], so two VLANs yield
            // two ranges in the same positions.
            for (int i=0;i<vlans.length;i++)
                tunneledIPs[i]=new TunneledIpRange(vlans[i].getVlan());
        }

        try
        {
            invoke(
                MBeanNames.SMM,
                "logout",
                new Object[]{
                    subscriberName,
                    ips,
                    tunneledIPs,
                    domain
                },
                LOGOUT_SIGNATURE);
        }
        catch (WrapperException e)
        {
            // No name or number-format checks here, since this overload takes typed objects rather
            // than strings to parse.
            checkSubscriberDoesNotExistException(e);
            checkSubscriberDomainMappingException(e);
            checkDomainNotFoundException(e);
            checkNotASubscriberDomainException(e);
            checkIllegalArgumentException(e);
            throw e;
        }
        catch(RuntimeOperationsException rmee)
        {
            checkIllegalArgumentException(rmee);
            throw new InvocationException(rmee);
        }
    }





    /**
     * Logs out by a single IpRange; LOGOUT_IP_SIGNATURE separates it from the tunneled-range and
     * Vlan overloads that share the "logout" name.
     */
    public void logout(IpRange ip,
                       String domain)
    throws SubscriberDoesNotExistException, DomainNotFoundException, NotASubscriberDomainException, WrapperException
    {

        try
        {
            invoke(
                MBeanNames.SMM,
                "logout",
                new Object[]{
                    ip,
                    domain
                },
                LOGOUT_IP_SIGNATURE);
        }
        catch (WrapperException e)
        {
            checkSubscriberDoesNotExistException(e);
            checkDomainNotFoundException(e);
            checkNotASubscriberDomainException(e);
            checkIllegalArgumentException(e);
            throw e;
        }
        catch(RuntimeOperationsException rmee)
        {
            checkIllegalArgumentException(rmee);
            throw new InvocationException(rmee);
        }
    }





    /**
     * Same shape as the IpRange logout, but the TunneledIpRange type in the signature routes it to
     * a different server overload.
     */
    public void logout(TunneledIpRange ip,
                       String domain)
    throws SubscriberDoesNotExistException, DomainNotFoundException, NotASubscriberDomainException, WrapperException
    {

        try
        {
            invoke(
                MBeanNames.SMM,
                "logout",
                new Object[]{
                    ip,
                    domain
                },
                LOGOUT_TUNNELED_IP_SIGNATURE);
        }
        catch (WrapperException e)
        {
            checkSubscriberDoesNotExistException(e);
            checkDomainNotFoundException(e);
            checkNotASubscriberDomainException(e);
            checkIllegalArgumentException(e);
            throw e;
        }
        catch(RuntimeOperationsException rmee)
        {
            checkIllegalArgumentException(rmee);
            throw new InvocationException(rmee);
        }
    }



    /**
     * Sends the Vlan object directly, with LOGOUT_VLAN_SIGNATURE naming its fully qualified class.
     */
    public void logout(com.lorsaza.management.common.Vlan vlan,
                       String domain)
    throws SubscriberDoesNotExistException, DomainNotFoundException, NotASubscriberDomainException, WrapperException
    {

        try
        {
            invoke(
                MBeanNames.SMM,
                "logout",
                new Object[]{
                    vlan,
                    domain
                },
                LOGOUT_VLAN_SIGNATURE);
        }
        catch (WrapperException e)
        {
            checkSubscriberDoesNotExistException(e);
            checkDomainNotFoundException(e);
            checkNotASubscriberDomainException(e);
            checkIllegalArgumentException(e);
            throw e;
        }
        catch(RuntimeOperationsException rmee)
        {
            checkIllegalArgumentException(rmee);
            throw new InvocationException(rmee);
        }
    }


    /**
     * Only stream-based dispatchers hold something to release; with any other dispatcher, close()
     * returns without doing anything and may be called repeatedly.
     */
    public void close() throws WrapperException
    {
        if (getDispatcher() instanceof StreamApiDispatcher) {
            ((StreamApiDispatcher) getDispatcher()).closeStream();
        }
    }

    /**
     * Each check method shares this pattern: find the root cause with Exceptions.getRoot, rethrow
     * it if it has the checked type, otherwise convert an RpcErrorException with one specific
     * code. Any other cause returns normally so the next check can run.
     */
    private void checkSubscriberDoesNotExistException(Exception e)
    throws SubscriberDoesNotExistException
    {
        if (Exceptions.getRoot(e) instanceof SubscriberDoesNotExistException) {
            logcat.debug ("unwarpping SubscriberDoesNotExistException from "+e,e);
            SubscriberDoesNotExistException e1 = (SubscriberDoesNotExistException) Exceptions.getRoot(e);
            // fillInStackTrace replaces the recorded stack with the current one, so the rethrown
            // exception points at this client call site instead of where the root was created.
            e1.fillInStackTrace();
            throw e1;
        }
        else if (Exceptions.getRoot(e) instanceof RpcErrorException) {
            RpcErrorException ree = (RpcErrorException) Exceptions.getRoot(e);
            // Converts code 100004 using only the RPC message; the RpcErrorException itself is not
            // attached as a cause.
            if (ree.getCode()== 100004) throw new SubscriberDoesNotExistException(ree.getMessage());
        }
    }

    /**
     * Same pattern; for an RpcErrorException root this converts the same 100004 code as the
     * subscriber check, so the call order of the two decides which type a caller sees.
     */
    private void checkDomainNotFoundException(Exception e)
    throws DomainNotFoundException
    {
        if (Exceptions.getRoot(e) instanceof DomainNotFoundException) {
            logcat.debug ("unwarpping DomainNotFoundException from "+e,e);
            DomainNotFoundException e1 = (DomainNotFoundException) Exceptions.getRoot(e);
            e1.fillInStackTrace();
            throw e1;
        }
        else if (Exceptions.getRoot(e) instanceof RpcErrorException) {
            RpcErrorException ree = (RpcErrorException) Exceptions.getRoot(e);
            // Here the RpcErrorException is passed to the constructor rather than just its
            // message.
            if (ree.getCode()== 100004) throw new DomainNotFoundException(ree);
        }
    }


    /**
     * Converts only RPC code 100001, passing the RpcErrorException to the new exception.
     */
    private void checkNotASubscriberDomainException(Exception e)
    throws NotASubscriberDomainException
    {
        if (Exceptions.getRoot(e) instanceof NotASubscriberDomainException) {
            logcat.debug ("unwarpping NotASubscriberDomainException from "+e,e);
            NotASubscriberDomainException e1 = (NotASubscriberDomainException) Exceptions.getRoot(e);
            e1.fillInStackTrace();
            throw e1;
        }
        else if (Exceptions.getRoot(e) instanceof RpcErrorException) {
            RpcErrorException ree = (RpcErrorException) Exceptions.getRoot(e);
            if (ree.getCode()== 100001) throw new NotASubscriberDomainException(ree);
        }
    }

    /**
     * Converts only RPC code 100005; it is the first check in every login catch block, so this
     * code is recognised before any other.
     */
    private void checkSubscriberDomainMappingException(Exception e)
    throws SubscriberDomainMappingException
    {
        if (Exceptions.getRoot(e) instanceof SubscriberDomainMappingException) {
            logcat.debug ("unwarpping SubscriberDomainMappingException from "+e,e);
            SubscriberDomainMappingException e1 = (SubscriberDomainMappingException) Exceptions.getRoot(e);
            e1.fillInStackTrace();
            throw e1;
        }
        else if (Exceptions.getRoot(e) instanceof RpcErrorException) {
            RpcErrorException ree = (RpcErrorException) Exceptions.getRoot(e);
            if (ree.getCode()== 100005) throw new SubscriberDomainMappingException(ree);
        }
    }

    /**
     * No RPC-code branch: only a root cause that is already SubscriberIllegalName is surfaced, and
     * an RpcErrorException falls through to later checks.
     */
    private void checkSubscriberIllegalNameException(Exception e)
    throws SubscriberIllegalName
    {
        if (Exceptions.getRoot(e) instanceof SubscriberIllegalName) {
            logcat.debug ("unwarpping SubscriberIllegalName from "+e,e);
            SubscriberIllegalName e1 = (SubscriberIllegalName) Exceptions.getRoot(e);
            e1.fillInStackTrace();
            throw e1;
        }
    }

    /**
     * Surfaces a root NumberFormatException, or turns RPC code 33008 into a new
     * NumberFormatException carrying the RPC message.
     */
    private void checkNumberFormatExceptionException(Exception e)
    throws NumberFormatException
    {
        if (Exceptions.getRoot(e) instanceof NumberFormatException) {
            logcat.debug ("unwarpping NumberFormatException from "+e,e);
            NumberFormatException e1 = (NumberFormatException) Exceptions.getRoot(e);
            e1.fillInStackTrace();
            throw e1;
        }
        else if (Exceptions.getRoot(e) instanceof RpcErrorException) {
            RpcErrorException ree = (RpcErrorException) Exceptions.getRoot(e);
            if (ree.getCode()== 33008) throw new NumberFormatException(ree.getMessage());
        }

    }

    /**
     * Converts RPC code 100007 into SubscriberMappingException using the message only.
     */
    private void checkSubscriberMappingException(Exception e)
    throws SubscriberMappingException
    {
        if (Exceptions.getRoot(e) instanceof SubscriberMappingException) {
            logcat.debug ("unwarpping SubscriberMappingException from "+e,e);
            SubscriberMappingException e1 = (SubscriberMappingException) Exceptions.getRoot(e);
            e1.fillInStackTrace();
            throw e1;
        }
        else if (Exceptions.getRoot(e) instanceof RpcErrorException) {
            RpcErrorException ree = (RpcErrorException) Exceptions.getRoot(e);
            if (ree.getCode()== 100007) throw new SubscriberMappingException(ree.getMessage());
        }
    }

    /**
     * Like the illegal-name check, it only rethrows an existing root of this type and has no
     * RPC-code conversion.
     */
    private void checkValueDoesNotMeetConstraintsException(Exception e)
    throws ValueDoesNotMeetConstraintsException
    {
        if (Exceptions.getRoot(e) instanceof ValueDoesNotMeetConstraintsException) {
            logcat.debug ("unwarpping ValueDoesNotMeetConstraintsExceptionfrom "+e,e);
            ValueDoesNotMeetConstraintsException e1 = (ValueDoesNotMeetConstraintsException) Exceptions.getRoot(e);
            e1.fillInStackTrace();
            throw e1;
        }
    }


    /**
     * Called only by the validating Subscriber login; converts RPC code 7000003.
     */
    private void checkVpnMappingException(Exception e)
    throws VpnMappingException
    {
        if (Exceptions.getRoot(e) instanceof VpnMappingException) {
            logcat.debug ("unwarpping VpnMappingException from "+e,e);
            VpnMappingException e1 = (VpnMappingException) Exceptions.getRoot(e);
            e1.fillInStackTrace();
            throw e1;
        }
        else if (Exceptions.getRoot(e) instanceof RpcErrorException) {
            RpcErrorException ree = (RpcErrorException) Exceptions.getRoot(e);
            if (ree.getCode()== 7000003) throw new VpnMappingException(ree.getMessage());
        }
    }


    /**
     * Also used only by the validating Subscriber login; converts RPC code 7000002.
     */
    private void checkVpnDoesNotExistException(Exception e)
    throws VpnDoesNotExistException
    {
        if (Exceptions.getRoot(e) instanceof VpnDoesNotExistException) {
            logcat.debug ("unwarpping VpnDoesNotExistException from "+e,e);
            VpnDoesNotExistException e1 = (VpnDoesNotExistException) Exceptions.getRoot(e);
            e1.fillInStackTrace();
            throw e1;
        }
        else if (Exceptions.getRoot(e) instanceof RpcErrorException) {
            RpcErrorException ree = (RpcErrorException) Exceptions.getRoot(e);
            if (ree.getCode()== 7000002) throw new VpnDoesNotExistException(ree.getMessage());
        }
    }


    /**
     * Always the last check in each catch block. Besides converting, it logs at error level the
     * class and message of any root cause that is neither IllegalArgumentException nor
     * RpcErrorException; an RpcErrorException with another code logs nothing here.
     */
    private void checkIllegalArgumentException(Exception e)
    throws IllegalArgumentException
    {
        if (Exceptions.getRoot(e) instanceof IllegalArgumentException) {
            logcat.debug ("unwarpping checkIllegalArgumentException from "+e,e);
            IllegalArgumentException e1 = (IllegalArgumentException) Exceptions.getRoot(e);
            e1.fillInStackTrace();
            throw e1;
        }
        else if (Exceptions.getRoot(e) instanceof RpcErrorException) {
            RpcErrorException ree = (RpcErrorException) Exceptions.getRoot(e);
            if (ree.getCode()== 33006) throw new IllegalArgumentException(ree.getMessage());
        } else {
            // Two separate error entries are written, class first and then message, before control
            // returns to the caller's wrap or rethrow.
            logcat.error("checkIllegalArgumentException DEV "+Exceptions.getRoot(e).getClass());
            logcat.error("checkIllegalArgumentException DEV "+Exceptions.getRoot(e).getMessage());
        }
    }

    /**
     * Fourteen entries, one per parameter of the attribute-based login, in the order the trailing
     * comments name. The Object array built there must keep exactly this order.
     */
    private static String[] SIMPLE_TYPE_LOGIN_ATTRIBUTES_SIGNATURE=new String[]{
        LogonApiImpl.STRING_CLASS_NAME,//subscriberName
        LogonApiImpl.STRING_ARRAY_CLASS_NAME,//mappings
        LogonApiImpl.SHORT_ARRAY_CLASS_NAME,//mappingTypes
        LogonApiImpl.STRING_ARRAY_CLASS_NAME,//propertyKeys
        LogonApiImpl.STRING_ARRAY_CLASS_NAME,//propertyValues
        LogonApiImpl.BOOLEAN_ARRAY_CLASS_NAME,//overwriteIfExists
        LogonApiImpl.STRING_CLASS_NAME,//domain
        boolean.class.getName(),//isMappingAdditive
        int.class.getName(),//autoLogoutTime
        LogonApiImpl.STRING_ARRAY_CLASS_NAME,//customPropertyNames
        LogonApiImpl.LONG_ARRAY_CLASS_NAME,//customPropertyValues
        LogonApiImpl.STRING_ARRAY_CLASS_NAME,//attributesNames
        LogonApiImpl.STRING_ARRAY_CLASS_NAME,//attributesValues
        boolean.class.getName(),//calledFromIntroducedPull

    };


    /**
     * Attribute-based login sent under the shared "login" name. The parallel arrays (mappings with
     * mappingTypes; property keys, values and overwrite flags; custom names with values; attribute
     * names with values) are sent as given, with no length checks here.
     */
    public void login(
        String subscriberName,
        String[] mappings,
        short[] mappingTypes,
        String[] propertyKeys,
        String[] propertyValues,
        boolean[] overwriteIfExists,
        String domain,
        boolean isMappingAdditive,
        int autoLogoutTime,
        String[] customPropertyNames,
        long[] customPropertyValues,
        String[] attributesNames,
        String[] attributesValues,
        boolean calledFromIntroducedPull
        )
    throws SubscriberDomainMappingException, DomainNotFoundException, NumberFormatException, SubscriberIllegalName, NotASubscriberDomainException, ValueDoesNotMeetConstraintsException, SubscriberMappingException, java.lang.InterruptedException, IOException, WrapperException
    {
        try
        {
            // Integer.valueOf boxes autoLogoutTime to match the int entry; unlike the delta
            // overloads, no lower-bound check is applied to it.
            invoke(
                MBeanNames.SMM,
                LOGIN_OPERATION_NAME,
                new Object[]{
                    subscriberName,
                    mappings,
                    mappingTypes,
                    propertyKeys,
                    propertyValues,
                    overwriteIfExists,
                    domain,
                    isMappingAdditive?Boolean.TRUE:Boolean.FALSE,
                    Integer.valueOf(autoLogoutTime),
                    customPropertyNames,
                    customPropertyValues,
                    attributesNames,
                    attributesValues,
                    calledFromIntroducedPull?Boolean.TRUE:Boolean.FALSE
                },
                SIMPLE_TYPE_LOGIN_ATTRIBUTES_SIGNATURE
            );
        }
        catch (WrapperException e)
        {
            // Same check order as the string-based login; SubscriberMappingException is declared
            // but not checked, so an RPC code 100007 is not converted here.
            checkSubscriberDomainMappingException(e);
            checkDomainNotFoundException(e);
            checkNotASubscriberDomainException(e);
            checkSubscriberIllegalNameException(e);
            checkNumberFormatExceptionException(e);
            checkValueDoesNotMeetConstraintsException(e);
            checkIllegalArgumentException(e);
            // An unmatched failure is rethrown as the original WrapperException, matching the
            // string-based login and logouts rather than the InvocationException wrapping in the
            // Subscriber logins.
            throw e;
        }
        catch(RuntimeOperationsException rmee)
        {
            checkIllegalArgumentException(rmee);
            throw new InvocationException(rmee);
        }
    }
}
