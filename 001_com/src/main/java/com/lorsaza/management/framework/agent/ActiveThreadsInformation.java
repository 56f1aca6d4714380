/*
 * Walks the JVM's thread-group tree from the root and builds a text report of its groups and
 * threads, either of everything or only of threads judged unauthorized. getThreadGroupInformation
 * recurses through subgroups and hands each direct thread to getThreadInformation, which uses the
 * private isAuthorized overload to decide whether to skip it. Authorization rests on static sets
 * of known group and thread names, which callers can extend at runtime, plus separate rules for
 * RMI threads. The name sets and the cached local address are static and shared by every caller.
 */
package com.lorsaza.management.framework.agent;

import com.lorsaza.management.common.threads.ThreadsInfoHash;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Class for gathering active threads information - either all threads or only un-authorized ones
 */
public class ActiveThreadsInformation {
   
   public String toString(){ return super.toString();}

	private static Logger logcat = Logger.getLogger(ActiveThreadsInformation.class);

   /**
    * Groups named here are skipped whole in the unauthorized-only report, including their
    * subgroups and threads, because the group check returns before any recursion.
    */
   public static final String[] AUTHORIZED_THREAD_GROUPS=new String[] {
      "LogServer",
      "newtrokModel.ThreadPool"
   };
   
   /**
    * Exact thread names accepted for non-RMI threads; matching is by equality, so a name with an
    * added suffix does not match.
    */
   public static final String[] AUTHORIZED_THREADS=new String[] {
      "shutdownHook",
      "main",
      "Finalizer","Finalizer thread","Reference Handler",
      "Signal Dispatcher",
      "GC Daemon",
      "gc",
      "JNI Attacher thread",
      "CompileThread0","CompilerThread0","CompilerThread1",
      "SIGTERM handler",
      "Agent Shutdown thread",
      "AdapterThread"
   };
   
   /**
    * Only RMI threads whose names start with this are checked against the client address at the
    * end of the name.
    */
   public static final String SE_RMI_CONNECTION = "RMI TCP Connection";
   
   /**
    * Matched case-insensitively anywhere in the group name, while RMI_PREFIX is matched
    * case-sensitively at the start of the thread name.
    */
   public static final String RMI_RUNTIME="rmi runtime";
   public static final String RMI_PREFIX="RMI";
   
   /**
    * The sets are built from copies of the arrays at class load, so later changes to the public
    * arrays do not affect lookups; use the add methods instead.
    */
   private static Set authorizedThreadGroups = new HashSet(Arrays.asList(AUTHORIZED_THREAD_GROUPS));
   private static Set authorizedThreads = new HashSet(Arrays.asList(AUTHORIZED_THREADS));
   
   private static final String THIS_IP="127.0.0.1";
   /**
    * Cached local host address, filled on first lookup or by setLocalHostIp; it stays null if the
    * lookup fails, so the lookup is retried on the next call.
    */
   private static String localHostIp=null;
   
   public ActiveThreadsInformation(){
   }

   public static void addAuthorizedThread(String name){
   	authorizedThreads.add(name);
   }
   
   public static void addAuthorizedThreadGroup(String name){
	   authorizedThreadGroups.add(name);
   }
   
   public static boolean isRMI(String threadName,String threadGroup){
      // Example: a group named "RMI Runtime" lowercases to contain "rmi runtime", so every thread
      // in it counts as RMI even if its own name lacks the prefix.
      if (threadGroup.toLowerCase().indexOf(RMI_RUNTIME)!=-1 || threadName.startsWith(RMI_PREFIX))
         return true;
      return false;
   }
   
   public static boolean isGroupAuthorized(String groupName){
      // Any exception from the lookup is reported as not authorized.
      try{
         return authorizedThreadGroups.contains(groupName);
      } catch (Exception exp){
         return false;
      }
   }

   public static boolean isAuthorized(String threadName){
      try{
         return authorizedThreads.contains(threadName);
      } catch (Exception exp){
         return false;
      }
   }
   
  	/**
  	 * Package-private so code in this package can supply the address directly; it replaces any
  	 * value already cached.
  	 */
  	static void setLocalHostIp(String ip){
  		localHostIp=ip;
  	}
  	
   private static String getLocalHostIp(){
      if (localHostIp==null) {
         try{
         localHostIp=InetAddress.getLocalHost().getHostAddress();
         }
         catch(Exception exp){}
      }
      return localHostIp;
   }

   /**
    * RMI rules are applied first, and only non-RMI threads fall back to the name set, so RMI
    * threads never consult AUTHORIZED_THREADS.
    */
   private static boolean isAuthorized(String threadName,String threadGroup,String traceInfo){
      if (isRMI(threadName,threadGroup)){
         //RMI threads with trace information are unauthorized.
         if (traceInfo!=null && !traceInfo.trim().equals("")) 
            return false;
         if (threadName.startsWith(SE_RMI_CONNECTION)){
            // only connections from the local host are authorized
            if (threadName.endsWith(THIS_IP) || threadName.endsWith(getLocalHostIp()))
               return true;
            return false;
         }
         else 
            return true;
      }
      return isAuthorized(threadName);
   }
	
	/**
	 * Climbs parents from the caller's group until one has none, so the report covers every group
	 * in the JVM, not only the caller's subtree.
	 */
	private static ThreadGroup getRootThreadGroup(){
		ThreadGroup g = Thread.currentThread().getThreadGroup();
		while(g.getParent()!=null){
			g=g.getParent();
		}
		return g;
	}
	
   public static String getUnauthorizedThreadsInformation(){
   	return getThreadGroupInformation(getRootThreadGroup(),"",true);
   }
   
   public static String getThreadsInformation(){
   	return getThreadGroupInformation(getRootThreadGroup(),"",false);
   }
   
   /**
    * Returns one report string for g and everything below it; the full report indents each nesting
    * level by three more spaces, while the unauthorized-only report keeps an empty prefix so its
    * lines are flat.
    */
   public static String getThreadGroupInformation(ThreadGroup g,String prefix,boolean unauthorizedOnly){
      String groupName=g.getName();
      int activeThreads=g.activeCount();
      // activeCount includes threads in subgroups, so a zero count means the whole subtree is
      // empty; in either case the subgroups are never visited.
      if ( unauthorizedOnly //collect only unauthorized threads ?   
          && (isGroupAuthorized(g.getName())
               // or empty thread group.
               || activeThreads==0))
         return "";
      String result="";
      // Group header lines appear only in the full report.
      if (!unauthorizedOnly)
      	result=prefix+"* Group: " + groupName + " : "+g + ", activeThreads="+activeThreads+", isDaemon="+g.isDaemon() +'\n';
      // Collect information about all subgroups of this group
      ThreadGroup[] groups=new ThreadGroup[g.activeGroupCount()+10];
      // The array gets ten spare slots because the counts are only estimates; enumerate with
      // recurse=false fills in only the direct subgroups.
      g.enumerate(groups,false);
      // A filled last slot means the array may have been too small and some entries cut off, so a
      // warning is logged and the report goes on.
      if (groups[groups.length-1]!=null) {
         logcat.warn("thread group pool for"+groupName+" thread group filled completely");
      }
      for(int i=0;i<groups.length;i++) {
         if (groups[i]!=null)
				result+=getThreadGroupInformation(groups[i],unauthorizedOnly?"":prefix+"   ",unauthorizedOnly);
      }
 
      // Make a list of all threads directly in this group
      Thread[] threads=new Thread[g.activeCount()+10];
      // Same sizing and non-recursive enumeration for threads directly in this group; threads of
      // subgroups were already reported by the recursion above.
      g.enumerate(threads,false);
      if (threads[threads.length-1]!=null) {
         logcat.warn("threads pool for"+groupName+" thread group filled completely");
      }
      for(int i=0;i<threads.length;i++) {
       if (threads[i]!=null) 
				result+=getThreadInformation(threads[i],unauthorizedOnly?"":prefix+"   ",unauthorizedOnly);
      }
      return result;
   }

   /**
    * Builds one line for t, plus an indented second line with its trace info when any exists;
    * returns an empty string for null or, in unauthorized-only mode, for threads that pass the
    * authorization check.
    */
   public static String getThreadInformation(Thread t,String prefix,boolean unauthorizedOnly){
      if (t==null) 
         return "";
      String threadName=t.getName();
   	String traceInfo=null;
   	// Any Throwable from the trace lookup is swallowed and the thread is treated as having no
   	// trace info.
   	try{
      	traceInfo = ThreadsInfoHash.getInfo(t,", ");
   	}
   	catch(Throwable err){
   		//cope with unknown errors.
   	}
   	// A thread that has ended returns no group, so an empty group name is used.
   	String groupName=t.getThreadGroup()!=null?t.getThreadGroup().getName():"";
      if (unauthorizedOnly && isAuthorized(threadName,groupName,traceInfo))
         return "";
      String result=prefix + "Thread: " + t.getName() 
         + " : " + t 
         + ", prty=" + t.getPriority() 
         + ", intrpt=" + t.isInterrupted()
         + ", alive=" + t.isAlive()
         + ", dmn=" + t.isDaemon();
   	
   	if (traceInfo!=null && !traceInfo.equals("")){
   		result+= '\n' + prefix + "        " + traceInfo;
   	} 
  		result+='\n';
      return result; 
   }
}
