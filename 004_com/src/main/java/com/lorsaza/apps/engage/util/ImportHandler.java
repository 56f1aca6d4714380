/*
 * Imports CSV rows into a classification model and builds flavors and zones from plain text files.
 * handleImport parses the stream with the column validator, checks the column total, then
 * handleRow maps each row onto a named element, found or newly created, plus at most one item. It
 * records each new object's row in objectToRow, so validate can turn EMF diagnostics into line
 * numbers. A row with an empty name column continues the previous element, and an existing element
 * has its items cleared the first time it appears. execNewFlavorImport and execNewZoneImport read
 * one entry per line, delete any flavor or zone of the same name along with its references, and
 * add a freshly indexed replacement.
 */
package com.lorsaza.apps.engage.util;

import com.cisco.scasbb.backend.classification.BaseCollection;
import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorItem;
import com.cisco.scasbb.backend.classification.FlavorList;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.HTTPRefererFlavorItem;
import com.cisco.scasbb.backend.classification.HttpUrlFlavorItem;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.cisco.scasbb.backend.classification.ZoneList;
import com.cisco.scasbb.backend.classification.impl.HTTPRefererFlavorItemImpl;
import com.cisco.scasbb.backend.classification.impl.HttpUrlFlavorItemImpl;
import com.cisco.scasbb.backend.classification.util.ClassificationModelHelper;
import com.googlecode.ipv6.IPv6Address;
import com.googlecode.ipv6.IPv6NetworkMask;
import com.lorsaza.apps.engage.UpgradeApiUtils;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.CSVParserException;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.CSVParser;
import com.lorsaza.apps.engage.management.TableData;
import com.lorsaza.apps.engage.management.Utilities;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.apps.framework.commons.NamedObject;
import com.lorsaza.apps.framework.utils.UrlParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.log4j.Category;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class ImportHandler {
	/**
	 * Number of new elements created by the last handleImport call; rows that only add items to an
	 * element do not count.
	 */
	public int count = 0;
	/**
	 * Name from the last row whose name cell was filled, reused by later rows that leave the name
	 * empty.
	 */
	private StringBuffer elementName = new StringBuffer();
	/**
	 * Index from the last row that gave one, reused when an existing element's row leaves the
	 * index empty.
	 */
	private int elementIndex;
	private int itemColumnCount;
	private int elementColumnCount;
	/**
	 * Column where the item cells start in a row; the constructor moves it to the end of the
	 * element columns.
	 */
	private int itemPropertiesPos = 2;

	protected ServConfRowDescriptor rowDescriptor;	
	protected ServConfColumnValidator validator;
	
	protected static final String EMPTY_STRING = "";
	protected static final int NAME_POS = 0;
	protected static final int INDEX_POS = 1;
	
	protected static final Category logcat = Category.getInstance(ImportHandler.class);
	
	
	/**
	 * Maps each created element or item to its 1-based CSV row, so constructErr can add a line
	 * number to a diagnostic.
	 */
	protected Hashtable objectToRow = new Hashtable();
	/**
	 * Elements whose item lists have already been emptied or newly created during import, so later
	 * rows append items to them instead of clearing them again.
	 */
	protected HashSet clearedObjects = new HashSet();

	public boolean isIPv6;
	/**
	 * Bit count passed to IPRange.createFromSignificantBits for the placeholder ranges in
	 * fillNullIpv4Zones.
	 */
	private final static byte IP_MASK = 32;

	public ImportHandler() {
		
	}
	/**
	 * Item columns follow the element columns in each row: with 2 element and 3 item columns, item
	 * cells sit at 2 to 4 and the file must have 5 columns.
	 */
	public ImportHandler(ServConfRowDescriptor rowDesc, ServConfColumnValidator validator) {
		this();
		rowDescriptor = rowDesc;
		elementColumnCount = rowDesc.getElementDescriptor()
				.getColumnsDescriptors().size();
		itemColumnCount = rowDesc.getItemDescriptor().getColumnsDescriptors()
				.size();
		itemPropertiesPos = elementColumnCount;
		
		this.validator = validator;		
		
	}
	
	public  void handleImport(Object elementsCollection, InputStream fin, Policy policy) 
		throws IOException, CSVParserException, ImportExportException {	
		// Reset so getCount reports only this import.
		count=0;
		
		CSVParser parser = null; 			
		
		parser = new CSVParser(validator, fin);
		TableData table = parser.parse();
		
		// The file must have exactly the element columns plus the item columns; any other width is
		// rejected before any row changes the model.
		if (table.getColumnCount() != elementColumnCount + itemColumnCount)
			throw new ImportExportException("CSV file incompatible with service-configuration part");

		// Rows go in file order, because a row with an empty name or index relies on elementName
		// and elementIndex left by the rows before it.
		for (int i = 0; i < table.getRowCount(); i++)
			handleRow(table, elementsCollection,  i);
		// Model validation runs once, after all rows are applied; the first error or warning
		// aborts the import with its message.
		String err = validate(policy, elementsCollection);
		if (err != null)
			throw new ImportExportException("Problem importing: " + err);			
	}
	
	protected String validate(Policy policy,Object elementsCollection) {		
		final Diagnostician diagnostician = Diagnostician.INSTANCE;
		Diagnostic diagnostic = null;
		// Zone items without a range get placeholders first, so the diagnostician never sees a
		// zone item with a null range.
		fillNullIpv4Zones(policy);
		// A BaseCollection is validated itself; any other collection object causes the policy's
		// service list to be validated instead.
		if (elementsCollection instanceof BaseCollection)
			diagnostic = diagnostician.validate((BaseCollection)elementsCollection);
		else
			diagnostic = diagnostician.validate(policy.getClassificationCfg().getServiceList());
						
		// Returns only the first child diagnostic that is an error or warning, with a line number
		// when its data lets constructErr find a row. Returns null when nothing fails.
		if (diagnostic.getSeverity() == Diagnostic.ERROR || diagnostic.getSeverity() == Diagnostic.WARNING) 
		{
			logcat.debug(diagnostic.getMessage());							
			for (Iterator i = diagnostic.getChildren().iterator(); i.hasNext(); ) 
			{
				final Diagnostic childDiagnostic = (Diagnostic)i.next();								
				switch (childDiagnostic.getSeverity()) 
				{
					case Diagnostic.ERROR:
					case Diagnostic.WARNING:
					{
						logcat.debug("\t"+childDiagnostic.getMessage());
						List data = childDiagnostic.getData();
						String err = "";
						if ( data.size()>0 )
							err = constructErr(childDiagnostic);
						
						return childDiagnostic.getMessage() + " " +err;
					}												
				}
			}
		}
		return null;
	}
	
	// Assigns a free placeholder IPv4 range, derived from the zone index, to every zone item without a range
	private void fillNullIpv4Zones(Policy policy) {
	
		List al = policy.getZoneList().getZones();
		for (int n = 0; n < al.size(); n++) {
			Zone zone = (Zone)al.get(n);
			
			int zone_index = zone.getIndex();
			// The zone index fills the top byte of the placeholder value: zone 3 gives 3 << 24 =
			// 50331648, and the counter fills the lower bits.
			int start_from = zone_index   << 24;
			
			List zl2 = zone.getZoneItems();
			int the_index = 0;
			
			for (int x = 0; x < zl2.size(); x++) {
				ZoneItem zi = (ZoneItem)zl2.get(x);
			if ( zi.getIpRange() ==null )	{// fill the blanks for the ipv4 zones
				IPRange ipr;
				do {
					// Tries counter values 0, 1, 2 and so on until no item in the same zone
					// already holds an equal range.
					ipr = IPRange.createFromSignificantBits(start_from | the_index++, IP_MASK);
				}while (!checkZoneItemForIpRange(zl2, ipr));
				// Restarting at 0 for the next empty item is safe: the range just set is now in
				// the list, so the search skips it. Two empty items in zone 3 get values 50331648
				// and 50331649.
				the_index = 0;
				zi.setIpRange(ipr);
			}
			}
		}		
	}
	
	/**
	 * True when no item in the list has a range equal to ipr; items with a null range are ignored.
	 */
	private boolean checkZoneItemForIpRange(List the_zones, IPRange ipr) {
		for (int x = 0; x < the_zones.size(); x++) {
			ZoneItem zi = (ZoneItem)the_zones.get(x);
			if ( zi.getIpRange() != null &&
					zi.getIpRange().equals(ipr) )
				return false;
		}
		return true; 
	}
	
	private String constructErr(Diagnostic childDiagnostic)
	{
		// The diagnostic code decides which data entries hold the model objects to look up: entry
		// 0 for codes 1, 2, 6, 7 and 8; entry 1, then 2, for codes 3 and 4; entry 2, then 4, for
		// code 5.
		int code = childDiagnostic.getCode();
		List data = childDiagnostic.getData();
		Integer row = null;
		switch (code) 
		{
			case 1:
			case 2:
			case 6:
			case 7:
			case 8:
				row = (Integer)objectToRow.get( data.get(0) );
				if ( row == null )
					return "";
				return "line number: "+row.intValue(); 

			case 3:
			case 4:
				row = (Integer)objectToRow.get( data.get(1) );
				if ( row == null )
					row = (Integer)objectToRow.get( data.get(2) );
				if ( row == null )
					return "";
				return "line number: "+row.intValue();
				
			case 5:
				row = (Integer)objectToRow.get( data.get(2) );
				if ( row == null )
					row = (Integer)objectToRow.get( data.get(4) );
				if ( row == null )
					return "";
				return "line number: "+row.intValue(); 
		}
				
		// Any other code yields null rather than an empty string.
		return null;
	}
	
	private void handleRow(TableData table, Object elementsCollection, int row) 
	throws ImportExportException {
		final ClassificationFactory cf = ClassificationFactory.eINSTANCE;
		String name = (String)table.getValueAt(row, NAME_POS);		// CSV: 0
		
		
		String sIndex = (String)table.getValueAt(row, INDEX_POS);		// CSV: 1
		
		Object element = null;
		
		boolean newElement=false;
		
		// An empty name cell continues the element named by an earlier row; a filled one becomes
		// the name for the rows after it.
		if (name == null)
			name = elementName.toString();
		else {
			elementName.setLength(0);
			elementName.append(name);
		}
		
		// Elements created by earlier rows of this import are already in the collection, so
		// continuation rows find them here.
		element = findElement(elementsCollection, name);				
		
		if( element != null )			
		{										// existing element: its items are replaced by the imported ones
			// new Integer throws NumberFormatException when the index cell is not a number.
			if (sIndex == null)
				sIndex = elementIndex+"";
			else {
				elementIndex = new Integer(sIndex).intValue();
			}
			
			// The first row that meets an element already in the collection empties its items, so
			// the import replaces them rather than adding to them.
			if( !clearedObjects.contains(element) )
				clearElement(element);
		}
		else							// no element found: a new one needs both name and index columns
		{
			// Checks the raw cells, so a name inherited from an earlier row does not satisfy this;
			// the error reports the 1-based row.
			if ( (String)table.getValueAt(row, 0) == null || (String)table.getValueAt(row, 1) == null )
			{
				throw new ImportExportException( "Element with empty name or Index at row "+(row+1) );
			}
			
			newElement=true;
			element = addNewElement(elementsCollection, table, row);
			objectToRow.put(element, new Integer(row+1) );
		}
		
		// A new element is marked here too, so its next continuation row does not clear the item
		// just added.
		clearedObjects.add(element);
		//	check if there are items for creating
		if (hasItems(table, row)) {
			EObject item = cf.create(rowDescriptor.getItemsClass());
			
			// setObjectProperties returns true or throws, so every item that reaches this point is
			// added.
			if ((setObjectProperties(table, row, item, itemColumnCount, itemPropertiesPos, rowDescriptor.getItemDescriptor())) )
			{
					addNewItem(element, item);
					objectToRow.put(item, new Integer(row+1) );
			}
		}

		if ( newElement ) count++;
	}
	
	private boolean safeDeleteFlavor(Policy policy, String name)
	{
		// Returns false and logs an error when no flavor has that name; otherwise references to it
		// are removed before the flavor leaves the list.
		FlavorList lists = policy.getClassificationCfg().getFlavorList();
		NamedObject element = lists.findByName(name);
		if (null == element) {
			logcat.error("No flavor named " + name);
			return false;
		} else {
			removeReferences((EObject) element);
			return lists.getFlavors().remove(element);
		}
	}
	
	private static boolean safeDeleteZone(Policy policy, String name)
	{
		ZoneList lists = policy.getClassificationCfg().getZoneList();
		NamedObject element = lists.findByName(name);
		if (null == element) {
			logcat.error("No Zone named " + name);
			return false;
		} else {
			removeReferences((EObject) element);
			return lists.getZones().remove(element);
		}
	}
	
	private static void removeReferences(EObject deletedElement) {
		EObject top = deletedElement;
		// Climbs the containment chain to the enclosing ClassificationConfiguration, so the
		// reference search covers the whole configuration.
		while (top != null && !(top instanceof ClassificationConfiguration)) {
			top = top.eContainer();
		}
		Collection referrers = EcoreUtil.UsageCrossReferencer.find(deletedElement, top);
		ClassificationModelHelper.removeReferrers(referrers);
	}
	
	public boolean execNewFlavorImport(Policy policy, String filename, int whichFlavor) 
													throws IOException, IndexOutOfBoundsException, 
														   IllegalArgumentException, ApplyException, DuplicateItemException { 
		
		
			FileReader fileReader = new FileReader(filename);
			
			BufferedReader b_reader = new BufferedReader(fileReader);
			String line = "",flavorName;
			// get the name of the file,without the suffix will be the flavor name
			File chosenFile = new File(filename);
			flavorName = chosenFile.getName();
		
			// The flavor name is the file name without its last extension, e.g. "sites.txt" gives
			// "sites"; a name with no dot makes substring throw.
			flavorName = flavorName.substring(0,flavorName.lastIndexOf('.'));
			FlavorList flavorList = policy.getClassificationCfg().getFlavorList();
			NamedObject obj = policy.getClassificationCfg().getFlavorList().findByName(flavorName);
			
			// A flavor of the same name may only be replaced by one of the same type; otherwise
			// the import stops before anything is deleted.
			if( obj != null )
			{
				if ( ((Flavor) obj).getFlavorType().getValue() != whichFlavor ) // the user tries to import an HTTP URL flavor to an HTTP REF 
					throw new IllegalArgumentException("Could not duplicate the policy");
				
				if ( whichFlavor == 4 )			// HTTP referer
				{
					if ( ((Flavor) obj).getFlavorType().getValue() == 2 )		// HTTP URL
						throw new IllegalArgumentException("Flavor Name already exist in HTTP URL");
				}
				else
				{
					if ( ((Flavor) obj).getFlavorType().getValue() == 4 )
						throw new IllegalArgumentException("Flavor Name already exist in HTTP Referer");
				}
			}
				
				
						
			// Any old flavor of this name is removed with its references before the new one takes
			// a free index.
			safeDeleteFlavor(policy, flavorName );
			final ClassificationFactory cFactory = ClassificationFactory.eINSTANCE;
			
			Flavor urlFlavor= null,refFlavor = null;
			// A whichFlavor of 2 builds an HTTP URL flavor; every other value builds an HTTP
			// referer flavor.
			if ( whichFlavor == 2 )
							urlFlavor = cFactory.createFlavor(FlavorType.HTTP_URL_LITERAL);
			else
							refFlavor = cFactory.createFlavor(FlavorType.HTTP_REFERER_LITERAL);
		
			int index;
			if ( whichFlavor == 2 )
			{
					urlFlavor.setName(flavorName);
					index = UpgradeApiUtils.getFreeFlavorIndex(policy);
					urlFlavor.setIndex(index);
			}
			else
			{
					refFlavor.setName(flavorName);
					index = UpgradeApiUtils.getFreeFlavorIndex(policy);
					refFlavor.setIndex(index);
			}
			
			String[] keys;
			while( line != null )
			{
				line = b_reader.readLine();
				if( line != null )
				{
					if ( line.trim().length() == 0 )
						continue;
					// Each non-blank line becomes one item; the four parsed parts fill host
					// suffix, URI prefix, URI suffix and parameter prefix in that order.
					keys = UrlParser.getKeyFromUrl(line);
					FlavorItem urlItem = null;
					
					 if (whichFlavor == 2)
					 {
						 urlItem = cFactory.createFlavorItem(FlavorType.HTTP_URL_LITERAL);
						 ((HttpUrlFlavorItem)urlItem).setHostSuffix(keys[0]);
						 ((HttpUrlFlavorItem)urlItem).setUriPrefix(keys[1]);
						 ((HttpUrlFlavorItem)urlItem).setUriSuffix(keys[2]);
						 ((HttpUrlFlavorItem)urlItem).setParamsPrefix(keys[3]);
					 }
					 else
					 {
						 urlItem =  cFactory.createFlavorItem(FlavorType.HTTP_REFERER_LITERAL);
						 ((HTTPRefererFlavorItem)urlItem).setHostSuffix(keys[0]);
						 ((HTTPRefererFlavorItem)urlItem).setUriPrefix(keys[1]);
						 ((HTTPRefererFlavorItem)urlItem).setUriSuffix(keys[2]);
						 ((HTTPRefererFlavorItem)urlItem).setParamsPrefix(keys[3]);
					 }
					 if ( whichFlavor == 2 )
							urlFlavor.getFlavorItems().add(urlItem);
					 else
							refFlavor.getFlavorItems().add(urlItem);

						
				}//if
			
			}//while
			// The new flavor joins the list only after every line has been read.
			if ( whichFlavor == 2 )
				flavorList.getFlavors().add(urlFlavor);
			else
				flavorList.getFlavors().add(refFlavor);
			b_reader.close();	
		return true; 
	}
	
	public boolean execNewZoneImport(Policy policy, String filename) throws Exception {
		FileReader fileReader = new FileReader(filename);	
		BufferedReader b_reader = new BufferedReader(fileReader);
		String line = "";
		File chosenFile = new File(filename);
		
		// The extension is dropped only when the dot is not first and at least one character
		// follows it: "nets.txt" gives "nets", while "nets." keeps the argument as passed.
		int idx = chosenFile.getName().lastIndexOf('.');
		if( idx > 0 && idx <= chosenFile.getName().length()-2 )
			filename = chosenFile.getName().substring(0, idx);
		
		ZoneList zoneList = policy.getClassificationCfg().getZoneList();
		// Same-named zone and its references go first, so the new zone replaces it.
		safeDeleteZone(policy, filename );	
		final ClassificationFactory cFactory = ClassificationFactory.eINSTANCE;
		
		Zone zone = cFactory.createZone();
		int index;
		index = UpgradeApiUtils.getFreeZoneIndex(policy);
		zone.setIndex(index);
		zone.setName(filename);
				
			String ip ;
			
			while( (line = b_reader.readLine()) != null)
			{
				
				ZoneItem zoneItem = cFactory.createZoneItem();   
			
				if( line != null )
				{
					ip = line.trim();
					// Classification uses the trimmed line; lines classed "Invalid", blank lines
					// among them, are skipped without error.
					String type = getIpType(ip);
					
					if (type.equals("Ipv6")) {
						// The normalized "address/mask" string is split back into address and
						// prefix length for the IPRange.
						String[] v6 = calculateIpv6(ip).split("/");
						IPRange ipv6 = new IPRange(v6[0], Integer.parseInt(v6[1]));
						ipv6.setIPv6(true);
						zoneItem.setIpRange(ipv6);						
					} 
				    else if (type.equals("Ipv4")) {										
						// IPv4 lines are parsed by IPRange.valueOf from the line as read.
						IPRange ipr = IPRange.valueOf(line);
						zoneItem.setIpRange(ipr);						
			        }	
					else {
						continue;
					}
					zone.getZoneItems().add(zoneItem);	
					
				}// if
								
			} // while		
			zoneList.getZones().add(zone);
			b_reader.close();	 	
		return true;
	}
	
	public String getIpType(String addr) {
		String ipAddress = addr;
		// IPv4 with an optional mask is tried first; anything calculateIpv6 accepts is IPv6. The
		// returned strings are matched exactly by execNewZoneImport.
		Matcher m1 = Utilities.VALID_IPV4_PATTERN_MASK.matcher(ipAddress);
		if(m1.matches()) {
			return "Ipv4";
		} else {
			try {
				calculateIpv6(ipAddress);
				return "Ipv6";
			} catch (Exception e) {				
				return "Invalid";
			}
		}
	}
	
	private String calculateIpv6(String value) throws IllegalArgumentException
	{
		try
		{
			String[] iparr = value.split("/");		// support "IPv6Address/mask"
			IPv6Address ipv6 = IPv6Address.fromString(iparr[0]);
			// An address with no "/mask" counts as a single host, prefix 128.
			int mask = 128;
			if ( iparr.length > 1 )
				mask = Integer.parseInt( iparr[1] );
			
			// Host bits are zeroed and the full form is returned: "2001:db8::1/64" yields
			// "2001:0db8:0000:0000:0000:0000:0000:0000/64".
			IPv6Address ipv6_mask = ipv6.maskWithNetworkMask( IPv6NetworkMask.fromPrefixLength(mask) );
			return ipv6_mask.toLongString() +"/" + mask;
		}
		catch (Exception e) 
		{
			// Any failure, such as a bad address, non-numeric mask or prefix out of range, becomes
			// one IllegalArgumentException naming the input.
			throw new IllegalArgumentException("Invalid IP Address "+value);
		}
	}
	
	private void clearElement(Object itemsCollection) throws ImportExportException {
		// Objects that are not EObjects have no item feature to clear and are left unchanged.
		if (itemsCollection instanceof EObject == false)
			return; // do nothing;
		
		final Object obj = ((EObject) itemsCollection).eGet(rowDescriptor.getItemsList());
		if (obj instanceof List) {
			final List items = (List) obj;
			// An exception whose message contains "Invalid thread access" is ignored; any other is
			// rethrown as ImportExportException.
			try {
			    items.clear();
			} catch (Exception ex) {
			// bypass
				if(ex != null && !ex.getMessage().contains("Invalid thread access"))
					throw new ImportExportException(ex.getMessage());
			}
		}
	}

	protected Object addNewElement(Object elementsCollection, TableData table, int row) throws ImportExportException {	
		final Object element = ClassificationFactory.eINSTANCE.create(rowDescriptor.getElementClass());
		// Element properties come from columns 0 up to elementColumnCount; the new element is then
		// appended to the collection's feature list.
		setObjectProperties(table, row, element, elementColumnCount, 0, rowDescriptor.getElementDescriptor());			
		final List elements = (List)((BaseCollection)elementsCollection)
		.eGet(rowDescriptor.getElementsCollection());
		elements.add(element);
		return element;
	}
	
	protected void addNewItem(Object element, EObject item) throws ImportExportException {
		final List items = (List) ((EObject) element).eGet(rowDescriptor.getItemsList());
		try{
		items.add(item);			// throws java.lang.ArrayStoreException in case of a wrong list, i.e ip list and flavor with the same name
		}
		catch(ArrayStoreException e)
		{
			// The ArrayStoreException is rethrown with the item's class and text so the caller
			// sees which import row clashed.
			String message = "Failed to import item : trying to add a new item of type "
				+ item.getClass().getName()
				+ " with a name that already exists in the Policy for an item of another type " + " [" + item.toString() + "]";
			logcat.error(message);
			throw new ArrayStoreException(message);
		}catch(Exception ex) {		
			//bypass
			if(ex != null && !ex.getMessage().contains("Invalid thread access"))
				throw new ImportExportException(ex.getMessage());
		}

	}

	private boolean hasItems(TableData table, int row) {
		// Only the first item column is looked at.
		if ( (table.getValueAt(row, itemPropertiesPos) != null ) && ((String)table.getValueAt(row, itemPropertiesPos) ).equalsIgnoreCase("No items") )
			return false;
		return true;
	}
	
	protected boolean setObjectProperties(TableData table, int row, Object obj,
			int columnCount, int offset, CsvDescriptor objectDescriptor)
			throws ImportExportException {

		Object property = null;
		String s = null;
		for (int i = 0; i < columnCount; i++) {
			// Cells are read from offset onward, but descriptors use the position i relative to
			// the object's own columns.
			s = (String) table.getValueAt(row, i + offset);
			// URL and referer flavor items take an empty string for a missing cell; other objects skip it
			if (s == null)
				if (obj instanceof HttpUrlFlavorItemImpl || obj instanceof HTTPRefererFlavorItemImpl )
					s = EMPTY_STRING;
				else
					continue;
			
			Object descriptor = objectDescriptor.getColumnDescriptor(i);

			try {
				// Cell validators are looked up by absolute column index, matching the CSV layout
				// the parser was given.
				property = validator.getCellValidator(i + offset)
						.constructObject( s, descriptor );
			} catch (Exception e) {
				throw new ImportExportException(
						"Error while trying to create property \"" + s
								+ "\" to element \"" + elementName + "\" at row " + (row+1), e);
			}

						
			// A String descriptor names a bean property set by reflection; any other descriptor is
			// treated as an EMF structural feature and set through eSet.
			if (descriptor instanceof String) {				
				try {
					// Integer values go to the int-parameter setter, because getMethod would not
					// match a setter taking int when asked for Integer.
					if (property instanceof Integer)
						setProperty(obj, descriptor, ((Integer)property).intValue());
					else
						setProperty(obj, descriptor, property);					
				} catch (Exception e) {
					throw new ImportExportException("Error while trying to set property " + (String) descriptor + " to element " + 
							elementName + " at row " + (row+1),  e);
				}
				
			} else {
				((EObject) obj).eSet((EStructuralFeature) descriptor, property);
			}			
		}

		// Never false; failures throw instead.
		return true;
	}

	private void setProperty(Object obj, Object descriptor, Object property) 
		throws NoSuchMethodException, 	IllegalAccessException, InvocationTargetException {
		// getMethod needs exact parameter types, so the setter must take the property's runtime
		// class, not a supertype.
		Method method = obj.getClass()
				.getMethod("set" + (String) descriptor,
						new Class[] {property.getClass()});
		method.invoke(obj, new Object[] { property });
	}
	
	private void setProperty(Object obj, Object descriptor, int property) 
		throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		// Finds a setter whose parameter is the primitive int and boxes the value for invoke.
		Method method = obj.getClass().getMethod(
				"set" + (String) descriptor, new Class[] {Integer.TYPE});
		method.invoke(obj, new Object[]{new Integer(property)});
	}
	
	protected Object findElement(Object collection, String name) {
		// The collection must be a BaseCollection; a null result makes handleRow create a new
		// element.
		return (EObject)((BaseCollection)collection).findByName(name);	
	}
	
	public int getCount() {
		// Stays at the last import's total until the next handleImport resets it.
		return count;
	}

}
