/*
 * Runs one p3rpc command against the MBean named by rpcname, through a SessionObject. P3RpcParser
 * builds an instance with an operation code. run then reads the username, password, remote and
 * auth-level options back from that parser and dispatches to one private helper per code. invoke,
 * getAttribute, validatePassword and deleteUser record the outcome with setResult: 3000 on
 * success, or 3001 with a message on failure. The set-user, validate-password and delete-user
 * cases read getResult afterwards to decide whether to repeat the step on a remote host opened
 * with ConnectUtils.connectRPCSecure.
 */
package com.lorsaza.management.clu.cmdl.p3rpc;

import com.lorsaza.management.api.LoginApi;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.clu.util.ConnectUtils;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.framework.rpc.RpcSessionUtil;

import java.net.InetAddress;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Operations for 'p3rpc'.
 */
public class P3RpcOperation extends Operation{

   private static Logger logcat = Logger.getLogger(P3RpcOperation.class);

  /**
   * Codes that P3RpcParser.getOperation passes to the constructor; run switches on them, and a
   * code that matches no case does nothing.
   */
  public static final int OPERATION_SHOW = 1;
  public static final int OPERATION_SHOW_STAT = 2;
  public static final int OPERATION_RESET_STAT = 3;
  public static final int OPERATION_SHOW_SESSIONS = 6;
  public static final int OPERATION_SHOW_CONFIG = 7;
  public static final int OPERATION_KILL_SESSION = 8;
  public static final int OPERATION_SHOW_CLIENTS = 9;
  public static final int OPERATION_SET_USER = 10;
  public static final int OPERATION_VALIDATE_PWD = 11;
  public static final int OPERATION_DELETE_USER = 12;
  public static final int OPERATION_SHOW_USERS = 13; 

  // those arrays define the administration level of the user password,
  // by name and by numeric value.
  private static final String[] ROOT_AUTH_LEVEL = new String[] {"root", "15"};
  private static final String[] ADMIN_AUTH_LEVEL = new String[] {"admin", "10"};
  /**
   * run compares the auth-level text with both entries of the root and admin arrays; any other
   * text falls through to level 5.
   */
  private static final String[] USER_AUTH_LEVEL = new String[] {"user", "5"};
  
  /**
   * Holds the code given to the constructor; -1 matches no case in run.
   */
  private int myOperationType = -1;
  private P3RpcParser myParser = null;  

  /**
   * Uses a new default OperationExceptionHandler.
   */
  public P3RpcOperation(int argOperationType, P3RpcParser argParser) {
    this(argOperationType,argParser,new OperationExceptionHandler());
  }


 /**
  * The parser is read only when run executes, so its arguments must already be parsed by then.
  */
 public P3RpcOperation(int argOperationType, P3RpcParser argParser ,OperationExceptionHandler argExceptionHandler){
   super(argExceptionHandler);
   myOperationType =argOperationType;
   myParser = argParser;
  }

  /**
   * @see Operation#run(SessionObject)
   */
  public void  run(SessionObject argSession)  {
    boolean verbose = myParser.getVerbose();
    String username = (String)myParser.getOptionValue(P3RpcParser.OPTION_USERNAME);
    String password = (String)myParser.getOptionValue(P3RpcParser.OPTION_PASSWORD);
    Object[] remote = (Object[])myParser.getOptionValue(P3RpcParser.OPTION_REMOTE);
    // Level 15 applies when --auth-level is absent. For example, "admin" or "10" gives 10, "root"
    // or "15" gives 15, and "user", "5" or any other text gives 5.
    long authLevel=15L;
    if (myParser.getOptionValue(P3RpcParser.OPTION_AUTH_LEVEL) != null) {
        String authLevelString = (String) myParser.getOptionValue(P3RpcParser.OPTION_AUTH_LEVEL);
        if (authLevelString.equals(ROOT_AUTH_LEVEL[0])){
            authLevel = 15L;
        }else if (authLevelString.equals(ROOT_AUTH_LEVEL[1])){
              authLevel = 15L;
        }else if (authLevelString.equals(ADMIN_AUTH_LEVEL[0])){
            authLevel = 10L;
        }else if (authLevelString.equals(ADMIN_AUTH_LEVEL[1])){
           authLevel = 10L;
        }else{
            authLevel = 5L;
        }
    }
    switch (myOperationType) {
      case OPERATION_SHOW:
        show(argSession, verbose);
        break;
      case OPERATION_SHOW_STAT:
        showStatistics(argSession, verbose);
        break;
      case OPERATION_RESET_STAT:
        resetStatistics(argSession, verbose);
        break;
      case OPERATION_SHOW_SESSIONS:
        showSessions(argSession, verbose);
        break;
      case OPERATION_SHOW_CONFIG:
        showConfiguration(argSession, verbose);
        break;
      case OPERATION_KILL_SESSION:
          // The parser requires --session and --message for kill-session, so both are passed to
          // the server operation.
          String  session = (String)myParser.getOptionValue(P3RpcParser.OPTION_SESSION_NAME);
        String message = (String)myParser.getOptionValue(P3RpcParser.OPTION_MESSAGE);
        killSession(argSession, verbose,session,message);
        break;
      case OPERATION_SHOW_CLIENTS:
        showClients(argSession, verbose);
        break;
      case OPERATION_SET_USER:
        setUsername(argSession, verbose, username, password, authLevel);
        // The remote step is attempted only after the local step reported 3000. A remote failure
        // overwrites the result with 3001, while a remote success leaves the local 3000 in place.
        if ((remote != null) && (getResult()==3000)) {
          println("set user on the local machine");
          setUserOnRemoteMachine(argSession, remote, username, password, authLevel, verbose);
        }
        break;
      case OPERATION_VALIDATE_PWD:
          validatePassword(argSession, verbose, username, password, authLevel);
          if ((remote != null) && (getResult()==3000)) {
              validatePasswordOnRemoteMachine(argSession, remote, username, password, authLevel, verbose);
          }
          break;
      case OPERATION_DELETE_USER:
        deleteUser(argSession, verbose, username);
        if ((remote != null) && (getResult()==3000)) {
          println("deleted user on the local machine");
          deleteUserOnRemoteMachine(argSession, remote, username, verbose);
        }
        break;
      case OPERATION_SHOW_USERS:
        showUsers(argSession, verbose);
        break;
    }
   }

   /**
    * argRemote holds an InetAddress and an optional Integer port. With only one entry,
    * LoginApi.DEFAULT_RPC_PORT is used. Connection or cast errors reach the outer catch, which
    * logs them and sets 3001 with the raw message.
    */
   private void setUserOnRemoteMachine(SessionObject argSession,Object[] argRemote,String username,String password,long authLevel,boolean argVerbose) {
       SessionObject remoteSo = null;
       try {
           if (argRemote.length > 1) {
               remoteSo = ConnectUtils.connectRPCSecure(
                             ((InetAddress) argRemote[0]).getHostAddress(),
                             ( (Integer) argRemote[1]).intValue(), argVerbose);
           }
           else {
              remoteSo = ConnectUtils.connectRPCSecure(
                   ( (InetAddress) argRemote[0]).getHostAddress(),
                   LoginApi.DEFAULT_RPC_PORT, argVerbose);
           }
           RpcSessionObjectImpl remoteRpcSo = (RpcSessionObjectImpl)remoteSo;
           if (argVerbose) {
               print("setting user on remote ...");
           }
           try {
               // The return value is ignored, so only an exception marks the remote setUsername as
               // failed; nothing here calls setResult on success.
               RpcSessionUtil.secureUsernamePasswordOperation(username, password,
               authLevel,
               "Interfaces:name=RPC",
               "setUsername", (RpcSessionObjectImpl)remoteSo);
               println("set user on the remote machine ...");
           }
           catch (Exception ex) {
               // The inner catch separates a failed remote call from a failed connection; this
               // path is not logged.
               setResult(3001, "Failed to set user on remote: " +
                         ex.getMessage());
           }
       }
       catch (Exception e) {
           logcat.error(e,e);
           setResult(3001, e.getMessage());
       }
   }
   
   /**
    * Connects the same way as setUserOnRemoteMachine, then reuses the local deleteUser with the
    * remote session, so success and failure are decided by the same rules.
    */
   private void deleteUserOnRemoteMachine(SessionObject argSession,Object[] argRemote,String username,boolean argVerbose) {
       SessionObject remoteSo = null;
       try {
           if (argRemote.length > 1) {
               remoteSo = ConnectUtils.connectRPCSecure(
                             ((InetAddress) argRemote[0]).getHostAddress(),
                             ( (Integer) argRemote[1]).intValue(), argVerbose);
           }
           else {
              remoteSo = ConnectUtils.connectRPCSecure(
                   ( (InetAddress) argRemote[0]).getHostAddress(),
                   LoginApi.DEFAULT_RPC_PORT, argVerbose);
           }
           RpcSessionObjectImpl remoteRpcSo = (RpcSessionObjectImpl)remoteSo;
           if (argVerbose) {
               print("deleting user on remote ...");
           }
           try {
               // This goes through the same deleteUser as the local step, so it decides 3000/3001.
               // A non-null result is treated as the server's error text, as for the local deleteUser.
               deleteUser(remoteSo, argVerbose, username);
               if (getResult() == 3000) {
                   println("deleted user on the remote machine ...");
               }
           }
           catch (Exception ex) {
               setResult(3001, "Failed to set user on remote: " +
                         ex.getMessage());
           }
       }
       catch (Exception e) {
           logcat.error(e,e);
           setResult(3001, e.getMessage());
       }
   }
   
   /**
    * Repeats the local validatePassword logic against the remote session. The only differences are
    * the message prefix and that the call goes through
    * RpcSessionUtil.secureUsernamePasswordOperation.
    */
   private void validatePasswordOnRemoteMachine(SessionObject argSession,Object[] argRemote,String username,String password,long authLevel,boolean argVerbose) {
       SessionObject remoteSo = null;
       try {
           if (argRemote.length > 1) {
               remoteSo = ConnectUtils.connectRPCSecure(
                             ((InetAddress) argRemote[0]).getHostAddress(),
                             ( (Integer) argRemote[1]).intValue(), argVerbose);
           }
           else {
              remoteSo = ConnectUtils.connectRPCSecure(
                   ( (InetAddress) argRemote[0]).getHostAddress(),
                   LoginApi.DEFAULT_RPC_PORT, argVerbose);
           }
           RpcSessionObjectImpl remoteRpcSo = (RpcSessionObjectImpl)remoteSo;
           if (argVerbose) {
               print("validating password on remote ...");
           }
           try {
               Object result =RpcSessionUtil.secureUsernamePasswordOperation(username, password,
               authLevel,
               "Interfaces:name=RPC",
               "validatePassword", (RpcSessionObjectImpl)remoteSo);
               String userAuthLevel = "";               
               // The result is expected to be a Long. -1 rejects the user, 5, 10 and 15 map to
               // level names, and any other value still counts as success with an empty level
               // name. For example, 10 prints "(auth level admin)" and sets 3000.
               if (result != null) {
                   long res = ((Long) result).longValue();
                   if (res == -1L)   {
                       setResult(3001, "Failed to authenticate user " + username);
                       return;
                   }
                   if (res == 5L) {
                       userAuthLevel = "viewer";
                   }
                   else if (res == 10L) {
                       userAuthLevel = "admin";
                   }
                   else if (res == 15L) {
                       userAuthLevel = "root";
                   }
                   setResult(3000);
                   println("Remote machine: user " + username +
                           " was authenticated successfully : (auth level " +
                           userAuthLevel + ")");                   
                   return;
               }
               else {
                   // A null reply counts as a failure, unlike invoke, where null simply prints
                   // nothing.
                   setResult(3001, "internal error - result cannot be null");
                   return;
               }
               
           }
           catch (Exception ex) {
               setResult(3001,"Failed to validate user/password on remote: " + ex.getMessage());
               return;
           }
       }
       catch (Exception e) {
           logcat.error(e,e);
           setResult(3001, e.getMessage());
           return;
       }
   }       

  /**
   * Show information of p3 rpc.
   */
  private void show(SessionObject argSession, boolean argVerbose) {
  	// A no-argument operation; any non-null reply is printed through toString.
  	invoke(argSession, "getInfo");
  }

  /**
    * Show statistics of p3 rpc.
    */
  private void showStatistics(SessionObject argSession, boolean argVerbose) {
  	invoke(argSession, "getStatistics");
  }

  
  /**
   * These show commands read bean attributes rather than invoking operations.
   */
  private void showSessions(SessionObject argSession, boolean argVerbose) {
    getAttribute(argSession, "sessions");
  }

  private void showClients(SessionObject argSession, boolean argVerbose) {
    // The heading is printed before the attribute is fetched, so it appears even when the fetch
    // fails.
    println("Connected clients");
    println("=================");
    getAttribute(argSession, "clients");
  }

  private void showConfiguration(SessionObject argSession, boolean argVerbose) {
    getAttribute(argSession, "configuration");
  }

  /**
    * Reset statistics for p3 rpc.
    */
  private void resetStatistics(SessionObject argSession, boolean argVerbose) {
    invoke(argSession, "resetStatistics");
  }
  
  /**
    * Kill a session
    */
  private void killSession(SessionObject argSession, boolean argVerbose,String session,String message) {
    // The signature strings must name the parameter types of the bean's killSession operation, in
    // order.
    invoke(argSession, "killSession",new Object[] {session,message},new String[] {"java.lang.String","java.lang.String"});
  }

  /**
    * Set user/password, authorization level.
    */
  void setUsername(SessionObject argSession, boolean argVerbose, String username, String password, long authLevel) {
    // The level is boxed as a Long, but the signature names the primitive "long", which is how JMX
    // matches the operation's parameter type.
    invoke(argSession, "setUsername", new Object[] { username, password,new Long(authLevel)},new String[] {"java.lang.String","java.lang.String","long"});
  }

  /**
   * Calls argSession.invoke directly rather than invoke, because the returned Long must be
   * examined instead of printed.
   */
  private void validatePassword(SessionObject argSession, boolean argVerbose, String username,String password, long authLevel) {
      try {
          ObjectName objname = new ObjectName(rpcname);
          Object result = argSession.invoke(objname, "validatePassword", new Object[] { username, password,new Long(authLevel)},new String[] {"java.lang.String","java.lang.String","long"});
          String userAuthLevel = "";
          if (result != null) {
              long res = ((Long) result).longValue();
              if (res == -1L) {
                  setResult(3001, "Failed to authenticate user " + username);
                  return;
              }
              if (res == 5L) {
                  userAuthLevel = "viewer";
              }
              else if (res == 10L) {
                  userAuthLevel = "admin";
              }
              else if (res == 15L) {
                  userAuthLevel = "root";
              }
              setResult(3000);
              println("Local machine: user " + username +
                      " was authenticated successfully : (auth level " +
                      userAuthLevel + ")");                   
              return;
          }
          else {
              setResult(3001, "internal error - result cannot be null");
              return;
          }
          
      } catch (Throwable t) {
          logcat.error(t,t);
          // The failure text comes from the "p3rpc.failedOpEx" message, filled with the operation
          // name and the message of the unwrapped cause.
          setResult(3001,msgFormat.get("p3rpc.failedOpEx",new String[] {
                "validatePassword",Exceptions.getWrappedThrowable(t).getMessage()}));
          return;  
      }
  }
    /**
     * Shows the list of users of this *p3 rpc*.
     */
    private void showUsers(SessionObject argSession, boolean argVerbose) {
        // Passes null arguments and signature, whereas the one-argument invoke passes empty
        // arrays.
        invoke(argSession, "getUsers",null,null);
    }

   /**
    * Remove specified user.
    */
   private void deleteUser(SessionObject argSession, boolean argVerbose,
                            String username) {
       // The parser requires --username for delete-user. An empty string is rejected here without
       // contacting the server.
       if (username.length() != 0) {
           try {
               ObjectName objname = new ObjectName(rpcname);
               Object result = argSession.invoke(objname, "deleteUser",new Object[] { username},new String[] {"java.lang.String"});
               // A non-null reply is taken as the server's error text; null means the user was
               // removed.
               if (result !=null){
                  String res = (String)result;
                  setResult(3001,res);
                  return;
               } else {
                  setResult(3000);
                  return;
               }
           }
           catch (Throwable t) {
               logcat.error(t,t);
               setResult(3001, msgFormat.get("p3rpc.failedOpEx",new String[] {
                   "deleteUser", Exceptions.getWrappedThrowable(t).getMessage()}));
               return;  
           }
       } else {
           setResult(3001, "Username cannot be empty.");
           return;
       }
   }

     /**
      * Get attribute from rpc bean.
      */
     private void getAttribute(SessionObject so, String attrName) {
         // A null attribute prints nothing but still counts as success. Failures here are reported
         // but not logged, unlike invoke.
         try {
             ObjectName objname = new ObjectName(rpcname);
             Object result = so.getAttribute(objname, attrName);
             if (result != null) {
                  println(toString(result));
             }
             setResult(3000);
             return;           
         } catch (Throwable t) {
            setResult(3001, msgFormat.get("p3rpc.failToGetAttEx",new String[] {
                attrName,Exceptions.getWrappedThrowable(t).getMessage()}));
            return;
         }
     }


    /**
     * Invoke operation in an MBean.
     */
    void invoke(SessionObject so, String opname) {
        // Empty arrays describe a call with no parameters.
        invoke(so, opname, new Object[0], new String[0]);
    }

    /**
     * Invoke operation in a specific MBean.
     */
    void invoke(SessionObject so, String opname, Object[] args, String[] sig) {
        // The ObjectName is built from rpcname on each call, so a malformed name is reported as a
        // failure of the operation like any other error.
        try {
            ObjectName objname = new ObjectName(rpcname);
            Object result =  so.invoke(objname, opname, args, sig);
            if (result != null) {
                println(toString(result));
            }
            setResult(3000);
        } catch (Throwable t) {
            logcat.error(t,t);
            setResult(3001, msgFormat.get("p3rpc.failedOpEx",new String[] {
                opname, Exceptions.getWrappedThrowable(t).getMessage() }));
        }
    }

	
    /**
     * Arrays print one element per line, each followed by LINE_SEPARATOR; for example, {"a","b"}
     * becomes "a", separator, "b", separator. Any other object uses its own toString.
     */
    static final String toString(Object result) {
       if (result instanceof Object[]) {
           final Object arr[] = (Object[]) result;
           String output = "";
           for (int i = 0; i < arr.length; i++) output += arr[i].toString() + LINE_SEPARATOR;
           return output;
       } else {
           return result.toString();
       }
    }


/* -- fields ----------------------------------------------------------------------------------- */

	String rpcname = "Interfaces:name=RPC";

    /**
     * Read from the system property, so the output follows the platform's line ending.
     */
    private static final String LINE_SEPARATOR =
        System.getProperty("line.separator");
}
