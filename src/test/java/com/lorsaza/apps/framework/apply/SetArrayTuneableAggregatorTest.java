package com.lorsaza.apps.framework.apply;

import static org.junit.Assert.assertEquals;

import com.lorsaza.management.api.se.DirectLinkSEApi;
import com.lorsaza.management.common.WrapperException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SetArrayTuneableAggregatorTest {

    /** A batch that fails on the device does not move the next batch onto its elements. */
    @Test
    public void theBatchAfterAFailedOneStartsAfterItsElements() {
        final List starts = new ArrayList();
        DirectLinkSEApi device = new DirectLinkSEApi(null) {
            public Object directLinkSetTuneableValuesCompressed(String name, long elementIndex, String[] values,
                    long[] repeatCount) throws WrapperException {
                starts.add(new Long(elementIndex));
                // Only the first call fails, so the second batch must still be sent.
                if (starts.size() == 1)
                    throw new WrapperException(new RuntimeException("device busy"));
                return null;
            }
        };
        // Batches hold 2 entries: 1×3 and 2×1 cover elements 0 to 3, so the next batch, 3×2,
        // starts at 4.
        SetArrayTuneableAggregator aggregator = new SetArrayTuneableAggregator(2, device, "GT_A");
        aggregator.setNextCompressedValue("1", 3);
        aggregator.setNextCompressedValue("2", 1);
        aggregator.setNextCompressedValue("3", 2);
        aggregator.flush();
        assertEquals(2, starts.size());
        assertEquals(new Long(0), starts.get(0));
        assertEquals(new Long(4), starts.get(1));
    }
}
