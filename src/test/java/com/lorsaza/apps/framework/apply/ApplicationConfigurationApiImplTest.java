/*
 * Drives ApplicationConfigurationApiImpl against an in-memory Api that records the operation name
 * of each four-argument invoke. The group configuration is parsed from a one-tunable application
 * description. A changed tuneable is applied with saving on, and the test checks that several
 * operations were sent and that the tuneable's new value became its current one.
 */
package com.lorsaza.apps.framework.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.apps.framework.appconf.ApplicationTuneable;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.framework.client.Batch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.management.Attribute;
import javax.management.ObjectName;

import org.junit.Test;

public class ApplicationConfigurationApiImplTest {

    /**
     * One package with a single GLOBAL uint32 tunable named GT_S, four bytes wide, with default 0.
     */
    private static final String SLI = "<application><package name=\"app\" ApplicationGroupEntry=\"true\"><help>test</help>"
            + "<tunable name=\"GT_S\" context=\"GLOBAL\"><type><basic_type name=\"uint32\"><byte_size>4</byte_size></basic_type></type>"
            + "<default_value><basic_default_value>0</basic_default_value></default_value></tunable>"
            + "</package></application>";

    /** Applying a changed tuneable with saveChanges true sends it and makes its new value the current one. */
    @Test
    public void applyChangesThatSavesMakesTheSentValueCurrent() throws Exception {
        // Filled only by the four-argument invoke; the other Api methods record nothing and return
        // null.
        final List operations = new ArrayList();
        Api device = new Api() {
            public Object getAttribute(ObjectName objectName, String attributeName) { return null; }
            public Object setAttribute(ObjectName objectName, Attribute attribute) { return null; }
            public Object invoke(ObjectName objectName, String operationName) { return null; }
            public Object invoke(ObjectName objectName, String operationName, Object[] params, String[] signature) {
                operations.add(operationName);
                return null;
            }
            public Object invokeBatch(Batch batch) { return null; }
        };
        ApplicationGroupConfiguration conf = new ApplicationGroupConfiguration(SLI, 1);
        // GT_S is the only name allowed, and it is the tuneable fetched and changed next.
        conf.setAllowedTunableNames(Collections.singleton("GT_S"));
        ApplicationTuneable t = conf.getTuneable("GT_S");
        t.setNewValue("5");
        assertTrue(t.isChanged());
        new ApplicationConfigurationApiImpl(device).applyChanges(conf, true);
        // For the one changed tuneable, more than two four-argument invokes must reach the device.
        assertTrue(operations.toString(), operations.size() > 2);
        assertFalse(t.isChanged());
        // The string "5" comes back as current value Long 5 once the change is saved.
        assertEquals(new Long(5), t.getCurrentValue());
    }
}
