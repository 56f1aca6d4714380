package com.cisco.scasbb.client.ui.problemview;

import com.cisco.scasbb.client.ui.problemresolution.IMarkerResolution;
import com.cisco.scasbb.client.ui.problemresolution.MarkerResolutionRegistry;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * The problem view of the service configuration perspective: one row per problem marker of the workspace (the
 * validation results that ServConfValidationUiManager posts on the policy resources), one column per IField, sorted
 * by the column last clicked. The context menu offers the resolutions that MarkerResolutionRegistry holds for the
 * selected marker.
 */
public class ProblemView extends ViewPart {

    public static final String ID = "com.cisco.scasbb.client.ui.problemview.ProblemView";

    /**
     * The order of this array sets the column order. Index 0 gets the 400-pixel width and is the
     * initial sort field.
     */
    private static final IField[] FIELDS = { new DescriptionField(), new ResourceField() };

    private TableViewer viewer;

    private IField sortField = FIELDS[0];

    /**
     * Workspace change events can arrive on a non-UI thread. The refresh is posted to the display
     * thread, because SWT widgets may only be touched there.
     */
    private final IResourceChangeListener markersListener = new IResourceChangeListener() {
        public void resourceChanged(IResourceChangeEvent event) {
            // This guard stops asyncExec being called on a disposed control. refresh() checks
            // again because the view may close before the runnable runs.
            if (viewer == null || viewer.getControl().isDisposed())
                return;
            viewer.getControl().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    refresh();
                }
            });
        }
    };

    public void createPartControl(Composite parent) {
        viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        Table table = viewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        for (int i = 0; i < FIELDS.length; i++) {
            // A final copy per column, so each header's listener sorts by its own field.
            final IField field = FIELDS[i];
            TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(field.getColumnHeaderText());
            column.setImage(field.getColumnHeaderImage());
            column.setToolTipText(field.getDescription());
            column.setWidth(i == 0 ? 400 : 150);
            column.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // The comparator reads sortField on every compare, so the refresh re-sorts the
                    // rows. Clicking the same header again gives the same order, not a reversed
                    // one.
                    sortField = field;
                    viewer.refresh();
                }
            });
        }
        viewer.setContentProvider(new ArrayContentProvider());
        viewer.setLabelProvider(new TableViewLabelProvider(FIELDS));
        viewer.setComparator(new ViewerComparator() {
            public int compare(Viewer v, Object e1, Object e2) {
                return sortField.compare(e1, e2);
            }
        });

        MenuManager menuManager = new MenuManager("#PopUp");
        // The menu is emptied before each showing and rebuilt from the current selection. Without
        // this, resolution actions would pile up from earlier openings.
        menuManager.setRemoveAllWhenShown(true);
        menuManager.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                addResolutionActions(manager);
            }
        });
        table.setMenu(menuManager.createContextMenu(table));
        getSite().registerContextMenu(menuManager, viewer);
        getSite().setSelectionProvider(viewer);

        // Registered only once the viewer exists. dispose() must remove it, or the workspace keeps
        // calling into a closed view.
        getWorkspace().addResourceChangeListener(markersListener, IResourceChangeEvent.POST_CHANGE);
        refresh();
    }

    private void addResolutionActions(IMenuManager manager) {
        // Only the first element counts, even when several rows are selected.
        Object selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        if (!(selected instanceof IMarker))
            return;
        final IMarker marker = (IMarker) selected;
        MarkerResolutionRegistry registry = MarkerResolutionRegistry.getRegistry();
        if (!registry.hasResolutions(marker))
            return;
        IMarkerResolution[] resolutions = registry.getResolutions(marker);
        for (int i = 0; i < resolutions.length; i++) {
            final IMarkerResolution resolution = resolutions[i];
            Action action = new Action(resolution.getLabel()) {
                public void run() {
                    resolution.run(marker);
                }
            };
            action.setToolTipText(resolution.getDescription());
            if (resolution.getImage() != null)
                action.setImageDescriptor(ImageDescriptor.createFromImage(resolution.getImage()));
            manager.add(action);
        }
    }

    /** Reads the problem markers of the whole workspace again. */
    void refresh() {
        if (viewer == null || viewer.getControl().isDisposed())
            return;
        IMarker[] markers;
        try {
            // Includes marker subtypes of PROBLEM on every resource, at any depth.
            markers = getWorkspace().getRoot().findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
        } catch (CoreException e) {
            // On failure the table is emptied rather than left showing stale markers.
            markers = new IMarker[0];
        }
        viewer.setInput(markers);
    }

    public void setFocus() {
        viewer.getControl().setFocus();
    }

    public void dispose() {
        getWorkspace().removeResourceChangeListener(markersListener);
        super.dispose();
    }

    private static IWorkspace getWorkspace() {
        return ResourcesPlugin.getWorkspace();
    }

    /** The marker's message, with the image of its severity; errors sort first. */
    static class DescriptionField implements IField {
        public String getDescription() {
            return "Description";
        }

        public Image getDescriptionImage() {
            return null;
        }

        public String getColumnHeaderText() {
            return "Description";
        }

        public Image getColumnHeaderImage() {
            return null;
        }

        public String getValue(Object object) {
            // A missing message becomes "" so that compare never sees null.
            return ((IMarker) object).getAttribute(IMarker.MESSAGE, "");
        }

        public Image getImage(Object object) {
            String image;
            switch (severity(object)) {
            case IMarker.SEVERITY_ERROR:
                image = ISharedImages.IMG_OBJS_ERROR_TSK;
                break;
            case IMarker.SEVERITY_WARNING:
                image = ISharedImages.IMG_OBJS_WARN_TSK;
                break;
            case IMarker.SEVERITY_INFO:
                image = ISharedImages.IMG_OBJS_INFO_TSK;
                break;
            default:
                // A missing severity (-1) or an unknown value gets no image.
                return null;
            }
            return PlatformUI.getWorkbench().getSharedImages().getImage(image);
        }

        public int compare(Object first, Object second) {
            // Severity descending, then message ascending. For example, an error (2) against a
            // warning (1) gives 1 - 2 = -1, so the error sorts first. A marker without a severity
            // (-1) sorts after all others.
            int bySeverity = severity(second) - severity(first);
            return bySeverity != 0 ? bySeverity : getValue(first).compareTo(getValue(second));
        }

        private static int severity(Object object) {
            return ((IMarker) object).getAttribute(IMarker.SEVERITY, -1);
        }
    }

    /** The name of the resource (the policy file) the marker is on. */
    static class ResourceField implements IField {
        public String getDescription() {
            return "Resource";
        }

        public Image getDescriptionImage() {
            return null;
        }

        public String getColumnHeaderText() {
            return "Resource";
        }

        public Image getColumnHeaderImage() {
            return null;
        }

        public String getValue(Object object) {
            // Only the file name, not its path, so same-named files in different folders sort as
            // ties.
            return ((IMarker) object).getResource().getName();
        }

        public Image getImage(Object object) {
            return null;
        }

        public int compare(Object first, Object second) {
            return getValue(first).compareTo(getValue(second));
        }
    }
}
