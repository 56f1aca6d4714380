/*
 * Toolbar manager built with two named separator groups, settings then additions, plus helpers
 * that give actions an icon and place them in the settings group. Delete and edit actions are
 * prepended to that group and add actions appended. One add action is placed as it is, while a
 * list of any other size is folded into one dropdown action whose menu is refilled from that list
 * each time it opens. Icons come from the classification UI plugin's images, cast to URL.
 */
package com.cisco.scasbb.client.ui.emf;

import com.cisco.scasbb.backend.classification.provider.ClassificationUiPlugin;

import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public class StandardToolBarManager extends ToolBarManager {

	public static final String DEFAULT_GROUP_ADDITIONS = "additions"; //$NON-NLS-1$
	public static final String DEFAULT_GROUP_SETTINGS = "settings"; //$NON-NLS-1$

	public StandardToolBarManager() {
		super(75497728);
		// Adding the separators in this order puts the settings group ahead of the additions group
		// on the toolbar.
		add(new Separator(DEFAULT_GROUP_SETTINGS));
		add(new Separator(DEFAULT_GROUP_ADDITIONS));
	}

	public void addDeleteAction(IAction deleteAction) {
		deleteAction.setImageDescriptor(ImageDescriptor
				.createFromURL((URL) ClassificationUiPlugin.INSTANCE
						.getImage("full/ctool16/remove"))); //$NON-NLS-1$
		// Prepending means the last prepended action comes first: adding delete and then edit
		// leaves edit before delete in the group.
		prependToGroup(DEFAULT_GROUP_SETTINGS, deleteAction);
	}

	public void addEditAction(IAction editAction) {
		editAction.setImageDescriptor(ImageDescriptor
				.createFromURL((URL) ClassificationUiPlugin.INSTANCE
						.getImage("full/ctool16/modify"))); //$NON-NLS-1$
		prependToGroup(DEFAULT_GROUP_SETTINGS, editAction);
	}

	public void addAddAction(IAction addAction) {
		// A one-element list always takes the single-action branch of addAddActions.
		addAddActions(Collections.singletonList(addAction));
	}

	public void addAddActions(List addActions) {
		// Exactly one action keeps its own toolbar item with the add icon; zero or several go into
		// the dropdown, so an empty list yields a dropdown with an empty menu.
		if (addActions.size() == 1) {
			IAction createChildAction = (IAction) addActions.get(0);
			createChildAction.setImageDescriptor(getNewImageDescriptor());
			appendToGroup(DEFAULT_GROUP_SETTINGS, createChildAction);
		} else {
			appendToGroup(DEFAULT_GROUP_SETTINGS, createChildDropdownAction(addActions));
		}
	}

	private ImageDescriptor getNewImageDescriptor() {
		return ImageDescriptor
				.createFromURL((URL) ClassificationUiPlugin.INSTANCE
						.getImage("full/ctool16/add")); //$NON-NLS-1$
	}

	private IAction createChildDropdownAction(final List createChildActions) {

		// The dropdown's own run does nothing; the actions are reached through its menu.
		IAction addDropdownAction = new Action() {
			public void run() {
				// no-op
			}};

		final MenuManager menuManager = new MenuManager("Add Menu"); //$NON-NLS-1$
		// Removing all items on each show and re-adding them in the listener means the menu
		// reflects the list as it is when opened, since the list is kept by reference.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {

			public void menuAboutToShow(IMenuManager mgr) {
				Iterator iter = createChildActions.iterator();
				while (iter.hasNext()) {
					mgr.add((IAction) iter.next());
				}
			}});

		addDropdownAction.setImageDescriptor(getNewImageDescriptor());
		addDropdownAction.setMenuCreator(new IMenuCreator() {

			final MenuManager manager = menuManager;
			
			public void dispose() {
				if (manager.getMenu() != null) {
					manager.getMenu().dispose();
				}
			}

			// Returns whatever menu the manager has already built, which is null until
			// getMenu(Control) has run.
			public Menu getMenu(Menu parent) {
				return manager.getMenu();
			}

			public Menu getMenu(Control parent) {
				// createContextMenu builds the SWT menu for the given control; getMenu returns
				// nothing until this has run.
				menuManager.createContextMenu(parent);
				return manager.getMenu();
			}});
		
		return addDropdownAction;
	}

}
