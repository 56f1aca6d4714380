/*
 * Runs a TCP accept loop on its own thread and keeps a synchronized list of the ServerSession
 * objects it has accepted. start() launches run(), which binds the ServerSocket, announces the
 * start and calls acceptConnection until the done flag is set. Each accepted socket becomes a
 * named session that is registered, started and reported to connection listeners and to the JMX
 * notification broadcaster. requestStop() sets done, closes the socket to break the blocking
 * accept, and can close every session. The class also answers session lookups, delegates user
 * checks to a UserValidator, and keeps a list of client names selected for debugging.
 */
package com.lorsaza.management.framework.rpc;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.auth.UserValidator;
import com.lorsaza.management.common.events.EventFilter;
import com.lorsaza.management.common.events.EventGenerator;
import com.lorsaza.management.common.events.MBeanEvent;
import com.lorsaza.management.common.events.MBeanEventManager;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.rpc.events.RpcConnectionEventListener;
import com.lorsaza.management.framework.rpc.events.RpcEvent;
import com.lorsaza.management.framework.rpc.events.RpcServerEventListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.management.NotificationBroadcasterSupport;

import org.apache.log4j.Logger;

/**
 * Also acts as the EventGenerator for its two MBeanEventManager instances: every RpcEvent it
 * creates is passed to updateListeners together with this server.
 */
public class Server
implements Runnable, EventGenerator
{
    private ConfigurationProvider configurationProvider = null;
    
    private static Logger logcat = Logger.getLogger( Server.class );
    /**
     * Prefix of every user-log message key built by info() and error(), giving keys such as
     * "PRPC.server.started".
     */
    static final String USERLOG_NAME = "PRPC";

    /**
     * Built once in the constructor; for port 2000 it becomes "RPC.2000", and later port changes
     * do not update it.
     */
    private String section = "RPC.";

    // support for server socket events
    MBeanEventManager serverEventMgr = null;
    /**
     * Holds the listeners registered with event type 6, while serverEventMgr holds those
     * registered with type 5; the listener type in each manager must match the casts in fireEvent.
     */
    MBeanEventManager connectionEventMgr = null;

    private ServerSocket serverSocket;
    
    private int port;
    
    private int maxNumberOfSessions;
    
    /**
     * Null until applyConfiguration resolves a local IP; a null address makes the ServerSocket
     * accept on all local interfaces.
     */
    private InetAddress bindAddr;
    
    /**
     * Synchronized list, but every iteration over it below still locks the list itself, because
     * iterators of a synchronized list are not guarded by the wrapper.
     */
    private List sessions;

    /**
     * Entries are compared exactly when added or removed, but as substrings when a client is
     * checked.
     */
    private List clientNamesToDebug = Collections.synchronizedList(new LinkedList());

    /**
     * True while the server is offline; it starts true, becomes false only when run() begins, and
     * is set back by requestStop or by a bind failure. The accept loop and getStatus both read it.
     */
    private boolean done = true;

    /**
     * Defaults to true, so each new session is restricted to local peers until
     * acceptOnlyLocalConnections(false) is called.
     */
    private boolean acceptOnlyLocalHost = true;

    private Thread serverThread;
    
    NotificationBroadcasterSupport notificationBroadcaster;
    
    /**
     * Static, so session numbering continues across all Server instances; it is only incremented
     * on the server thread in acceptConnection.
     */
    static int sessioncounter = 0;

    private static final DateFormat SHORT_FORMAT =
        DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT );
    
    static final int DEFAULT_SERVER_PRIORITY = 5;
    
    private UserValidator userValidator = null;
    private String securityLevel;

    /**
     * -1 means no receive buffer size was configured, so run() leaves the socket's default in
     * place.
     */
    private int recvQueueBufferSize = -1;

    public Server(int port, int maxNumberOfSessions, String localIP,
    NotificationBroadcasterSupport notificationBroadcaster,
    ConfigurationProvider _configurationProvider,
    UserValidator validator,
    String _securityLevel )
    throws java.io.IOException
    {  
        // The constructor only stores its arguments and creates the session list and the event
        // managers; no socket is opened until start() runs run() on a new thread.
        super();
        done = true;
        section += port;
        this.port = port;
        this.maxNumberOfSessions = maxNumberOfSessions;
        this.notificationBroadcaster = notificationBroadcaster ;
        sessions = Collections.synchronizedList(new LinkedList());
        configurationProvider = _configurationProvider ;
        serverEventMgr = new MBeanEventManager();
        connectionEventMgr = new MBeanEventManager();
        userValidator = validator;
        securityLevel = _securityLevel;
        
    }

    /**
     * The casts hold only when connection listeners get codes 0 to 3 and server listeners get
     * codes 4 and 5; a listener of the wrong type would fail with ClassCastException.
     */
    public  void fireEvent(MBeanEvent event, EventListener eventListener, Object listenerContext)
    {
        RpcEvent ev = (RpcEvent)event;
        // codes 0-3 are connection events, 4-5 are server events
        switch (ev.eventCode)
        {
            case 0:
                ((RpcConnectionEventListener)eventListener).connectionEstablishedSuccessfully( ev );
                break;
            case 1:
                ((RpcConnectionEventListener)eventListener).connectionEstablishmentFailed( ev );
                break;
            case 2:
                ((RpcConnectionEventListener)eventListener).connectionClosedNormally( ev );
                break;
            case 3:
                ((RpcConnectionEventListener)eventListener).connectionClosedError( ev );
                break;

            case 4:
                ((RpcServerEventListener)eventListener).serverStarted( );
                break;
            case 5:
                ((RpcServerEventListener)eventListener).serverStopped( );
                break;
            default:
                // The default branch only logs, so an unknown code notifies no listener and throws
                // nothing.
                logcat.error("Could not fire RpcEvent event - unknown event code " + ev.eventCode );
        }
    }


    public RPCConfiguration getPRPCConfiguration()
    {
        // Reads the configuration fresh from the provider on every call; start() uses it for the
        // thread priority.
        return configurationProvider.getPRPCConfiguration();
    }

    /**
     * Shares the monitor of this server with requestStop's synchronized block, so a start and a
     * stop cannot interleave their checks of done.
     */
    public synchronized void start()
    {
        // lock server configuration while starting.

        if (done)
        {
            serverThread = new Thread(this, "RPC Server");
            // The priority is read from configuration each time the thread is created, so a
            // restart through setPort picks up a changed value.
            int threadPriority = getPRPCConfiguration().getServerThreadPriority();
            serverThread.setPriority(threadPriority);
            serverThread.start();
        }
        else
            logcat.debug("called start when already started");
    }

    public boolean isAcceptingOnlyLocalConnections()
    {
        return acceptOnlyLocalHost;
    }

    /**
     * Turning the mode on closes every existing non-local session at once; turning it off only
     * logs and changes the flag, and closed sessions are not reopened.
     */
    public void acceptOnlyLocalConnections(boolean enable)
    {
        if ( acceptOnlyLocalHost != enable )
        {
            if ( enable )
            {
                logcat.info("Switching into 'accept only local connections' mode");

                try
                {
                    synchronized ( sessions )
                    {
                        // sessionIndex advances only past sessions that are kept; after a kill it
                        // stays put, so the next get reads the same position, while i bounds the
                        // loop to the session count taken at the start.
                        int sessionIndex = 0;
                        int numOfSessions = sessions.size();
                        for ( int i = 0; i < numOfSessions; i++ ) {
                            ServerSession session = (ServerSession)sessions.get(sessionIndex);
                            if ( !session.isCluSession() )
                            {
                                logcat.info("Closing session because it is not local '" + session.getName() + "' from " + session.getPeerAddress() );
                                try {
                                    // A failure to kill one session is logged and the loop goes on
                                    // to the rest.
                                    killSession( session.getName(), "disabling all LEGs" );                         
                                } catch (Throwable t) {
                                    logcat.error( t, t );
                                }
                                continue;
                            }
                            logcat.debug("Not harming session because it is local '" + session.getName() + "' from " + session.getPeerAddress() );
                            sessionIndex++;
                        }
                    }
                }
                catch (Exception e)
                {
                    logcat.error( e, e );
                }
            }
            else
            {
                logcat.info("Leaving 'accept only local connections' mode");
            }
        }
        // Set after any closing, so connections accepted during the loop are still judged by the
        // previous mode.
        this.acceptOnlyLocalHost = enable;
    }

    public void run()
    {
        // Cleared before binding, so isOnline reports true even while the bind is still in
        // progress or about to fail.
        done = false;
        try
        {
            if (recvQueueBufferSize != -1)
            {
                // The socket is created unbound so the receive buffer can be set before bind;
                // accepted sockets inherit it, and sizes above 64K only take effect if set before
                // binding. The actual size may differ from the request, so it is read back and
                // logged.
                serverSocket = new ServerSocket();
                serverSocket.setReceiveBufferSize(recvQueueBufferSize);
                int effectiveBufferSize = serverSocket.getReceiveBufferSize();
                logcat.info("Set receive queue buffer to " + effectiveBufferSize ) ;
                // The backlog of 50 matches the other branch; a null bindAddr binds to all local
                // addresses.
                serverSocket.bind(new InetSocketAddress(bindAddr, port), 50);
            }
            else
            {
                // backlog set to 50
                serverSocket = new ServerSocket(port, 50, bindAddr);
                int effectiveBufferSize = serverSocket.getReceiveBufferSize();
                logcat.info("Leaving receive queue buffer as is: " + effectiveBufferSize);
            }
            
            serverSocket.getInetAddress().getHostAddress();
        } catch (IOException ioe) {
            // A bind failure leaves the server offline, fires no started event and sends no
            // notification.
            error( "server.startError", new String[] { port + "", ioe.getMessage() }, ioe);
            done = true;
            return;
        }

        // fireEvent routes codes 4 and 5 to server listeners.
        serverEventMgr.updateListeners(new RpcEvent(4, null, null, null), this, null);
        // Each state change is reported twice: to registered listeners through the event manager
        // and to JMX clients through the broadcaster.
        sendNotification(new RpcNotification(4, "P3RPC Server started", null, null));
        info("server.started", new String[] { port + "" });
        
        // Any failure in a single accept is logged and the loop goes on, so only setting done ends
        // the server thread.
        while (!done)
        {
            try
            {
                acceptConnection();
            }
            catch(Exception ioe)
            {
                // requestStop closes the socket after setting done, which makes accept() throw
                // SocketException; only that exact class with done set counts as a normal
                // shutdown, while subclasses are logged as errors.
                if(ioe.getClass() == SocketException.class && done)
                {
                    logcat.debug("server closed: " + ioe.getMessage());
                }
                else
                {
                    logcat.error("could not accept new incoming connection", ioe);
                }
            }
        }
    }
    
    private void acceptConnection()
    throws Exception
    {
        // Blocks until a client connects or the socket is closed.
        Socket insock = serverSocket.accept();

        logcat.debug("acceptConnection: accepted a connection");
        
        // A connection that arrives just as the server stops is closed at once without creating a
        // session.
        if ( done )
        {
            try { insock.close(); } catch (IOException ioe)
            { logcat.error("acceptConnection: could not close", ioe); }            
            return;
        }

        long start = System.currentTimeMillis();

        // Names run "rpc-0", "rpc-1" and so on; these names are the keys used by findSessionByName
        // and killSession.
        ServerSession  session = new ServerSession(insock, "rpc-" + sessioncounter++, getThis());
        if ( acceptOnlyLocalHost )
        {
            session.acceptOnlyCluSessions();
        }

        String message = null;
        Throwable throwable = null;

        synchronized (sessions)
        {
            // A session already closed while it was being constructed is never added, though it
            // still goes through start() and the event reporting below.
            if (!session.isClosed())
                sessions.add(session);
        }

        try
        {
            // start() signals success by returning null; any returned text is the failure reason.
            // An exception is turned into such a text too, using its message or, if that is null,
            // its class name.
            message = session.start();
        }
        catch (Throwable t)
        {
            if ( t.getMessage() != null )
            {
                message = t.getMessage();
            }
            else
            {
                message = "Error occured when trying to establish a connection: " + t.getClass();
            }
            throwable = t;
            logcat.error( "Error occured when trying to establish a connection: ", t);
        }
        finally
        {       
            // Every failure path, returned or thrown, ends here: listeners get code 1 and a
            // notification is sent before the session is closed with the reason, and no success
            // event follows.
            if (message != null)
            {
                logcat.error("acceptConnection: could not start session: " + message, throwable);
                connectionEventMgr.updateListeners( new RpcEvent(1,
                                                             session.getClientName(),
                                                             session.getPeerAddress(),
                                                             session.getName() ), this, null);
                sendNotification(new RpcNotification( 1,
                                                      "connection establishment failed",
                                                      session.getClientName(),
                                                      session.getPeerAddress()));
                session.close(message, false);
                return;
            }
        }

        // Reached only when start() returned null, so listeners get code 0 exactly once per
        // established session.
        connectionEventMgr.updateListeners( new RpcEvent(0,
                                                     session.getClientName(),
                                                     session.getPeerAddress(),
                                                     session.getName() ), this, null);
        
        sendNotification(new RpcNotification( 0,
                                              "connection established successfuly",
                                              session.getClientName(),
                                              session.getPeerAddress() ));
        // The logged total time covers building, registering and starting the session together
        // with the event and notification delivery.
        long end = System.currentTimeMillis();

        logcat.debug("connection to " + session.getClientName() + "["+session.getPeerAddress() + "] established - total time="+(end-start));
    }
    
    /**
     * Returns this server; used as the owner handed to each new session.
     */
    private Server getThis()
    {
        return this;
    }

    int getNumberOfSessions() { return sessions.size(); }

    int getMaxNumberOfSessions() { return maxNumberOfSessions; }

    /**
     * Holds the list lock while each session resets its counters, so sessions cannot be added or
     * removed partway through.
     */
    void resetAllSessionsCounters()
    {
        synchronized ( sessions )
        {
            Iterator iter = sessions.iterator();
            while( iter.hasNext() )
            {
                ServerSession session = (ServerSession)iter.next();
                session.resetCounters();
            }            
        }
    }

    /**
     * A null or empty message is replaced by a default text. An unknown name throws
     * IllegalArgumentException rather than returning quietly; acceptOnlyLocalConnections catches
     * that per session.
     */
    void killSession(String name, String message)
    throws IllegalArgumentException
    {
        ServerSession session = findSessionByName(name);

        message = (message == null || message.length() == 0
                    ? "session killed by administrator"
                    : message);

        if (session != null)
            session.close(message, true);
        else
            throw new IllegalArgumentException("session " + name + " not found");
    }

    /**
     * Returns false if the session was not in the list, such as one already removed by
     * requestStop.
     */
    boolean removeSession( ServerSession session ) { return sessions.remove( session ); }

    /**
     * Returns the first session with an exactly equal name, or null when none matches or the name
     * is null; null list entries are skipped.
     */
    public ServerSession findSessionByName( String sessionName )
    {
        synchronized (sessions)
        {
            Iterator iter = sessions.iterator();
            while (iter.hasNext())
            {
                ServerSession session = (ServerSession)iter.next();
    
                if (session != null && session.getName().equals(sessionName))
                    return session;
            }
    
            return null;            
        }
    }

    /**
     * Returns null for an unknown session name instead of throwing.
     */
    String getSessionInfoString(String name, String separator)
    {
        ServerSession session = findSessionByName(name);

        return (session == null ? null : session.getSessionInfoString(separator));
    }
    
    /**
     * Like the previous method, null for an unknown name, otherwise the session's info table.
     */
    String [][] getSessionInfoString(String name)
    {
        ServerSession session = findSessionByName(name);

        return (session == null ? (String[][])null : session.getSessionInfo());
    }
    
    // return the first one that matches.
    ServerSession getSessionByClientName(String name)
    {
        // Uses exact equality and does not skip closed sessions, unlike the prefix lookup below.
        synchronized ( sessions )
        {
            Iterator iter = sessions.iterator();
            while (iter.hasNext())
            {
                ServerSession session = (ServerSession)iter.next();
                if (session.getClientName().equals(name))
                    return session;
            }
        
            return null;            
        }
    }
    
    // return an array of the sessions that matches the ip and name.
    ServerSession[] getSessionByClientIpAndName(String clientIp, String clientName)
    {
        ArrayList resSessions = new ArrayList();
        
        logcat.debug("getSessionByClientIp: IP - "+ clientIp + " name - " + clientName);
    
        synchronized (sessions)
        {
            Iterator iter = sessions.iterator();
            
            while (iter.hasNext())
            {
                ServerSession session = (ServerSession)iter.next();
                String currIp = session.getPeerAddress().getHostAddress();
                String currName = session.getClientName();
                    
                logcat.debug("curr session " + currIp + " " + currName);
                
                if( currIp.equals(clientIp) 
                    && session.getClientName().equals(clientName) 
                    )
                
                    resSessions.add(session);
            }
        }
    
        ServerSession [] result = new ServerSession[resSessions.size()];
        
        for(int i = 0; i < resSessions.size(); i++)
            result[i] = (ServerSession)resSessions.get(i);
        
        return result;
    }

    // return the first one that matches.
    ServerSession getSessionByClientNamePrefix(String prefix)
    {
        // Skips closed sessions that still match the prefix and goes on to the next match.
        synchronized (sessions)
        {
            Iterator iter = sessions.iterator();
            while (iter.hasNext())
            {
                ServerSession session = (ServerSession)iter.next();
                if (session.getClientName().startsWith(prefix))
                {
                    if( !session.isClosed() )
                    {
                        return session;
                    }
                }
            }
        
            return null;            
        }
    }

    // return the IP of a session that matches the prefix, or null if not found.
    String getPeerIpByClientNamePrefix(String prefix)
    {
        // Unlike getSessionByClientNamePrefix, this does not skip closed sessions, so it can
        // return the IP of a closed session.
        synchronized (sessions)
        {
            Iterator iter = sessions.iterator();
            while (iter.hasNext())
            {
                ServerSession session = (ServerSession)iter.next();
                if (session.getClientName().startsWith(prefix))
                    return session.getPeerAddress().getHostAddress();
            }
        
            return null;            
        }
    }

    /**
     * The array is sized under the same lock as the iteration, so its length always matches the
     * number of entries written.
     */
    String[] getSessionsInfo(String separator)
    {
        synchronized ( sessions )
        {
            Iterator iter = sessions.iterator();
            String[] info = new String[sessions.size()];
            
            int i = 0;
            while( iter.hasNext() )
            {
                ServerSession session = (ServerSession)iter.next();
    
                if (session == null)
                    info[i++] = null;
                else
                    info[i++] = session.getSessionInfoString(separator);
            }
            
            // An empty list gives a one-element array holding a placeholder message instead of an
            // empty array; the two methods below return an empty array in that case.
            if ( sessions.isEmpty() )
            {
                info = new String[1];
                info[0] = "no rpc sessions are available";
                return info;
            }
        
            return info;            
        }
    }

    String[] getSessionsDebugInfo(String separator)
    {
        synchronized ( sessions )
        {
            Iterator iter = sessions.iterator();
            String[] info = new String[sessions.size()];
            
            int i = 0;
            while( iter.hasNext() )
            {
                ServerSession session = (ServerSession)iter.next();
    
                if (session == null)
                    info[i++] = null;
                else
                    info[i++] = session.getSessionDebugInfoString(separator);
            }
    
            return info;            
        }
    }

    String[] getSessionsRawInfo(String separator)
    {
        synchronized ( sessions )
        {
            Iterator iter = sessions.iterator();
            String[] info = new String[sessions.size()];
            
            int i = 0;
            while( iter.hasNext() )
            {
                ServerSession session = (ServerSession)iter.next();

                if (session == null)
                    info[i++] = null;
                else
                    info[i++] = ArrayUtilities.stringArrayToString(session.getSessionInfo()[1], separator);
            }
    
            return info;            
        }
    }
               
    /**
     * A null entry leaves a null in its slot, and i still advances, so positions line up with the
     * session list.
     */
    public String[] getClientNames()
    {
        synchronized ( sessions )
        {
            Iterator iter = sessions.iterator();
            String[] info = new String[sessions.size()];

            int i = 0;
            while (iter.hasNext())
            {
                ServerSession session = (ServerSession)iter.next();
                if(session != null)
                    info[i] = session.getClientName();

                i++;
            }
        
            return info;            
        }
    }
    
    /**
     * The done flag is set before the socket is closed so that the accept loop treats the
     * resulting SocketException as normal and exits. The join waits at most ten seconds for the
     * server thread while holding this lock.
     */
    public void requestStop( boolean closeSessions )
    {
        synchronized ( this )
        {
            if ( done )
            {
                logcat.debug("stop called when already stopped");
                return;
            }

            // force loop to end
            done = true;
            try
            {
                serverSocket.close(); // to make sure the socket is free
                serverThread.join(10000);
            } catch (Throwable t)
            {
                // Close and join failures are only logged at debug level, and the shutdown
                // continues.
                logcat.debug("requestStop:: socket close got " + t.getMessage());
            }

            // Shutdown all open sessions, too.
            if (closeSessions)
            {
                // Sessions are taken from the head one at a time under the list lock but closed
                // outside it, so a closing session never needs the list lock held here; a failing
                // close is logged and the loop goes on.
                ServerSession session = null;
                synchronized ( sessions )
                {
                    if (sessions.size() > 0)
                        session = (ServerSession)sessions.remove(0);                
                }
        
                while(session != null)
                {
                    try
                    {
                        session.close("server is going down", true);
                        session = null;
                    }
                    catch (Throwable t)
                    {
                        logcat.error("requestStop:: could not close a session", t);
                        session = null;
                    }
                    synchronized ( sessions )
                    {
                        if (sessions.size() > 0)
                            session = (ServerSession)sessions.remove(0);                
                    }
                }
            }
        } // exit lock.
        
        // The stopped event and notification are sent after the lock is released and only when the
        // server was actually running, since the early return skips them.
        serverEventMgr.updateListeners(new RpcEvent(5, null, null, null), this, null);
        sendNotification(new RpcNotification(5, "P3RPC Server stopped",null,null));
        
        info("server.stopped", new String[] { });
    }

    public void setUsername(String username, String password, long authLevel)
    {
        // All user operations below delegate to the UserValidator given to the constructor; the
        // server keeps no user data itself.
        userValidator.setUser(username, password, authLevel);
    }

    public long validatePassword(String username, String password)
    {
        // Checks the user against a fixed requested level of 15, while authenticateClient lets the
        // caller pass the level.
        return userValidator.validateUser(username, password, 15);
    }

    public long authenticateClient( byte[] username, byte[] password, long requestedAuthLevel )
    {
        // The byte arrays are turned into strings with the platform default charset.
        return userValidator.validateUser( new String(username), new String(password), requestedAuthLevel );
    }

    public String[] getUsers()
    {
        return userValidator.getUsers();
    }

    public String deleteUser( String username )
    {
        return userValidator.deleteUser( username );
    }

    /**
     * Any failure, including a missing broadcaster, is caught and logged at debug level, so
     * reporting can never break accepting or stopping.
     */
    final void sendNotification(RpcNotification notification)
    {
        try
        {
            notificationBroadcaster.sendNotification( notification );
        }
        catch (Throwable t)
        {
            logcat.debug("could not send notification", t);
        }
    }
    
    void setMaxNumberOfSessions( int max ) { maxNumberOfSessions = max; }
    
    int getMaxNumberOfSessions( int max ) { return maxNumberOfSessions; }
    
    /**
     * Changing the port of a running server restarts it with requestStop(false), so existing
     * sessions stay open; an offline server just keeps the new port for the next start.
     */
    void setPort(int port)
    {
        info("setPort", new String[]{ this.port + "", port + "" });
        this.port = port;
        if (isOnline())
        {
            requestStop( /* closeSessions = */ false );
            start();
        }
    }

    int getPort() { return port; }

    /**
     * Reflects the done flag, so it shows ONLINE from the moment run() begins, even before the
     * bind succeeds.
     */
    String getStatus() { return (done ? "OFFLINE" : "ONLINE"); }

    public void setSecurityLevel(String val){ securityLevel = val; }

    public String getSecurityLevel(){ return securityLevel; }

    boolean isOnline() { return !done; }

    /**
     * Each message goes both to the log4j category and to the user log under the shared category.
     */
    private static final void info(String patternName, String[] args)
    {
        String message = UserLogMessages.get(USERLOG_NAME + "." + patternName, args);

        logcat.info(message);
        UserLog.info(UserLogMessages.getCategory(), message);
    }
    
    private static final void error(String patternName, String[] args, Throwable t)
    {
        String message = UserLogMessages.get(USERLOG_NAME + "." + patternName, args);

        logcat.error(message, t);
        UserLog.error(UserLogMessages.getCategory(), message);
    }

    public InetAddress getBindAddress()
    {
        return bindAddr;
    }

    /**
     * Only stores the values; a running server does not rebind, so port, bind address and buffer
     * size take effect on the next run(). The session limit and the debug list apply at once.
     */
    public void applyConfiguration(RPCConfiguration cfg)
    {
        port = cfg.getPort();
        securityLevel = cfg.getSecurityLevel();
        String localIP = RPCMBean.emptyToNull(cfg.getLocalIP());

        this.recvQueueBufferSize = cfg.getTcpRecvQueueSize();
        logcat.debug("applyConfiguration - recvQueueBufferSize " + recvQueueBufferSize);

        // When the local IP is empty or cannot be resolved, bindAddr keeps its previous value
        // rather than being cleared.
        if(localIP != null)
        {
            try
            {
                bindAddr = InetAddress.getByName(localIP);
            }
            catch (UnknownHostException uhe)
            {
                logcat.error("could not create bind address", uhe);
            }
        }
        maxNumberOfSessions = cfg.getMaxConnections();

        String[] ctb = cfg.getClientsNamesToDebug();
        // The debug list is replaced entirely: all old names are removed, then each configured
        // name is added with duplicate checking.
        removeAllClientNamesToDebug();
        if (ctb != null)
        {
            for(int i = 0; i < ctb.length; i++)
                addClientNameToDebug(ctb[i]);
        }
    }

    /**
     * The priority and filter are passed straight to the chosen event manager; any event type
     * other than 5 or 6 throws IllegalArgumentException.
     */
    public void addEventListener( int explicitPriority,
                                  int eventType,
                                  EventListener listener,
                                  EventFilter filter )
                    throws IllegalArgumentException
    {
        if ( listener == null ) {
            throw new IllegalArgumentException("Event listener can not be null");
        }

        // type 6: connection event listener, type 5: server event listener
        if ( eventType == 6 ) {
            connectionEventMgr.addEventListener( explicitPriority, listener, filter );
        } else if ( eventType == 5 ) {
            serverEventMgr.addEventListener( explicitPriority, listener, filter );
        } else {
            throw new IllegalArgumentException("Illegal listener type - could not add listener to RPCMBean.");
        }
    }

    /**
     * Uses the same type numbers as addEventListener; a null listener is not rejected here.
     */
    public void removeEventListener(int explicitPriority , int eventType, EventListener listener)
        throws IllegalArgumentException
    {
        if ( eventType == 6 ) {
            connectionEventMgr.removeEventListener( explicitPriority, listener );
        } else if ( eventType == 5 ) {
            serverEventMgr.removeEventListener( explicitPriority, listener );
        } else {
            throw new IllegalArgumentException("Illegal listener type - could not remove listener from RPCMBean." + listener);
        }
    }

    /**
     * Adds the name only if no identical entry exists, so repeated configuration leaves one entry
     * per name.
     */
    public void addClientNameToDebug(String clientName)
    {
        if (checkEqOfClientNameToDebug(clientName))
            return;
        clientNamesToDebug.add(clientName);
    }

    /**
     * Removes the first exactly equal entry and returns at once, so the iterator is never advanced
     * after the list has changed, which would throw ConcurrentModificationException.
     */
    public boolean removeClientNameToDebug(String clientName)
    {
        synchronized ( clientNamesToDebug )
        {
            Iterator iter = clientNamesToDebug.iterator();
            String[] info = new String[clientNamesToDebug.size()];
            int i = 0;
            while( iter.hasNext() )
            {
                Object clientToDebug = iter.next();
                if(clientToDebug != null && (clientToDebug.toString().compareTo(clientName) == 0))
                {
                    //Remove client
                    clientNamesToDebug.remove(clientToDebug);
                    return true;
                }
            }
            return false;
        }
    }
    public void removeAllClientNamesToDebug()
    {
        clientNamesToDebug.clear();
    }
    /**
     * Matches when a registered entry occurs anywhere in the client name: with "abc" registered, a
     * client named "xabcy" is selected. A null name is never selected.
     */
    public boolean checkClientNameToDebug(String clientName)
    {
        if (clientName == null)
            return false;
        synchronized ( clientNamesToDebug )
        {
            Iterator iter = clientNamesToDebug.iterator();
            String[] info = new String[clientNamesToDebug.size()];
            int i = 0;  
            while( iter.hasNext() )
            {
                String clientToDebug = iter.next().toString();
                if(clientToDebug != null && (clientName.indexOf(clientToDebug) >= 0))
                {
                    logcat.debug("client "+clientName + " was found for debug");
                    return true;
                }
            }
            logcat.debug("client "+clientName + " was NOT found for debug");
            return false;
        }
    }
    /**
     * Exact equality via compareTo, unlike the substring test in checkClientNameToDebug;
     * addClientNameToDebug uses it to skip duplicates.
     */
    private boolean checkEqOfClientNameToDebug(String clientName)
    {
        synchronized ( clientNamesToDebug )
        {
            Iterator iter = clientNamesToDebug.iterator();
            String[] info = new String[clientNamesToDebug.size()];
            int i = 0;
        
            while( iter.hasNext() )
            {
                String clientToDebug = iter.next().toString();
                if(clientToDebug != null && (clientToDebug.compareTo(clientName) == 0))
                    return true;
            }
            return false;
        }
    }
    /**
     * toArray on the synchronized list locks it, so the copy is consistent even while other
     * threads add or remove names.
     */
    public String[] getClientNamesToDebug()
    {  
        return  ArrayUtilities.objectArrayToStringArray(clientNamesToDebug.toArray());
    }    
}
