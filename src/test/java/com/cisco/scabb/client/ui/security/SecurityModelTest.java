package com.cisco.scabb.client.ui.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cisco.scabb.client.ui.security.mng.AnomalyAttackManager;
import com.cisco.scabb.client.ui.security.provider.AttackTypePartitionItemProvider;
import com.cisco.scabb.client.ui.security.provider.SecurityItemProviderAdapterFactory;
import com.cisco.scabb.client.ui.security.provider.TypedDetectorItemProvider;
import com.cisco.scabb.client.ui.security.util.SecurityValidator;
import com.cisco.scasbb.client.ui.emf.MoveAction;
import com.cisco.scasbb.client.ui.emf.MyCreateChildAction;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.apps.framework.commons.PortRange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.ITableItemLabelProvider;
import org.eclipse.emf.edit.ui.action.DeleteAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;

/**
 * Exercises the security model's item providers, actions, save/load and validation through one
 * editing domain, so every action lands on one command stack that undo and getMostRecentCommand
 * read.
 */
public class SecurityModelTest {

    private final SecurityItemProviderAdapterFactory adapterFactory = new SecurityItemProviderAdapterFactory();

    private final BasicCommandStack stack = new BasicCommandStack();

    /**
     * The domain shares `stack`, so actions run through it can be undone with stack.undo() and
     * their created objects read back from the stack.
     */
    private final AdapterFactoryEditingDomain domain = new AdapterFactoryEditingDomain(adapterFactory, stack);

    /**
     * Casts without a check, so an object the factory cannot adapt fails at the first call on the
     * result.
     */
    private IEditingDomainItemProvider provider(Object object) {
        return (IEditingDomainItemProvider) adapterFactory.adapt(object, IEditingDomainItemProvider.class);
    }

    private String label(Object object) {
        return ((IItemLabelProvider) adapterFactory.adapt(object, IItemLabelProvider.class)).getText(object);
    }

    /**
     * Copied so the test can index the list and keep it while later commands change the model.
     */
    private List children(Object object) {
        return new ArrayList(provider(object).getChildren(object));
    }

    /**
     * Keeps the descriptor order the provider returns; the tests compare that order.
     */
    private List propertyNames(Object object) {
        IItemPropertySource source = (IItemPropertySource) adapterFactory.adapt(object, IItemPropertySource.class);
        List names = new ArrayList();
        for (Iterator iter = source.getPropertyDescriptors(object).iterator(); iter.hasNext();) {
            names.add(((IItemPropertyDescriptor) iter.next()).getId(object));
        }
        return names;
    }

    /** Creates a detector of the partition's type as the detector editor does: the repository is the owner. */
    private Detector createDetector(AttackTypePartitionItemProvider partition, String name) {
        // The partition is a view wrapper and owns nothing itself; its target, the repository,
        // becomes the owner of the new detector.
        Object repository = partition.getTarget();
        // Takes the first new-child descriptor; a partition offering none makes next() throw.
        Object descriptor = provider(partition).getNewChildDescriptors(repository, domain, null).iterator().next();
        MyCreateChildAction action = new MyCreateChildAction(domain, repository, descriptor);
        assertTrue(action.isEnabled());
        action.run();
        // The new detector is found only through the command the action left on `stack`, so the
        // action must run through this domain.
        Detector detector = (Detector) stack.getMostRecentCommand().getAffectedObjects().iterator().next();
        // Named directly rather than by command, so undoing later commands never reverts the name.
        detector.setName(name);
        return detector;
    }

    @Test
    public void detectorsAndAttackTypesAreShownAndEdited() throws Exception {
        DetectorRepository repository = AnomalyAttackManager.loadDefaultAttackConfiguration();
        List partitions = children(repository);
        // The default configuration shows three attack-type partitions; DoS is the second.
        assertEquals(3, partitions.size());
        AttackTypePartitionItemProvider dos = (AttackTypePartitionItemProvider) partitions.get(1);
        assertEquals("DoS", label(dos));

        Detector servers = createDetector(dos, "Servers");
        // The new detector goes to index 1 of the repository list, after the one entry already
        // there.
        assertSame(servers, repository.getDetectors().get(1));
        assertEquals(AttackType.DOS_LITERAL, ((DetectorItem) servers.getDetectorItems().get(0)).getAttackType());
        List dosChildren = children(dos);
        assertEquals(2, dosChildren.size());
        // The default detector appears in each partition as a typed wrapper holding the 12 items
        // of that type.
        TypedDetectorItemProvider defaults = (TypedDetectorItemProvider) dosChildren.get(0);
        assertEquals("Default Detector", label(defaults));
        assertEquals(12, children(defaults).size());
        assertSame(servers, dosChildren.get(1));
        // A detector's parent in the view is its partition, not the repository.
        assertSame(dos, domain.getParent(servers));
        assertTrue(children(partitions.get(0)).size() == 1);
        // Nothing may be created under the default detector's wrapper.
        assertFalse(new MyCreateChildAction(domain, defaults,
            provider(defaults).getNewChildDescriptors(defaults, domain, null).iterator().next()).isEnabled());

        assertEquals(Arrays.asList(new String[] { "Name", "Use IP Addresses", "Use TCP Ports", "Use UDP Ports",
            "IP Addresses", "TCP Ports", "UDP Ports" }), propertyNames(servers));
        DetectorItem item = (DetectorItem) children(defaults).get(0);
        List itemProperties = propertyNames(item);
        assertEquals("Attack Type", itemProperties.get(0));
        assertEquals("Attack Protocol", itemProperties.get(2));
        assertEquals("Use Default Detection Params", itemProperties.get(9));
        ITableItemLabelProvider columns = (ITableItemLabelProvider) adapterFactory.adapt(item, ITableItemLabelProvider.class);
        assertEquals("TCP", columns.getColumnText(item, 0));
        assertEquals("1000", columns.getColumnText(item, 1));
        assertEquals("Disable", columns.getColumnText(item, 4));

        // Two commands run: the IP list, then the name. One undo reverts only the name, so the
        // list keeps its single range.
        stack.execute(SetCommand.create(domain, servers, SecurityPackage.eINSTANCE.getDetector_IpList(),
            Arrays.asList(new Object[] { IPRange.valueOf("10.0.0.0/8") })));
        stack.execute(SetCommand.create(domain, servers, SecurityPackage.eINSTANCE.getDetector_Name(), "Web Servers"));
        assertEquals("Web Servers", label(servers));
        stack.undo();
        assertEquals("Servers", servers.getName());
        assertEquals(1, servers.getIpList().size());
    }

    @Test
    public void detectorsMoveAndDeleteWithinTheirPartitionButNotAboveTheDefault() throws Exception {
        DetectorRepository repository = AnomalyAttackManager.loadDefaultAttackConfiguration();
        // Partition 2 is DDoS and partition 0 is the scan partition. Creating first, scan and
        // second leaves repository order default, first, scan, second.
        AttackTypePartitionItemProvider ddos = (AttackTypePartitionItemProvider) children(repository).get(2);
        Detector first = createDetector(ddos, "First");
        Detector scan = createDetector((AttackTypePartitionItemProvider) children(repository).get(0), "Scan");
        Detector second = createDetector(ddos, "Second");

        // Moving second once puts it ahead of first, skipping scan in the other partition. After
        // that it sits just below the default, and the action turns disabled.
        MoveAction back = MoveAction.createMoveOneDownAction(domain);
        back.selectionChanged(new StructuredSelection(second));
        assertTrue(back.isEnabled());
        back.run();
        assertEquals(Arrays.asList(new Object[] { second, first, scan }), repository.getDetectors().subList(1, 4));
        back.selectionChanged(new StructuredSelection(second));
        assertFalse(back.isEnabled());

        DeleteAction delete = new DeleteAction(domain);
        delete.selectionChanged(new StructuredSelection(first));
        delete.run();
        // Deleting first closes the gap; undo puts it back at index 2.
        assertEquals(Arrays.asList(new Object[] { second, scan }), repository.getDetectors().subList(1, 3));
        stack.undo();
        assertSame(first, repository.getDetectors().get(2));
    }

    @Test
    public void savedSectionLoadsBackEqual() throws Exception {
        DetectorRepository repository = AnomalyAttackManager.loadDefaultAttackConfiguration();
        Detector detector = SecurityFactory.eINSTANCE.createDetector();
        detector.setName("Lab");
        detector.setUseTcpPorts(true);
        detector.getTcpPorts().add(PortRange.valueOf("80-81"));
        detector.getIpList().add(IPRange.valueOf("10.1.0.0/16"));
        DetectorItem item = SecurityFactory.eINSTANCE.createDetectorItem();
        item.setAttackType(AttackType.DDOS_LITERAL);
        item.setAttackProtocol(AttackProtocol.TCP_SPECIFIC_PORTS_LITERAL);
        item.setBlockAttack(ActionType.ENABLE_LITERAL);
        detector.getDetectorItems().add(item);
        repository.getDetectors().add(detector);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The charset is given explicitly so that toString and toByteArray below yield the same
        // text.
        PrintStream out = new PrintStream(bytes, true, "UTF-8");
        AnomalyAttackManager.save(repository, out);
        String section = bytes.toString("UTF-8");
        // save writes a bare section with no XML declaration and leaves the repository unchanged.
        assertFalse(section.startsWith("<?xml"));
        assertEquals(2, repository.getDetectors().size());

        DetectorRepository loaded = AnomalyAttackManager.load(new ByteArrayInputStream(bytes.toByteArray()));
        assertTrue(EcoreUtil.equals(repository, loaded));
        Detector lab = (Detector) loaded.getDetectors().get(1);
        assertEquals(PortRange.valueOf("80-81"), lab.getTcpPorts().get(0));
        // Never set before saving, yet after loading it reads true.
        assertTrue(((DetectorItem) lab.getDetectorItems().get(0)).isUseDefaultDetectionParams());
        // The range 80-81 expands to each port: {80, 81}.
        assertArrayEquals(new short[] { 80, 81 }, AnomalyAttackManager.createPortsFromList(lab.getTcpPorts()));
    }

    @Test
    public void validationFindsDetectorsAndItemsTheWizardsReport() throws Exception {
        DetectorRepository repository = AnomalyAttackManager.loadDefaultAttackConfiguration();
        // The default configuration must validate clean before the broken detector is added.
        assertEquals(Diagnostic.OK, Diagnostician.INSTANCE.validate(repository).getSeverity());

        // No name, useIpList set with an empty list, and two identical items. This gives exactly
        // three diagnostics in this order, each carrying the detector; the duplicate's data holds
        // twin at index 2.
        Detector detector = SecurityFactory.eINSTANCE.createDetector();
        DetectorItem item = SecurityFactory.eINSTANCE.createDetectorItem();
        DetectorItem twin = SecurityFactory.eINSTANCE.createDetectorItem();
        detector.getDetectorItems().add(item);
        detector.getDetectorItems().add(twin);
        detector.setUseIpList(true);
        repository.getDetectors().add(detector);

        List codes = new ArrayList();
        for (Iterator iter = Diagnostician.INSTANCE.validate(repository).getChildren().iterator(); iter.hasNext();) {
            Diagnostic child = (Diagnostic) iter.next();
            assertEquals(SecurityValidator.DIAGNOSTIC_SOURCE, child.getSource());
            assertTrue(child.getData().contains(detector));
            codes.add(new Integer(child.getCode()));
            if (child.getCode() == SecurityValidator.UNIQUE_ITEMS) {
                assertSame(twin, child.getData().get(2));
            }
        }
        assertEquals(Arrays.asList(new Integer[] { new Integer(SecurityValidator.NAME_NOT_EMPTY),
            new Integer(SecurityValidator.USED_LIST_NOT_EMPTY), new Integer(SecurityValidator.UNIQUE_ITEMS) }), codes);

        // With twin made distinct and the IP list unused, the only remaining problem is the name
        // clash with the default detector.
        twin.setAttackInitiatingSide(AttackInitiatingSide.NETWORK_LITERAL);
        detector.setName("Default Detector");
        detector.setUseIpList(false);
        Diagnostic child = (Diagnostic) Diagnostician.INSTANCE.validate(repository).getChildren().get(0);
        assertEquals(SecurityValidator.UNIQUE_NAMES, child.getCode());
        assertSame(detector, child.getData().get(2));
    }
}
