/*
 * Backs a one-column editable table of zone items; each row shows the item's getIpv6Address value.
 * An edit is classified as IPv4 by pattern or as IPv6 by parsing, turned into an IPRange and
 * written into the row's item. If the new range matches an item from setItemList that belongs to a
 * zone from setZoneList, the old range is restored and an error naming that zone is shown.
 * Failures are logged, beeped and shown in a message dialog.
 */
package com.lorsaza.apps.console.model;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.googlecode.ipv6.IPv6Address;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.engage.management.Utilities;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Category;

public class ZoneItemsTableModel extends AbstractTableModel {
	private ZoneListListModel zoneListListModel;
	private static Category logcat = Category
			.getInstance(ZoneItemsTableModel.class);
	/**
	 * Rows are the items of this list in order. add and remove change it and fire table events.
	 */
	public List zoneItems = null;
	final int COLUMN_COUNT = 1;
	/**
	 * This list of items and the zone list below are searched by isDuplicate; setItemList and
	 * setZoneList supply them.
	 */
	private List<ZoneItem> itemList;
	private List<Zone> zoneList;
	/**
	 * Holds the zone name from the last duplicate found and is used in the error text.
	 */
	String name;
	/**
	 * Holds the last duplicate error text, assigned while the exception message is built.
	 */
	String errMsg;

	public ZoneItemsTableModel() {
		this(new ArrayList());
	}

	/**
	 * The list is kept as given, so changes the caller makes to it outside add and remove fire no
	 * table events.
	 */
	public ZoneItemsTableModel(List zoneItems) {
		if (zoneItems == null)
			throw new IllegalArgumentException("zone item list cannot be null");
		this.zoneItems = zoneItems;
	}

	@Override
	public int getColumnCount() {
		return COLUMN_COUNT;
	}

	@Override
	public Object getValueAt(int row, int col) {

		ZoneItem tRec = (ZoneItem) zoneItems.get(row);

		return tRec.getIpv6Address();
	}

	@Override
	public int getRowCount() {
		return zoneItems == null ? 0 : zoneItems.size();
	}

	/**
	 * The column class comes from the value in row 0.
	 */
	public Class getColumnClass(int c) {
		return getValueAt(0, c).getClass();
	}

	public boolean isCellEditable(int row, int col) {
		return true;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		// An empty or null edit only beeps and shows the empty-item message, leaving the item
		// unchanged.
		if (value == null || ((String) value).length() == 0) {
			java.awt.Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = BaseDialog
					.getMessage("policy.ip_item.empty");
			resMsg.showMessageDialog();
		} else {
			ResourceMessage resMsg = null;
			try {
				// The current cell text is kept so the item can be put back to its old range when
				// the new one is rejected.
				String old = getValueAt(row, col).toString();

				String s = getIpType((String) value);
				switch (s) {
				case "Ipv6": // IPv6
					IPRange ipRange = new IPRange((String) value,
							128);
					// An unchanged IPv6 value is written back as is. A changed one must pass the
					// duplicate check before the IPv6 flag is set on the new range.
					if (old.equals(ipRange.toString())) {
						((ZoneItem) zoneItems.get(row)).setIpRange(ipRange);
					}else{
						String isDuplicate = isDuplicate(ipRange.toString());
						if(isDuplicate != null){
							String errValue = ipRange.toString();
							ipRange = IPRange.valueOf(old);
							((ZoneItem) zoneItems.get(row)).setIpRange(ipRange);
							// This exception lands in the IllegalAccessException handler below,
							// which shows the repeated-address message with this text.
							throw new IllegalAccessException(errMsg = "This Zone Item "+errValue+"\n "+
										"\n is already in "+"zone ' "+name+" '");
						}else{
							ipRange.setIPv6(true);
							((ZoneItem) zoneItems.get(row)).setIpRange(ipRange);
						}
					}
					break;
				case "Ipv4": // IPv4
					// IPv4 compares old and new as IPRange objects, while IPv6 compares the old
					// cell text with the new range's string form.
					IPRange oldRange = IPRange.valueOf(old);
					ipRange = IPRange.valueOf((String) value);
					if(oldRange.equals(ipRange)){
						((ZoneItem) zoneItems.get(row)).setIpRange(ipRange);
					}else{
						String isDuplicate = isDuplicate(ipRange.toString());
						if(isDuplicate != null){
							String errValue = ipRange.toString();
							ipRange = IPRange.valueOf(old);
							((ZoneItem) zoneItems.get(row)).setIpRange(ipRange);
							throw new IllegalAccessException(errMsg = "This Zone Item "+errValue+"\n "+
										"\n is already in "+"zone ' "+name+" '");
						}else{
							// If the canonical form equals the current cell text, nothing is
							// written and the method returns before the cell-updated event.
							if(ipRange.toCanonicalForm().equals((String) getValueAt(row , col))){
								return;
							}
							((ZoneItem) zoneItems.get(row)).setIpRange(ipRange);
						}
					}
					break;
				
				default:
					// For invalid text the old range is set again, and the
					// IllegalArgumentException is caught below as an illegal-address message.
					ipRange = IPRange.valueOf(old);
					((ZoneItem) zoneItems.get(row)).setIpRange(ipRange);
					throw new IllegalArgumentException("Illegal IP address");
				}
			} catch (NumberFormatException exception) {
				// Parse errors, illegal arguments and any other exception except the duplicate
				// case all produce the illegal-address message with the typed value.
				logcat.error(exception.toString());
				resMsg = BaseDialog.getMessage("illegal.value.ipAddress",
						value + "");
			} catch (IllegalArgumentException exception) {
				logcat.error(exception.toString());
				resMsg = BaseDialog.getMessage("illegal.value.ipAddress",
						value + "");
			}catch (IllegalAccessException exception) {
				logcat.error(exception.toString());
				resMsg = BaseDialog.getMessage("illegal.value.repipAddress",
						"\n\n "+exception.getMessage());
			} catch (Exception e) {
				logcat.error(e.toString());
				resMsg = BaseDialog.getMessage("illegal.value.ipAddress",
						value + "");
			}
			if (resMsg != null) {
				Toolkit.getDefaultToolkit().beep();
				resMsg.showMessageDialog();
			}
			// Fired after both success and error, so the table redisplays the item's current,
			// possibly restored, value.
			this.fireTableCellUpdated(row, col);
		}
	}

	/**
	 * Returns "Ipv4" when the whole text matches the IPv4-with-mask pattern. It returns "Ipv6"
	 * when the part before the first slash parses as an IPv6 address, so "::1/64" is checked as
	 * "::1". Any other text gives "Invalid".
	 */
	public String getIpType(String ipAddress) {
		Matcher m1 = Utilities.VALID_IPV4_PATTERN_MASK.matcher(ipAddress);
		if (m1.matches()) {
			return "Ipv4";
		}

		try {
			IPv6Address.fromString(ipAddress.split("/")[0]);
			return "Ipv6";
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "Invalid";
	}

	public void add(IPRange ipRange) {
		// The new item is created through the classification factory, and the insert event names
		// the new last row.
		ZoneItem item = ClassificationFactory.eINSTANCE.createZoneItem();
		item.setIpRange(ipRange);
		zoneItems.add(item);
		fireTableChanged(new TableModelEvent(this, getRowCount() - 1,
				getRowCount() - 1, TableModelEvent.ALL_COLUMNS,
				TableModelEvent.INSERT));
	}

	public void remove(int row) {
		zoneItems.remove(row);
		fireTableRowsDeleted(row, row);
	}

	/**
	 * Scans the list in order, comparing with IPRange.equals against each item's range; an empty
	 * list gives false.
	 */
	public boolean contains(IPRange ipRange) {
		Iterator iter = zoneItems.iterator();
		while (iter.hasNext()) {
			ZoneItem item = (ZoneItem) iter.next();

			if (ipRange.equals(item.getIpRange())) {
				return true;
			}
		}
		return false;
	}

	public void setItemList(List<ZoneItem> itemList2) {

		itemList = itemList2;
	}

	public void setZoneList(List zonelist) {
		zoneList = zonelist;
	}

	/**
	 * Finds an item in itemList whose range string equals the text. It then looks through the
	 * zones for one whose items contain that same item by equals, stores and returns that zone's
	 * name, or returns null if none is found.
	 */
	private String isDuplicate(String string) 
	{
		Iterator<ZoneItem> iter = itemList.listIterator();
		Iterator<Zone> iterator = zoneList.listIterator();

		while (iter.hasNext()) {
			ZoneItem item = iter.next();
			if (item.getIpRange().toString().equals(string)) 
			{	
				while (iterator.hasNext()) 
				{
					Zone zone = iterator.next();
					List<ZoneItem> zonelist = zone.getZoneItems();

					for(Iterator iterator2 = zonelist.iterator(); iterator2.hasNext(); ) {
						ZoneItem zoneItem = (ZoneItem) iterator2.next();
						if (zoneItem.equals(item)) {
							name = zone.getName();
							return name;
						}
					}	
					
				}
			}
		}
		return null;
	}

}
