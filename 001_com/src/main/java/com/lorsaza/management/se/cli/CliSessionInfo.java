package com.lorsaza.management.se.cli;

import org.apache.log4j.Logger;

/**
 * Information about current CLI session, passed on to the MBean for the CLI command in order
 * to specify the originator of the CLI command.
 */
public class CliSessionInfo {
   
   /**
    * {@inheritDoc}
    */
   public String toString() {
      return super.toString();
   }
   
   /**
    * Standard ctor.
    * The session context is given as an array of string pairs, used to identify:
    * <pre>
    *   slot <integer>       Slot ID where CLI command initiator is located
    *   port <integer>       Port number where CLI command initiator has TCP session
    *   ftpUser <string>     Initial user name used to connect the FTP session
    *   ftpPassword <string> Initial password used to connect the FTP session
    *   machineMode <integer>"1" to indicate machine mode
    *   cwd <string>         Current Working Directory
    *   userName <string>    Name of the user
    *   userType <integer>   Type of the user
    *   level <integer>      Privilege level of the user
    * </pre>
    * Unknown parameters are ignored.
    * @param sessionContext Session context
    */
   public CliSessionInfo(String[] sessionContext) {
      // Entries are read as name/value pairs; an odd trailing element is ignored. For example, a
      // five-element array yields two pairs.
      for (int i = 0; i < sessionContext.length - 1; i += 2) {
         String name = sessionContext[i];
         String value = sessionContext[i + 1];
         // The password value is masked in the log output.
         logcat.debug(name + "=" + (name.equals("ftpPassword") ? "****" : value));
         if (name.equals("slot")) {
            // A non-numeric value throws NumberFormatException out of the constructor, which
            // aborts the command.
            slot = Integer.parseInt(value);
         } else if (name.equals("port")) {
            port = Integer.parseInt(value);
         } else if (name.equals("ftpUser")) {
            ftpUser = value;
         } else if (name.equals("ftpPassword")) {
            ftpPassword = value;
         } else if (name.equals("machineMode")) {
            // Only the exact string "1" enables machine mode; any other value disables it.
            machineMode = value.equals("1");
         } else if (name.equals("cwd")) {
            cwd = value;
         } else if (name.equals("userName")) {
            userName = value;
         } else if (name.equals("userType")) {
            userType = Integer.parseInt(value);
         } else if (name.equals("level")) {
            level = Integer.parseInt(value);
         } else {
            logcat.warn("Ignoring session context parameter '" + name + "'" + ", with value '" + value + "'.");
         }
      }
   }
   
   /**
    * Normalize the filename as specified on the CLI.
    * Names prefixed by "hostftp:", "ftpclient:" or "ftp://" are returned unchanged.
    * Other names not starting with the file separator are prefixed by the current working directory.
    * @param filename As specified on the CLI prompt.
    * @return The normalized file name.
    */
   public String normalizeFileName(String filename) {
      String result = filename;
      
      // If filename specifies remote FTP server
      if (result.startsWith("hostftp:") || 
            result.startsWith("ftpclient:") ||
            result.startsWith("ftp://")) {
         return result;
      }
      
      String separator = System.getProperty("file.separator");
      if (!result.startsWith(separator)) {
         // If no cwd pair was supplied, cwd is null and the result starts with "null" followed by
         // the separator.
         result = getCwd() + separator + result;
      }
      return result;
   }
   
   /**
    * Access slot.
    * @return The slot
    */
   public final int getSlot() {
      return slot;
   }
   
   /** Slot on which the originator runs. */
   private int slot;
   
   /**
    * Access port.
    * @return The port
    */
   public final int getPort() {
      return port;
   }
   
   /** TCP Port on which the originator runs. */
   private int port;
   
   /**
    * Access ftpUser.
    * @return The ftpUser
    */
   public final String getFtpUser() {
      return ftpUser;
   }
   
   /** FTP user for the originator. */
   private String ftpUser;
   
   /**
    * Access ftpPassword.
    * @return The ftpPassword
    */
   public final String getFtpPassword() {
      return ftpPassword;
   }
   
   /** FTP password for the originator. */
   private String ftpPassword;
   
   /**
    * Access machineMode.
    * @return The machineMode
    */
   public final boolean getMachineMode() {
      return machineMode;
   }
   
   /**
    * Machine mode of FTP. Default is false.
    */
   private boolean machineMode;
   
   /**
    * Access cwd.
    * @return The cwd
    */
   public final String getCwd() {
      return cwd;
   }
   
   /**
    * Current working directory set by session, used to prefix relative file names.
    */
   private String cwd;

   /**
    * Access userName.
    * @return The userName
    */
   public final String getUserName() {
      return userName;
   }
 
   /** Name of the user. */
   private String userName = "";

   /**
    * Access userType.
    * @return The userType
    */
   public final int getUserType() {
      return userType;
   }
 
   /** Type of the user. */
   private int userType;

   /**
    * Access level.
    * @return The level
    */
   public final int getLevel() {
      return level;
   }
 
   /** Privilege level of user. */
   private int level;
   
   /**
    * Logger.
    */
   static Logger logcat = Logger.getLogger(CliSessionInfo.class);
}
