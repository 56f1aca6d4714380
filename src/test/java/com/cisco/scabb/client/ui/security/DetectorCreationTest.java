/*
 * Exercises the detector UI inside a started workbench, running each test body through
 * PluginHost.sync. Each test builds its own EMF editing domain over a freshly loaded default
 * attack configuration, so neither test depends on the other's state. One test drives the creation
 * wizard of a new detector and cancels it. The other builds a tree-table viewer on a throwaway
 * shell and checks its tree.
 */
package com.cisco.scabb.client.ui.security;

import static org.junit.Assert.assertEquals;

import com.cisco.scabb.client.ui.security.mng.AnomalyAttackManager;
import com.cisco.scabb.client.ui.security.presentation.TableTreeItemViewer;
import com.cisco.scabb.client.ui.security.presentation.WizardCreateChildAction;
import com.cisco.scabb.client.ui.security.provider.AttackTypePartitionItemProvider;
import com.cisco.scabb.client.ui.security.provider.SecurityItemProviderAdapterFactory;
import com.cisco.scasbb.client.ui.policy_contribution.PluginHost;
import com.cisco.scasbb.client.ui.policy_contribution.Ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A new detector created through its wizard in the running workbench, as the detectors' table creates one; the
 * tree-table of a detector's items.
 */
public class DetectorCreationTest {

	/**
	 * Runs once before all tests, so both share one started workbench; withWorkbench is called
	 * before start.
	 */
	@BeforeClass
	public static void startWorkbench() throws Exception {
		PluginHost.withWorkbench();
		PluginHost.start();
	}

	/** Cancelling the wizard of a new detector takes the detector back, and only it. */
	@Test
	public void cancelledNewDetectorKeepsTheEditsBeforeIt() throws Exception {
		PluginHost.sync(() -> {
			SecurityItemProviderAdapterFactory adapterFactory = new SecurityItemProviderAdapterFactory();
			// The stack is kept in a variable so the rename below goes through it, as an earlier
			// edit that the wizard's cancel must leave in place.
			BasicCommandStack stack = new BasicCommandStack();
			AdapterFactoryEditingDomain domain = new AdapterFactoryEditingDomain(adapterFactory, stack);
			DetectorRepository repository = AnomalyAttackManager.loadDefaultAttackConfiguration();
			IEditingDomainItemProvider provider = (IEditingDomainItemProvider) adapterFactory.adapt(repository,
					IEditingDomainItemProvider.class);
			// The repository provider's second child (index 1) is the partition whose new-child
			// descriptors are used; the cast fails if the default configuration orders its
			// children otherwise.
			AttackTypePartitionItemProvider dos = (AttackTypePartitionItemProvider) new ArrayList(
					provider.getChildren(repository)).get(1);
			Detector defaults = (Detector) repository.getDetectors().get(0);
			// This edit is made before the wizard opens, and the last assertion checks that it
			// survives the cancel.
			stack.execute(SetCommand.create(domain, defaults, SecurityPackage.eINSTANCE.getDetector_Name(), "Edited"));

			// The first descriptor that the partition offers for the repository is the one the
			// action uses.
			Object descriptor = ((IEditingDomainItemProvider) adapterFactory.adapt(dos, IEditingDomainItemProvider.class))
					.getNewChildDescriptors(repository, domain, null).iterator().next();
			WizardCreateChildAction create = new WizardCreateChildAction(adapterFactory, domain, repository, descriptor);
			// Registered before run, so the handler is in place when the wizard's shell opens and
			// presses Cancel there.
			Ui.onShell("Anomaly Detector Creation Wizard", shell -> Ui.press(shell, "Cancel"));
			create.run();

			List detectors = repository.getDetectors();
			// Only the loaded detector is left, so the cancelled one was not kept.
			assertEquals(1, detectors.size());
			assertEquals("Edited", defaults.getName());
		});
	}

	/** A tree-table built on a parent and a style shows a detector's items and is disposed with its tree. */
	@Test
	public void itemsViewerOnAParentShowsTheItemsAndIsDisposed() throws Exception {
		PluginHost.sync(() -> {
			SecurityItemProviderAdapterFactory adapterFactory = new SecurityItemProviderAdapterFactory();
			AdapterFactoryEditingDomain domain = new AdapterFactoryEditingDomain(adapterFactory, new BasicCommandStack());
			DetectorRepository repository = AnomalyAttackManager.loadDefaultAttackConfiguration();
			// The viewer gets a new shell as its parent, and the finally block disposes that shell
			// even when an assertion fails.
			Shell shell = new Shell(Display.getDefault());
			try {
				TableTreeItemViewer viewer = new TableTreeItemViewer(shell, SWT.NONE);
				viewer.setAdapterFactory(adapterFactory);
				viewer.setEditingDomain(domain);
				viewer.setInput(repository.getDetectors().get(0));
				List<Tree> trees = Ui.find(shell, Tree.class);
				assertEquals(1, trees.size());
				// With the first detector as input, the tree shows two top-level items.
				assertEquals(2, trees.get(0).getItemCount());
				viewer.dispose();
				// Disposing the viewer removes its tree from the shell.
				assertEquals(0, Ui.find(shell, Tree.class).size());
			} finally {
				shell.dispose();
			}
		});
	}
}
