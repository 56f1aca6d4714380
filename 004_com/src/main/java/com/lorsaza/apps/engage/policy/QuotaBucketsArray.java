/*
 * Holds the list of quota buckets. Construction adds the unlimited bucket first and then limited
 * buckets with ids 1 to 16, 17 in all. The list's element type has a factory that makes
 * QuotaBucket objects through the no-argument constructor, and the whole list is written and read
 * under the "QuotaBuckets" key.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.EngageSMLConfiguration;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.ElementType;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.engage.management.TypedElementFactory;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class QuotaBucketsArray implements Formattable {

    private PrimitiveList buckets;

    protected QuotaBucketsArray() {

        ElementType quotaType = new ElementType("QuotaBucket", QuotaBucket.class);
        quotaType.setFactory(createBucketFactory());

        buckets = PrimitiveList.createList(quotaType);
        // Added before the loop, so the unlimited bucket sits at list position 0 whatever id the
        // configuration gives it.
        createUnlimitedBucket();

        // Bucket i is added at list position i, so positions 1 to 16 hold buckets with the same
        // ids.
        for (int i=1; i < 17; i++) {
            buckets.add(new QuotaBucket(i, true));
        }
    }

    /**
     * Adds the untyped, unlimited bucket with the configured id.
     */
    private void createUnlimitedBucket() {
        int unlimitedId = EngageSMLConfiguration.getUnlimitedQuotaBucketId();

        QuotaBucket bucket = new QuotaBucket(unlimitedId, false);

        // The constructor already sets UntypedQuota when the limited flag is false; this sets the
        // same type again.
        bucket.setType(QuotaBucket.UntypedQuota);
        buckets.add(bucket);
    }

    void add(QuotaBucketInterface bucket) {
        buckets.add(bucket);
    }

    public int getBucketsCount() {
        return buckets.size();
    }

    public ListIterator listIterator() {
        return buckets.listIterator();
    }

    public Iterator iterator() {
        return buckets.iterator();
    }

    public QuotaBucketInterface getQuotaBucketById(int id) {
        // Looks up by list position, not by scanning ids; out-of-range values, e.g. -1 or 17 after
        // construction, return null.
        if (id < 0 || id >= buckets.size())
            return null;
        return (QuotaBucketInterface)buckets.get(id);
    }

    public void toStream(PrintStream out, Formatter f) {
        f.writeChildSeparator(out);
        f.format(out, this.buckets, "QuotaBuckets");
    }

    public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
        f.readChildSeparator(in);

        // Parses into the same list object that was created in the constructor.
        f.parse(in, this.buckets, "QuotaBuckets");
    }

    private TypedElementFactory createBucketFactory() {
            return new TypedElementFactory() {
              public Object newInstance() {
                return new QuotaBucket();
              }
            };
    }

    public int size() {
        return buckets.size();
    }

    public List asList() {
            // A read-only view over the live list, so later additions through add show up in it.
            return Collections.unmodifiableList(buckets);
    }

}
