/*
 * Serves large native-side reads in pages. Each call of a recurring method returns one batch in a
 * RecurringResult, whose flag tells the caller whether to call again, together with a per-state
 * sequence number. The position between calls is kept in two Hashtables, one of GetLookupState and
 * one of GetTuneableState. Each table is keyed either by the fixed key "singleUser" or by the
 * current user context from ExtendedMBean, so each caller pages through one lookup and one
 * tuneable at a time. Asking for a different name restarts from the beginning, and clearOldStates
 * drops entries whose user context the user manager no longer accepts.
 */
package com.lorsaza.management.se;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.RecurringResult;
import com.lorsaza.management.framework.client.RecurringResultImpl;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;
import com.lorsaza.management.framework.functionality.jni.DirectLinkNativeMethodsInterface;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

public class RecurringRetrieveOperations {

    /**
     * Passed as the first argument of every native call in this class.
     */
    final static long ZERO = 0;

    /* Direct Link Recurring Retrieve */
    RecurringRetrieveOperations(
            DirectLinkNativeMethodsInterface directLinkMethods) {
        // Chains to the no-argument constructor so that both state tables exist; singleUserMode
        // keeps its default of true.
        this();
        this.directLinkMethods = directLinkMethods;
    }

    RecurringRetrieveOperations() {
        lookupStates = new Hashtable();
        tuneableStates = new Hashtable();
    }

    /**
     * directLinkMethods stays null with this constructor, but the native-backed methods here need
     * it set.
     */
    RecurringRetrieveOperations(boolean singleUserMode) {
        this();
        this.singleUserMode = singleUserMode;
    }

    public RecurringResult directLinkRecurringGetLookupKeys(String name,
            long bulkSize) throws Exception {
        // A stored state for another name is discarded, and paging starts over for the requested
        // name.
        GetLookupState lookupState = (GetLookupState) getCurrentStateFromTable(lookupStates);
        if (lookupState == null || !lookupState.name.equals(name)) {
            lookupState = new GetLookupState(name);
        }
        Arguments args;
        boolean again = true;
        // When there is no position yet, the call returns only the first key and value via
        // getFirstLookupKey. Later calls fetch bulkSize entries after the remembered key.
        if (lookupState.lastKey == null) {
            args = getFirstLookupKey(lookupState.name);
            boolean exists = args.getAsBoolean("exists");
            // An empty lookup ends the sequence at once, with again set to false.
            if (!exists) {
                again = false;
            }
            else {
                lookupState.lastKey = args.getAsStringArray("keyOut")[0];
            }
        }
        else {
            long[] actualReturned = new long[1];
            // The output arrays are sized to bulkSize, so only the first actualReturned entries
            // are filled.
            String keysOut[] = new String[(int) bulkSize];
            String valuesOut[] = new String[(int) bulkSize];
            Object errorData[] = new Object[1];

            boolean success = directLinkMethods.getNextLookupBulk(ZERO,
                    lookupState.name, lookupState.lastKey, bulkSize,
                    actualReturned, keysOut, valuesOut, errorData);
            if (!success) {
                throw new NativeMethodStatusFailException(
                        errorData[0] + "",
                        null,
                        null,
                        null,
                        "directLinkRecurringGetLookupKeys(" + name + ", "
                                + bulkSize + ")");
            }
            args = new Arguments();
            args.putArgument("keyOut", keysOut);
            args.putArgument("valueOut", valuesOut);
            args.putArgument("actualSize", new Long(actualReturned[0]));
            // Remembers the last key of this batch as the start point for the next call. For
            // example, bulkSize 10 with 10 keys returned keeps keysOut[9].
            if (actualReturned[0] > 0) {
                lookupState.lastKey = keysOut[(int) (actualReturned[0] - 1)];
            }
            else {
                lookupState.lastKey = null;
            }
            // A short batch means the end was reached, so again is false and the position is
            // cleared. The next call for this name then starts again at the first key.
            if (actualReturned[0] < bulkSize) {
                again = false;
                lookupState.lastKey = null;
            }
        }

        // The sequence number is read and then incremented, so the first result of a state carries
        // 0 and the next carries 1.
        RecurringResultImpl result = new RecurringResultImpl(again, args,
                lookupState.seqNumber++);
        // The state is stored even after the sequence has ended, and its cleared lastKey makes the
        // following call start from the first key.
        putStateInTable(lookupStates, lookupState);
        return result;
    }

    /**
     * Returns the same argument keys as a bulk page (keyOut, valueOut, actualSize) plus exists.
     * The arrays have one element when a first entry exists and are empty otherwise.
     */
    Arguments getFirstLookupKey(String name)
            throws NativeMethodStatusFailException {
        Arguments args = new Arguments();
        Object errorData[] = new Object[1];
        String out[] = new String[2];
        boolean exists[] = new boolean[1];
        // The native call fills out[0] with the key and out[1] with the value, and exists[0] says
        // whether any entry is present.
        boolean success = directLinkMethods.getFirstLookupKeyValue(ZERO, name,
                out, exists, errorData);
        if (!success) {
            throw new NativeMethodStatusFailException(errorData[0] + "",
                    null,
                    null,
                    null,
                    "getFirstLookupKey("+name+")");
        }
        if (exists[0]) {
            args.putArgument("keyOut", new String[] { out[0] });
            args.putArgument("valueOut", new String[] { out[1] });
            args.putArgument("actualSize", new Long(1));
            args.putArgument("exists", Boolean.TRUE);
        }
        else {
            args.putArgument("keyOut", new String[] {});
            args.putArgument("valueOut", new String[] {});
            args.putArgument("actualSize", new Long(0));
            args.putArgument("exists", Boolean.FALSE);
        }
        return args;
    }

    public void directLinkSetTuneableValuesCompressed(String name,
            long elementIndex, String[] values, long[] repeatCount)
            throws NativeMethodStatusFailException {
        // Only the tuneable index is taken from the state. A freshly created state is not stored,
        // and the paging position is neither read nor changed.
        GetTuneableState tuneableState = (GetTuneableState) getCurrentStateFromTable(tuneableStates);
        if (tuneableState == null || !tuneableState.name.equals(name)) {
            tuneableState = createGetTuneableState(name);
        }
        Object errorData[] = new Object[1];
        boolean success = directLinkMethods.setTuneableValuesCompressed(ZERO,
                tuneableState.tuneableIndex, elementIndex, values, repeatCount,
                errorData);
        if (!success) {
            throw new NativeMethodStatusFailException(errorData[0] + "",
                    null,
                    null,
                    null,
                    "directLinkSetTuneableValuesCompressed(" + name + ", "
                            + elementIndex + ",...)");
        }
    }

    /**
     * Asks the native side for the tuneable's index (out[0]) and its total number of scalars
     * (out[1]); the paging position starts at 0.
     */
    GetTuneableState createGetTuneableState(String name)
            throws NativeMethodStatusFailException {
    	GetTuneableState tuneableState = new GetTuneableState(name);
        long out[] = new long[2];
        Object errorData[] = new Object[1];
        boolean success = directLinkMethods.getTuneableData(ZERO, name, out,
                errorData);
        if (!success) {
            throw new NativeMethodStatusFailException(errorData[0] + "",
                    null,
                    null,
                    null,
                    "createGetTuneableState("+name+")");
        }
        tuneableState.tuneableIndex = out[0];
        tuneableState.numberOfScalars = out[1];
        return tuneableState;
    }

    public RecurringResult directLinkRecurringGetTuneableValuesCompressed(
            String name, long bulkSize) throws NativeMethodStatusFailException {
        GetTuneableState tuneableState = (GetTuneableState) getCurrentStateFromTable(tuneableStates);
        if (tuneableState == null || !tuneableState.name.equals(name)) {
            tuneableState = createGetTuneableState(name);
        }
        boolean again = true;
        long actualReturned[] = new long[1];
        boolean isOk[] = new boolean[1];
        // Values come back run-length compressed: valuesOut[i] stands for itself followed by
        // repeatCounts[i] further copies.
        String valuesOut[] = new String[(int) bulkSize];
        long repeatCounts[] = new long[(int) bulkSize];
        Object errorData[] = new Object[1];
        boolean success = directLinkMethods.getTuneableValuesCompressed(ZERO,
                tuneableState.tuneableIndex, tuneableState.lastIndex, bulkSize,
                actualReturned, isOk, valuesOut, repeatCounts, errorData);
        if (success) {
            Arguments args = new Arguments();
            args.putArgument("values", valuesOut);
            args.putArgument("repeatCounts", repeatCounts);
            args.putArgument("isOk", new Boolean(isOk[0]));
            args.putArgument("actualSize", new Long(actualReturned[0]));
            // A false isOk makes the whole call fail before lastIndex is advanced, so the position
            // stays where it was.
            if (!isOk[0]) {
                throw new NativeMethodStatusFailException(
                        "While getting tuneable " + name + " element index= "
                                + tuneableState.lastIndex + " isOK returned false.", null, null,
                        null, "directLinkRecurringGetTuneableValuesCompressed(" + name + ", "
                        + bulkSize + ")");
            }
            // Each entry covers repeatCounts[i] + 1 scalars. For example, counts of 2, 0 and 4
            // advance lastIndex by 3 + 1 + 5 = 9.
            for (int i = 0; i < actualReturned[0]; i++) {
                tuneableState.lastIndex += (repeatCounts[i] + 1);
            }
            // Paging ends on a short batch or once lastIndex reaches the tuneable's scalar count.
            // For example, 100 scalars read in full batches of 50 stop after the second call, even
            // though that batch was full.
            if (actualReturned[0] < bulkSize
                    || tuneableState.lastIndex >= tuneableState.numberOfScalars) {
                again = false;
            }
            RecurringResultImpl result = new RecurringResultImpl(again, args,
                    tuneableState.seqNumber++);
            // A finished sequence removes the state, so the next call looks up the tuneable again
            // and starts at index 0.
            if (again) {
                putStateInTable(tuneableStates, tuneableState);
            }
            else {
                resetStateInTable(tuneableStates);
            }
            return result;
        }
        // Reached only when the native call itself reports failure; its error data becomes the
        // message.
        throw new NativeMethodStatusFailException(errorData[0] + "",
                null,
                null,
                null,
                "directLinkRecurringGetTuneableValuesCompressed(" + name + ", "
                        + bulkSize + ")");
    }

    /**
     * In single-user mode every caller shares one entry under the key "singleUser"; otherwise the
     * key is the current user context.
     */
    public Object getCurrentStateFromTable(Hashtable t) {
        if (singleUserMode) {
            return t.get("singleUser");
        }
        // This function can be safely called from the MBean only (not part of the API).
        Object userContext = ExtendedMBean.getCurrentUserContext();
        return t.get(userContext);
    }

    public void putStateInTable(Hashtable t, Object state) {
        if (singleUserMode) {
            t.put("singleUser", state);
            return;
        }
        // This function can be safely called from the MBean only (not part of the API).
        Object userContext = ExtendedMBean.getCurrentUserContext();
        t.put(userContext, state);
    }

    public void resetStateInTable(Hashtable t) {
        if (singleUserMode) {
            t.remove("singleUser");
            return;
        }
        // This function can be safely called from the MBean only (not part of the API).
        Object userContext = ExtendedMBean.getCurrentUserContext();
        // Hashtable rejects a null key, so when there is no current user context nothing is
        // removed.
        if (userContext != null) {
            t.remove(userContext);
        }
    }

    /**
     * Drops the calling context's tuneable and lookup positions, so the next recurring call of
     * either kind starts from the beginning.
     */
    public void resetRecurringRetrieveOperations() {
        resetStateInTable(tuneableStates);
        resetStateInTable(lookupStates);
    }

    public void clearOldStates(MBeanServer server) {
        clearOldStates(server, lookupStates);
        clearOldStates(server, tuneableStates);
    }

    /***
     * This function is thread safe, as it is synchronized on the hashtable 't'.
     */

    void clearOldStates(MBeanServer server, Hashtable t) {
        // Contexts that the user manager rejects are gathered in v and removed only after the
        // whole key scan.
        Enumeration keys = t.keys();
        Vector v = new Vector();
        synchronized (t) {
            while (keys.hasMoreElements()) {
                Object context = keys.nextElement();
                if (!isUserContextValid(server, context)) {
                    v.addElement(context);
                }
            }
            int len = v.size();
            for (int i = 0; i < len; i++) {
                t.remove(v.elementAt(i));
            }
        }
    }

    /**
     * The <BR> tag puts the two counts on separate lines when the text is shown as HTML.
     */
    public String getStatistics() {
        return "tuneable contexts=" + tuneableStates.size()
                + "<BR>lookup contexts=" + lookupStates.size();
    }

    /**
     * Asks the user manager MBean through the MBean server whether the context is valid. Any
     * failure is logged and treated as invalid, so clearOldStates then drops that context.
     */
    public boolean isUserContextValid(MBeanServer mbeanServer, Object context) {
        try {
            Boolean b = (Boolean) mbeanServer.invoke(MBeanNames.USER_MANAGER,
                    "isContextValid", new Object[] { context },
                    new String[] { "java.lang.Object" });
            return b.booleanValue();
        }
        catch (Exception e) {
            logcat.error(e, e);
            return false;
        }
    }

    public int getNumberOfLookupStates() {
        return lookupStates.size();
    }

    public int getNumberOfTuneableStates() {
        return tuneableStates.size();
    }

    /**
     * Defaults to true; only the boolean constructor changes it.
     */
    boolean singleUserMode = true;
    DirectLinkNativeMethodsInterface directLinkMethods = null;
    Hashtable lookupStates;
    Hashtable tuneableStates;
    private static Logger logcat = Logger
            .getLogger(SEAbstractionMBean.class);

}
