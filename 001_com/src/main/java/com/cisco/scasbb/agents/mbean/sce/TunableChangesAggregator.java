/*
 * Collects tunable name/value pairs in two parallel lists and passes them to a subscriber
 * operation in one setTunables call. Instances must come from create, which allocates the lists.
 * commit does not clear them, so a second commit sends the same pairs again.
 */
package com.cisco.scasbb.agents.mbean.sce;

import com.lanravo.sce.SubscriberOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TunableChangesAggregator 
{
    private List tunableNames;
    private List tunableValues;

    public static TunableChangesAggregator create(int numChanges)
    {
        TunableChangesAggregator aggregator = new TunableChangesAggregator();
        aggregator.tunableNames = new ArrayList(numChanges);
        aggregator.tunableValues = new ArrayList(numChanges);

        return aggregator;
    }

    public void writeTunable(String tunableName, String value)
    {
        tunableNames.add(tunableName);
        tunableValues.add(value);
    }

    /**
     * Both arrays are appended as given; they must be the same length, or later pairs lose their
     * alignment.
     */
    public void writeTunables(String[] names, String[] values)
    {
        tunableNames.addAll(Arrays.asList(names));
        tunableValues.addAll(Arrays.asList(values));
    }

    /**
     * Both arrays are sized from the names list, so this relies on the two lists holding the same
     * number of entries.
     */
    public void commit(SubscriberOperation subOperation)
    {
       String[] names = new String[tunableNames.size()];
       String[] values = new String[tunableNames.size()];
       tunableNames.toArray(names);
       tunableValues.toArray(values);
       subOperation.setTunables(names, values);
    }

    @Override 
    public String toString() {
        return super.toString();
    }
}
