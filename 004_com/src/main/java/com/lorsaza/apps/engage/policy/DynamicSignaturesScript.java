/*
 * Loads a dynamic signatures script and keeps its plain text in a temp file wrapped by a
 * CLIScript; the text is decrypted unless it contains "DSS Editor". Header values such as name,
 * version and build come from lines starting with "#!", which are loaded as properties and cached.
 * From the same properties, fromProperties builds one DynamicSignatureInfo per
 * "protocol.<id>.name" key. getProtocols turns those into classification Protocol and Signature
 * objects and caches both lists. toStream and fromStream persist the metadata and the script
 * through a Formatter in a fixed field order, and a default-constructed instance is empty and
 * points at a shared reset script copied from a classpath resource.
 */
package com.lorsaza.apps.engage.policy;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.Signature;
import com.lorsaza.apps.engage.common.CipherUtil;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.framework.commons.ListProperties;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Category;

public class DynamicSignaturesScript implements Formattable, Serializable {

    private static final char COMMENT_CHAR = '#';

    private static Category logcat = Category.getInstance(DynamicSignaturesScript.class);

    private static final char NEW_LINE = '\n';

    private static final String PROP_KEY_BUILD_MAJOR = "Build.Major";

    private static final String PROP_KEY_BUILD_MINOR = "Build.Minor";

    private static final String PROP_KEY_DESCRIPTION = "Description";

    private static final String PROP_KEY_NAME = "Name";

    private static final String PROP_KEY_VER_MAJOR = "Version.Major";

    private static final String PROP_KEY_VER_MINOR = "Version.Minor";
    
    private static final String PROP_KEY_APP_VER = "App.version";

    /**
     * Lines beginning with this marker carry the script's properties; the marker is stripped
     * before the rest is loaded, so "#!Name=Foo" becomes Name=Foo.
     */
    private static final String PROP_MARKER = "#!";

    /**
     * Shared by every default-constructed instance, so they all refer to the same temp file.
     */
    private static final CLIScript RESET_SCRIPT;

    private static final String RESET_SCRIPT_FILENAME = "un_sign_dyn_script.txt";

    static {
        // Copies the bundled reset script byte by byte from the classpath into a temp file that is
        // removed at JVM exit. An IOException aborts class initialisation, so no instance can
        // exist without the reset file.
        FileOutputStream out = null;
        File tempResetFile;
        InputStream in = DynamicSignaturesScript.class.getResourceAsStream(RESET_SCRIPT_FILENAME);
        try {
            tempResetFile = File.createTempFile("reset_script.dss", null);
            tempResetFile.deleteOnExit();
            out = new FileOutputStream(tempResetFile);
            int c;
            while ((c = in.read()) != -1) {
                out.write(c);
            }
        } catch (IOException ioe) {
            throw new RuntimeException("Failed to copy reset script file.");
        } finally {
            try {
                in.close();
            } catch (IOException ioe) {
                logcat.error(ioe.getMessage(), ioe);
            }
            try {
                out.close();
            } catch (IOException ioe) {
                logcat.error(ioe.getMessage(), ioe);
            }
        }

        // Assigned after the finally block, so the final field is set only when the copy
        // succeeded.
        RESET_SCRIPT = new CLIScript(tempResetFile);
    }

    private String buildMajor = " ";

    private String buildMinor = " ";

    /**
     * Temp copy of the decrypted script text; getProperties and equals read it back from disk.
     */
    private CLIScript cliScript;

    private String description = " ";

    /**
     * importFromFile replaces this with the source path, while stream and reader imports leave
     * "unknown".
     */
    private String filename = "unknown"; // the imported file name

    private Calendar importTime;

    /**
     * True for default-constructed instances and for those read back from a stream with is_empty
     * set. While it holds, getProperties returns null and getCreatedForAppVer returns null.
     */
    private boolean isEmpty = true;

    private String name = " ";

    /**
     * Properties parsed from the "#!" lines, loaded on first need by getProperties and reused
     * afterwards.
     */
    private ListProperties scriptProp = null;

    /**
     * Filled lazily by getSignatureInfos. findById searches only this list, so it finds nothing
     * before that call.
     */
    private List signatureInfos = new ArrayList();

    /**
     * This field and protocols stay null until getProtocols runs, which fills them together.
     */
    private List signatures;

    private List protocols;

    private String versionMajor = " "; // major version

    private String versionMinor = " "; // minor version

    /**
     * Leaves isEmpty true, so no properties are ever read from the reset script.
     */
    public DynamicSignaturesScript() {
        cliScript = RESET_SCRIPT;
    }

    /**
     * Creates script using <code>source</code> specified.
     * 
     * @param dssFile
     *            DSS file to read script.
     */
    public DynamicSignaturesScript(File dssFile) throws FileNotFoundException, IOException, ImportExportException {
        // filename is set to the absolute path after the import, overriding the "unknown" that
        // importFromReader sets.
        importFromFile(dssFile.getAbsolutePath());
    } // of ctor

    public DynamicSignaturesScript(InputStream in) throws IOException, ImportExportException {
        // InputStreamReader without a charset decodes the bytes with the platform default charset.
        this(new BufferedReader(new InputStreamReader(in)));
    } // of ctor

    public DynamicSignaturesScript(BufferedReader reader) throws IOException, ImportExportException {
        importFromReader(reader);
    } // of ctor

    /**
     * Reads fields in exactly the order toStream writes them, including the "verson_" keys as
     * spelled, so the two methods must change together. When is_empty is true nothing else is read
     * and the other fields keep their current values.
     */
    public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
        f.readChildSeparator(in);
        isEmpty = BasicObject.parseBooleanValue(in, f, "is_empty");
        if (isEmpty) {
            return;
        }

        name = BasicObject.parseStringValue(in, f, "name");
        description = BasicObject.parseStringValue(in, f, "description");
        filename = BasicObject.parseStringValue(in, f, "ScriptFilename");

        long time = BasicObject.parseLongValue(in, f, "ImportTime");

        versionMajor = BasicObject.parseStringValue(in, f, "verson_major");
        versionMinor = BasicObject.parseStringValue(in, f, "verson_minor");
        buildMajor = BasicObject.parseStringValue(in, f, "build_major");
        buildMinor = BasicObject.parseStringValue(in, f, "build_minor");

        // Rebuilds the Calendar from the epoch milliseconds written by toStream.
        importTime = Calendar.getInstance();
        importTime.setTime(new Date(time));

        File tempScriptFile;
        try {
            // A fresh temp file receives the script; the formatter then parses the CLIScript
            // section into the object bound to that file.
            tempScriptFile = createTempScriptFile(filename);
        } catch (IOException ioe) {
            logcat.error("Error creating temp script file.", ioe);
            throw new ImportExportException("Error parsing Dynamic Signatures Script.");
        }

        cliScript = new CLIScript(tempScriptFile);
        f.parse(in, cliScript, "CLIScript");

    } // of fromStream

    /**
     * @return textual description of this script
     */
    public String getDescription() {
        return description;

    } // of getDescription

    /**
     * @return imported file name of this script
     */
    public String getFilename() {
        return filename;

    } // of getFilename

    /**
     * @return the date that the script was imported during installation of this
     *         script
     */
    public Calendar getImportTime() {
        return importTime;
    } // of getImportTime

    /**
     * @return arbitrary name of this script
     */
    public String getName() {
        return name;

    } // of getName

    /**
     * @return builded number of this script
     */
    public String getScriptBuildNo() {
        return buildMajor;

    } // of getScriptBuildNo
    

    /**
     * @return CLI script holding the script file.
     */
    public CLIScript getScriptFile() {
        return this.cliScript;
    } // of getScriptFile

    /**
     * @return the script version from the major and minor version numbers
     */
    public String getScriptVersion() {
        // For example, major "3" and minor "1" give "3.1", while a null or empty minor gives just
        // "3".
        return versionMajor + ((versionMinor != null && versionMinor.length() > 0) ? ("." + versionMinor) : "");

    } // of getScriptVersion

    /**
     * On the first call for a non-empty script, parses the properties into infos and caches them.
     * The cache counts as filled only when the list is non-empty, so a script whose properties
     * define no protocol is parsed again on each call. An empty script returns the initial empty
     * list.
     */
    public List getSignatureInfos() throws ImportExportException {

        if (!isEmpty() && this.signatureInfos.size() == 0) {
            ListProperties prop = getProperties();

            if (prop == null) {
                return null;
            }

            this.signatureInfos = fromProperties(prop);

            return this.signatureInfos;
        }

        return this.signatureInfos;
    } // of getSignatureInfos

    public boolean isEmpty() {
        return isEmpty;

    } // of isEmpty()

    /**
     * Writes is_empty first and an empty script stops there. Non-empty instances have importTime
     * set by importFromReader or fromStream, so the dereference below has a value.
     */
    public void toStream(PrintStream out, Formatter f) {
        f.writeChildSeparator(out);
        BasicObject.formatValue(out, isEmpty, "is_empty");

        if (isEmpty) {
            return;
        }

        long time = importTime.getTime().getTime();
        BasicObject.formatValue(out, name, "name");
        BasicObject.formatValue(out, description, "description");
        BasicObject.formatValue(out, filename, "ScriptFilename");
        BasicObject.formatValue(out, time, "ImportTime");
        BasicObject.formatValue(out, versionMajor, "verson_major");
        BasicObject.formatValue(out, versionMinor, "verson_minor");
        BasicObject.formatValue(out, buildMajor, "build_major");
        BasicObject.formatValue(out, buildMinor, "build_minor");
        f.format(out, cliScript, "CLIScript");
    } // of toStream

    /**
     * Returns a new, empty temp file with the .dss suffix that is deleted when the JVM exits; the
     * file name is generated independently of scriptFileName.
     */
    private File createTempScriptFile(String scriptFileName) throws IOException {
        new File(scriptFileName);
        File tempScriptFile = File.createTempFile("temp", ".dss");
        tempScriptFile.deleteOnExit();

        return tempScriptFile;
    } // of createTempScriptFile

    /**
     * Collects the "#!" lines of the script file into an in-memory buffer and loads them as
     * properties.
     */
    private ListProperties extractScriptProperties(File dssFile) throws FileNotFoundException, IOException {

        BufferedReader reader = null;
        ByteArrayOutputStream byteArray = new ByteArrayOutputStream(1000);
        PrintWriter writer = new PrintWriter(byteArray);

        try {
            reader = new BufferedReader(new FileReader(dssFile));
            extractPropertyLines(reader, writer);
            // Closing the writer here flushes its buffered text into byteArray before the bytes
            // are loaded; without it the load could see an incomplete buffer.
            writer.close();

            ListProperties prop = new ListProperties();
            prop.load(new ByteArrayInputStream(byteArray.toByteArray()));

            return prop;
        } finally {
            writer.close();
            if (reader != null) {
                reader.close();
            }
        }

    } // of extractScriptProperties

    /**
     * Extracts propertied encoded in <code>reader</code>, and writes in
     * <code>printer</code> stream.
     * 
     * @param reader
     *            buffered reader with properies defined
     * @param printer
     *            print writer used to write properties
     * 
     * @throws IOException
     *             if failed reading/writing <code>reader</code> and
     *             <code>printer</code> respectively.
     */
    protected void extractPropertyLines(BufferedReader reader, PrintWriter printer) throws IOException {
        String line = null;
        int propMarkerLength = PROP_MARKER.length();

        while ((line = reader.readLine()) != null) {
            // Only lines that start with the marker are kept; for example, "#!Version.Major=3" is
            // written as "Version.Major=3", while ordinary "#" comments and script lines are
            // dropped.
            if (line.startsWith(PROP_MARKER)) {
                printer.println(line.substring(propMarkerLength, line.length()));
            }
        } // while

    } // of extractPropertyLines

    /**
     * Returns null for an empty script. Otherwise parses the temp file once, caches the result and
     * turns I/O errors into ImportExportException.
     */
    private ListProperties getProperties() throws ImportExportException {
        if (isEmpty()) {
            return null;
        }

        try {
            if (scriptProp == null) {
                scriptProp = extractScriptProperties(this.cliScript.getFile());
            }

            return scriptProp;
        } catch (IOException ioe) {
            throw new ImportExportException(ioe);
        }
    } // of getProperties

    private void importFromFile(String srcFilename) throws FileNotFoundException, IOException, ImportExportException {
        BufferedReader reader = new BufferedReader(new FileReader(srcFilename));
        importFromReader(reader);
        filename = srcFilename;

    } // of importFromFile

    /**
     * Decrypts and copies the script to a temp file, then reads its header properties from that
     * copy.
     */
    private void importFromReader(BufferedReader reader) throws IOException, ImportExportException {
        File tempScriptFile = writeScriptToTempFile(reader, false);
        reader.close();

        // isEmpty must be cleared before getProperties, which returns null for empty scripts and
        // would make the property reads below fail.
        isEmpty = false;
        cliScript = new CLIScript(tempScriptFile);

        // update the properties
        ListProperties prop = getProperties();

        try {
            // Any exception from these lookups is wrapped in ImportExportException.
            versionMajor = prop.getProperty(PROP_KEY_VER_MAJOR);
            versionMinor = prop.getProperty(PROP_KEY_VER_MINOR);
            buildMajor = prop.getProperty(PROP_KEY_BUILD_MAJOR);
            buildMinor = prop.getProperty(PROP_KEY_BUILD_MINOR);
            name = prop.getProperty(PROP_KEY_NAME);
            description = prop.getProperty(PROP_KEY_DESCRIPTION);
        } catch (Exception e) {
            throw new ImportExportException("Error parsing script's properties", e);
        }

        // update the import time
        importTime = Calendar.getInstance();
        // Import time is the current moment, and importFromFile later overwrites this filename
        // with the real path.
        filename = "unknown";

    } // of importFromReader

    /**
     * Writes processed script to temp file.
     * 
     * @param reader
     *            reader to fetch data to be written in file
     * @param removeCommnetLines
     *            if <code>true</code> comment lines will be removed,
     *            otherwise, they'll be kept
     * 
     * @return <code>File</code> object representing temp script file.
     * 
     * @throws IOException
     *             if failed writing to temp file.
     */
    private File writeScriptToTempFile(BufferedReader reader, boolean removeCommnetLines) throws IOException {
        // A NullPointerException while reading or decrypting is reported as an IOException that
        // suggests a corrupt file. importFromReader passes false for comment removal, so the "#!"
        // property lines survive for getProperties.
        try {
            reader = createDecryptedReader(reader);
        } catch (NullPointerException npe) {
            logcat.error("Failed to read DSS file - check if file is corrupted " + npe.getMessage(), npe);
            throw new IOException("Failed to read DSS file - check if file is corrupted");
        }

        File tempScriptFile = createTempScriptFile(filename);
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(tempScriptFile);

            char prevChar = '\r'; // assume there is always new line before
            // first comment char (avoiding Index out of Bound)
            int c;
            // With removal on, a '#' at the start of a line (after '\n', after '\r', or at the
            // very beginning) consumes the rest of that line through readLine. prevChar is not
            // updated on a skip, so a run of comment lines such as "#a\n#b\nx" leaves only "x".
            while ((c = reader.read()) != -1) {
                if (removeCommnetLines && ((char) c == COMMENT_CHAR)
                        && (prevChar == NEW_LINE || prevChar == '\r')) { // is comment char
                    reader.readLine(); // skip comment line
                } else {
                    out.write(c);
                    prevChar = (char) c;
                }

            } // while

            return tempScriptFile;
        } finally {
            if (out != null)
                out.close();
            reader.close();
        }

    } // of writeScriptToTempFile

    /**
     * Reads all of <code>reader</code> and decrypts the content unless it
     * is plain DSS Editor output.
     * 
     * @param reader
     * 
     * @return reader over the decrypted script.
     * 
     * @throws IOException
     *             if failed reading data from <code>reader</code>
     */
    private BufferedReader createDecryptedReader(BufferedReader reader) throws IOException {
        char[] charArr = new char[1024];
        StringBuffer buff = new StringBuffer();

        // Reads the entire input into memory in 1024-char chunks before deciding how to treat it.
        for (int read = reader.read(charArr); read > 0; read = reader.read(charArr)) {
            buff.append(charArr, 0, read);
        }

        String str = buff.toString();

        // Text that contains "DSS Editor" anywhere is taken as plain; all other text goes through
        // CipherUtil decryption.
        if (str.indexOf("DSS Editor") == -1) {
            str = CipherUtil.getInstance().decrypt(str);
        }

        return new BufferedReader(new StringReader(str));
    } // of createDecryptedReader

    /**
     * Creates one info for each key that starts with "protocol." and ends with ".name". For
     * example, in "protocol.12.name" the prefix is 9 chars and the next '.' searched from index 10
     * sits at 11, so the id is "12". List order follows the key enumeration of prop, and a
     * non-numeric id throws NumberFormatException.
     */
    public List fromProperties(ListProperties prop) throws ImportExportException {

        int prefixLength = DynamicSignatureInfo.PROP_KEY_SIGNATURE_PREFIX.length();

        List signatureInfos = new ArrayList();

        for (Enumeration keys = prop.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();

            if (key.startsWith(DynamicSignatureInfo.PROP_KEY_SIGNATURE_PREFIX)
                    && key.endsWith(DynamicSignatureInfo.PROP_KEY_PROTOCOL_NAME)) {
                String id = key
                        .substring(prefixLength, key.indexOf('.', prefixLength
                                + 1));

                DynamicSignatureInfo sig = new DynamicSignatureInfo();
                sig.fromProperties(prop, Integer.parseInt(id));
                signatureInfos.add(sig);
            }

        }
        return signatureInfos;
    }

    /**
     * @param protocolId
     * @return the {@link DynamicSignatureInfo} with this protocol id
     */
    public DynamicSignatureInfo findById(int protocolId) {
        for (ListIterator iter = this.signatureInfos.listIterator(); iter.hasNext();) {
            DynamicSignatureInfo sig = (DynamicSignatureInfo) iter.next();
            // Returns the first match, or null when the id is absent or the list has not been
            // loaded yet.
            if (sig.getProtocolId() == protocolId) {
                return sig;
            }
        }
        return null;
    }

    /**
     * @return the protocols defined by this script
     * @throws IOException
     * @throws ImportExportException
     */
    public List getProtocols() throws ImportExportException, IOException {
        // Cached after the first successful call; signatures is built alongside.
        if (this.protocols != null) {
            return protocols;
        }

        List infos = getSignatureInfos();
        protocols = new ArrayList();
        signatures = new ArrayList();
        ClassificationFactory cFactory = ClassificationFactory.eINSTANCE;

        for (Iterator iter = infos.iterator(); iter.hasNext();) {
            DynamicSignatureInfo info = (DynamicSignatureInfo) iter.next();

            // Each info becomes one Protocol with its name and id as index, holding one
            // ProtocolElement per signature.
            Protocol protocol = cFactory.createProtocol();
            protocol.setName(info.getProtocolName());
            protocol.setIndex(info.getProtocolId());
            List sigs = createSignatures(info);
            createProtocolElements(protocol, sigs);
            // The signatures of all protocols are also gathered into one flat list for
            // getSignatures.
            signatures.addAll(sigs);
            protocols.add(protocol);
        }

        return protocols;
    }

    /**
     * Creates protocol elements for this protocol based on signatures.
     * 
     * @param protocol
     * @param sigs
     */
    private void createProtocolElements(Protocol protocol, List sigs) {
        ClassificationFactory cFactory = ClassificationFactory.eINSTANCE;
        for (Iterator iter = sigs.iterator(); iter.hasNext();) {
            Signature sig = (Signature) iter.next();
            ProtocolElement pe = cFactory.createProtocolElement();
            pe.setSignature(sig);
            protocol.getProtocolElements().add(pe);
        }
    }

    /**
     * Creates signatures for this protocol
     * 
     * @param info
     * @return list of signatures
     */
    private List createSignatures(DynamicSignatureInfo info) {
        ClassificationFactory cFactory = ClassificationFactory.eINSTANCE;

        List sigNames = info.getSignatureNames();
        List sigIds = info.getSignatureIds();
        // Names and ids pair by position, with sigs.size() as the counter. For example, names [a,
        // b] with ids [7, 8] give a→7 and b→8. The id list must have at least as many entries as
        // names, or get throws IndexOutOfBoundsException.
        List sigs = new ArrayList(sigNames.size());

        for (Iterator iter = sigNames.iterator(); iter.hasNext();) {
            String sigName = (String) iter.next();
            Signature signature = cFactory.createSignature();
            signature.setName(sigName);
            signature.setIndex(((Integer)sigIds.get(sigs.size())));
            sigs.add(signature);
        }
        return sigs;
    }

    /**
     * @return a Collection of the Signatures that appear in this DSS script
     * @throws IOException
     * @throws ImportExportException
     */
    public List getSignatures() throws ImportExportException, IOException {
        // Calls getProtocols, which fills signatures as a side effect.
        if (signatures == null) {
            getProtocols();
        }
        
        return signatures;
    }
    
    /**
     * Returns string describing to <b>Application</b> version that this 
     * scripts was created for. <code>null</code> if scripts doesn't support 
     * this information.
     */
    public String getCreatedForAppVer() {
        try {
            // Reads App.version from the cached properties; checked import errors become
            // unchecked.
            return isEmpty ? null : getProperties().getString(PROP_KEY_APP_VER);
        } catch (ImportExportException ioe) {
            throw new RuntimeException(ioe);
        }
    } // of getCreatedForAppVer

    
    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Compares the two script files byte by byte, so metadata such as name or import time
        // plays no part.
        if(!(obj instanceof DynamicSignaturesScript)) {
            return false;
        }
        
        DynamicSignaturesScript other = (DynamicSignaturesScript)obj;
        
        FileInputStream inThis = null;
        FileInputStream inOther = null;
        int cThis;
        int cOther;
        boolean equals = false;
        try {
            inThis = new FileInputStream(this.cliScript.getFile());
            inOther = new FileInputStream(other.cliScript.getFile());
            cOther = -2;
            // The loop runs while both streams yield the same byte, and stops when they differ or
            // when both reach end of file together. For example, with "ab" vs "abc", after a and b
            // the next reads give -1 and 'c', the loop exits and the result is false. Identical
            // files end with -1 == -1 and give true.
            while((cThis = inThis.read()) == (cOther = inOther.read())) {
                if( (cThis == -1) || (cOther == -1)) {
                    break;
                }
            } // while
            
            equals = cThis == cOther;
        } catch (Exception e) {
            // Any I/O failure surfaces as an unchecked RuntimeException.
            throw new RuntimeException(e);
        } finally {
            try {
                if( inThis != null ) inThis.close();
                if( inOther != null ) inOther.close();
            }catch(Exception e) {
                throw new RuntimeException(e);
            }
        }
        return equals;
    }
    
} // of class DynamicSignaturesScript
