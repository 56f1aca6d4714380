package com.cisco.scasbb.client.ui.engage.filtertree;

import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorItem;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;

import java.util.ArrayList;

import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.graphics.Image;

/**
 * A TreeNode that may contain another object as a value. In addition, this TreeNode also provides a way to create its
 * children, with this functionality deferred (lazily loaded) until requested by the TreeViewer.
 */
abstract class BasicTreeNode extends LazyTreeNode implements FilteredLabelTreeNode {

    /**
     * Creates a new BasicTreeNode for the default Service of the specified Policy.
     */
    public static BasicTreeNode createNodeForDefaultService(Policy policy) {
        // Throws a NullPointerException if the policy has no service list; a null default service
        // reaches factoryCreate and fails there.
        Service defaultService = policy.getServiceList().getDefaultService();
        return factoryCreate(defaultService);
    }

    /**
     * Creates a new BasicTreeNode for the specified value, based on its type.
     */
    protected static BasicTreeNode factoryCreate(final Object value) {

        // Dispatch is by instanceof in declaration order, so a value matching several types gets
        // the first matching node class. Each constructor casts again, so a mismatched value fails
        // at construction.
        if (value instanceof Service) {
            return new ServiceTreeNode(value);
        } else if (value instanceof ServiceElement) {
            return new ServiceElementTreeNode(value);
        } else if (value instanceof Protocol) {
            return new ProtocolTreeNode(value);
        } else if (value instanceof ProtocolElement) {
            return new ProtocolElementTreeNode(value);
        } else if (value instanceof Signature) {
            return new SignatureTreeNode(value);

        } else if (value instanceof Zone) {
            return new ZoneTreeNode(value);
        } else if (value instanceof ZoneItem) {
            return new ZoneItemTreeNode(value);

        } else if (value instanceof Flavor) {
            return new FlavorTreeNode(value);
        } else if (value instanceof FlavorItem) {
            return new FlavorItemTreeNode(value);

        }

        // A null value never reaches the instanceof branches and throws a NullPointerException
        // here instead of IllegalArgumentException. Callers must filter nulls first, as addChild
        // does.
        throw new IllegalArgumentException(value.getClass().getName() + " not supported");
    }

    public BasicTreeNode(Object value) {
        super(value);
    }

    /**
     * @see FilteredLabelTreeNode#getAdditionalFilteringText()
     */
    public String getAdditionalFilteringText() {
        // By default no additional filtering text
        return null;
    }

    /**
     * @see FilteredLabelTreeNode#getImage()
     */
    public Image getImage() {
        return ClassificationTreeNodeUtils.IMG_DEFAULT;
    }

    /**
     * @see FilteredLabelTreeNode#getText()
     */
    public String getText() {
        return ClassificationTreeNodeUtils.getTextForValue(getValue());
    }

    /**
     * Convenience method for adding a TreeNode to a collection (TreeNodes cannot be added to an arbitrary array as
     * TreeNode parents are not properly set this way).
     * 
     * @param children
     * @param childValue
     */
    protected void addChild(final ArrayList children, Object childValue) {
        // Null children are skipped silently, so optional references such as a missing Signature
        // or Zone produce no node rather than an exception.
        if (childValue != null) {
            BasicTreeNode childNode = BasicTreeNode.factoryCreate(childValue);
            // The parent must be set here, because a plain TreeNode array passed to setChildren
            // does not link the children back to this node.
            childNode.setParent(this);
            children.add(childNode);
        }
    }

    /**
     * Invoked to allow subclasses a chance to collect the children for this TreeNode.
     * 
     * @param accumulator
     */
    protected void collectChildren(ArrayList accumulator) {
        // Do nothing by default
    }

    @Override
    protected void initializeChildren() {
        // This runs once per node, through LazyTreeNode, so subclasses' collectChildren is called
        // at most once. An empty accumulator yields a zero-length array rather than null.
        ArrayList childList = new ArrayList();
        collectChildren(childList);

        final TreeNode[] childArray = (TreeNode[]) childList.toArray(new TreeNode[0]);
        this.setChildren(childArray);
    }

}
