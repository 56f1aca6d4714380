package com.cisco.scasbb.client.ui.engage.filtertree;

import com.cisco.scasbb.backend.classification.BaseClassificationObject;
import com.cisco.scasbb.backend.classification.provider.ClassificationItemProviderAdapterFactory;
import com.lorsaza.apps.console.PolicyClientPanel;
import com.lorsaza.apps.engage.policy.Policy;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.Action;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.graphics.Image;

/**
 * Provides common utility methods for converting classification configuration objects into leaf tree node labels, as
 * well as other commonly used TreeNode-related methods. This is a utility class; all methods are static methods that may
 * be directly accessed via the class.
 * 
 */
public class ClassificationTreeNodeUtils {

    /**
     * Factory for ItemProviderAdapters, which are capable of providing human-readable display strings for classification
     * objects.
     */
    private static final ClassificationItemProviderAdapterFactory ADAPTER_FACTORY = new ClassificationItemProviderAdapterFactory();

    /**
     * The path is resolved against the classpath root by Class.getResource, so it must keep its
     * leading and trailing slash.
     */
    private static final String ENGAGE_PATH_IMG = "/com/lorsaza/apps/console/resources/images/";

    /**
     * Uniform image for all protocols
     */
    protected static final Image IMG_PROTOCOL = createEngageImageFromKey("protocols");

    /**
     * Default uniform image for generic tree nodes
     */
    static final Image IMG_DEFAULT = createEngageImage("TreeLeaf.gif");

    /**
     * Uniform image for all flavors
     */
    static final Image IMG_FLAVOR = createEngageImage("flavor.gif");

    /**
     * Default uniform image for folders
     */
    static final Image IMG_FOLDER = createEngageImage("TreeOpen.gif");

    /**
     * Uniform image for all services
     */
    static final Image IMG_SERVICE = createEngageImageFromKey("services");

    /**
     * Uniform image for all signatures
     */
    static final Image IMG_SIGNATURE = createEngageImage("dss.gif");

    /**
     * Uniform image for all zones
     */
    static final Image IMG_ZONE = createEngageImageFromKey("lists");

    /**
     * Common wildcard value for use in building the strings.
     */
    static final String WILDCARD = "*";

    public static TreeNode[] createRootTreeNodes(final Policy policy) {
        ArrayList rootNodes = new ArrayList();
        // The default service always comes first, followed by the unassigned folders in the order
        // createAllUnassignedGroupNodes returns them.
        Collections.addAll(rootNodes, new BasicTreeNode[] { BasicTreeNode.createNodeForDefaultService(policy) });

        Collections.addAll(rootNodes, UnassignedGroupNode.createAllUnassignedGroupNodes(policy));

        return (TreeNode[]) rootNodes.toArray(new TreeNode[0]);
    }

    private static Image createEngageImage(String imageFilename) {
        // If the resource is missing, getResource returns null. ImageDescriptor.createFromURL then
        // yields a missing-image descriptor rather than null.
        URL imageUrl = ClassificationTreeNodeUtils.class.getResource(ENGAGE_PATH_IMG + imageFilename);
        ImageDescriptor imageDesc = ImageDescriptor.createFromURL(imageUrl);
        return imageDesc == null ? null : imageDesc.createImage();
    }

    private static Image createEngageImageFromKey(String actionKey) {
        // These images are built during static initialization, so the resource manager and the
        // named actions must already exist when this class is first loaded. A missing action
        // throws and makes the class unusable.
        final Action action = PolicyClientPanel.getResourceManager().getAction(actionKey);
        final ImageDescriptor imageDesc = (ImageDescriptor) action.getValue("ImageDescriptor");
        return imageDesc == null ? null : imageDesc.createImage();
    }

    private static String getId(BaseClassificationObject object, boolean show, boolean showHex) {
        // For example, index 255 gives " [id=255:0xff]" when both flags are set, and " [id=255]"
        // when only show is set. The hex part is dropped whenever show is false.
        final String hex = showHex ? ":0x" + Integer.toHexString(object.getIndex()) : "";
        final String id = show ? (" [id=" + object.getIndex() + hex + "]")
                : "";
        return id;

    }

    protected static String stringValue(BaseClassificationObject object) {
        return stringValue(object, false, false);
    }

    protected static String stringValue(BaseClassificationObject object, boolean emitId, boolean emitHexId) {
        // A null object is rendered as the wildcard "*", so a missing reference reads as "any" in
        // labels.
        return object == null ? WILDCARD : object.getName() + getId(object, emitId, emitHexId);
    }

    static String getTextForValue(Object value) {
        // EMF objects are labelled through their item provider. Anything else falls back to
        // toString, which throws on a null value.
        if (value instanceof Notifier) {
            Notifier notifier = (Notifier) value;
            ItemProviderAdapter adapter = (ItemProviderAdapter) ADAPTER_FACTORY.createAdapter(notifier);
            return adapter.getText(value);
        }
        return value.toString();
    }

    /**
     * Most display-texts are not appropriate for if the underlying value is null (which may occur for certain ranges and
     * enum-type classification attributes, so this provides a simple layer of wrapping.
     * 
     * @param string
     */
    static String nullToWildcard(String string) {
        return string == null ? WILDCARD : string;
    }

    /**
     * Private to prevent instantiation.
     */
    private ClassificationTreeNodeUtils() {
    }
}
