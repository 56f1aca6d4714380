package com.cisco.scasbb.client.ui.engage.filtertree;

import org.eclipse.jface.viewers.TreeNode;

/**
 * TreeNode whose children are initialized on first access.
 * 
 */
public abstract class LazyTreeNode extends TreeNode {

    private boolean isInitialized;

    /**
     * Children are built on first access rather than at construction, so large subtrees cost
     * nothing until they are expanded.
     */
    public LazyTreeNode(Object value) {
        super(value);
        isInitialized = false;
    }

    @Override
    public TreeNode[] getChildren() {
        lazyInit();
        return super.getChildren();
    }

    @Override
    public TreeNode getParent() {
        // getParent also triggers initialization, so asking for the parent builds this node's
        // children too.
        lazyInit();
        return super.getParent();
    }

    @Override
    public boolean hasChildren() {
        lazyInit();
        return super.hasChildren();
    }

    private void lazyInit() {
        // Not synchronized: concurrent first access from several threads could build the children
        // twice.
        if (!isInitialized) {
            initializeChildren();
            // The flag is set only after initializeChildren returns. If that method throws, the
            // next access retries it.
            isInitialized = true;
        }
    }

    /**
     * Invoked the first time getChildren(), getParent() or hasChildren() is called. When this method is invoked, any
     * expected state must be initialized, including, for instance, any kids that this node might have.
     */
    protected abstract void initializeChildren();
}
