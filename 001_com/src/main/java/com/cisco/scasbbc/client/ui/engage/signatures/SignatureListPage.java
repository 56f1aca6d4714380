/*
 * Builds a dialog page that shows the policy's signatures in a three-column table, below a filter
 * combo: name, ID, and the protocols that use each signature. The label and content providers come
 * from an EMF adapter factory that each page creates for itself. The protocols column is filled
 * from a map, built on first use, from each signature to the protocols that reference it. The
 * combo lists three fixed filters and then one entry per non-hidden protocol family, and
 * applyFilterSelection turns a combo index back into a viewer filter using that same order.
 * setPolicy must be called before createControl, because building the combo and the table input
 * both read the policy.
 */
package com.cisco.scasbbc.client.ui.engage.signatures;

import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.SignatureList;
import com.cisco.scasbb.backend.classification.mng.ProtocolsManager;
import com.cisco.scasbb.backend.classification.provider.ClassificationItemProviderAdapterFactory;
import com.cisco.scasbb.backend.classification.util.ComparatorSwitch;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.ProtocolFamiliesManager;
import com.lorsaza.apps.engage.policy.ProtocolFamily;
import com.lorsaza.apps.engage.policy.ProtocolFamilyArray;
import com.lorsaza.apps.framework.commons.Filter;
import com.lorsaza.apps.framework.commons.NamedObjectFilter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryContentProvider;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class SignatureListPage extends DialogPage {

    /**
     * These column indices index COLUMN_NAMES and are the positions used by createColumns and
     * getColumnText, so all three must stay consistent.
     */
    private static final int PROTOCOLS_COLUMN = 2;

    private static final int INDEX_COLUMN = 1;

    private static final int NAME_COLUMN = 0;

    private static final String[] COLUMN_NAMES = new String[] { "Name",
            "ID", "Assigned to Protocols" };

    /**
     * These are always the first combo entries. applyFilterSelection hard-codes indices 1 and 2
     * for the last two, and offsets every family entry by this array's length.
     */
    private static final String[] FIXED_FILTERS = new String[] { "Show All",
    "DSS Contributed Signatures", "Not Assigned to any Protocol" };

    private Policy policy;

    private ClassificationItemProviderAdapterFactory adapterFactory;

    private Combo filtersCombo;

    private TableViewer tableViewer;

    /**
     * Maps each Signature to the ordered set of protocols that reference it. It stays null until
     * getProtocolsAssociation first runs, and is then reused for the life of the page.
     */
    private Map sigToProtocols;

    private Signature genericSignature;

    public SignatureListPage() {
    }

    public SignatureListPage(String title) {
        super(title);
    }

    public SignatureListPage(String title, ImageDescriptor image) {
        super(title, image);
    }

    /**
     * The adapter factory is created before the viewer because the label and content providers are
     * built from it. The combo starts with no selection, which applyFilterSelection treats like
     * Show All.
     */
    public void createControl(Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new FormLayout());

        filtersCombo = new Combo(composite, SWT.BORDER);
        filtersCombo.setItems(getFilterNames());

        FormData data = new FormData();
        // The combo is pinned 7 pixels from the top-left corner; the table sits 4 pixels below the
        // combo and is attached to the right and bottom edges.
        data.left = new FormAttachment(0, 7);
        data.top = new FormAttachment(0, 7);
        filtersCombo.setLayoutData(data);

        Table table = createTable(composite);
        data = new FormData();
        data.left = new FormAttachment(0, 7);
        data.top = new FormAttachment(filtersCombo, 4);
        data.right = new FormAttachment(100, 7);
        data.bottom = new FormAttachment(100, 7);
        table.setLayoutData(data);

        adapterFactory = new ClassificationItemProviderAdapterFactory();

        tableViewer = createTableViewer(table);
        tableViewer.setInput(getSignatureList());

        attachSelectionListener(filtersCombo, tableViewer);
        attachPaintListener(composite, filtersCombo, tableViewer);

        setControl(composite);
    }

    private void attachPaintListener(final Composite composite, final Combo filtersCombo, final TableViewer tableViewer) {
        // Reapplies the current combo filter on every paint while the page is visible. A filter
        // chosen through Combo.select, which raises no selection event, therefore still takes
        // effect once the page is drawn.
        composite.addPaintListener(new PaintListener() {

            public void paintControl(PaintEvent e) {
                if (composite.isVisible()) {
                    applyFilterSelection(filtersCombo.getSelectionIndex(), tableViewer);
                }

            }

        });

    }

    private SignatureList getSignatureList() {
        return getPolicy().getClassificationCfg().getSignatureList();
    }

    /**
     * Columns are created before the providers are set. The initial sorter orders rows by the name
     * column's text, using the same label provider that renders that text.
     */
    private TableViewer createTableViewer(Table table) {
        TableViewer tableViewer = new TableViewer(table);

        createColumns(tableViewer);

        AdapterFactoryLabelProvider labelProvider = createLabelProvider(adapterFactory);

        tableViewer.setLabelProvider(labelProvider);
        tableViewer.setContentProvider(createContentProvider(adapterFactory));
        tableViewer.setColumnProperties(COLUMN_NAMES);
        tableViewer.setSorter(createViewerSorter(NAME_COLUMN, labelProvider));
        return tableViewer;
    }

    protected AdapterFactoryContentProvider createContentProvider(AdapterFactory adapterFactory) {
        return new AdapterFactoryContentProvider(adapterFactory);
    }

    protected AdapterFactoryLabelProvider createLabelProvider(AdapterFactory adapterFactory) {
        return new AdapterFactoryLabelProvider(adapterFactory) {

            @Override
            public String getColumnText(Object object, int columnIndex) {
                // Only the protocols column is computed here; the name and ID columns fall back to
                // the adapter factory's item providers. Example: a set holding protocols A then B
                // makes the loop write "A", then ", B", giving "A, B".
                if (columnIndex == PROTOCOLS_COLUMN) {
                    // The generic signature gets fixed text because it is left out of the
                    // cross-reference map.
                    if (object == getGenericSignature()) {
                        return "Port Based Protocols...";
                    }

                    SortedSet protocols = getProtocolsAssociation((Signature) object);
                    // A signature that no protocol references has no map entry, so its cell is
                    // empty.
                    if (protocols == null) {
                        return "";
                    }

                    StringBuffer sb = new StringBuffer();
                    String separator = "";
                    for (Iterator iter = protocols.iterator(); iter.hasNext();) {
                        sb.append(separator);
                        sb.append(((Protocol) iter.next()).getName());
                        separator = ", ";
                    }
                    return sb.toString();
                }
                return super.getColumnText(object, columnIndex);
            }

        };
    }

    /**
     * On the first call, this cross-references every signature except the generic one against the
     * policy's protocol list. EcoreUtil.UsageCrossReferencer returns each referenced signature
     * together with the settings that point at it. Unreferenced signatures get no entry, so the
     * method returns null for them rather than an empty set.
     */
    protected SortedSet getProtocolsAssociation(Signature signature) {
        // Built once from the protocols that reference each signature
        if (sigToProtocols == null) {
            sigToProtocols = new HashMap();
            // The list is copied so that removing the generic signature leaves the model's own
            // signature list untouched.
            List signatures = new ArrayList(getSignatureList().getSignatures());
            signatures.remove(getGenericSignature());
            Map crossReferences = EcoreUtil.UsageCrossReferencer.findAll(signatures, getPolicy().getClassificationCfg().getProtocolList());
            for (Iterator iter = crossReferences.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                Signature sig = (Signature) entry.getKey();
                List settings = (List) entry.getValue();
                for (Iterator settingIter = settings.iterator(); settingIter.hasNext();) {
                    addSigToProtocolMapping(sigToProtocols, sig, (EStructuralFeature.Setting) settingIter.next());
                }

            }
        }

        return (SortedSet) sigToProtocols.get(signature);
    }

    private Signature getGenericSignature() {
        // The generic signature is looked up once, through a ProtocolsManager over the
        // classification config, and then cached.
        if (genericSignature == null) {
            ProtocolsManager mng = new ProtocolsManager(getPolicy().getClassificationCfg());
            genericSignature = mng.getGenericSignature();
        }
        return genericSignature;
    }

    /**
     * Each setting is a reference from some object to sig, and that object's container is recorded
     * as the protocol. The set is a TreeSet ordered by the ComparatorSwitch named-object
     * comparator, so a protocol reached through several settings is stored once.
     */
    private void addSigToProtocolMapping(Map sigToProtocols, Signature sig, EStructuralFeature.Setting settings) {
        Set protocols = (Set) sigToProtocols.get(sig);
        if (protocols == null) {
            protocols = new TreeSet((Comparator) ComparatorSwitch.INSTANCE.caseNamedObject(null));
            sigToProtocols.put(sig, protocols);
        }
        protocols.add(settings.getEObject().eContainer());

    }

    private void attachSelectionListener(final Combo filtersCombo, final TableViewer tableViewer) {
        filtersCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                applyFilterSelection(filtersCombo.getSelectionIndex(), tableViewer);
            }
        });
    }

    protected void applyFilterSelection(int selectionIndex, TableViewer tableViewer) {
        // Filters are cleared first so that a new choice replaces the old one instead of stacking
        // on it. Index 0 (Show All) and -1 (no selection) leave the table unfiltered.
        tableViewer.resetFilters();
        if (selectionIndex <= 0) {
            return;
        }

        if (selectionIndex == 1) {
            tableViewer.addFilter(createDssSigsViewerFilter());
            return;
        }

        if (selectionIndex == 2) {
            tableViewer.addFilter(createUnassainedViewerFilter());
            return;
        }

        // Family entries follow the fixed ones in the same non-hidden list that getFilterNames
        // reads. Example: index 4 minus 3 fixed filters selects family 1, whose signature names
        // become the accept set.
        int numFixedFilters = FIXED_FILTERS.length;
        ProtocolFamiliesManager manager = getPolicy().getProtocolFamiliesManager();
        ProtocolFamilyArray protocolFamilies = manager.getNonHiddenProtocolFamilies();
        ProtocolFamily family = (ProtocolFamily) protocolFamilies.asList().get(selectionIndex - numFixedFilters);
        ViewerFilter vf = createViewerFilter(family.getSignatureNames());
        tableViewer.addFilter(vf);
    }

    /**
     * Accepts signatures that no protocol references. The generic signature is hidden here even
     * though it has no map entry.
     */
    private ViewerFilter createUnassainedViewerFilter() {
        return new ViewerFilter() {

            public boolean select(Viewer viewer, Object parentElement, Object element) {
                if (element == getGenericSignature()) {
                    return false;
                }

                SortedSet protocols = getProtocolsAssociation((Signature) element);
                if (protocols == null || protocols.isEmpty()) {
                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    /**
     * Accepts only signatures listed by the policy's dynamic signature script. Any exception while
     * reading that list is rethrown unchecked.
     */
    private ViewerFilter createDssSigsViewerFilter() {
        try {
            List dssSigs = policy.getDynamicSignatureScript().getSignatures();
            return createViewerFilter(dssSigs);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The given list becomes the accept set of a NamedObjectFilter, which then decides for each
     * table element.
     */
    private ViewerFilter createViewerFilter(List signatures) {
        Filter f = new NamedObjectFilter();
        ((NamedObjectFilter) f).addToAcceptSet(signatures);
        return createViewerFilter(f);
    }

    private ViewerFilter createViewerFilter(final Filter f) {
        return new ViewerFilter() {

            public boolean select(Viewer viewer, Object parentElement, Object element) {
                return f.accept(element);
            }
        };
    }

    /**
     * The array holds the families plus the three fixed names. Example: two non-hidden families
     * give five entries, with the family names at indices 3 and 4.
     */
    protected String[] getFilterNames() {
        ProtocolFamiliesManager manager = getPolicy().getProtocolFamiliesManager();
        List families = manager.getNonHiddenProtocolFamilies().asList();
        int numFixedFilters = FIXED_FILTERS.length;
        String[] names = new String[families.size() + numFixedFilters];
        System.arraycopy(FIXED_FILTERS, 0, names, 0, numFixedFilters);

        int i = numFixedFilters;
        for (Iterator iter = families.iterator(); iter.hasNext();) {
            names[i++] = getProtocolFamilyFilterName((ProtocolFamily) iter.next());
        }
        return names;
    }

    /**
     * This name both labels the combo entries and is searched for by getFamilyFilterIndex, so both
     * sides always agree. For example, family X gives "X Signatures".
     */
    protected String getProtocolFamilyFilterName(ProtocolFamily f) {
        return f.getName() + " Signatures";
    }

    private Table createTable(Composite parent) {
        // The table allows single selection only, and a selection highlights the whole row.
        Table table = new Table(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayout(new TableLayout());

        return table;
    }

    private void createColumns(TableViewer viewer) {
        Table table = viewer.getTable();
        TableColumn col = new TableColumn(table, SWT.LEFT, NAME_COLUMN);
        col.setText(COLUMN_NAMES[NAME_COLUMN]);
        col.setWidth(300);
        col.setResizable(true);
        col.addSelectionListener(createColumnSelectionListsner(viewer, NAME_COLUMN));

        col = new TableColumn(table, SWT.LEFT, INDEX_COLUMN);
        col.setText(COLUMN_NAMES[INDEX_COLUMN]);
        col.setWidth(150);
        col.setResizable(true);
        col.addSelectionListener(createColumnSelectionListsner(viewer, INDEX_COLUMN));

        col = new TableColumn(table, SWT.LEFT, PROTOCOLS_COLUMN);
        col.setText(COLUMN_NAMES[PROTOCOLS_COLUMN]);
        col.setWidth(200);
        col.setResizable(true);
        col.addSelectionListener(createColumnSelectionListsner(viewer, PROTOCOLS_COLUMN));
    }

    /**
     * Each header click replaces the viewer's sorter with one that orders rows by that column's
     * text.
     */
    private SelectionListener createColumnSelectionListsner(final TableViewer tableViewer, final int i) {
        return new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                tableViewer.setSorter(createViewerSorter(i, (ITableLabelProvider) tableViewer.getLabelProvider()));

            }
        };
    }

    private ViewerSorter createViewerSorter(final int columnIndex, final ITableLabelProvider labelProvider) {
        return new ViewerSorter() {
            public int compare(Viewer viewer, Object e1, Object e2) {
                // collator is the ViewerSorter's own. Because rows are compared by rendered text,
                // the protocols column sorts by its joined names string.
                return collator.compare(labelProvider.getColumnText(e1, columnIndex), labelProvider.getColumnText(e2, columnIndex));
            }
        };
    }

    public Policy getPolicy() {
        return policy;
    }

    public void setPolicy(Policy policy) {
        this.policy = policy;
    }

    @Override
    public void dispose() {
        // adapterFactory is set only in createControl, so dispose expects the control to have been
        // created.
        adapterFactory.dispose();
        super.dispose();
    }

    /**
     * Selects the family's combo entry, then selects and reveals the signature if one is given; a
     * null family selects Show All.
     */
    public void navigateTo(ProtocolFamily family, Signature signature) {
        setFilterSelection(family);
        if (signature != null) {
            setSignatureSelection(signature);
        }
    }

    protected void setFilterSelection(ProtocolFamily family) {
        int idx = family == null ? 0 : getFamilyFilterIndex(family);
        // An unknown family gives -1, which falls back to Show All. The combo's select call fires
        // no selection event, so the filter is applied later by the paint listener.
        idx = idx == -1 ? 0 : idx;
        filtersCombo.select(idx);
    }

    protected void setSignatureSelection(Signature signature) {
        // Passing true asks the viewer to scroll the selected signature into view.
        tableViewer.setSelection(new StructuredSelection(signature), true);
    }

    private int getFamilyFilterIndex(ProtocolFamily family) {
        String filterName = getProtocolFamilyFilterName(family);
        String[] filters = filtersCombo.getItems();
        for (int i = 0; i < filters.length; i++) {
            // Matching ignores case; if no entry matches, the method returns -1.
            if (filters[i].equalsIgnoreCase(filterName)) {
                return i;
            }
        }

        return -1;
    }
}
