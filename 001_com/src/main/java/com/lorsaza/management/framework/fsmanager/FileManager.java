package com.lorsaza.management.framework.fsmanager;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.authorization.BypassOperationDescriptor;
import com.sun.jdmk.ProxyHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessControlException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Implements all the local methods of a file.
 * Used by {@link RFile},  {@link RFileInputStream},
 *                         {@link RFileOutputStream}.
 * The JMX methods to implement are prefixed with Internal.
 */

class FileManager {
    @Override
    public String toString() {
        return super.toString();
    }

    private static Logger logcat = Logger.getLogger(FileManager.class);

    /**
     * Default port for file transfers; not used by this class.
     */
    public static final int DEFAULT_FILE_TRANSFER_PORT = 28000;
    

    ObjectName myObjectName;
    MBeanServer mbeanServer;

   /**
    * Creates a file manager with empty file and stream tables.
    */   
    public FileManager(){
        logcat.debug("FileManager default constructor called");
        files = new Hashtable();
        inputStreams = new Hashtable();
        outputStreams = new Hashtable();
    }
    
    /**
    * Initializes the root directories, creating them if necessary
    *
    * @param rootPath The path for the local user data area of the server
    * @param codeRootPath The path for the system library area of the server
    *
    * @exception IllegalArgumentException if the directory can not be created
    */
    public FileManager(String rootPath, String codeRootPath) throws IllegalArgumentException {
        this();

        // The static roots are set before setupRootPaths runs so that getRoot does not throw
        // meanwhile; they are then replaced by the canonical forms with a trailing separator.
        FileManager.root = rootPath;
        FileManager.codeRoot = codeRootPath;
        
        logcat.debug("FileManager::constructor checking root dir");
        root = setupRootPaths(rootPath);
        logcat.debug("FileManager::constructor checking code root dir");
        codeRoot = setupRootPaths(codeRootPath);
        logcat.debug("FileManager::constructor completed");
    }

    /**
     * An ending "/" is also concatenated
     */
    private String setupRootPaths(String rootPath){ 
        File dir = new File(rootPath);
        String rootDir = null;

        // Canonicalizing resolves "..", "." and links, so this is the path the later prefix checks
        // compare against; on any failure the raw path is kept as given.
        try{
            rootDir = "" + dir.getCanonicalFile();
        } catch (Throwable e){
            rootDir = rootPath;         
        }

        // assure trailing "/"
        if (!rootDir.endsWith(File.separator))
            rootDir += File.separator;
        
        logcat.debug("FileManager(String) setupRootPaths [" + rootPath+"] - " + rootDir);
        

        // create the root dir, if necessary
        logcat.debug("FileManager::setupRootPaths Checking directory given");

        // mkdirs can fail because of a race or missing permission; the second isDirectory check
        // still rejects an existing plain file of that name.
        if (!dir.isDirectory() && !dir.mkdirs() )
            throw new IllegalArgumentException("Can't create " + dir);

        if (!dir.isDirectory()) 
            throw new IllegalArgumentException( "Path given must point to a directory [" + dir + ']');

        return rootDir;
    }

    
    /**
     * a new File must be created with newFile otherwise the
     * RFile will not be associated to the FileManager which
     * created it
     *
     * @param      pathname    A pathname string, relative to the root
     * @return     the new file, or <code>null</code> if <code>pathname</code> is null
     */
    public File newFile(String pathname){
        if (pathname == null) 
             return null;
	// Every root-relative path goes through checkWithinRoot, so a pathname like "../x" that
	// resolves outside the root throws IllegalArgumentException.
	File f = checkWithinRoot(new File(getRoot() + pathname));
        logcat.debug("newFile(String) ["+getRoot() + pathname+ ']');
        return newFile(f, false);
    }

   /**
    * Creates a new <code>File</code> instance from a given path.  
    * The file may be any file on the server machine, not limited to the FS Manager root
    *
    * @param      pathname    A pathname string
    * @return     the new file, or <code>null</code> if <code>pathname</code> is null
    */
    public File newSystemFile(String pathname){
        if (pathname == null) {
            return null;
        }
	File f = new File(pathname);
        logcat.debug("newSystemFile(String) [" + pathname+ ']');
        return newFile(f, true);
    }


    /**
     * Creates a new <code>File</code> instance from a <code>parent</code> 
     * pathname string and a <code>child</code> pathname string.
     * Returns <code>null</code> if either of them is null.
     */
    public File newFile(String parent, String child){
        if (parent == null || child == null)
            return null;

        File f = checkWithinRoot(new File(getRoot() + parent, child));
        logcat.debug("newFile(String) ["+getRoot() + parent+ ", "+child+']');
        return newFile(f, false);
    }

    // maps file IDs to the local File and the user context that created it
    private Hashtable files;

    /**
     * Ensures that a file built from a root-relative path lies within the root.
     */
    private static File checkWithinRoot(File f) {
        try {
            String basePath = new File(getRoot()).getCanonicalPath();
            String path = f.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!path.equals(basePath) && !path.startsWith(prefix)) {
                throw new IllegalArgumentException("Path outside of root: " + f.getPath());
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot resolve path: " + f.getPath());
        }
        return f;
    }

    synchronized File newFile(File f, boolean internal){
        logcat.debug("newFile(File) Start");

        // Exact class comparison, not instanceof, because RFile is itself a File and must be
        // rejected here.
        if (f.getClass() == File.class){
            // Gets a free ID
            Double id = findFreeFileID();
            RFile rf = null;           
            logcat.debug("newFile(File) new ID "+id);

            if (myObjectName == null) {
                logcat.debug("null objetName");                  
                throw new NullPointerException("null objetName");
            }

            // here we remember the file
            // NB: if we wouldn't do that, File.newFile(f) for a
            // new handle f would possibly not be correct in case
            // of f.delete etc: the local File.exists() could be true
            // although at server side the file was deleted !


            rf = new RFile(id, myObjectName, (internal?0:getRoot().length()),mbeanServer);
                

            // The creating user's context is stored with the file so purgeOldFilesAndStreams can
            // drop entries whose context is no longer valid. A null context is never purged.
            ObjectContextPair pair = new ObjectContextPair(f, 
                FileManagerMBean.getCurrentUserContext());

            files.put(id, pair);
            rf.setProxyHandler((ProxyHandler)mbeanServer);
            return rf;
        }
        else{
            String err =  "Illegal instance " + f.getClass().getName();
            logcat.error(err);
            throw new RuntimeException(err);
        }
    }


    /**
     * No null check and no root check: any server path is accepted, and a null pathname fails when
     * the File is built.
     */
    public File newSystemInternalFile(String pathname){
	File f = new File(pathname);
        logcat.debug("newSystemInternalFile(String) [" + pathname+ ']');
        return newFile(f, true);
    }

    /**
     * A RFileInputStream is always returned
     *
     */
    public InputStream newInputStream(File f) throws IOException{
        if (f instanceof RFile){
            logcat.debug("newInputStream(File) Start");
            InputStream inputStream = null;
            ((RFile)f).setProxyHandler((ProxyHandler)mbeanServer);
            // getFile throws RuntimeException if the peer ID is unknown, for example after
            // disposeOfFile or a purge.
            File internalFile = getFile(((RFile)f).getPeerID());
            
            inputStream = newInputStreamInternal(internalFile);         
            return inputStream;
        }
        else{
            String err =  "bad instance " + f.getClass().getName();
            logcat.error(err);
            throw new RuntimeException(err);
        }
    }
    
/**
 * Creates a <code>FileInputStream</code> by
 * opening a connection to an actual file,
 * the file named by <code>path</code> relative to the root.
 * @param      path   the system-dependent file name.
 * @return     inputStream
 * @throws     IOException  If the file does not exist or some other I/O error occurs.
 */
    public InputStream newInputStream(String path) throws IOException{
        // A null path is concatenated as the text "null", not rejected.
        File file = checkWithinRoot(new File(getRoot() + path));
        logcat.debug("newInputStream(String) [" + path+ ']');
        return newInputStreamInternal(file);

    }
    
   /**
 * Creates a <code>FileInputStream</code> by
 * opening a connection to an actual file,
 * the file named by the path name <code>path</code>.
 * @param      path   the system-dependent file name.
 * @return     inputStream
 * @throws     IOException  If the file does not exist or some other I/O error occurs.
 */

    public InputStream newSystemInputStream(String path) throws IOException{
        File file = new File(path);
        logcat.debug("newSystemInputStream(String) [" + path+ ']');
        return newInputStreamInternal(file);

    }

    // maps input stream IDs to the local stream and its user context
    private Hashtable inputStreams;
    
    // maps output stream IDs to the local stream and its user context
    private Hashtable outputStreams;


    /**
    * A RFileInputStream is always returned, that is, one
    * which actually is served by the JMX server
    *
    */
    synchronized InputStream newInputStreamInternal(File f) throws IOException{
        if (f.getClass() == File.class){
            logcat.debug("newInputStreamInternal(File) Start");
            // The stream is opened before an ID is allocated, so a missing file throws
            // FileNotFoundException and nothing is registered.
            FileInputStream in = new FileInputStream(f);
            Double id = findFreeInputStreamID();
            logcat.debug("newInputStreamInternal(File) id="+id);
            RFileInputStream ris= new RFileInputStream(id, myObjectName,mbeanServer);
            ObjectContextPair pair = new ObjectContextPair(in, 
                FileManagerMBean.getCurrentUserContext());
            inputStreams.put(id, pair);
            ris.setProxyHandler((ProxyHandler)mbeanServer);
            return ris;
        }
        else{
            String err = "Illegal instance " + f.getClass().getName();
            logcat.error(err);
            throw new RuntimeException(err);
        }
    }

    /**
     * Many RPC calls can occur since the buffered
     * outputstream put its contents to the Filemanager
     * of the server
     */
    public OutputStream newOutputStream(File f)
        throws IOException
    {
        if (f instanceof RFile){
            logcat.debug("newOutputStream(File) Start");
            OutputStream outputStream = null;
            ((RFile)f).setProxyHandler((ProxyHandler)mbeanServer);
            File internalFile = getFile(((RFile)f).getPeerID());
            
            outputStream = newOutputStreamInternal(internalFile, false);         
            return outputStream;
        }
        else{
            String err =  "Bad instance " + f.getClass().getName();
            logcat.error(err);
            throw new RuntimeException(err);
        }
    }
    

    /**
 * Creates a <code>FileOutputStream</code> by
 * opening a connection to an actual file,
 * the file named by <code>path</code> relative to the root.
 * Exactly as {@link #newOutputStream(String, boolean)}
 * with append = false is used
 * @param      path   the system-dependent file name.
 * @return     outputStream
 * @throws     IOException  If the file can not be opened or some other I/O error occurs.

 */

    public OutputStream newOutputStream(String path) throws IOException{
        logcat.debug("newOutputputStream(String) [" + path+ ']');
        return newOutputStream(path, false);

    }
    
/**
 * Creates a <code>FileOutputStream</code> by
 * opening a connection to an actual file,
 * the file named by <code>path</code> relative to the root.
 * @param      path   the system-dependent file name.
 * @param      append whether append mode should be used
 * @return     outputStream
 * @throws     IOException  If the file can not be opened or some other I/O error occurs.
 */
    public OutputStream newOutputStream(String path, boolean append) throws IOException{
        File file = checkWithinRoot(new File(getRoot() + path));
        logcat.debug("newOutputputStream(String, boolean) [" + path+ ',' + append + ']');
        return newOutputStreamInternal(file, append);
    }

    public OutputStream newSystemOutputStream(String path, boolean append) throws IOException{
        File file = new File(path);
        logcat.debug("newSystemOutputStream(String, boolean) [" + path+ ',' +append+']');
        return newOutputStreamInternal(file, append);
    }
    

    /**
    * A RFileOutputStream is always returned, that is, one
    * which actually is served by the JMX server
    *
    */
    synchronized OutputStream newOutputStreamInternal(File f, boolean append) throws IOException{
        if (f.getClass() == File.class){
            logcat.debug("newOutputStreamInternal(File) Start");

            // Opening happens first, so an IOException leaves the table unchanged. With append
            // false an existing file is truncated.
            FileOutputStream out = new FileOutputStream(f.getPath(), append);
            Double id = findFreeOutputStreamID();
            logcat.debug("newOutputStreamInternal(File) id="+id);
            RFileOutputStream ros = new RFileOutputStream(id, myObjectName, mbeanServer);

            ObjectContextPair pair = new ObjectContextPair(out,
                FileManagerMBean.getCurrentUserContext());
            outputStreams.put(id, pair);
            ros.setProxyHandler((ProxyHandler)mbeanServer);
            return ros;
        }
        else{
            String err = "Illegal instance "+f.getClass().getName();
            logcat.error(err);
            throw new RuntimeException(err);
        }
    }

    public File newSystemInternalFile(String parent, String child){
         File f = new File(parent, child);
        logcat.debug("newSystemInternaFile(String, String)");
        return newFile(f, true);
    }

    
    /**
     * Only the ID mapping is dropped; the file on disk is untouched. Non-RFile arguments are
     * ignored.
     */
    public void disposeOfFile(File f){
        logcat.debug("disposeOfFile(File)"); 
        if (f instanceof RFile){
            Double id = ((RFile)f).getPeerID();
            files.remove(id);
                
        }
    }

    public String fileGetNameInternal(Double fid){
        logcat.debug("fileGetNameInternal");
        File f = getFile(fid);
        return f.getName();
    }

    public String fileGetPathInternal(Double fid){
        logcat.debug("fileGetPathInternal");
	File f = getFile(fid);
        return f.getPath();
    }

    public boolean fileIsAbsoluteInternal(Double fid){
        logcat.debug("fileIsAbsoluteInternal");
	File f = getFile(fid);
        return f.isAbsolute();
    }

    public String fileGetParentInternal(Double fid){
        logcat.debug("fileGetParentInternal");
	File f = getFile(fid);
        return f.getParent();
    }

    public String fileGetCanonicalPathInternal(Double fid)
        throws IOException
    {
        logcat.debug("fileGetCanonicalPathInternal");
	File f = getFile(fid);
        return f.getCanonicalPath();
    }

    public String fileGetAbsolutePathInternal(Double fid) {
        logcat.debug("fileGetAbsolutePathInternal");
       File f = getFile(fid);
        return f.getAbsolutePath();
    }

    public boolean fileCanWriteInternal(Double fid) {
        logcat.debug("fileCanWriteInternal");
        File f = getFile(fid);
        return f.canWrite();
    }

    public boolean fileExistsInternal(Double fid)  {
        logcat.debug("fileExistsInternal");
        File f = getFile(fid);
        return f.exists();
    }

    public boolean fileCanReadInternal(Double fid) {
        logcat.debug("fileCanReadInternal");
        File f = getFile(fid);
        return f.canRead();
    }

    public long fileLastModifiedInternal(Double fid) {
        logcat.debug("fileLastModifiedInternal");
        File f = getFile(fid);
        return f.lastModified();
    }

    public boolean fileIsDirectoryInternal(Double fid) {
        logcat.debug("fileIsDirectoryInternal");
        File f = getFile(fid);
        return f.isDirectory();
    }
    public boolean fileIsFileInternal(Double fid) {
        File f = getFile(fid);
        return f.isFile();
    }
    public long fileLengthInternal(Double fid) {
       File f = getFile(fid);
        return f.length();
    }
    
    public boolean fileDeleteInternal(Double fid) {
        File f = getFile(fid);
        return f.delete();
    }

    public String[] fileListInternal(Double fid) {
       File f = getFile(fid);
        return f.list();
    }

    public String[] fileListInternal(Double fid, FilenameFilter filter) {
       File f = getFile(fid);
       return f.list(filter);
   }

    /**
     * Both IDs must be registered; the destination is the local File stored for destFid.
     */
    public boolean fileRenameToInternal(Double fid, Double destFid) {
        File f = getFile(fid);
        File dest = getFile(destFid);
        return f.renameTo(dest);
    }

    public boolean fileEqualsInternal(Double fid, Double otherFid) {
        File f = getFile(fid);
        File other = getFile(otherFid);
        
        return f.equals(other);
    }
    
    public boolean fileMkdirInternal(Double fid){
       File f = getFile(fid);
       return f.mkdir();
    }

    public boolean fileMkdirsInternal(Double fid) {
        File f = getFile(fid);
        return f.mkdirs();
    }


    private synchronized File getFile(Double fid){
        ObjectContextPair pair =
          (ObjectContextPair)files.get(fid);
        if (pair == null)
            throw new RuntimeException("No file handle matching "
                                       + "fid " + fid + " found.");
        return (File)pair.object;
    }

    /**
     * One RPC call is needed for each 32k chunk
     * Any exception here is propagated to the client
     */
    public Block inputStreamGetInternal(Double sid)
         throws IOException
     {
         FileInputStream s = getFileInputStream(sid);
         byte bytes[]  = new byte[32768];
        
         int ret = 0;
         int pos = 0;
         // ret starts at 0 so the loop runs at least once. A read of 0 bytes does not advance pos,
         // so the loop only ends on a full buffer or on -1.
         while(pos<32768 && ret>=0){
             ret = s.read(bytes, pos, 32768-pos);
             if (ret > 0)
                 pos += ret;
         }

         Block b = new Block();
         b.buf = bytes;
         b.length = pos;
         return b;
     }


    public long inputStreamSkipInternal(Double sid, long n)
        throws IOException
    {
        FileInputStream s = getFileInputStream(sid);
        return s.skip(n);
    }

    public int inputStreamAvailableInternal(Double sid)
        throws IOException
    {
        FileInputStream s = getFileInputStream(sid);
        return s.available();
    }

    public void inputStreamCloseInternal(Double sid)
        throws IOException
    {
        FileInputStream s = getFileInputStream(sid);

        logcat.debug("FileManager::inputStreamCloseInternal, start " + sid);
        
        // If close throws, the ID stays registered and can be closed again or purged later.
        s.close();
        logcat.debug("FileManager::inputStreamCloseInternal,  closed " + sid);
        inputStreams.remove(sid);
    }

 

   /**
     * Flushes and closes the stream and forgets its ID.
     * Any exception here is propagated to the client
     */
    public void outputStreamCloseInternal(Double sid)
        throws IOException
    {
        FileOutputStream s = getFileOutputStream(sid);
        
        logcat.debug("FileManager::outputStreamCloseInternal, start "+sid);
                    
        // The stream is removed from the table only after flush and close succeed; on an
        // IOException it remains registered.
        s.flush();
        s.close();
        logcat.debug("FileManager::outputStreamCloseInternal,  closed "+sid); 
        outputStreams.remove(sid);

    }

    public void outputStreamPutInternal(Double sid, Block block)
        throws IOException
    {
        FileOutputStream out = getFileOutputStream(sid);
        logcat.debug("FileManager::outputStreamPutInternal, " +sid+ " Start");
        // Writes only the first block.length bytes of the buffer. The flush after every block
        // means each RPC call's data reaches the file before the call returns.
        out.write(block.buf, 0, block.length);
        out.flush();
    }
    
    private synchronized FileInputStream getFileInputStream(Double id){
        ObjectContextPair pair =
          (ObjectContextPair)inputStreams.get(id);
        if (pair == null)
            throw new RuntimeException("No no input stream matching "
                                       + "id " + id + " found.");
        return (FileInputStream)pair.object;
    }
    
    private synchronized FileOutputStream getFileOutputStream(Double id){
        ObjectContextPair pair =
          (ObjectContextPair)outputStreams.get(id);
        if (pair == null)
            throw new RuntimeException("No no output stream matching "
                                       + "id " + id + " found.");
        return (FileOutputStream)pair.object;
    }

    // IDs act as handles for operations that bypass authorization, so they must not be guessable
    private static final SecureRandom idRandom = new SecureRandom();

    // Finds a free ID in the list
    private Double findFreeID(Hashtable table){
        Double rand;

        do {
            rand = new Double(idRandom.nextDouble());
        } while (table.containsKey(rand));

        return rand;
    }

    private Double findFreeFileID(){
        return findFreeID(files);
    }
    
    private Double findFreeInputStreamID(){
        return findFreeID(inputStreams);
    }

    private Double findFreeOutputStreamID(){
        return findFreeID(outputStreams);
    }
    
    private static String root=null;
    private static String installRoot=null;
    private static String codeRoot=null;

    /**
     * Throws until a FileManager has been built with the two-argument constructor, which sets the
     * static roots shared by all instances.
     */
    static String getRoot(){
        if (root==null) {
            throw new RuntimeException("FileManager.getRoot has been called before root was initialized"); 
        }
        
        return root;
    }

    /**
     * installRoot is never assigned in this class, so this throws unless something else sets it.
     */
    static String getInstallRoot(){
        if (installRoot==null) {
            throw new RuntimeException("FileManager.getInstallRoot has been called before root was initialized"); 
        }
        
        return installRoot;
    }

    static String getCodeRoot(){
        if (codeRoot==null) {
            throw new RuntimeException("FileManager.getCodeRoot has been called before root was initialized"); 
        }
        
        return codeRoot;
    }

    /**
     * synchronized in order not to concurrently modify the collections
     */
    public synchronized void purgeOldFilesAndStreams(){
        logcat.debug("Purge old files started");
        Enumeration enu;
        Double key;
      


        {
            
            Vector vec = new Vector();
            
            enu = files.keys();
            
            while(enu.hasMoreElements()){
                key = (Double)enu.nextElement();
                ObjectContextPair pair = 
                    (ObjectContextPair)files.get(key);
                if (pair.context != null &&
                    !isUserContextValid(pair.context)){
                    logcat.debug("Purge removing file");
                    vec.addElement(key);
                }
            }
            
            int size = vec.size();
            
            for (int i = 0 ; i < size; i ++){
                files.remove(vec.elementAt(i));

            }
        }

        {
            Vector vec = new Vector();
            
            enu = inputStreams.keys();
            while(enu.hasMoreElements()){
                key = (Double)enu.nextElement();
                ObjectContextPair pair = (ObjectContextPair)inputStreams.get(key);
                
                if (pair.context != null &&
                    !isUserContextValid(pair.context)){
                    logcat.debug("Purge removing InputStream");
                    vec.addElement(key);
                }
            }
            
            int size = vec.size();
            
            for (int i = 0 ; i < size; i ++){
                ObjectContextPair pair = (ObjectContextPair)
                    inputStreams.remove(vec.elementAt(i));
                if (pair != null){
                    try{
                        ((InputStream)pair.object).close();
                    }
                    catch (Exception e){}                }
            }
        }
            
        {
            
            Vector vec = new Vector();
            
            enu = outputStreams.keys();
            while(enu.hasMoreElements()){
                key = (Double)enu.nextElement();
                ObjectContextPair pair = (ObjectContextPair)outputStreams.get(key);
                
                if (pair.context != null &&
                    !isUserContextValid(pair.context)){
                    logcat.debug("Purge removing OutputStream");
                    vec.addElement(key);
                }
            }
            
            int size = vec.size();
            
            for (int i = 0 ; i < size; i ++){
                ObjectContextPair pair = (ObjectContextPair)
                    outputStreams.remove(vec.elementAt(i)); 
                if (pair != null){
                    try{
                        ((OutputStream)pair.object).flush();
                        ((OutputStream)pair.object).close();
                    }
                    catch (Exception e){} 
            
                }
            }
        }
        logcat.debug("purge old files ended");
    }

    /**
     * Asks the user manager MBean. Any failure, including a null result raising on unboxing,
     * counts as invalid, so that entry is purged.
     */
    public boolean isUserContextValid(Object context){
        try{
            Boolean b = (Boolean)mbeanServer.invoke(MBeanNames.USER_MANAGER,
                                                    "isContextValid",
                                                    new Object[]{context},
                                                    new String[]{"java.lang.Object"});
            return b;
        }
        catch (Exception e){
            logcat.error(e,e);
                              
        }
        return false;
    }


	
    public synchronized int getNumberOfFiles(){
        return files.size();
    }
    
    public synchronized int getNumberOfInputStreams(){
        return inputStreams.size();
    }
    
    public synchronized int getNumberOfOutputStreams(){
        return outputStreams.size();
    }
    
    public static void main(String args[]){

        String[] arr = new String[3];
        System.out.println(arr.getClass().getName());

    }

    /**
     * Replaces all three tables, so every ID issued before becomes unknown. Streams are closed and
     * close errors ignored; files are only forgotten.
     */
    public synchronized void cleanAllFilesAndStreams(){
        files = new Hashtable();

        Enumeration enu = inputStreams.elements();
        
        while(enu.hasMoreElements()){
            ObjectContextPair pair =  (ObjectContextPair)enu.nextElement();
            try{
                ((InputStream)pair.object).close();
            }
            catch (Exception e){}
        }
  
        inputStreams = new Hashtable();
        

        enu = outputStreams.elements();
        while(enu.hasMoreElements()){
            ObjectContextPair pair = (ObjectContextPair)enu.nextElement();
            try{
                ((OutputStream)pair.object).flush();
                ((OutputStream)pair.object).close();
            }
            catch (Exception e){} 
            
        }
        outputStreams = new Hashtable();
    
    
    
    }    
    
    /**
     * Registers the stream data operations as authorization bypasses. Only the stream ID guards
     * them, which is why IDs come from SecureRandom. Each signature here must match the method's
     * parameter types exactly.
     */
    void addBypassOperations(ObjectName dh, ObjectName fsm) throws Exception{
        mbeanServer.invoke(dh, "addBypassOperationHidden", 
            new Object[]{new BypassOperationDescriptor(fsm, "inputStreamGetInternal" ,
                        new String[] { "java.lang.Double"})},
                new String[]{"com.lorsaza.management.framework.authorization.BypassOperationDescriptor"}
            );
        
        mbeanServer.invoke(dh, "addBypassOperationHidden", 
            new Object[]{new BypassOperationDescriptor(fsm, "inputStreamSkipInternal" ,
                        new String[] { "java.lang.Double", "long"})},
                new String[]{"com.lorsaza.management.framework.authorization.BypassOperationDescriptor"}
            );
        
        mbeanServer.invoke(dh, "addBypassOperationHidden", 
            new Object[]{new BypassOperationDescriptor(fsm, "inputStreamAvailableInternal" ,
                       new String[] {"java.lang.Double"})},
                new String[]{"com.lorsaza.management.framework.authorization.BypassOperationDescriptor"}
            );
        
        mbeanServer.invoke(dh, "addBypassOperationHidden", 
            new Object[]{new BypassOperationDescriptor(fsm, "inputStreamCloseInternal" ,
                        new String[] { "java.lang.Double"})},
                new String[]{"com.lorsaza.management.framework.authorization.BypassOperationDescriptor"});
        
        mbeanServer.invoke(dh, "addBypassOperationHidden", 
            new Object[]{new BypassOperationDescriptor(fsm, "outputStreamCloseInternal" ,
                        new String[] {"java.lang.Double"})},
                new String[]{"com.lorsaza.management.framework.authorization.BypassOperationDescriptor"});
        mbeanServer.invoke(dh, "addBypassOperationHidden", 
            new Object[]{new BypassOperationDescriptor(fsm, "outputStreamPutInternal" ,
                        new String[] {"java.lang.Double", "com.lorsaza.management.framework.fsmanager.Block"})},
                new String[]{"com.lorsaza.management.framework.authorization.BypassOperationDescriptor"});

    }
    
    private String tempDir;
    // last temp directory known to exist
    private static String assuredTempDir = "";

    /**
     * Defaults to "<root>temp". The static assuredTempDir caches the last directory known to
     * exist, to skip repeated checks. It is updated only when the directory exists or mkdir
     * succeeds, and is shared across instances.
     */
    public String getTempDirectory(){
        
        String dir = tempDir;
        if (dir == null) {
            dir = getRoot() + "temp";
        }

        // make sure directory exists (make it if absent)
        if (assuredTempDir==null || !assuredTempDir.equals(dir)){
            File f = new File(dir );
            // mkdir, not mkdirs, so a missing parent makes this fail and only a warning is logged;
            // the path is still returned.
            if (!f.isDirectory() && !f.mkdir()){
                logcat.warn("Failed to create temp dir: " + "\"" + dir + '"');
            }
            else {
                assuredTempDir = dir;
            }
        }
        return dir;
    }            

    
    public void setTempDirectory(String s){
        this.tempDir = s;
    }    

    /**
     ** Temp file creation, as instance methods since they
     ** are always called on a FileManager/MBean
     **/
    private static final Object tmpFileLock = new Object();
    private static int counter = -1; 

    /**
     * Only called while holding tmpFileLock, which guards the static counter. The counter starts
     * at a random value in 0..65535 and then increases by one per call, e.g. 4660 gives prefix +
     * "4661" + suffix next.
     */
    private static File generateFile(String prefix, String suffix,
				     File dir) 
        throws IOException
    {
	// start from a random value on first use
	if (counter == -1) {
	    counter = new Random().nextInt() & 0xffff;
	}
	counter++;
	return new File( dir, prefix + Integer.toString(counter) + suffix );
    }

    /**
     * Returns false if the name is taken so the caller tries the next counter. Otherwise it
     * creates an empty file to claim the name. A denied write check becomes a SecurityException.
     */
    private static boolean checkAndCreate(String filename, SecurityManager sm) 
	throws IOException 
    {
	if (sm != null) {
	    try {
		sm.checkWrite(filename);
	    } catch (AccessControlException x) {
		throw new SecurityException("Unable to create temporary file");
	    }
	}

	File f = new File(filename);
	if (f.exists()) 
	    return false;

	(new FileOutputStream(f)).close();
	return true;
    }
            
    /**
     * Prefix must have at least 3 characters; a null suffix means ".tmp"; a null directory means
     * the temp directory. Names are generated until an unused one is created, all under a static
     * lock so two callers never claim the same name.
     */
    public File createTempFile(String prefix, String suffix, File directory)
          throws IOException
      {
          if (prefix == null)
              throw new NullPointerException();
          if (prefix.length() < 3)
              throw new IllegalArgumentException("Prefix string too short");
          if (directory == null) {
              directory = new File( getTempDirectory());
          }
          // The mkdir result is ignored; if the directory is still missing, the file creation
          // below throws IOException.
          directory.mkdir();

	  String s = suffix==null ? ".tmp":suffix;
	  File f;
     	synchronized (FileManager.tmpFileLock) {
	    SecurityManager sm = System.getSecurityManager();
	    do {
		f = FileManager.generateFile
		    (prefix, s, directory);
	    } while (!checkAndCreate(f.getPath(), sm));
	}
        return f;
    };


}
