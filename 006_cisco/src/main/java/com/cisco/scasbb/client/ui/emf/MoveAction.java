package com.cisco.scasbb.client.ui.emf;

import com.cisco.scasbb.backend.classification.provider.ClassificationUiPlugin;

import java.net.URL;
import java.util.Collection;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.MoveCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.ui.action.CommandActionHandler;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * An action that permits moving the first selected item on a
 * {@link IModifiableCollectionViewer modifiable collection viewer}.
 * 
 */
public class MoveAction extends CommandActionHandler {

	/**
	 * Creates an action that permits moving an object one to the up.
	 * 
	 * @param editingDoamin
	 * @return an new created action
	 */
	public static MoveAction createMoveOneUpAction(EditingDomain editingDoamin) {
		// A positive change raises the index, which in this class picks the moveDown image.
		return createMoveAction(editingDoamin, 1/* move to next index */);
	}

	/**
	 * Creates an action that permits moving an object one down.
	 * 
	 * @param editingDoamin
	 * @return an new created action
	 */
	public static MoveAction createMoveOneDownAction(EditingDomain editingDoamin) {
		// A negative change lowers the index and picks the moveUp image.
		return createMoveAction(editingDoamin, -1/* move to previous index */);
	}

	/**
	 * Creates an action that permits moving an selected objects.
	 * 
	 * @param editingDoamin
	 * @param relativeChange
	 *            the change index that will occur when the selection will be
	 *            moved relative to its current position. This is used to search
	 *            the correct images too.
	 */
	public static MoveAction createMoveAction(EditingDomain editingDoamin,
			int relativeChange) {
		MoveAction action = new MoveAction(editingDoamin);
		action.relativeChange = relativeChange;

		// Only the sign of relativeChange picks the image; zero counts as up.
		String imageName = relativeChange > 0 ? "full/ctool16/moveDown"
				: "full/ctool16/moveUp";
		ImageDescriptor descriptor = ImageDescriptor
				.createFromURL((URL) ClassificationUiPlugin.INSTANCE
						.getImage(imageName));
		action.setImageDescriptor(descriptor);

		return action;
	}

	/**
	 * Default step for instances built directly through the constructors.
	 */
	protected int relativeChange = 1;

	/**
	 * Creates a move command if the adapted object is an EObject. The object to
	 * move is the first selected object.
	 */
	public Command createCommand(Collection selection) {
		if (selection.isEmpty())
			return UnexecutableCommand.INSTANCE;

		Object[] selectionArr = selection.toArray();
		// Only the first selected object is moved; the rest of the selection is ignored.
		Object obj = selectionArr[0];
		if (!(obj instanceof EObject))
			return UnexecutableCommand.INSTANCE;

		EStructuralFeature feature = ((EObject) obj).eContainingFeature();
		Object parent = getEditingDomain().getParent(obj);

		// get parent children.
		Collection children = getEditingDomain().getChildren(parent);
		Object[] childrenArr = children.toArray();
		// Matches by identity, not equals, so an equal but distinct child is not found.
		int idx = find(childrenArr, obj);
		if (idx == -1)
			return UnexecutableCommand.INSTANCE;

		int newIdx = moveTo(parent, childrenArr, feature, obj, idx);
		// Checked after the new index is computed, so subclasses can override moveTo and canMove
		// separately.
		if (!canMove(parent, childrenArr, feature, obj, idx, newIdx))
			return UnexecutableCommand.INSTANCE;

		Command cmd = MoveCommand.create(getEditingDomain(), parent, feature,
				obj, newIdx);
		return cmd;

	}

	/**
	 * Find an index of an object on an array. -1 if the object is not found.
	 */
	private int find(Object[] childrenArr, Object obj) {
		for (int i = 0; i < childrenArr.length; i++) {
			if (childrenArr[i] == obj)
				return i;
		}
		return -1;
	}

	/**
	 * Creates the action.
	 */
	public MoveAction(EditingDomain domain, String label) {
		super(domain, label);
	}
	/**
	 * Creates the action.
	 */
	public MoveAction(EditingDomain domain) {
		super(domain);
	}

	/**
	 * @param owner
	 *            the object that contains the objects to move.
	 * @param children
	 *            the children of owner.
	 * @param feature
	 *            the structural feature of the objects to move.
	 * @param value
	 *            the object to move.
	 * @param oldIdx
	 *            the current index of the object.
	 * @param newIdx
	 *            the new proposed index where the object will be moved to.
	 * @return true if the value can be moved.
	 */
	protected boolean canMove(Object owner, Object[] children,
			EStructuralFeature feature, Object value, int oldIdx, int newIdx) {
		// Refuses a target index outside the children. Example: with 4 children, going from 1 to 0
		// is allowed, 2 to 1 is allowed, and 3 to 4 is refused.
		return newIdx >= 0 && children.length > newIdx;
	}

	/**
	 * @param owner
	 *            the object that contains the objects to move.
	 * @param children
	 *            the children of owner.
	 * @param feature
	 *            the structural feature of the objects to move.
	 * @param value
	 *            the object to move.
	 * @param idx
	 *            the current index of the object.
	 * @return the new index to where the object will be placed.
	 */
	protected int moveTo(Object owner, Object[] children,
			EStructuralFeature feature, Object value, int idx) {
		return idx + relativeChange;
	}

}
