/*
 * Manages subscribers, subscriber templates and anonymous groups on a remote engine reached
 * through a JMX ProxyHandler. Most operations pack named Arguments, invoke a named operation on
 * the functionality or SMM agent MBean, and unpack the Arguments returned. The constructor builds
 * the API wrappers over the proxy and loads a table of the engine's error codes, which
 * setupSubscriber uses to turn login results into exceptions. Reading a subscriber goes from name
 * to pid to full data, and IPv6 data is read only after getSubscribers has set the static platform
 * flags. preImport and postImport hold back database saves during an import, and VPN and domain
 * operations only log or throw as unsupported.
 */
package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.api.SmmSEAgentApi;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.se.DirectLinkSEApi;
import com.lorsaza.management.api.se.PartyApi;
import com.lorsaza.management.api.subscribers.SmmSEAgentApiImpl;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.IpAddress;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.IpRangeAndExpirationTime;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.TunneledIpRange;
import com.lorsaza.management.common.WrappedExceptionsSet;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;
import com.lorsaza.management.framework.rpc.RpcErrorException;
import com.lorsaza.management.se.seutilities.SEUtilities;
import com.lorsaza.management.se.smm.ErrorCode;
import com.lorsaza.management.se.smm.SmmAgentMBean;
import com.lorsaza.management.smm.AnonymousGroup;
import com.lorsaza.management.smm.AnonymousGroupIllegalName;
import com.lorsaza.management.smm.AnonymousGroupName;
import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.SubscriberIllegalName;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.smm.SubscriberName;
import com.lorsaza.management.smm.SubscriberProperty;
import com.lorsaza.management.smm.SubscriberTemplate;
import com.lorsaza.management.smm.Vpn;
import com.sun.jdmk.ProxyHandler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.management.MBeanException;
import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/**
 * The instance fields hold the API wrappers and import state. The static fields (platform flags,
 * additive-mapping flag, login counters) are shared by every instance in the JVM.
 */
public class SESubscriberEntityImpl
    extends SubscriberEntityAbstraction
{
    @Override
    public String toString()
    {
        return super.toString();
    }

    /**
     * The platform flags are static and set only by getSubscribers. createSubscriber reads them to
     * decide whether to fetch IPv6 mappings, so their state carries over between calls and between
     * instances.
     */
    private static boolean isSCE8k = false;
    private static boolean isSCE10k = false;
    private static boolean isvSCE = false;
    /**
     * These strings are compared against the value of SmmAgentMBean.getSCEPlatform() in
     * getSubscribers.
     */
    private static String sce10k = "SCE10000";
    private static String sce8k = "SCE8000";
    private static String vSCE = "vSCE";
    /**
     * Holds the platform string read by the last getSubscribers call; it is used only there and in
     * its debug log.
     */
    private static String scePlatform = null;

    /**
     * The server is cast to ProxyHandler, so an MBeanServer that does not implement ProxyHandler
     * fails here with a ClassCastException.
     */
    public SESubscriberEntityImpl( MBeanServer server,
            Configuration configuration )
    {
        this( ( ProxyHandler )server, configuration );
    }

    /**
     * SEUtilities is initialised with the proxy before the API wrappers are built. Each wrapper
     * gets its own ProxyHandlerApiDispatcher over the same proxy, so every remote call in this
     * class reaches the same engine.
     */
    SESubscriberEntityImpl( ProxyHandler proxy, Configuration configuration )
        throws SystemException
    {
        SEUtilities.initSEUtilities( proxy );
        directLinkApi = new DirectLinkSEApi(
                new ProxyHandlerApiDispatcher( proxy ) );
        smmAgentApi = new SmmSEAgentApiImpl(
                new ProxyHandlerApiDispatcher( proxy ) );
        seProxy = proxy;
        partyApi = new PartyApi( new ProxyHandlerApiDispatcher( proxy ) );
        // With a null configuration, staticSubscribers keeps its default of false,
        // ignoreTunableArrays keeps true and the iterator's default-party flag keeps whatever
        // value it had. A configuration with the keys missing gives true, false and true instead.
        if ( configuration != null )
        {
            staticSubscribers = configuration.getProperty(
                    PNAME_STATIC_SUBSCRIBERS, true );
            // This assigns a static field of the iterator class, so the setting applies to every
            // SESubscribersIterator, not only to those this instance creates.
            SESubscribersIterator.shouldReturnDefaultParty = configuration
                    .getProperty( PNAME_RETURN_DEFAULT_PARTY, false );
            ignoreTunableArrays = configuration.getProperty(
                    PNAME_IGNORE_TUNABLE_ARRAYS, true );
        }
        logcat.debug( "SESubscriberEntityImpl::"
                + "  staticSubscribers=" + staticSubscribers
                + ", shouldReturnDefaultParty="
                + SESubscribersIterator.shouldReturnDefaultParty );
        // Must run after seProxy is set, because it issues one remote lookup per known error code
        // through that proxy; construction therefore already talks to the engine.
        initSetupSubscriberErrorCodes();
    }

    /**
     * Logs and returns null, so callers get no subscriber names for a VPN.
     */
    @Override
    String[] getSubscriberNamesOfVpn( String vpnName, String lastBulkEnd,
            int numOfSubscribers ) throws UserException, SystemException
    {
        logcat.error( "remove VPN by csv is not supported" );
        // Callers must handle a null array here rather than an empty one.
        return null;
    }

    /**
     * Static, so setAdditiveMapping changes the additive flag sent in every later login from any
     * instance, until it is set again.
     */
    private static boolean isAdditiveMapping = false;

    /**
     * Sets the shared flag that getAdditiveMapping feeds into the IPv4 and IPv6 login argument
     * lists.
     */
    public static void setAdditiveMapping( boolean isAddMap )
    {
        isAdditiveMapping = isAddMap;
    }

    private boolean getAdditiveMapping()
    {
        return isAdditiveMapping;
    }

    // -------------------- Vpn section -----------------------------//
    @Override
    public void removeVpn( String name ) throws UserException, SystemException
    {
        // Only logs; the call returns normally, so callers see no failure and nothing is removed.
        logcat.error( "remove VPN by csv is not supported" );
    }

    @Override
    public void vpnLogin( Vpn vpn ) throws UserException, SystemException,
            WrappedExceptionsSet
    {
        // Only logs; no login is sent and no exception reaches the caller.
        logcat.error( "login VPN by csv is not supported" );
    }

    @Override
    long getNumOfVpns() throws SystemException
    {
        logcat.warn( "not supported for VPNs" );
        // Reports zero VPNs rather than failing, so counting code treats the VPN set as empty.
        return 0;
    }

    @Override
    Iterator getVpns( VpnFilter filter ) throws SystemException
    {
        logcat.error( "export VPN by csv is not supported" );
        // Returns null rather than an iterator, so callers must check before iterating.
        return null;
    }

    // -------------------- subscriber section -----------------------------//
    @Override
    public void removeSubscriber( String name ) throws SystemException,
            UserException
    {
        // Removes the party as owned by the CLI manager. "evenIfStatic" and "removeAllIpEntries"
        // are sent as the string "true", while "saveDB" is a Boolean that follows
        // staticSubscribers, not the saveDB field used by imports.
        try
        {
            // The owner id is fetched remotely on every removal; the cast assumes the agent
            // returns an Integer.
            Integer cliOwnerId = ( Integer )smmAgentApi.getCliManagerId();
            Arguments inArgs = new Arguments( new String[] { "partyName",
                    "evenIfStatic", "removeAllIpEntries", "saveDB", "ownerid" },
                    new Object[] { name, "true", "true",
                            staticSubscribers ? Boolean.TRUE
                                    : Boolean.FALSE, cliOwnerId } );
            invoke( seProxy, MBeanNames.FUNCTIONALITY,
                    "PRT_ownerRemoveParty", new Object[] { inArgs },
                    ARGUMENTS_CLASS_NAME );
            return;
        }
        catch ( MBeanException mbe )
        {
            // Only a native status failure with error number 8 becomes
            // SubscriberDoesNotExistException. Any other number, or any other cause, falls through
            // to the generic SystemException below.
            if ( mbe.getTargetException() instanceof NativeMethodStatusFailException )
            {
                NativeMethodStatusFailException nmsfe = ( NativeMethodStatusFailException )mbe
                        .getTargetException();
                // can be nicer- translate error codes to exceptions....
                if ( nmsfe.getErrorNumber().intValue() == 8 )
                    throw new SubscriberDoesNotExistException( name, nmsfe );
            }
            // Carries the message of the MBean's target exception, so the remote failure text
            // reaches the caller.
            throw new SystemException( mbe, mbe.getTargetException()
                    .getMessage() );
        }
        catch ( WrapperException we )
        {
            // A WrapperException from any step in the try block is passed on as a SystemException
            // with the same message.
            throw new SystemException( we, we.getMessage() );
        }
    }

    @Override
    public void clearMappings( Subscriber subscriber ) throws SystemException,
            UserException
    {
        // remove ipv4 range
        subscriber.removeAllIpRanges();
        // remove TNipv4 range
        subscriber.removeAllTunneledIpRanges();
        try
        {
            // The same fixed "evenIfStatic" string and staticSubscribers-driven "saveDB" flag as
            // in removeSubscriber are used.
            Arguments inArgs = new Arguments( new String[] { "partyName",
                    "evenIfStatic", "saveDB" }, new Object[] {
                    subscriber.getSubscriberName().toString(), "true",
                    staticSubscribers ? Boolean.TRUE : Boolean.FALSE } );
            invoke( seProxy, MBeanNames.FUNCTIONALITY,
                    "PRT_removePartyMappings", new Object[] { inArgs },
                    ARGUMENTS_CLASS_NAME );
            return;
        }
        catch ( MBeanException mbe )
        {
            // Error number 8 is reported as SubscriberDoesNotExistException under the subscriber's
            // own name; every other failure becomes SystemException.
            if ( mbe.getTargetException() instanceof NativeMethodStatusFailException )
            {
                NativeMethodStatusFailException nmsfe = ( NativeMethodStatusFailException )mbe
                        .getTargetException();
                // can be nicer- translate error codes to exceptions....
                if ( nmsfe.getErrorNumber().intValue() == 8 )
                    throw new SubscriberDoesNotExistException(
                            subscriber.getSubscriberName().toString(), nmsfe );
            }
            throw new SystemException( mbe, mbe.getTargetException()
                    .getMessage() );
        }
    }

    @Override
    public Iterator getSubscribers( SubscriberFilter filter )
        throws SystemException
    {
        // first find out what kind SCE platform types we deal with
        scePlatform = SmmAgentMBean.getSCEPlatform();

        // Flags are only raised by a match and cleared only by an unknown value. For example,
        // "SCE8000" sets isSCE8k; a later "SCE10000" sets isSCE10k but leaves isSCE8k true; an
        // unrecognised string clears all three.
        if ( sce8k.equals( scePlatform ) )
        {
            isSCE8k = true;
        }
        else if ( sce10k.equals( scePlatform ) )
        {
            isSCE10k = true;
        }
        else if ( vSCE.equals( scePlatform ) )
        {
            isvSCE = true;
        }
        else
        {
            isSCE8k = false;
            isSCE10k = false;
            isvSCE = false;
        }

        logcat.debug( "SCE Platform type when import/export " + scePlatform );

        // Only builds the iterator. The proxy, this entity and the filter are handed over, and the
        // flags set above stay in effect for createSubscriber calls made while iterating.
        return new SESubscribersIterator( seProxy, this, filter );
    }

    @Override
    public Subscriber getSubscriber( String name ) throws SystemException
    {
        // Returns null when the engine reports the party as missing (error 8), because
        // createSubscriber converts that case to null.
        return createSubscriber( name );
    }

    @Override
    public Subscriber getSubscriber( IpRange range ) throws SystemException
    {
        Arguments outArgs;
        try
        {
            // Address and mask are sent as Longs. A hit costs a further name lookup plus the full
            // read done by getSubscriber(String), including one call per tunable to list tunable
            // names.
            Arguments inArgs = new Arguments( new String[] { "ipRange", "mask" },
                    new Object[] { new Long( range.getIpAddr() ),
                            new Long( range.getIpMask() ) } );
            outArgs = InvocationHelper.createArgumentsFromResult( invoke(
                    seProxy, MBeanNames.FUNCTIONALITY, "PRT_findIpRange",
                    new Object[] { inArgs }, ARGUMENTS_CLASS_NAME ) );
        }
        catch ( MBeanException mbe )
        {
            throw new SystemException( mbe, mbe.getTargetException()
                    .getMessage() );
        }
        // A miss returns null instead of throwing, so callers must check the result.
        boolean found = outArgs.getAsBoolean( "found" );
        if ( found == false )
        {
            logcat.debug( "Could not find party for range " + range );
            return null;
        }
        String name = outArgs.getAsString( "partyName" );
        // Resolves the party found by name, so a party removed between the two calls also yields
        // null.
        return getSubscriber( name );
    }

    @Override
    public Subscriber getSubscriber( IpAddress ip ) throws SystemException
    {
        Arguments outArgs;
        try
        {
            // The address is sent as its long value; "found" and "partyName" in the reply drive
            // the same null-or-lookup logic as the range variant.
            Arguments inArgs = new Arguments( new String[] { "ipAddress" },
                    new Object[] { new Long( ip.longValue() ) } );
            outArgs = InvocationHelper.createArgumentsFromResult( invoke(
                    seProxy, MBeanNames.FUNCTIONALITY, "PRT_ipResolve",
                    new Object[] { inArgs }, ARGUMENTS_CLASS_NAME ) );
        }
        catch ( MBeanException mbe )
        {
            throw new SystemException( mbe, mbe.getTargetException()
                    .getMessage() );
        }
        boolean found = outArgs.getAsBoolean( "found" );
        if ( found == false )
        {
            logcat.debug( "Could not find party for ip " + ip );
            // A miss is logged at debug level only and returned as null.
            return null;
        }
        String name;
        name = outArgs.getAsString( "partyName" );
        return getSubscriber( name );
    }

    @Override
    public void clearAllSubscribers() throws SystemException
    {
        try
        {
            // The CLI manager id scopes the sync to parties owned by that manager.
            Integer cliOwnerId = ( Integer )smmAgentApi.getCliManagerId();
            Arguments inArgs = new Arguments( new String[] { "ownerid" },
                    new Object[] { cliOwnerId } );
            // A sync start followed at once by a sync end, with no parties sent between them, is
            // the whole clear operation. Both calls carry the same owner argument, and the end
            // must follow the start.
            invoke( seProxy, MBeanNames.FUNCTIONALITY,
                    "PRT_ownerPartyDBSyncStart", new Object[] { inArgs },
                    ARGUMENTS_CLASS_NAME );
            invoke( seProxy, MBeanNames.FUNCTIONALITY,
                    "PRT_ownerPartyDBSyncEnd", new Object[] { inArgs },
                    ARGUMENTS_CLASS_NAME );
            return;
        }
        catch ( MBeanException mbe )
        {
            throw new SystemException( mbe, mbe.getTargetException()
                    .getMessage() );
        }
        catch ( WrapperException we )
        {
            // A WrapperException, such as one from fetching the manager id, is turned into
            // SystemException with its message.
            throw new SystemException( we, we.getMessage() );
        }
    }

    @Override
    public Subscriber getSubscriber( TunneledIpRange tunnIp )
        throws SystemException
    {
        // Logs and returns null; the domain-taking overload throws UnsupportedOperationException
        // instead.
        logcat.error( "getSubscriber by tunneled IP is not supported" );
        return null;
    }

    @Override
    public Subscriber getSubscriber( TunneledIpRange tunnIp, String domain )
        throws SystemException
    {
        throw new UnsupportedOperationException(
                "SESubscriberEntityImpl:getSubscriber(TunneledIpRange, String)" );
    }

    /**
     * Only dualMode is passed on. The mapping mode sent to the engine comes from the static
     * additive flag, read inside the two-argument setupSubscriber.
     */
    @Override
    public void setupSubscriber( Subscriber subscriber, boolean additiveMapping, boolean dualMode )
        throws SystemException, UserException, WrappedExceptionsSet
    {
        setupSubscriber( subscriber, dualMode );
    }

    @Override
    public void setupSubscriber( Subscriber subscriber )
        throws SystemException, UserException, WrappedExceptionsSet
    {
        // dualMode false means a subscriber without IP mappings is always rejected.
        setupSubscriber(subscriber, false);
    }

    /**
     * Shared across instances. These track mapping-less logins in dual mode: lastState is false
     * after such a login was let through, and numLogin counts every setupSubscriber call.
     */
    private static boolean lastState = true;
    private static int numLogin = 0;

    /**
     * Restores the starting state, so the next mapping-less dual-mode login is let through.
     */
    public static void resetLastState()
    {
        lastState = true;
        numLogin = 0;
    }

    /**
     * Collects tunable names and values plus IP or tunneled mappings from the subscriber. It
     * applies the dual-mode rule for logins without mappings, then sends an IPv4 or IPv6 login to
     * the SMM agent MBean and turns the per-entry errors in the reply into exceptions.
     */
    public void setupSubscriber( Subscriber subscriber, boolean dualMode )
        throws SystemException, UserException, WrappedExceptionsSet
    {
        // name tunnables
        String[] tunNames = subscriber.getAllPropertyNames( false );
        // tunnables values
        String[] tunVals = null;
        // Values are read by name and converted with toString, giving arrays that match the names
        // by index.
        if ( tunNames != null )
        {
            tunVals = new String[tunNames.length];
            for ( int i = 0; i < tunNames.length; i++ )
            {
                tunVals[i] = subscriber.getProperty( tunNames[i] )
                        .getValue().toString();
            }
        }
        long[] ipAddrs = null;

        long[] masks = null;
        String[] vpnNames = null;
        byte[] prefix = null; // may be needed for the ipv6

        IpRange[] ips = subscriber.getAllIpRanges();

        TunneledIpRange[] tunnIps = subscriber.getAllTunneledIpRanges();
        // Community mappings are rejected with IllegalArgumentException before any remote call.
        if ( subscriber.getAllCommunities() != null
                && subscriber.getAllCommunities().length > 0 )
        {
            throw new IllegalArgumentException(
                    "Communities mappings are not supported" );
        }
        // Tunneled ranges take precedence. When present, plain ranges are ignored, prefix stays
        // null and vpnNames is filled to match ipAddrs and masks by index.
        if ( tunnIps != null )
        {
            ipAddrs = new long[tunnIps.length];
            masks = new long[tunnIps.length];
            vpnNames = new String[tunnIps.length];
            for ( int i = tunnIps.length - 1; i >= 0; i-- )
            {
                ipAddrs[i] = tunnIps[i].getIpRange().getIpAddr();
                masks[i] = tunnIps[i].getIpRange().getIpMask();
                vpnNames[i] = tunnIps[i].getVpn();
            }
        }
        else if ( ips != null )
        {
            ipAddrs = new long[ips.length];
            masks = new long[ips.length];
            prefix = new byte[ips.length];
            for ( int i = ips.length - 1; i >= 0; i-- )
            {
                ipAddrs[i] = ips[i].getIpAddr();
                masks[i] = ips[i].getIpMask();
                prefix[i] = ( byte )ips[i].getIPV6Prefix();
            }
        }

        logcat.debug( "setupSubscriber: staticSubscribers="
                + staticSubscribers + ", saveDB=" + saveDB );
        Arguments result = null;
        // Incremented on every call, including ones that later return early or fail, so its parity
        // depends on all earlier calls.
        numLogin++;

        // login without mappings is only tolerated in dual mode
        if ( ( ipAddrs == null ) || ipAddrs.length == 0 )
        {
            if ( dualMode )
            {
                if ( lastState == false && numLogin % 2 == 0 )
                {
                    throw new SystemException( "Login of the subscriber without mappings is not allowed" );
                }
                lastState = false;
                // Returns without contacting the engine, so nothing is created or changed for this
                // subscriber.
                return;
            }
            else
            {
                throw new SystemException( "Login of the subscriber without mappings is not allowed" );
            }
        }
        // Reached only with at least one mapping; this ends any run of mapping-less dual-mode
        // logins.
        lastState = true;
        try
        {
            // 255 is sent when no RUC number is assigned (0). Otherwise (n - 1) + 1 sends n
            // itself, so an assigned value of 3 sends 3.
            Integer cpu = new Integer( 255 );
            if ( subscriber.getAssignedRucNum() != 0 )
            {
                cpu = new Integer(
                        ( subscriber.getAssignedRucNum() - 1 ) + 1 );
            }
            // The manager id is sent as the owner of the login.
            Integer cliManagerId = ( Integer )smmAgentApi.getCliManagerId();
            logcat.debug( "setupSubscriber: got subscriber manager ="
                    + cliManagerId );
            SubscriberMappings subMappings = subscriber.getMappings();
            // A negative prefix count selects the IPv4 "login"; any other count selects
            // "ipv6LoginImport". Each argument array is positional and must keep the same length
            // and order as LOGIN_SIGNATURE (19 entries) or LOGINV6_SIGNATURE (24 entries).
            if ( subMappings.getPrefixCount() < 0 )
            {
                result = InvocationHelper.createArgumentsFromResult( invoke(
                        seProxy,
                        MBeanNames.SMM_AGENT,
                        "login",
                        new Object[] {
                                subscriber.getSubscriberName().toString(),
                                tunNames, tunVals, null, null, cpu, ipAddrs,
                                masks, vpnNames, null, Boolean.TRUE, // zeroCounters
                                staticSubscribers ? Boolean.TRUE : Boolean.FALSE,
                                        saveDB ? Boolean.TRUE : Boolean.FALSE,
                                        getAdditiveMapping(), new Long( 0 ), new Long( -1 ),
                                        cliManagerId, Boolean.FALSE, null },
                        LOGIN_SIGNATURE ) );
            }
            else
            {
                logcat.debug( "SetupSubscriber : making a ipv6 loging " );
                // Addresses are converted to an int array and the prefix bytes replace masks.
                // vpnNames is not sent on this path, so tunneled VPN names are not passed in an
                // IPv6 login.
                result = InvocationHelper.createArgumentsFromResult( invoke(
                        seProxy,
                        MBeanNames.SMM_AGENT,
                        "ipv6LoginImport",
                        new Object[] {
                                subscriber.getSubscriberName().toString(),
                                tunNames,
                                tunVals,
                                null,
                                null,
                                cpu,
                                IPV6Utilities.getIPv6LongArrayAsIntArray( ipAddrs ),
                                prefix, null, null, Boolean.TRUE, // zeroCounters
                                staticSubscribers ? Boolean.TRUE : Boolean.FALSE,
                                        saveDB ? Boolean.TRUE : Boolean.FALSE,
                                        getAdditiveMapping(),   new Long( 0 ), new Long( -1 ),
                                        cliManagerId, Boolean.FALSE, null, null, 
                                        null, null, null, null },
                                        LOGINV6_SIGNATURE ) );
            }
        }
        catch ( MBeanException e )
        {
            // Unlike most methods here, the MBeanException is wrapped without copying the target's
            // message.
            throw new SystemException( e );
        }
        catch ( WrapperException we )
        {
            throw new SystemException( we, we.getMessage() );
        }
        // Runs only when the call itself succeeded; entry-level failures in the reply are reported
        // from there.
        handleSubscriberSetupErrors( subscriber, result );
    }

    /**
     * "actualSizes" gives how many entries of the parallel errorCodes, pidsAffected and
     * valueIndexAffected arrays are valid; zero means a clean login. Each code is mapped to a
     * local index, and the failures collected are thrown as one exception or as a
     * WrappedExceptionsSet.
     */
    void handleSubscriberSetupErrors( Subscriber subscriber,
            Arguments result ) throws SystemException, UserException,
            WrappedExceptionsSet
    {
        long size = result.getAsLong( "actualSizes" );
        if ( size == 0 )
            return;
        long[] errorCodes = result.getAsLongArray( "errorCodes" );
        long[] pidsAffected = result.getAsLongArray( "pidsAffected" );
        long[] valueIndexAffected = result
                .getAsLongArray( "valueIndexAffected" );
        if ( logcat.isDebugEnabled() )
        {
            String errorCodesString = debugLongArrayToString( errorCodes,
                    size );
            String pidsAffectedString = debugLongArrayToString( pidsAffected,
                    size );
            String valueIndexAffectedString = debugLongArrayToString(
                    valueIndexAffected, size );
            logcat.debug( "handleSubscriberSetupErrors: errorCodes="
                    + errorCodesString + ", pidsAffected="
                    + pidsAffectedString + ", valueIndexAffectedString="
                    + valueIndexAffectedString + ", size=" + size );
        }
        ArrayList errors = new ArrayList();
        for ( int errorIndex = 0; errorIndex < size; errorIndex++ )
        {
            // Only the low 8 bits of each code are looked up, so a reply of 0x1105 is looked up as
            // key 5. The key is the engine's numeric value loaded at construction, not the local
            // index.
            ErrorCode code = ( ErrorCode )errorCodesHash.get( new Long(
                    ( errorCodes[errorIndex] & 0xffL ) ) );
            // A value with no entry in the table is added as a SystemException, and the remaining
            // entries are still processed.
            if ( code == null )
            {
                errors.add( new SystemException( "Unreconized error code '"
                        + errorCodes[errorIndex] + '\'' ) );
                continue;
            }
            String offendingMappings;
            String offendedSubscriber;
            switch ( code.getIndex() )
            {
                case 5:
                    errors.add( new InvalidTuneablesException( subscriber
                            .getSubscriberName().toString(), new ErrorCode(
                                    5,
                                    errorCodes[errorIndex] ) ) );
                    break;
                // IP congestion is only logged as a warning, not added to errors, so on its own it
                // does not make the login throw.
                case 18:
                    IpRange[] ipRange = subscriber.getAllIpRanges();
                    TunneledIpRange[] tunneledRange = subscriber
                            .getAllTunneledIpRanges();
                    // Having both kinds of ranges, or neither, throws IllegalArgumentException at
                    // once and stops processing of the remaining entries.
                    if ( ipRange != null && tunneledRange != null )
                    {
                        throw new IllegalArgumentException(
                                "Both pure IP and tunneled IP range are available for subscriber" );
                    }
                    offendingMappings = null;
                    if ( ipRange != null )
                    {
                        // valueIndexAffected indexes into the subscriber's own range array, in the
                        // same order setupSubscriber sent them.
                        offendingMappings = ipRange[( int )valueIndexAffected[errorIndex]]
                                .toString();
                    }
                    else if ( tunneledRange != null )
                    {
                        offendingMappings = tunneledRange[( int )valueIndexAffected[errorIndex]]
                                .toString();
                    }
                    else
                    {
                        throw new IllegalArgumentException(
                                "Both pure IP and tunneled IP range null in subscriber" );
                    }
                    offendedSubscriber = null;
                    try
                    {
                        // The pid of the other party is resolved with a remote call. If that
                        // fails, "unknown" is used, which createIpCongestionMessage words as
                        // "another subscriber".
                        offendedSubscriber = getPartyName( pidsAffected[errorIndex] );
                    }
                    catch ( SystemException except )
                    {
                        logcat
                                .error( "canot get party name by pid - probably invalid pid" );
                        offendedSubscriber = "unknown";
                    }
                    logcat.debug( "offendingMappings = "
                            + offendingMappings );
                    logcat.debug( "offendedSubscriber = "
                            + offendedSubscriber );
                    String message = createIpCongestionMessage(
                            subscriber.getSubscriberName().toString(),
                            new String[] { offendedSubscriber },
                            new String[] { offendingMappings } );
                    logcat.warn( message );
                    break;
                case 20:
                    errors.add( new SystemException(
                            "Subscriber database is full" ) );
                    break;
                case 24:
                    errors.add( new SystemException(
                            "Subscriber database is full" ) );
                    break;
                case 19:
                    // The affected index is applied to the subscriber's VLAN list, and the other
                    // party is resolved as in the IP case.
                    offendingMappings = subscriber.getAllVlans()[( int )valueIndexAffected[errorIndex]]
                            .toString();
                    try
                    {
                        offendedSubscriber = getPartyName( pidsAffected[errorIndex] );
                    }
                    catch ( SystemException except )
                    {
                        logcat
                                .error( "canot get party name by pid - probably invalid pid" );
                        offendedSubscriber = "unknown";
                    }
                    errors
                            .add( new SubscriberVlanCongestionException(
                                    new ErrorCode( 18,
                                            errorCodes[errorIndex] ),
                                    subscriber.getSubscriberName()
                                            .toString(),
                                    new String[] { offendedSubscriber },
                                    new String[] { offendingMappings } ) );
                    break;
                // This code is skipped without adding an exception.
                case 25:
                    break;
                default:
                    // Any other known index becomes a UserException naming the subscriber and the
                    // code's default description.
                    logcat
                            .debug( "handleSubscriberSetupErrors: default in switch reached error:"
                                    + code.getIndex() );
                    errors.add( new UserException(
                            "Failed to import subscriber '"
                                    + subscriber.getSubscriberName()
                                            .toString() + "' due to "
                                    + code.getDefaultDescription() ) );
            }
        }
        // No errors means return. A single error is rethrown as UserException if it is one,
        // otherwise cast to SystemException. Several errors are joined: messages "a" and "b" give
        // "[a#" then "[a#b#", and the last '#' becomes ']' to make "[a#b]".
        Exception[] exceptionList = ( Exception[] )errors
                .toArray( new Exception[errors.size()] );
        if ( exceptionList.length == 0 )
            return;
        if ( exceptionList.length == 1 )
        {
            if ( exceptionList[0] instanceof UserException )
                throw ( UserException )exceptionList[0];
            throw ( SystemException )exceptionList[0];
        }
        StringBuffer msg = new StringBuffer( "[" );
        for ( int i = 0; i < exceptionList.length; i++ )
        {
            msg.append( exceptionList[i].getMessage() );
            msg.append( '#' );
        }
        msg.setCharAt( msg.length() - 1, ']' );
        throw new WrappedExceptionsSet( msg.toString(), exceptionList );
    }

    /**
     * Builds the warning text. With offender "A", offended {"B"} and mapping {"m"} it gives
     * "Subscriber's 'A' ip mapping (m) has congested with the mappings of 'B'.", and "unknown" as
     * the name gives "...of another subscriber.". The bracketed lists are appended only when there
     * is more than one mapping.
     */
    private String createIpCongestionMessage( String _offenderName,
            String[] _offendedNames, String[] _offendingMappings )
    {
        String names = ArrayUtilities.stringArrayToString( _offendedNames,
                "," );
        String mappings = ArrayUtilities.stringArrayToString(
                _offendingMappings, "," );
        StringBuffer strBuf = new StringBuffer();
        strBuf.append( "Subscriber's '" + _offenderName + "' " );
        if ( _offendingMappings.length == 1 )
        {
            strBuf.append( "ip mapping (" + mappings
                    + ") has congested with " );
        }
        else
        {
            strBuf.append( "ip mappings have congested with " );
        }
        if ( _offendedNames.length == 1 )
        {
            if ( names.indexOf( "unknown" ) > -1 )
                strBuf.append( "the mappings of another subscriber." );
            else
                strBuf.append( "the mappings of '" + names + "'." );
        }
        else
        {
            strBuf.append( "the mappings of other subscribers." );
        }
        if ( _offendingMappings.length > 1 )
        {
            strBuf.append( " offended subscribers are [" + names + "]." );
        }
        if ( _offendingMappings.length > 1 )
        {
            strBuf.append( " offending mappings are [" + mappings + "]." );
        }
        return ( strBuf.toString() );
    }

    /**
     * For local indexes 0 to 50, asks the engine for the value behind each default code's
     * interface name and stores value to ErrorCode(i, i). The "index" argument stays "0" and
     * "name" is overwritten each pass.
     */
    private void initSetupSubscriberErrorCodes() throws SystemException
    {
        errorCodesHash = new Hashtable();
        Long maxErrCode = new Long( 0 );
        Arguments inargs = new Arguments( new String[] { "index" },
                new Object[] { "0" } );
        for ( int i = 0; i < 51; i++ )
        {
            String intrfc = ErrorCode.getDefaultErrorCode( i ).getInterface();
            inargs.putArgument( "name", intrfc );
            Arguments outargs;
            try
            {
                outargs = InvocationHelper.createArgumentsFromResult( invoke(
                        seProxy, MBeanNames.FUNCTIONALITY, "BOX_dbGetInterface",
                        new Object[] { inargs }, ARGUMENTS_CLASS_NAME ) );
            }
            catch ( MBeanException mbe )
            {
                // A failed lookup is logged and skipped. That code then has no entry, so the same
                // value in a login reply is reported as an unrecognised error code.
                logcat.warn( "Failed to get error code " + intrfc + " - "
                        + mbe.getTargetException().getMessage() );
                continue;
            }
            // The value comes back as a string; a non-numeric value makes the Long constructor
            // throw NumberFormatException. If two indexes return the same value, the later index
            // replaces the earlier one.
            Long errCode = new Long( outargs.getAsString( "value" ) );
            if ( errCode.intValue() > maxErrCode.intValue() )
                maxErrCode = new Long( errCode.longValue() );
            errorCodesHash.put( errCode, new ErrorCode( i, i ) );
        }
        if ( logcat.isDebugEnabled() )
        {
            // The debug dump covers every value from 0 to the largest seen. For example, a maximum
            // of 30 gives 31 lines, with "Not defined" for values that have no entry.
            int arraySize = maxErrCode.intValue() + 1;
            String[] codes = new String[arraySize];
            for ( int l = 0; l < arraySize; l++ )
            {
                Object x = errorCodesHash.get( new Long( l ) );
                if ( x == null )
                {
                    codes[l] = "Not defined";
                }
                else
                {
                    ErrorCode tmpCode = ( ErrorCode )x;
                    codes[l] = "[" + l + "=" + tmpCode.toString()
                            + " interface=" + tmpCode.getInterface() + ']';
                }
            }
            logcat.debug( "initSetupSubscriberErrorCodes:" + lineSeperator
                    + ArrayUtilities.stringArrayToString( codes, "\n" ) );
        }
    }

    @Override
    public long getDBSize() throws SystemException
    {
        Arguments outArgs;
        try
        {
            // Uses aggregate party statistics; the size reported is the engine's
            // "currentNumIntroduced" counter.
            outArgs = InvocationHelper
                    .createArgumentsFromResult( invoke( seProxy,
                            MBeanNames.FUNCTIONALITY,
                            "PRT_getAggrPartiesStats", EMPTY_ARGUMENTS,
                            ARGUMENTS_CLASS_NAME ) );
        }
        catch ( MBeanException e )
        {
            throw new SystemException( e, e.getTargetException()
                    .getMessage() );
        }
        return outArgs.getAsLong( "currentNumIntroduced" );
    }

    @Override
    long getDBCapacity() throws SystemException
    {
        // Capacity is the fixed constant 80000, not a value read from the engine.
        return ( MAX_NUM_OF_STATIC_SUBSCRIBERS );
    }

    Subscriber createSubscriber( String name ) throws SystemException
    {
        // Tunable names are fetched anew on each call, which costs one remote call plus one per
        // tunable before the party is even looked up.
        return createSubscriber( name, getPartyTuneablesNames() );
    }

    Subscriber createSubscriber( String name, String[] tuneableNames )
        throws SystemException
    {
        Arguments outArgs;
        try
        {
            Arguments inArgs = new Arguments( new String[] { "partyName" },
                    new Object[] { name } );
            outArgs = InvocationHelper.createArgumentsFromResult( invoke(
                    seProxy, MBeanNames.FUNCTIONALITY, "PRT_findParty",
                    new Object[] { inArgs }, ARGUMENTS_CLASS_NAME ) );
        }
        catch ( MBeanException mbe )
        {
            // An RPC error with code 200000 is re-wrapped as NativeMethodStatusFailException. That
            // way a missing party shows up as error number 8 whether the failure arrived in RPC or
            // native form.
            Throwable error = Exceptions.getRoot( mbe );
            if ( error instanceof RpcErrorException
                    && ( ( RpcErrorException )error ).getCode() == 200000 )
            {
                error = new NativeMethodStatusFailException(
                        ( RpcErrorException )error );
            }

            if ( ( error instanceof NativeMethodStatusFailException ) )
            {
                NativeMethodStatusFailException nmsfe = ( NativeMethodStatusFailException )error;
                // can be nicer- translate error codes to exceptions....
                if ( nmsfe.getErrorNumber().intValue() == 8 )
                {
                    logcat.debug( "createSubscriber:: could not find " + name,
                            nmsfe );
                    // A missing party gives null, which getSubscriber passes on to its callers.
                    return ( null );
                }
            }
            throw new SystemException( mbe, mbe.getTargetException()
                    .getMessage() );
        }
        // The pid from the lookup is used for the full data read below.
        long pid = outArgs.getAsLong( "pid" );
        return ( createSubscriber( pid, tuneableNames ) );
    }

    Subscriber createSubscriber( long pid, String[] tuneableNames )
        throws SystemException
    {
        logcat.debug( "Creating subscriber for PID  " + pid );
        Arguments inArgs = new Arguments();
        inArgs.putArgument( "pid", new Long( pid ) );
        inArgs.putArgument( "variableNames", tuneableNames );
        Arguments outArgs;
        Arguments outV6Args = null;
        try
        {
            // "ips", "masks" and "vpnNames" in the reply are parallel arrays, and "variableValues"
            // follows the order of the requested tuneableNames.
            outArgs = InvocationHelper.createArgumentsFromResult( invoke(
                    seProxy, MBeanNames.FUNCTIONALITY,
                    "PRT_GetAllSubscriberData", new Object[] { inArgs },
                    ARGUMENTS_CLASS_NAME ) );
        }
        catch ( MBeanException mbe )
        {
            throw new SystemException( mbe, mbe.getTargetException()
                    .getMessage() );
        }
        long[] mappings = outArgs.getAsLongArray( "ips" );
        long[] masks = outArgs.getAsLongArray( "masks" );
        String[] vpnNames = outArgs.getAsStringArray( "vpnNames" );
        TunneledIpRange[] tunnIps = null;
        ArrayList<IpRangeAndExpirationTime> allIps = new ArrayList<IpRangeAndExpirationTime>();
        // Non-empty VPN names turn the entries into tunneled ranges. Otherwise each entry becomes
        // a plain IPv4 range, and tunnIps stays null.
        if ( vpnNames != null && vpnNames.length > 0 )
        {
            logcat.debug( "VpnNames: " + vpnNames.length );
            tunnIps = new TunneledIpRange[vpnNames.length];
            for ( int i = 0; i < tunnIps.length; i++ )
            {
                logcat.debug( "Creating tunneled IP with vpn name: "
                        + vpnNames[i] );
                tunnIps[i] = new TunneledIpRange( IpRange.createFromMask(
                        mappings[i], masks[i] ), vpnNames[i] );
            }
        }
        else
        {
            for ( int i = 0; i < mappings.length; i++ )
            {
                logcat.debug( "Obtained v4 mapping " );
                allIps.add( new IpRangeAndExpirationTime( IpRange.createFromMask(
                        mappings[i], masks[i] ) ) );
                logcat.debug( "added it to the list" );
            }
        }

        // values
        String[] values = outArgs.getAsStringArray( "variableValues" );
        // One property per returned value, each created with the false flag, matching the
        // tuneableNames passed to the engine by index.
        SubscriberProperty[] result = new SubscriberProperty[values.length];
        for ( int i = 0; i < result.length; i++ )
        {
            result[i] = new SubscriberProperty( values[i], false );
        }

        // ipv6 mappings are only read on platforms that support them
        if ( isSCE8k || isSCE10k || isvSCE )
        {
            logcat.debug( "Obtaining ipv6 sub data " );
            try
            {
                outV6Args = InvocationHelper.createArgumentsFromResult( invoke(
                        seProxy, MBeanNames.FUNCTIONALITY,
                        "PRT_GetAllSubscriberDataIPV6", new Object[] { inArgs },
                        ARGUMENTS_CLASS_NAME ) );

            }
            catch ( MBeanException mbe )
            {
                throw new SystemException( mbe, mbe.getTargetException()
                        .getMessage() );
            }

            long[] mappings_ipv6 = outV6Args.getAsLongArray( "ips" );
            int[] prefixes = outV6Args.getAsIntArray( "prefixes" );
            long[] transformedIpv6 = null;

            // Fewer than four longs is treated as no IPv6 data. If the converted address count
            // differs from the prefix count, all IPv6 ranges for this party are left out without
            // an error.
            if ( mappings_ipv6 != null && mappings_ipv6.length >= 4 )
            {// we have proper ipv6 mapping setup
                logcat.debug( "Obtained v6 mapping properly" );
                transformedIpv6 = IPV6Utilities
                        .getSCEIPv6ArrayAsSMIPv6Array( mappings_ipv6 );
                // check their sizes
                if ( transformedIpv6 != null
                        && transformedIpv6.length == prefixes.length )
                {
                    // Each converted address is paired with the prefix at the same index and added
                    // after any IPv4 ranges.
                    for ( int i = 0; i < transformedIpv6.length; i++ )
                        allIps
                                .add( new IpRangeAndExpirationTime(
                                        new IpRange( transformedIpv6[i],
                                                ( short )prefixes[i] ) ) );
                }
            }
        }

        String name;

        logcat.debug( "Printing all ips size " + allIps.size() );
        IpRangeAndExpirationTime[] ips = allIps
                .toArray( new IpRangeAndExpirationTime[allIps.size()] );
        logcat.debug( "Printing ips size " + ips.length );

        try
        {
            // Name and static flag come from the first data call, not the IPv6 one.
            name = outArgs.getAsString( "subscriberName" );
            boolean isStatic = outArgs.getAsBoolean( "isStaticSubscriber" );

            // Empty property-name and value arrays are passed for the second set of properties,
            // while the tunables and their values fill the later parameters.
            return ( Subscriber.createSubscriber(
                    new SubscriberName( name ), ips, tunnIps, null,
                    EMPTY_STRING_ARRAY, EMPTY_OBJECT_ARRAY, tuneableNames,
                    result, null, isStatic ) );
        }
        catch ( SubscriberIllegalName sin )
        {
            // Name and mapping rejections from the Subscriber factory are both reported as
            // SystemException.
            throw new SystemException( sin );
        }
        catch ( SubscriberMappingException sme )
        {
            throw new SystemException( sme );
        }
    }

    /**
     * Lists the party tunable names, one remote call per tunable after reading the count. Tunables
     * that are not scalars either make it throw or are dropped, depending on ignoreTunableArrays,
     * and the order of the remaining names is kept.
     */
    String[] getPartyTuneablesNames() throws SystemException
    {
        int numberOfTuneables;

        try
        {
            numberOfTuneables = InvocationHelper
                    .createArgumentsFromResult(
                            invoke( seProxy, MBeanNames.FUNCTIONALITY,
                                    "PRT_getNumTunables", EMPTY_ARGUMENTS,
                                    ARGUMENTS_CLASS_NAME ) )
                    .getAsLong( "numTunables" ).intValue();
        }
        catch ( MBeanException mbe )
        {
            throw new SystemException( mbe, mbe.getTargetException()
                    .getMessage() );
        }

        String[] names = new String[numberOfTuneables];
        Arguments inArgs = new Arguments();
        Arguments outArgs = null;

        int index;
        // max keeps the original count because numberOfTuneables is reduced inside the loop.
        // Looping on numberOfTuneables would skip the last indexes.
        int max = numberOfTuneables;
        int totalNumElements = 0;
        boolean localIgnoreTunableArrays = ignoreTunableArrays;
        for ( index = 0; index < max; index++ )
        {
            inArgs.putArgument( "tunableIndex", new Integer( index ) );

            try
            {
                outArgs = InvocationHelper.createArgumentsFromResult( invoke(
                        seProxy, MBeanNames.FUNCTIONALITY,
                        "PRT_getTunableData", new Object[] { inArgs },
                        ARGUMENTS_CLASS_NAME ) );
            }
            catch ( MBeanException mbe )
            {
                throw new SystemException( mbe, mbe.getTargetException()
                        .getMessage() );
            }
            names[index] = outArgs.getAsString( "name" );
            totalNumElements = outArgs.getAsLong( "totalNumElements" )
                    .intValue();
            // A tunable whose element count is not 1 is an array. It throws when arrays are not
            // ignored; otherwise its slot is cleared and the count reduced.
            if ( totalNumElements != 1 )
            {
                if ( !localIgnoreTunableArrays )
                {
                    throw new SystemException( "Number of elements in "
                            + names[index] + '=' + totalNumElements
                            + ". only scalars are supported." );
                }
                names[index] = null;
                numberOfTuneables--;
            }
        }
        // Compacts the array while keeping order. For example, names [a, b, null, d] with a count
        // of 3 become [a, b, d].
        if ( numberOfTuneables < names.length )
        {
            String[] tmp = new String[numberOfTuneables];
            int j = 0;
            for ( int i = 0; i < names.length; i++ )
            {
                if ( names[i] != null )
                {
                    tmp[j] = names[i];
                    j++;
                }
            }
            names = tmp;
        }
        return names;
    }

    /**
     * Resolves a pid to its party name through one remote call; failures become SystemException.
     */
    private String getPartyName( long pid ) throws SystemException
    {
        Arguments outArgs;
        try
        {
            Arguments inArgs = new Arguments( new String[] { "pid" },
                    new Object[] { new Long( pid ) } );
            outArgs = InvocationHelper.createArgumentsFromResult( invoke(
                    seProxy, MBeanNames.FUNCTIONALITY, "PRT_getPartyName",
                    new Object[] { inArgs }, ARGUMENTS_CLASS_NAME ) );
        }
        catch ( MBeanException mbe )
        {
            throw new SystemException( mbe, mbe.getTargetException()
                    .getMessage() );
        }
        String name = outArgs.getAsString( "partyName" );
        return ( name );
    }

    // All the Domain-based methods shouldn't be supported.
    @Override
    void setupSubscriber( Subscriber subscriber, String domain )
        throws UserException, SystemException, WrappedExceptionsSet
    {
        throw new UnsupportedOperationException(
                "SESubscriberEntityImpl:setupSubscriber(Subscriber, String)" );
    }

    @Override
    void clearAllSubscribers( String domain ) throws SystemException
    {
        throw new UnsupportedOperationException(
                "SESubscriberEntityImpl:clearAllSubscribers(String)" );
    }

    @Override
    boolean setDomain( String subscriber, String domain )
        throws UserException, SystemException
    {
        throw new UnsupportedOperationException(
                "SESubscriberEntityImpl:setDomain(String,String)" );
    }

    @Override
    Iterator getSubscribers( SubscriberFilter filter, String domain )
        throws SystemException
    {
        throw new UnsupportedOperationException(
                "SESubscriberEntityImpl:getSubscribers(SubscriberFilter,String)" );
    }

    @Override
    Subscriber getSubscriber( IpRange range, String domain )
        throws UserException, SystemException
    {
        throw new UnsupportedOperationException(
                "SESubscriberEntityImpl:getSubscriber(IpRange,String)" );
    }

    @Override
    Subscriber getSubscriber( IpAddress range, String domain )
        throws UserException, SystemException
    {
        throw new UnsupportedOperationException(
                "SESubscriberEntityImpl:getSubscriber(IpAddress,String)" );
    }

    // An extra method for vlan-based subscriber search.
    Subscriber getSubscriber( int vlan, String domain )
    {
        throw new UnsupportedOperationException(
                "SESubscriberEntityImpl:getSubscriber(int,String)" );
    }

    // -------------------- template section -----------------------------//
    @Override
    public void setupTemplate( SubscriberTemplate template )
        throws SystemException, UserException, WrappedExceptionsSet
    {
        // template does not have name...
        // get tunnables names
        String[] tunNames = template.getAllPropertyNames();
        // get tunnables values
        String[] tunVals = null;
        if ( tunNames == null )
        {
            return;
        }
        tunVals = new String[tunNames.length];
        for ( int i = 0; i < tunNames.length; i++ )
        {
            // Each property value is sent as its toString form, in the same order as tunNames.
            tunVals[i] = template.getProperty( tunNames[i] ).getValue()
                    .toString();
        }
        try
        {
            logcat.debug( "setupTemplate(): index="
                    + template.getIndex() + ", tunNames=["
                    + ArrayUtilities.stringArrayToString( tunNames, "," )
                    + "], tunVals=["
                    + ArrayUtilities.stringArrayToString( tunVals, "," ) + ']' );
            // The template is written by index, with the false flag also used when reading
            // templates back.
            partyApi.setTemplate( template.getIndex(), false,
                    tunNames, tunVals );

        }
        catch ( WrapperException e )
        {
            throw new SystemException( Exceptions.getWrappedThrowable( e ) );
        }
    }

    /**
     * Reads the values of the given tunables for one template index and wraps each one as a
     * property, matching tunableNames by index.
     */
    SubscriberTemplate getSubscriberTemplate( int templateIndex,
            String[] tunableNames ) throws SystemException
    {
        Arguments args;
        try
        {
            args = InvocationHelper
                    .createArgumentsFromResult( partyApi.getTemplate(
                            templateIndex, false, tunableNames ) );
        }
        catch ( WrapperException e )
        {
            throw new SystemException( Exceptions.getWrappedThrowable( e ) );
        }
        String[] values = args.getAsStringArray( "variableValue" );
        SubscriberProperty[] props = new SubscriberProperty[values.length];
        for ( int i = 0; i < props.length; i++ )
        {
            props[i] = new SubscriberProperty( values[i], false );
        }
        // Names and properties are passed as parallel arrays to the template factory.
        return ( SubscriberTemplate.createSubscriberTemplate( templateIndex,
                tunableNames, props ) );
    }
    
    @Override
    Iterator getSubscriberTemplates() throws SystemException
    {
        // The iterator is given the party API and this entity.
        return new SESubscriberTemplateIterator( partyApi, this );
    }
    
    @Override
    public void clearAllSubscriberTemplates() throws SystemException
    {
        try
        {
            // One remote call clears every template; a WrapperException is unwrapped to its inner
            // throwable.
            partyApi.clearAllTemplates();
        }
        catch ( WrapperException e )
        {
            throw new SystemException( Exceptions.getWrappedThrowable( e ) );
        }
    }
    
    @Override
    long getNumSubscriberTemplates() throws SystemException
    {

        Arguments outArgs = null;
        try
        {
            outArgs = InvocationHelper
                    .createArgumentsFromResult( partyApi.getNumTemplates() );
        }
        catch ( WrapperException e )
        {
            throw new SystemException( Exceptions.getWrappedThrowable( e ) );
        }
        // The count comes from the engine's "numTemplates" field.
        return ( outArgs.getAsLong( "numTemplates" ) );
    }
    
    boolean isTemplateDefault( int templateIndex ) throws SystemException
    {
        Arguments outArgs = null;
        try
        {
            outArgs = InvocationHelper
                    .createArgumentsFromResult( partyApi
                            .isTemplateDefault( templateIndex ) );
        }
        catch ( WrapperException e )
        {
            throw new SystemException( Exceptions.getWrappedThrowable( e ) );
        }
        // Returns the engine's "isDefault" flag for this index.
        return ( outArgs.getAsBoolean( "isDefault" ) );
    }

    // -------------------- anonymous group section -----------------------------//
    @Override
    void setupAnonymousGroup( AnonymousGroup anonGroup ) throws UserException,
            SystemException, WrappedExceptionsSet
    {
        try
        {
            IpRange ipRange = anonGroup.getIpRange();
            logcat.debug( "setupAnonymousGroup " +
                    anonGroup.toString() );
            // An IPv6 prefix of -1 marks an IPv4 range, which is sent with its mask. Any other
            // prefix sends the address with the prefix narrowed to a byte.
            if ( ipRange.getIPV6Prefix() == -1 )
            {
                partyApi.addUnmappedRange( ipRange.getIpAddr(),
                        ipRange.getIpMask(), anonGroup.getTemplateIndex(),
                        anonGroup.getName().getName(), anonGroup
                                .getEnableAging(),                                
                                anonGroup.getScmpName() );
            }
            else
            {
                partyApi.addUnmappedRangeV6( ipRange.getIpAddr(),
                        ( byte )ipRange.getIPV6Prefix(),
                        anonGroup.getTemplateIndex(),
                        anonGroup.getName().getName(),
                        anonGroup.getEnableAging(),
                        anonGroup.getScmpName() );
            }
        }
        catch ( WrapperException we )
        {
            // Uses the same RPC-code-200000 conversion as createSubscriber. A native failure is
            // reported only by its error description; anything else is reported as the inner
            // throwable.
            Throwable error = Exceptions.getRoot( we );
            if ( error instanceof RpcErrorException
                    && ( ( RpcErrorException )error ).getCode() == 200000 )
            {
                error = new NativeMethodStatusFailException(
                        ( RpcErrorException )error );
            }
            if ( ( error instanceof NativeMethodStatusFailException ) )
            {
                NativeMethodStatusFailException nmsfe = ( NativeMethodStatusFailException )error;
                throw new SystemException( nmsfe.getErrorDesc() );
            }

            throw new SystemException( Exceptions.getWrappedThrowable( we ) );
        }
    }

    @Override
    Iterator getAnonymousGroups() throws SystemException
    {
        // Returns an IPv4 group iterator over the party API.
        return new SEAnonymousGroupsIterator( partyApi, this );
    }

    @Override
    Iterator getIpv6AnonymousGroups() throws SystemException
    {
        // The IPv6 iterator object is built only to obtain its inner iterator.
        return new SEAnonymousGroupsIPV6Iterator( partyApi, this )
                .getIpv6AnonymousGroupsIterator();
    }

    @Override
    void clearAllAnonymousGroups() throws SystemException
    {
        try
        {
            // Removes every unmapped range in one remote call.
            partyApi.removeAllUnmappedRanges();
        }
        catch ( WrapperException e )
        {
            throw new SystemException( Exceptions.getWrappedThrowable( e ) );
        }
    }

    /**
     * Builds an IPv4 group from one remote record, with the range rebuilt from "ipRange" and
     * "ipMask". An illegal group name becomes SystemException.
     */
    AnonymousGroup getAnonymousGroupByGid( long gid )
        throws SystemException
    {
        Arguments outArgs = null;
        AnonymousGroup retValue; 
        try
        {
            outArgs = InvocationHelper
                    .createArgumentsFromResult( partyApi.getUnmappedRangeByGid( gid ) );
            retValue = null;
        }
        catch ( WrapperException e )
        {
            throw new SystemException( e );
        }
        try
        {
            retValue = AnonymousGroup.createAnonymousGroup(
                    new AnonymousGroupName( outArgs.getAsString( "name" ) ),
                    IpRange.createFromMask( outArgs.getAsLong( "ipRange" ),
                            outArgs.getAsLong( "ipMask" ) ), outArgs.getAsLong(
                            "tcid" ).intValue(), outArgs
                            .getAsBoolean( "enableAging" ), outArgs
                            .getAsString( "scmpName" ) );
        }
        catch ( AnonymousGroupIllegalName e )
        {
            throw new SystemException( e );
        }

        return ( retValue );
    }

    /**
     * Reads every IPv6 anonymous group page by page. Each reply returns parallel arrays for one
     * page and a cursor, as high and low words, that is sent with the next request.
     */
    ArrayList<AnonymousGroup> getAnonymousGroupByGidIpv6() throws SystemException
    {
        ArrayList<AnonymousGroup> returnList = new ArrayList<AnonymousGroup>();
        // The first request uses high 0xFFFFFFFF and low 1. Because this also equals the end
        // value, the do-while loop is needed to make at least one request.
        long currentHighIn = 0xFFFFFFFFL;
        long currentLowIn = 1;
        do
        {
            Arguments outArgs = null;
            try
            {
                outArgs = InvocationHelper.createArgumentsFromResult( partyApi
                        .getUnmappedRangeByGidIpv6( currentHighIn,
                                currentLowIn ) );

            }
            catch ( WrapperException e )
            {
                throw new SystemException( e );
            }
            try
            {
                String[] groupName = outArgs.getAsStringArray( "names" );
                long[] ipAddress = outArgs.getAsLongArray( "ipRanges" );


                long[] tcIDs = outArgs.getAsLongArray( "tcIDs" );
                boolean[] enableAging = outArgs
                        .getAsBooleanArray( "enableAging" );
                int[] ipPrefix = outArgs.getAsIntArray( "ipPrefix" );

                String scmpName[] = outArgs.getAsStringArray( "scmpNames" );
                // check if we got good ipv6 mapping
                long[] transformedIp = IPV6Utilities
                        .getSCEIPv6ArrayAsSMIPv6Array( ipAddress );
                // A count mismatch between converted addresses and prefixes is only logged, and
                // the loop below still indexes every array by the count of names.
                if ( ( transformedIp != null && ipPrefix != null )
                        && ( transformedIp.length != ipPrefix.length ) )
                {
                    logcat.debug( "problem retrived prefix and ips number does not match" );
                }

                if ( groupName != null && groupName.length > 0 )
                {
                    for ( int i = 0; i < groupName.length; i++ )
                        returnList.add( AnonymousGroup.createAnonymousGroup(
                                new AnonymousGroupName( groupName[i] ),
                                new IpRange( transformedIp[i],
                                        ( short )ipPrefix[i] ), ( int )tcIDs[i],
                                enableAging[i], scmpName[i] ) );
                }

                // The cursor for the next page; the loop ends when the engine returns 4294967295
                // (0xFFFFFFFF) as the high word.
                currentHighIn = outArgs.getAsLong( "iteratorHighOut" );
                currentLowIn = outArgs.getAsLong( "iteratorLowOut" );
                
            }
            catch ( AnonymousGroupIllegalName e )
            {
                throw new SystemException( e );
            }
        } while ( currentHighIn != 4294967295l );
        return returnList;
    }

    @Override
    long getNumAnonymousGroups() throws SystemException
    {
        try
        {
            // Returns the engine's "numUsedGroups" count.
            return InvocationHelper.createArgumentsFromResult(
                    partyApi.getNumAnonymousGroups() ).getAsLong(
                    "numUsedGroups" );
        }
        catch ( WrapperException e )
        {
            throw new SystemException( Exceptions.getWrappedThrowable( e ) );
        }
    }
    /**
     * True outside imports. preImport sets it false and postImport sets it back, and it is sent as
     * the save flag in both login variants. removeSubscriber and clearMappings use
     * staticSubscribers instead.
     */
    boolean saveDB = true;

    /**
     * Controls getPartyTuneablesNames: true drops array tunables, false makes it throw on them. It
     * can be changed only by the constructor's configuration.
     */
    boolean ignoreTunableArrays = true;

    DirectLinkSEApi directLinkApi;

    SmmSEAgentApi smmAgentApi;

    PartyApi partyApi;

    ProxyHandler seProxy;

    /**
     * Maps the engine's numeric error value (Long) to an ErrorCode holding the local index. It is
     * filled once at construction and read by handleSubscriberSetupErrors.
     */
    Hashtable errorCodesHash;

    private final String lineSeperator = System.getProperty( "line.separator" );

    /**
     * Configuration key read into staticSubscribers, with true as the default when a configuration
     * exists.
     */
    public final static String PNAME_STATIC_SUBSCRIBERS =
            "smm.ssu.se.static";

    /**
     * Configuration key for the iterator's static default-party flag, defaulting to false.
     */
    public final static String PNAME_RETURN_DEFAULT_PARTY =
            "smm.ssu.se.iterator.defaultparty";

    /**
     * Configuration key for ignoreTunableArrays, defaulting to true.
     */
    public final static String PNAME_IGNORE_TUNABLE_ARRAYS =
            "smm.ssu.se.tunables.ignorearrays";

    /**
     * Drives the static-subscriber flag in logins and the save flag in removals and mapping
     * clears; it is false when no configuration was supplied.
     */
    boolean staticSubscribers;

    final long MAX_NUM_OF_STATIC_SUBSCRIBERS = 80000;

    /**
     * Type names for the IPv4 login, one per argument in the same order as the 19-element argument
     * array in setupSubscriber.
     */
    private static final String[] LOGIN_SIGNATURE =
    {
            BaseApi.STRING_CLASS_NAME,
            BaseApi.STRING_ARRAY_CLASS_NAME,
            BaseApi.STRING_ARRAY_CLASS_NAME,
            BaseApi.STRING_ARRAY_CLASS_NAME,
            BaseApi.STRING_ARRAY_CLASS_NAME,
            "int",
            BaseApi.LONG_ARRAY_CLASS_NAME,
            BaseApi.LONG_ARRAY_CLASS_NAME,
            BaseApi.STRING_ARRAY_CLASS_NAME,
            BaseApi.BYTE_ARRAY_CLASS_NAME,
            "boolean",
            "boolean",
            "boolean",
            "boolean",
            "long", "long", "int","boolean", BaseApi.STRING_ARRAY_CLASS_NAME };
    /**
     * Type names for the IPv6 login; the first 19 match the IPv4 layout except that addresses are
     * int[] and masks become byte[]. Five more entries follow, all sent as null.
     */
    private static final String[] LOGINV6_SIGNATURE =
    {
            BaseApi.STRING_CLASS_NAME,
            BaseApi.STRING_ARRAY_CLASS_NAME,
            BaseApi.STRING_ARRAY_CLASS_NAME,
            BaseApi.STRING_ARRAY_CLASS_NAME,
            BaseApi.STRING_ARRAY_CLASS_NAME,
            "int",
            BaseApi.INT_ARRAY_CLASS_NAME,
            BaseApi.BYTE_ARRAY_CLASS_NAME,
            BaseApi.STRING_ARRAY_CLASS_NAME,
            BaseApi.BYTE_ARRAY_CLASS_NAME,
            "boolean",
            "boolean",
            "boolean",
            "boolean",
            "long", "long", "int", "boolean", BaseApi.STRING_ARRAY_CLASS_NAME,
            BaseApi.LONG_ARRAY_CLASS_NAME, BaseApi.LONG_ARRAY_CLASS_NAME,
            BaseApi.BYTE_ARRAY_CLASS_NAME, BaseApi.BYTE_ARRAY_CLASS_NAME,
            BaseApi.STRING_ARRAY_CLASS_NAME };

    private static Logger logcat =
            Logger.getLogger( SESubscriberEntityImpl.class );

    /**
     * Writes at most max elements of arr; for example, arr [7, 9, 4] with max 2 gives "[7,9]". The
     * trailing comma is replaced by the closing bracket.
     */
    private String debugLongArrayToString( long[] arr, long max )
    {
        StringBuffer buf = new StringBuffer( "[" );
        long mathMin = Math.min( arr.length, max );
        for ( int i = 0; i < mathMin; i++ )
        {
            buf.append( arr[i] );
            buf.append( ',' );
        }
        buf.setCharAt( buf.length() - 1, ']' );
        return buf.toString();
    }

    /**
     * Stops each login during an import from saving the database; postImport saves once at the
     * end.
     */
    @Override
    public void preImport() throws SystemException
    {
        saveDB = false;
    }

    /**
     * saveDB is restored before the save call, so it stays true even if the save below fails.
     */
    @Override
    public void postImport() throws SystemException
    {
        saveDB = true;
        try
        {
            invoke( seProxy, MBeanNames.FUNCTIONALITY, "PRT_savePartyDB",
                    EMPTY_ARGUMENTS, ARGUMENTS_CLASS_NAME );
        }
        catch ( MBeanException mbe )
        {
            throw new SystemException( mbe, mbe.getTargetException()
                    .getMessage() );
        }
    }
}
