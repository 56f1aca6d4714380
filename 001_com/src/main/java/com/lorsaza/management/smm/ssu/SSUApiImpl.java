/*
 * Exposes the subscriber-database operations of one JMX MBean as typed Java calls. Attribute reads
 * go straight to the inherited getAttribute. Operations go through the local invoke overloads,
 * which pass every result to parseResult so that a Throwable returned by the MBean is thrown to
 * the caller. Each public method catches the resulting WrapperException and hands it to one of
 * three layered extract helpers, which rethrow the first wrapped exception type the method
 * declares or else a new SystemException. Every call targets the same ANR_SSU_MBEAN name, and the
 * class keeps no per-call state.
 */
package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrappedExceptionsSet;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPException;

import java.io.IOException;
import java.io.Writer;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Package-private, with a package-private constructor, so instances can only be created from code
 * in this package; all MBean access goes through the inherited BaseApi methods.
 */
class SSUApiImpl extends BaseApi implements SSUApi {

    /**
     * The single MBean name used by every attribute read and operation below; being static final,
     * it is created once at class load and shared by all instances.
     */
    static final ObjectName ANR_SSU_MBEAN = MBeanNames
            .createObjectName("SMM:name=SSUMBean");

    /**
     * Hands the Api to BaseApi; this class keeps no reference of its own.
     */
    SSUApiImpl(Api api) {
        super(api);
    }

    public String[] getSubscriberDomainNames() throws SystemException {
        try {
            // The cast assumes the "subscriber_domains" attribute arrives as a String[]; any other
            // runtime type raises ClassCastException, which this catch does not handle.
            return (String[]) getAttribute(ANR_SSU_MBEAN,
                    "subscriber_domains");
        } catch (WrapperException wrp) {
            extractSystemException(wrp);
            // Never reached, because extractSystemException throws on every path; the return
            // exists only because the compiler requires a value here.
            return null;
        }
    }

    public String getStatus() throws SystemException {
        try {
            return (String) getAttribute(ANR_SSU_MBEAN, "status");
        } catch (WrapperException wrp) {
            extractSystemException(wrp);
            return null;
        }
    }

    public boolean ready() throws SystemException {
        try {
            // The attribute arrives as a Boolean object and is unboxed here; the false after the
            // catch is never returned because the helper always throws.
            return ((Boolean) getAttribute(ANR_SSU_MBEAN, "ready"))
                    .booleanValue();
        } catch (WrapperException wrp) {
            extractSystemException(wrp);
            return false;
        }
    }

    public void reloadConfiguration() throws UserException, SystemException {
        try {
            // Uses the no-argument invoke overload, so no params or signature arrays are sent; the
            // operation's return value is discarded.
            invoke("reloadConfiguration");
        } catch (WrapperException wrp) {
            // A wrapped UserException reaches the caller as itself, and anything else ends as a
            // SystemException; the method returns normally only if invoke succeeded.
            extractSystemOrUserException(wrp);
        }
    }

    public void ftpGetFile(String hostname, int port, int connectionMode,
            int transferMode, String username, String password,
            String remoteFile, String localfile) throws UserException,
            SystemException {
        try {
            // The int arguments are boxed into Integer for the params array, while the signature
            // names them "int". JMX matches the operation by these type strings, so each signature
            // entry must line up by position with its param.
            invoke("ftpGetFile", new Object[] { hostname, new Integer(port),
                    new Integer(connectionMode), new Integer(transferMode),
                    username, password, remoteFile, localfile }, new String[] {
                    STRING_CLASS_NAME, "int", "int", "int", STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME });
        } catch (WrapperException wrp) {
            extractSystemOrUserException(wrp);
        }
    }

    public void ftpPutFile(String hostname, int port, int connectionMode,
            int transferMode, String username, String password,
            String remoteFile, String localfile) throws UserException,
            SystemException {
        try {
            // Same eight-argument layout and signature as ftpGetFile; only the operation name
            // differs.
            invoke("ftpPutFile", new Object[] { hostname, new Integer(port),
                    new Integer(connectionMode), new Integer(transferMode),
                    username, password, remoteFile, localfile }, new String[] {
                    STRING_CLASS_NAME, "int", "int", "int", STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME });
        } catch (WrapperException wrp) {
            extractSystemOrUserException(wrp);
        }
    }

    public void addSubscriber(String name, String mappings, String properties,
            String domain) throws UserException, SystemException,
            WrappedExceptionsSet {
        try {
            // All four arguments travel as strings; mappings and properties are passed as the
            // caller gives them, with no parsing or checking here.
            invoke("addSubscriber",
                    new Object[] { name, mappings, properties, domain },
                    new String[] { STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME,
                            STRING_CLASS_NAME });
        } catch (WrapperException wrp) {
            // WrappedExceptionsSet is checked before UserException and the system types, so a
            // wrapped WrappedExceptionsSet is rethrown as itself ahead of any of them.
            extractSystemOrUserOrWrappedException(wrp);
        }
    }

    public String showSubscriberByName(String name) throws UserException,
            SystemException {
        try {
            // Returns the MBean's String result unchanged; the null after the catch is never
            // returned because the helper always throws.
            return (String) invoke("showSubscriberByName",
                    new Object[] { name }, new String[] { STRING_CLASS_NAME });
        } catch (WrapperException wrp) {
            extractSystemOrUserException(wrp);
            return null;
        }
    }

    public String showSubscriberByIpRange(String range) throws UserException,
            SystemException {
        try {
            // The range is sent as the raw string the caller supplied; no parsing or validation
            // happens on this side.
            return (String) invoke("showSubscriberByIpRange",
                    new Object[] { range }, new String[] { STRING_CLASS_NAME });
        } catch (WrapperException wrp) {
            extractSystemOrUserException(wrp);
            return null;
        }
    }

    public String showSubscriberByTunneledIpRange(String tunnRange)
            throws UserException, SystemException {
        try {
            return (String) invoke("showSubscriberByTunneledIpRange",
                    new Object[] { tunnRange }, new String[] { STRING_CLASS_NAME });
        } catch (WrapperException wrp) {
            extractSystemOrUserException(wrp);
            return null;
        }
    }

    public void removeSubscriber(String name) throws UserException,
            SystemException {
        try {
            // The operation's result is discarded; success is signalled only by the absence of an
            // exception.
            invoke("removeSubscriber", new Object[] { name },
                    new String[] { STRING_CLASS_NAME });
        } catch (WrapperException wrp) {
            extractSystemOrUserException(wrp);
        }
    }

    public void getAllNames(String domain, String outputFilename,
            String resultFilename, String resultLineFormat)
            throws UserException, SystemException, java.io.IOException {
        try {
            // A wrapped IOException reaches the caller inside a SystemException built by
            // extractSystemException, not as the declared IOException.
            invoke("getAllNames", new Object[] { domain, outputFilename,
                    resultFilename, resultLineFormat }, new String[] {
                    STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME });
        } catch (WrapperException wrp) {
            extractSystemOrUserException(wrp);
        }
    }

    public boolean setDomain(String subscriber, String domain)
            throws UserException, SystemException {
        try {
            // The Boolean result is unboxed here; the false after the catch is never returned.
            return ((Boolean) invoke("setDomain", new Object[] { subscriber,
                    domain }, new String[] { STRING_CLASS_NAME, STRING_CLASS_NAME }))
                    .booleanValue();
        } catch (WrapperException wrp) {
            extractSystemOrUserException(wrp);
            return false;
        }
    }

    public void setMappings(String name, String mappings)
            throws UserException, SystemException, WrappedExceptionsSet {
        try {
            // Unlike getMappings and clearMappings, this uses the three-way extractor, so a
            // wrapped WrappedExceptionsSet reaches the caller as itself.
            invoke("setMappings", new Object[] { name, mappings },
                    new String[] { STRING_CLASS_NAME, STRING_CLASS_NAME });
        } catch (WrapperException wrp) {
            extractSystemOrUserOrWrappedException(wrp);
        }
    }

    public String[] getMappings(String name) throws UserException,
            SystemException {
        try {
            // The result is cast to String[]; the MBean's return type must match or a
            // ClassCastException escapes the catch.
            return (String[]) invoke("getMappings",
                    new Object[] { name }, new String[] { STRING_CLASS_NAME });
        } catch (WrapperException wrp) {
            extractSystemOrUserException(wrp);
            return null;
        }
    }

    public void clearMappings(String name) throws UserException, SystemException {
        try {
            invoke("clearMappings", new Object[] { name }, new String[] { STRING_CLASS_NAME });
        } catch (WrapperException wrp) {
            extractSystemOrUserException(wrp);
        }
    }

    public void setProperty(String name, String key, String value)
            throws UserException, SystemException {
        try {
            // Three parallel strings and three "String" signature entries; the order name, key,
            // value must match the MBean operation's parameter order.
            invoke("setProperty", new Object[] { name, key, value },
                    new String[] { STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME });
        } catch (WrapperException wrp) {
            extractSystemOrUserException(wrp);
        }
    }

    public String getProperty(String name, String key) throws UserException,
            SystemException {
        try {
            return (String) invoke("getProperty", new Object[] { name, key },
                    new String[] { STRING_CLASS_NAME, STRING_CLASS_NAME });
        } catch (WrapperException wrp) {
            extractSystemOrUserException(wrp);
            return null;
        }
    }

    public String[] getProperties(String name, String[] keys)
            throws UserException, SystemException {
        try {
            // The keys array goes as a single element of params, described by
            // STRING_ARRAY_CLASS_NAME, so two params line up with two signature entries.
            return (String[]) invoke("getProperties", new Object[] {
                    name, keys }, new String[] { STRING_CLASS_NAME,
                    STRING_ARRAY_CLASS_NAME });
        } catch (WrapperException wrp) {
            extractSystemOrUserException(wrp);
            return null;
        }
    }

    public void setProperties(String name, String[] keys, String[] values)
            throws UserException, SystemException {
        try {
            // keys and values travel as two separate arrays, each typed STRING_ARRAY_CLASS_NAME,
            // giving three params to match the three signature entries.
            invoke("setProperties", new Object[] { name, keys, values },
                    new String[] { STRING_CLASS_NAME, STRING_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME });
        } catch (WrapperException wrp) {
            extractSystemOrUserException(wrp);
        }
    }

    public void clearDB() throws SystemException {
        try {
            // Only SystemException is declared, so failures go through extractSystemException,
            // which has no UserException branch.
            invoke("clearDB");
        } catch (WrapperException wrp) {
            extractSystemException(wrp);
        }
    }

    public long getDBSize() throws SystemException {
        try {
            // The attribute name contains a space and must match the MBean's name exactly; the -1
            // after the catch is never returned.
            return ((Long) getAttribute(ANR_SSU_MBEAN, "DB size"))
                    .longValue();
        } catch (WrapperException wrp) {
            extractSystemException(wrp);
            return -1;
        }
    }

    public long getNumOfVpns() throws SystemException {
        try {
            // Read as a Long attribute like getDBSize; the -1 fallback is unreachable for the same
            // reason.
            return ((Long) getAttribute(ANR_SSU_MBEAN, "Number of Vpns"))
                    .longValue();
        } catch (WrapperException wrp) {
            extractSystemException(wrp);
            return -1;
        }
    }

    public void importFromFile(String filename, boolean validateOnly,
            String filetype, String resultFilename, String resultLineFormat,
            boolean additiveMapping) throws UserException, SystemException,
            WrappedExceptionsSet {
        try {
            // This overload adds additiveMapping. JMX chooses among the importFromFile operations
            // by the signature array, so the "boolean" entries at the second and sixth positions
            // select the six-parameter operation.
            invoke("importFromFile", new Object[] { filename,
                    new Boolean(validateOnly), filetype, resultFilename,
                    resultLineFormat, new Boolean(additiveMapping) },
                    new String[] { STRING_CLASS_NAME, "boolean", STRING_CLASS_NAME,
                            STRING_CLASS_NAME, STRING_CLASS_NAME, "boolean" });
        } catch (WrapperException wrp) {
            extractSystemOrUserOrWrappedException(wrp);
        }
    }

    public void importFromFile(String filename, boolean validateOnly,
            String filetype, String resultFilename, String resultLineFormat)
            throws UserException, SystemException, WrappedExceptionsSet {
        try {
            // The same call without additiveMapping: five params and a five-entry signature select
            // the shorter operation.
            invoke("importFromFile", new Object[] { filename,
                    new Boolean(validateOnly), filetype, resultFilename,
                    resultLineFormat }, new String[] { STRING_CLASS_NAME, "boolean",
                    STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME });
        } catch (WrapperException wrp) {
            extractSystemOrUserOrWrappedException(wrp);
        }
    }

    public void importFromFile(String filename, boolean validateOnly,
            String filetype, java.io.Writer resultWriter,
            String resultLineFormat) throws UserException, SystemException,
            WrappedExceptionsSet, java.io.IOException {
        try {
            // Passes the caller's Writer object itself as a parameter, typed by
            // Writer.class.getName(), in place of the result file name used by the other
            // overloads.
            invoke("importFromFile", new Object[] { filename,
                    new Boolean(validateOnly), filetype, resultWriter,
                    resultLineFormat }, new String[] { STRING_CLASS_NAME, "boolean",
                    STRING_CLASS_NAME, Writer.class.getName(), STRING_CLASS_NAME });
        } catch (WrapperException wrp) {
            extractSystemOrUserOrWrappedException(wrp);
        }
    }

    public void removeFromFile(String filename, boolean validateOnly,
            String filetype, String resultFilename, String resultLineFormat)
            throws UserException, SystemException, WrappedExceptionsSet {
        try {
            // Same five-parameter shape and signature as the five-argument importFromFile; only
            // the operation name differs.
            invoke("removeFromFile", new Object[] { filename,
                    new Boolean(validateOnly), filetype, resultFilename,
                    resultLineFormat }, new String[] { STRING_CLASS_NAME, "boolean",
                    STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME });
        } catch (WrapperException wrp) {
            extractSystemOrUserOrWrappedException(wrp);
        }
    }

    public void exportToFile(String filename, String filetype, String prefix,
            String domain, String resultFilename, String resultLineFormat,
            boolean dynamic, String mappingType) throws UserException,
            SystemException, java.io.IOException {
        try {
            // dynamic is described with BOOLEAN_CLASS_NAME rather than the literal "boolean" used
            // by the import calls, so this signature matches only an operation declared with that
            // type name.
            invoke("exportToFile", new Object[] { filename, filetype, prefix,
                    domain, resultFilename, resultLineFormat,
                    new Boolean(dynamic), mappingType }, new String[] { STRING_CLASS_NAME,
                    STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME,
                    STRING_CLASS_NAME, STRING_CLASS_NAME, BOOLEAN_CLASS_NAME,
                    STRING_CLASS_NAME });
        } catch (WrapperException wrp) {
            extractSystemOrUserException(wrp);
        }
    }

    public void exportToFile(String filename, String filetype, String prefix,
            String domain, java.lang.Boolean dynamicAlso,
            java.lang.Boolean anonymousAlso, java.io.Writer resultWriter,
            String resultLineFormat, boolean dynamic, String mappingType)
            throws UserException, SystemException, java.io.IOException {
        try {
            // Ten params and ten signature entries. dynamicAlso and anonymousAlso are already
            // Boolean objects and are passed as is, so either may be null, while dynamic is boxed
            // here.
            invoke("exportToFile", new Object[] { filename, filetype, prefix,
                    domain, dynamicAlso, anonymousAlso, resultWriter,
                    resultLineFormat, new Boolean(dynamic), mappingType },
                    new String[] { STRING_CLASS_NAME, STRING_CLASS_NAME,
                            STRING_CLASS_NAME, STRING_CLASS_NAME, BOOLEAN_CLASS_NAME,
                            BOOLEAN_CLASS_NAME, Writer.class.getName(),
                            STRING_CLASS_NAME, BOOLEAN_CLASS_NAME,
                            STRING_CLASS_NAME });
        } catch (WrapperException wrp) {
            extractSystemOrUserException(wrp);
        }
    }

    public void importVpnFromFile(String filename, boolean validateOnly,
            String filetype, String resultFilename, String resultLineFormat)
            throws UserException, SystemException, WrappedExceptionsSet,
            java.io.IOException {
        try {
            // The same five-parameter shape as importFromFile, aimed at the VPN operation; the
            // WrappedExceptionsSet-aware extractor is used.
            invoke("importVpnFromFile", new Object[] { filename,
                    new Boolean(validateOnly), filetype, resultFilename,
                    resultLineFormat }, new String[] { STRING_CLASS_NAME, "boolean",
                    STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME });
        } catch (WrapperException wrp) {
            extractSystemOrUserOrWrappedException(wrp);
        }
    }

    public void removeVpnFromFile(String filename, boolean validateOnly,
            String filetype, String resultFilename, String resultLineFormat,
            boolean isForce) throws UserException, SystemException,
            WrappedExceptionsSet, java.io.IOException {
        try {
            // isForce is boxed into Boolean and typed "boolean" in the sixth signature slot.
            invoke("removeVpnFromFile", new Object[] { filename,
                    new Boolean(validateOnly), filetype, resultFilename,
                    resultLineFormat, new Boolean(isForce) }, new String[] {
                    STRING_CLASS_NAME, "boolean", STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME, "boolean" });
        } catch (WrapperException wrp) {
            extractSystemOrUserOrWrappedException(wrp);
        }
    }

    public void exportVpnToFile(String filename, String filetype,
            String prefix, String resultFilename, String resultLineFormat,
            boolean dynamic) throws UserException, SystemException,
            WrappedExceptionsSet, java.io.IOException {
        try {
            // Here the trailing dynamic flag uses BOOLEAN_CLASS_NAME, matching exportToFile rather
            // than the "boolean" entries of the import calls.
            invoke("exportVpnToFile", new Object[] { filename, filetype,
                    prefix, resultFilename, resultLineFormat,
                    new Boolean(dynamic) }, new String[] { STRING_CLASS_NAME,
                    STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME,
                    STRING_CLASS_NAME, BOOLEAN_CLASS_NAME });
        } catch (WrapperException wrp) {
            extractSystemOrUserOrWrappedException(wrp);
        }
    }

    public void anonymousImportFromFile(String filename, boolean validateOnly,
            String filetype, int numberOfSubscribers, String resultFilename,
            String resultLineFormat) throws UserException, SystemException,
            WrappedExceptionsSet, java.io.IOException {
        try {
            // numberOfSubscribers is boxed into Integer and typed "int" in the fourth signature
            // slot, between filetype and resultFilename.
            invoke("anonymousImportFromFile", new Object[] { filename,
                    new Boolean(validateOnly), filetype,
                    new Integer(numberOfSubscribers), resultFilename,
                    resultLineFormat }, new String[] { STRING_CLASS_NAME, "boolean",
                    STRING_CLASS_NAME, "int", STRING_CLASS_NAME, STRING_CLASS_NAME });
        } catch (WrapperException wrp) {
            extractSystemOrUserOrWrappedException(wrp);
        }
    }

    public void anonymousExportToFile(String filename, String filetype,
            String prefix, String domain, String resultFilename,
            String resultLineFormat, String mappingType)
            throws UserException, SystemException, java.io.IOException {
        try {
            // All seven parameters are strings; unlike exportToFile there is no dynamic flag.
            invoke("anonymousExportToFile", new Object[] { filename, filetype,
                    prefix, domain, resultFilename, resultLineFormat,
                    mappingType }, new String[] { STRING_CLASS_NAME,
                    STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME,
                    STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME });
        } catch (WrapperException wrp) {
            extractSystemOrUserException(wrp);
        }
    }

    public long getTotalImportExportProgressSetSize() throws SystemException {
        try {
            // This attribute and the current-progress one arrive as Long, whereas the
            // last_import-export values below arrive as Integer; the -1 fallback is unreachable.
            return ((Long) getAttribute(ANR_SSU_MBEAN,
                    "import-export_total_work")).longValue();
        } catch (WrapperException wrp) {
            extractSystemException(wrp);
            return -1;
        }
    }

    public long getCurrentImportExportProgress() throws SystemException {
        try {
            return ((Long) getAttribute(ANR_SSU_MBEAN,
                    "import-export_current_progress")).longValue();
        } catch (WrapperException wrp) {
            extractSystemException(wrp);
            return -1;
        }
    }

    public int getLastImportExportTotalElements() throws SystemException {
        try {
            // Cast to Integer, not Long; the attribute's runtime type must match or a
            // ClassCastException escapes the catch.
            return ((Integer) getAttribute(ANR_SSU_MBEAN,
                    "last_import-export_total_elements")).intValue();
        } catch (WrapperException wrp) {
            extractSystemException(wrp);
            return -1;
        }
    }

    public int getLastImportExportTotalErrors() throws SystemException {
        try {
            return ((Integer) getAttribute(ANR_SSU_MBEAN,
                    "last_import-export_total_errors")).intValue();
        } catch (WrapperException wrp) {
            extractSystemException(wrp);
            return -1;
        }
    }

    /*
     * UTILITIES
     */

    private void extractSystemException(Throwable t) throws SystemException {
        // Logs the full throwable at debug level, then checks the wrapped chain for
        // SystemException, IOException and FTPException in that order. For example, a
        // WrapperException wrapping only an IOException becomes new
        // SystemException(thatIOException).
        logcat.debug("extractSystemException(" + t + ")", t);
        Throwable tmp = Exceptions.getFirstWrappedOfType(t,
                SystemException.class);
        // An existing SystemException is rethrown as the same object, keeping its original stack
        // trace.
        if (tmp != null) { throw (SystemException) tmp; }
        tmp = Exceptions.getFirstWrappedOfType(t, IOException.class);
        if (tmp != null) { throw new SystemException(tmp); }
        tmp = Exceptions.getFirstWrappedOfType(t, FTPException.class);
        if (tmp != null) { throw new SystemException(tmp); }
        logcat.debug("extractSystemException: could not parse " + t);
        // No known type was found, so the throwable passed in, which every caller here passes as
        // the caught WrapperException, is wrapped whole; this final throw means the method never
        // returns normally.
        throw new SystemException(t);
    }

    private void extractSystemOrUserException(Throwable t)
            throws SystemException, UserException {
        // Adds a UserException check ahead of the system checks; if none is found, control falls
        // through to extractSystemException, which always throws.
        logcat.debug("extractSystemOrUserException(" + t + ")", t);
        Throwable tmp = Exceptions.getFirstWrappedOfType(t,
                UserException.class);
        if (tmp != null) { throw (UserException) tmp; }
        extractSystemException(t);
    }

    private void extractSystemOrUserOrWrappedException(Throwable t)
            throws SystemException, UserException, WrappedExceptionsSet {
        // Outermost of the three layered helpers. Each layer logs on entry, so one failure can
        // yield three or four debug lines, counting the "could not parse" line.
        logcat.debug("extractSystemOrUserOrWrappedException(" + t + ")", t);
        Throwable tmp = Exceptions.getFirstWrappedOfType(t,
                WrappedExceptionsSet.class);
        if (tmp != null) { throw (WrappedExceptionsSet) tmp; }
        extractSystemOrUserException(t);
    }

    Object invoke(String operationName) throws WrapperException {
        // Both local invoke overloads fix the target to ANR_SSU_MBEAN and feed the raw result
        // through parseResult, which may throw instead of returning.
        return parseResult(super.invoke(ANR_SSU_MBEAN, operationName));
    }

    Object invoke(String operationName, Object[] params, String[] signature)
            throws WrapperException {
        return parseResult(super.invoke(ANR_SSU_MBEAN, operationName, params,
                signature));
    }

    // Rethrows a throwable returned by the MBean; any other result is passed through.
    Object parseResult(Object result) throws WrapperException {
        // The result is first passed through InvocationResultHandler.deserializeObject, so the
        // type checks below see the deserialized object. RuntimeException and Error are tested
        // before the general Throwable case because both are Throwables; they are thrown as is.
        result = InvocationResultHandler.deserializeObject(result);
        if (result instanceof RuntimeException) {
            throw (RuntimeException) result;
        }

        if (result instanceof Error) {
            throw (Error) result;
        }

        if (result instanceof Throwable) {
            // Checked throwables cannot leave this method unwrapped, so they travel as a
            // WrapperException that the public methods catch and pass to an extract helper.
            throw new WrapperException((Throwable) result);
        }

        // Any non-Throwable value, including null, is returned for the caller to cast.
        return result;
    }

    /**
     * Declared after the methods but static, so it is set at class load, before any instance
     * method can log.
     */
    private static Logger logcat = Logger.getLogger(SSUApiImpl.class);
}
