package com.cisco.scasbb.backend.classification.util;

import static org.junit.Assert.assertEquals;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.lorsaza.apps.framework.commons.PortRange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Covers the difference between two lists of protocols, merging it back, and the service element
 * comparator.
 */
public class CollectionUtilTest {

    /**
     * A protocol with a single element on the given port. Two such protocols with the same name
     * and port compare equal in the difference.
     */
    private static Protocol protocol(String name, long port) {
        Protocol protocol = ClassificationFactory.eINSTANCE.createProtocol();
        protocol.setName(name);
        ProtocolElement element = ClassificationFactory.eINSTANCE.createProtocolElement();
        element.setPortRange(new PortRange(port));
        protocol.getProtocolElements().add(element);
        return protocol;
    }

    @Test
    public void diffSeesChangedMembersAndMergeReplacesThemByName() {
        Protocol web = protocol("Web", 80);
        Protocol mail = protocol("Mail", 25);
        Protocol ftp = protocol("Ftp", 21);
        Protocol newWeb = protocol("Web", 8080);
        Protocol news = protocol("News", 119);
        List list = new ArrayList(Arrays.asList(new Object[] { web, mail, ftp }));

        // Mail with port 25 equals mail, so it is neither added nor removed. Web on 8080 differs
        // in content, so the old Web counts as removed and the new one as added.
        CollectionDiff diff = CollectionUtil.diff(list, Arrays.asList(new Object[] { newWeb, protocol("Mail", 25), news }));
        assertEquals(Arrays.asList(new Object[] { newWeb, news }), diff.getAddedElements());
        assertEquals(Arrays.asList(new Object[] { web, ftp }), diff.getRemovedElements());

        ((CollectionDiffImpl) diff).merge(list, Arrays.asList(new Object[] { ftp }), diff.getAddedElements());
        assertEquals(Arrays.asList(new Object[] { newWeb, mail, news }), list);
    }

    @Test
    public void comparatorsCompareServiceElementsByWhatTheyClassify() {
        ClassificationFactory factory = ClassificationFactory.eINSTANCE;
        Protocol web = protocol("Web", 80);
        com.cisco.scasbb.backend.classification.ServiceElement first = factory.createServiceElement();
        first.setProtocol(web);
        com.cisco.scasbb.backend.classification.ServiceElement second = factory.createServiceElement();
        second.setProtocol(web);
        // ComparatorSwitch picks the comparator that fits the type of the object passed.
        java.util.Comparator comparator = (java.util.Comparator) ComparatorSwitch.INSTANCE.doSwitch(first);
        assertEquals(0, comparator.compare(first, second));
        second.setZone(factory.createZone());
        // An element that also has a zone sorts after one with the same protocol and no zone.
        assertEquals(-1, Integer.signum(comparator.compare(first, second)));
    }
}
