/*
 * Writes service-configuration elements and their child items as CSV tables, and writes flavor URL
 * lists and zone IP ranges as plain text files, one per object. handleExport builds a header row
 * from the row descriptor and hands the list to exportElements. exportElements passes each element
 * to handleRow, which gets the element's children from getItemsList and adds one row per child.
 * Rows are filled by setElementProperties and setItemProperties through formatProperties, which
 * reads each column and turns it into text with formatProperty. Element cells start at position 0,
 * and item cells start at itemPropertiesPos.
 */
package com.lorsaza.apps.engage.util;

import com.cisco.scasbb.backend.classification.impl.FlavorImpl;
import com.cisco.scasbb.backend.classification.impl.HTTPRefererFlavorItemImpl;
import com.cisco.scasbb.backend.classification.impl.HttpUrlFlavorItemImpl;
import com.cisco.scasbb.backend.classification.impl.ZoneImpl;
import com.cisco.scasbb.backend.classification.impl.ZoneItemImpl;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.management.CSVFormatter;
import com.lorsaza.apps.engage.management.TableData;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.apps.framework.commons.NamedObject;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class ExportHandler{

    /** Position of name column in the CSV input files */
    private static final int NAME_POS = 0;
    
    /** Position of index column in the CSV input files */
    private static final int INDEX_POS = 1;

    private static final String EMPTY_STRING = "";

    /**
     * Written in place of missing URL parts, both in flavor URL files and for null HTTP URL or
     * referer properties in CSV cells.
     */
    private static final String WILD_CARD = "*";
    
    /**
     * Only the one-argument constructor sets this. The CSV export path reads it, and the flavor
     * and zone file exports do not.
     */
    protected ServConfRowDescriptor rowDescriptor;

    private int itemColumnCount;
    protected int elementColumnCount;
    /**
     * Index in a row where item cells begin. It is 2 with the no-argument constructor and equal to
     * elementColumnCount otherwise.
     */
    private int itemPropertiesPos;
    
    /**
     * Number of elements exported so far.
     */
    public int addedElements;

    /**
     * The last formatted property value.
     */
    public String value;
    
    public ExportHandler() {
        itemPropertiesPos = 2;
    }

    public ExportHandler(ServConfRowDescriptor rowDesc) {
        this();
        rowDescriptor = rowDesc;
        // The counts are read from the descriptor list sizes once, here; columns added to the
        // descriptor afterwards do not change them.
        itemColumnCount = rowDesc.getItemDescriptor().getColumnsDescriptors()
                        .size();
        elementColumnCount = rowDesc.getElementDescriptor()
                        .getColumnsDescriptors().size();
        // Vector.add(index, x) requires index <= size, so item cells must start exactly where
        // element cells end. For example, three element columns put the first item cell at
        // position 3.
        itemPropertiesPos = elementColumnCount;
    }

    /**
     * Handle export to .CSV file
     * @param exportList
     * @param fout
     * @param name
     * @throws IOException
     */
    public void handleExport(Object exportList, OutputStream fout, String name)
                    throws IOException {

        CSVFormatter formatter = new CSVFormatter(fout);
        TableData table = new TableData(name);
        table.setVersion(com.lorsaza.apps.engage.Engage.VERSION_STRING);
        // Total width is element columns plus item columns, for example 3 + 4 = 7.
        table.setColumnCount(elementColumnCount + itemColumnCount);
        Vector row = new Vector(elementColumnCount + itemColumnCount);
        int index = 0;
        for (index = 0; index < elementColumnCount; index++) {
            Object obj = rowDescriptor.getElementColumnDescriptor(index);
            // String descriptors appear as header text unchanged; structural features contribute
            // their EMF name.
            if (obj instanceof String) {
                row.add(index, (String) obj);
            }
            else {
                row.add(index, ((EStructuralFeature) obj).getName());
            }
        }

        for (index = 0; index < itemColumnCount; index++) {
            Object obj = rowDescriptor.getItemColumnDescriptor(index);
            if (obj instanceof String) {
                row.add(index + itemPropertiesPos, (String) obj);
            }
            else {
                // Here we decorate the heading according to ucm format.
                String attribute = ((EStructuralFeature) obj).getName();
                // The check is by count alone. For URL items whose features are hostSuffix,
                // paramsPrefix, uriSuffix and uriPrefix, the headers become host, params,
                // pathSuffix and pathPrefix; other feature names pass through unchanged.
                if (itemColumnCount == 4) { // for ucm format we have 4 columns
                    if (attribute.equals("hostSuffix")) {
                        attribute = "host";
                    }
                    if (attribute.equals("paramsPrefix")) {
                        attribute = "params";
                    }
                    if (attribute.equals("uriSuffix")) {
                        attribute = "pathSuffix";
                    }
                    if (attribute.equals("uriPrefix")) {
                        attribute = "pathPrefix";
                    }
                }
                row.add(index + itemPropertiesPos, attribute);
            }
        }

        // The header must be set and all rows added before format writes the table to fout. The
        // stream is left open for the caller.
        table.setColumnIdentifiers(row);
        exportElements(table, exportList);
        formatter.format(table);
    }

    protected void exportElements(TableData table, Object exportList) {
        int i = 0;
        // exportList is cast to List, so a caller must pass one. Rows appear in the order of the
        // list.
        for (i = 0; i < ((List) exportList).size(); i++) {
            handleRow(table, (((List) exportList).get(i)));
        }
    }

    protected void handleRow(TableData table, Object element) {
        // Only the first row gets real element values. An element with three items gives three
        // rows, and rows two and three have empty strings in the element columns.
        boolean nullifyElement = false;
        List items = getItemsList(element);
        if (!items.isEmpty()) {
            Iterator iter = items.iterator();
            EObject item;
            while (iter.hasNext()) {
              
                item = (EObject) iter.next();
                Vector row = new Vector();
                setElementProperties(element, row, nullifyElement);
                setItemProperties(item, row);
                table.addRow(row);
                // only the first row of an element carries its properties
                nullifyElement = true;
            }
        }
        else {
            // An element with no items still gives one row: its element cells, then "No items" in
            // the first item cell. Because no other item cells are added, this row is shorter than
            // the header.
            Vector row = new Vector(elementColumnCount + itemColumnCount);
            setElementProperties(element, row, nullifyElement);
            row.add(itemPropertiesPos, "No items");
            table.addRow(row);
        }
        // Counts elements, not rows.
        addedElements++;
    }

    /**
     * It exports new Flavor format.
     * @param elementsSelected
     * @param filePath
     */

    public boolean exportNewFlavorFormat(List elementsSelected, String filePath)
                    throws IOException, SecurityException,
                    IllegalArgumentException, IllegalAccessException,
                    InvocationTargetException {
        String fileName = "";
        List elements = elementsSelected;
        Iterator i = elements.iterator();
        fileName = filePath;
        while (i.hasNext()) {
            FlavorImpl flav;
            flav = (FlavorImpl) i.next();

            // Each flavor gets its own file, "<filePath>/<flavor name>.csv". Opening it with
            // append false overwrites any existing file of that name.
            fileName = fileName + "/" + flav.getName() + ".csv";

            FileWriter fout = new FileWriter(fileName, false);

            List flavors = flav.getFlavorItems();
            Iterator itr = flavors.iterator();
            String url = "";
            /*
             * Build a URL for each flavor item from its host, path and params
             * fields, using "*" where a field is missing or a wildcard.
             */
            while (itr.hasNext()) {
                url = "http://";
                Object item = itr.next();
                /* Check for the null case in case of the hostSuffix */
                try {
                    // Flavor items of different classes are read by reflection, so an item class
                    // without this getter takes the NoSuchMethodException branch and gets "*".
                    Method getHostsuffix_m = item.getClass().getMethod(
                                                                       "getHostSuffix");
                    // A null getter result makes toString throw NullPointerException; the catch
                    // turns that into the wildcard. Access or invocation failures are not caught
                    // and propagate to the caller.
                    String getHostSuffix = getHostsuffix_m.invoke(item)
                                    .toString();
                    if (getHostSuffix == null || getHostSuffix.equals(WILD_CARD)) {
                        url = url.concat(WILD_CARD);
                    }
                    else {
                        url = url.concat(getHostSuffix);
                    }
                }
                catch (NoSuchMethodException | NullPointerException e) {
                    url = url.concat(WILD_CARD);
                }
                /* Check for the null, and "/" cases in case of the uriPrefix */
                try {
                    Method getUrlPrefix_m = item.getClass().getMethod(
                                    "getUriPrefix");
                    String getUrlPrefix = getUrlPrefix_m.invoke(item)
                                    .toString();
                    if (getUrlPrefix == null || getUrlPrefix.equals(WILD_CARD)) {
                        url = url.concat("/" + WILD_CARD);
                    }
                    else {
                        // A leading "/" is not doubled, so "dir" and "/dir" both become "/dir".
                        if (getUrlPrefix.startsWith("/")) {
                            url = url.concat(getUrlPrefix);
                        }
                        else {
                            url = url.concat("/" + getUrlPrefix);
                        }
                    }
                }
                catch (NoSuchMethodException | NullPointerException e) {
                    url = url.concat("/" + WILD_CARD);
                }
                /*
                 * Check for the null, "/" and the "//" and the "/" at the front
                 * and in another case with "/", appended in uriSuffix flavor for
                 * HTTP.
                 */
                try {
                    Method getUriSuffix_m = item.getClass().getMethod(
                                    "getUriSuffix");
                    String getUriSuffix = getUriSuffix_m.invoke(item)
                                    .toString();
                    if (getUriSuffix == null || getUriSuffix.equals(WILD_CARD)) {
                        url = url.concat("//" + WILD_CARD);
                    }
                    else {
                        // A suffix starting with "/" gets one more slash and any other suffix gets
                        // two, so "x" and "/x" both end up as "//x".
                        if (getUriSuffix.startsWith("/")) {
                            url = url.concat("/" + getUriSuffix);
                        }
                        else {
                            url = url.concat("//" + getUriSuffix);
                        }
                    }
                }
                catch (NoSuchMethodException | NullPointerException e) {
                    url = url.concat("//" + WILD_CARD);
                }
                /*
                 * Check for the null and "?" cases in case of the paramsPrefix
                 */
                try {
                    Method getParamsPrefix_m = item.getClass().getMethod(
                                    "getParamsPrefix");
                    String getParamsPrefix = getParamsPrefix_m.invoke(item)
                                    .toString();
                    if (getParamsPrefix == null
                                    || getParamsPrefix.equals(WILD_CARD)) {
                        url = url.concat("?" + WILD_CARD);
                    }
                    else {
                        // The params text is added after "?" as stored.
                        url = url.concat("?" + getParamsPrefix);
                    }
                }
                catch (NoSuchMethodException | NullPointerException e) {
                    url = url.concat("?" + WILD_CARD);
                }
                /* To show the list of URLs from one file. */
                fout.write(url);
                fout.write("\n");
            }
            fout.close();
            // Resetting to the base path keeps the next flavor's name from being appended to this
            // file's path.
            fileName = filePath;
        }
        // Returns true whenever every file is written; failures come out as exceptions instead.
        return true;
    }
    
    /**
     * It exports zone format writing the zone based ip mask.
     * @param elementsSelected
     * @param filePath
     */

    public boolean exportNewZoneFormat(List elementsSelected, String filePath)
                    throws IOException {
        String fileName = "";
        /** It uses the elementSelected list of zone. */
        List elementsList = elementsSelected;
        Iterator iterator = elementsList.iterator();
        fileName = filePath;
        /**
         * Write one file per zone.
         */
        while (iterator.hasNext()) {
            ZoneImpl zoneImpl = (ZoneImpl) iterator.next();
            // Here the path separator is a backslash, so each zone file is "<filePath>\<zone
            // name>.csv", overwritten if it exists.
            fileName = fileName + "\\" + zoneImpl.getName() + ".csv";
            FileWriter writer = new FileWriter(fileName, false);
            List zoneItems = zoneImpl.getZoneItems();
            Iterator zoneItemsIterator = zoneItems.iterator();
            while (zoneItemsIterator.hasNext()) {
                ZoneItemImpl zoneItemImpl = (ZoneItemImpl) zoneItemsIterator
                                .next();
                IPRange ipRange = zoneItemImpl.getIpRange();
                // Each zone item becomes one line holding its IPRange's toString text.
                writer.write(ipRange.toString());
                writer.write("\n");
            }
            writer.close();
            // Resetting to the base path keeps zone names from piling up in the path.
            fileName = filePath;
        }
        return true;
    }

    protected List getItemsList(Object element) {
        // Reads the row descriptor's items feature through eGet, so the element must be an EObject
        // whose value for that feature is a List.
        return (List) (((EObject) element).eGet(rowDescriptor.getItemsList()));
    }

    /**
     * When isEmpty is true, every element column gets an empty string instead of the element's
     * values.
     */
    protected void setElementProperties(Object element, Vector row,
                    boolean isEmpty) {
        formatProperties(rowDescriptor.getElementDescriptor(),
                         elementColumnCount, 0, element, row, isEmpty);
    }

    /**
     * Item cells are never blanked.
     */
    private void setItemProperties(Object item, Vector row) {
        formatProperties(rowDescriptor.getItemDescriptor(), itemColumnCount,
                         itemPropertiesPos, item, row, false);
    }

    protected void formatProperties(CsvDescriptor objectDescriptor,
                    int numOfProperties, int startPos, Object objToFormat,
                    Vector row, boolean emptyProperties) {
        int i = 0;
        // Blanking fills numOfProperties empty strings from startPos onward without reading the
        // object.
        if (emptyProperties) {
            for (i = 0; i < numOfProperties; i++) {
                row.add(i + startPos, EMPTY_STRING);
            }
            return;
        }
        
        for (i = 0; i < numOfProperties; i++) {
            Object property;
            Object desc = objectDescriptor.getColumnDescriptor(i);
            // A String descriptor names a getter: "Name" calls getName(). A missing or failing
            // getter becomes a RuntimeException naming the class and the property.
            if (desc instanceof String) {
                try {
                    Method method = objToFormat.getClass().getMethod(
                                                                     "get" + (String) desc);
                    property = method.invoke(objToFormat);
                }
                catch (Exception e) {
                    throw new RuntimeException(
                                               "The service-configuration element "
                                                               + objToFormat
                                                                               .getClass()
                                                                               .getName()
                                                               + " does not have a property "
                                                               + (String) desc);
                }
            }
            else {
                // Feature descriptors are read through EMF eGet, without reflection.
                property = ((EObject) objToFormat)
                                .eGet((EStructuralFeature) desc);
            }
            try {
                // value is overwritten for each column, so after a row it holds the text of the
                // last cell written.
                value = formatProperty(property, objToFormat);
                row.add(i + startPos, formatProperty(property, objToFormat));
            }
            catch (Exception e) {
                throw new RuntimeException(
                                           "Internal error while trying to get property "
                                                           + property
                                                                           .getClass()
                                                                           .getName());
            }
        }
    }

    protected String formatProperty(Object obj, Object objectType) {
        // objectType is the object that owns the property. A null value on an HTTP URL or referer
        // item prints as "*"; a null on any other object gives an empty cell.
        if (((obj == null))
                        && ((objectType instanceof HttpUrlFlavorItemImpl || objectType instanceof HTTPRefererFlavorItemImpl))) {
            return WILD_CARD;
        }
        if (obj == null) {
            return EMPTY_STRING;
        }
        String s;
        // A referenced NamedObject is exported by its name and not by toString.
        if (obj instanceof NamedObject) {
            s = ((NamedObject) obj).getName();
        }
        else {
            try {
                // toString is called through reflection; any failure is rethrown as a
                // RuntimeException naming the value's class.
                Method method = obj.getClass().getMethod("toString");
                s = (String) method.invoke(obj);
            }
            catch (Exception e) {
                throw new RuntimeException(
                                           "Internal error while trying to get property "
                                                           + obj.getClass()
                                                                           .getName());
            }
        }
        return s;
    }
}
