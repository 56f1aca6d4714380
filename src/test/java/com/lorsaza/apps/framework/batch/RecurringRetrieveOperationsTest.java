package com.lorsaza.apps.framework.batch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsaza.management.framework.client.RecurringResult;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.jni.DirectLinkNativeMethods;

import java.util.Arrays;

import org.junit.Test;

public class RecurringRetrieveOperationsTest {

    /** A lookup table {a, b, c} and a tuneable of 3 scalars, as the native layer gives them. */
    static class Device extends DirectLinkNativeMethods {
        static final String[] KEYS = { "a", "b", "c" };

        public boolean getFirstLookupKeyValue(long table, String name, String[] out, boolean[] exists,
                Object[] error) {
            out[0] = KEYS[0];
            out[1] = "v" + KEYS[0];
            exists[0] = true;
            return true;
        }

        public boolean getNextLookupBulk(long table, String name, String after, long bulkSize, long[] returned,
                String[] keys, String[] values, Object[] error) {
            int n = 0;
            // The walk continues after the key named by after. An unknown key gives indexOf -1, so
            // it restarts from "a". At most bulkSize entries are returned.
            for (int i = Arrays.asList(KEYS).indexOf(after) + 1; i < KEYS.length && n < bulkSize; i++, n++) {
                keys[n] = KEYS[i];
                values[n] = "v" + KEYS[i];
            }
            returned[0] = n;
            return true;
        }

        public boolean getTuneableData(long table, String name, long[] out, Object[] error) {
            // 3 matches the three scalars that getTuneableValuesCompressed serves.
            out[0] = 7;
            out[1] = 3;
            return true;
        }

        public boolean getTuneableValuesCompressed(long table, long tuneable, long from, long bulkSize,
                long[] returned, boolean[] isOk, String[] values, long[] repeats, Object[] error) {
            int n = 0;
            for (long i = from; i < 3 && n < bulkSize; i++, n++) {
                values[n] = "e" + i;
                // There are no repeats, so e0 to e2 make three entries, all within a bulk of 10.
                repeats[n] = 0;
            }
            returned[0] = n;
            isOk[0] = true;
            return true;
        }
    }

    /** Reading a lookup table a second time starts again from its first key. */
    @Test
    public void aSecondLookupTraversalStartsFromTheFirstKey() throws Exception {
        RecurringRetrieveOperations ops = new RecurringRetrieveOperations(new Device());
        // Both runs share one ops object, so state left by the first run must not shift where the
        // second starts.
        for (int run = 0; run < 2; run++) {
            RecurringResult first = ops.directLinkRecurringGetLookupKeys("LUT", 10);
            assertArrayEquals(new String[] { "a" }, ((Arguments) first.getResult()).getAsStringArray("keyOut"));
            // The first call gives only the first key and asks to be called again for the rest.
            assertTrue(first.executeAgain());
            RecurringResult rest = ops.directLinkRecurringGetLookupKeys("LUT", 10);
            Arguments args = (Arguments) rest.getResult();
            // With a bulk of 10, the remaining keys b and c come in one call, and no further call
            // is asked for.
            assertEquals(2, args.getAsLong("actualSize").longValue());
            assertEquals("c", args.getAsStringArray("keyOut")[1]);
            assertFalse(rest.executeAgain());
        }
    }

    /** Reading a tuneable a second time starts again from its first scalar. */
    @Test
    public void aSecondTuneableReadStartsFromTheFirstScalar() throws Exception {
        RecurringRetrieveOperations ops = new RecurringRetrieveOperations(new Device());
        for (int run = 0; run < 2; run++) {
            RecurringResult result = ops.directLinkRecurringGetTuneableValuesCompressed("GT_A", 10);
            Arguments args = (Arguments) result.getResult();
            assertEquals(3, args.getAsLong("actualSize").longValue());
            assertEquals("e0", args.getAsStringArray("values")[0]);
            // All three scalars fit in one bulk of 10, so the read ends after a single call.
            assertFalse(result.executeAgain());
        }
    }
}
