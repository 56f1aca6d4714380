package com.lorsaza.apps.console.policy.pkg;

import com.lorsaza.apps.console.quota.data.QuotaBucketData;
import com.lorsaza.apps.console.quota.data.QuotaBucketDataLegacy;
import com.lorsaza.apps.console.quota.data.QuotaBucketDataPeriodical;
import com.lorsaza.apps.console.quota.data.QuotaProfileData;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * An intermediate Jtable setup to show Quota Buckets of a profile, this will be
 * used by the QuotaManagmentPanel Class.
 */
public class QuotaBucketTablePanel extends JPanel {

	private static final long serialVersionUID = -603374814279431839L;

	/**
	 * Table Columns names
	 */
	protected static String[] COLUMNS_NAMES = { "Bucket ID", "Bucket Name",
			"Type", "Quota Limit" };

	/**
	 * Jtable component
	 */
	private JTable myTable = null;

	/**
	 * The Quota profile.
	 */
	private QuotaProfileData myProfileData = null;

	/**
	 * Creates QuotaBucketTablePanel window.
	 */
	public QuotaBucketTablePanel() {

		this.setLayout(new BorderLayout());

		myTable = new JTable(new QuotaTableModel());

		// With scroll pane to allow the user to use the scrollpane to resize
		// table
		JScrollPane scrollpan = new JScrollPane(myTable);
		this.add(scrollpan, BorderLayout.CENTER);
	}

	/**
	 * Table model showing the buckets of the current profile.
	 */
	class QuotaTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 7457157288097949275L;

		public String getColumnName(int index) {
			return COLUMNS_NAMES[index];
		}

		public int getColumnCount() {

			return COLUMNS_NAMES.length;
		}

		public int getRowCount() {
			// With no profile set the table has no rows, so getValueAt is not reached for bucket
			// data.
			if (myProfileData == null)
				return 0;
			return myProfileData.getNumberOfBuckets();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			if (myProfileData == null)
				return null;

			// Row n shows the bucket whose id is n + 1, so row 0 shows bucket 1; this relies on
			// the profile's bucket ids running from 1 up to getNumberOfBuckets().
			QuotaBucketData bdata = myProfileData.getBucketById(rowIndex + 1);

			switch (columnIndex) {
			case 0:
				return "" + bdata.getId();
			case 1:
				return bdata.getName();
			case 2:
				// The Type column is read from the bucket only for legacy buckets; any other
				// bucket kind shows "Set Externally".
				if (bdata instanceof QuotaBucketDataLegacy) {
					QuotaBucketDataLegacy BdataLegacy = (QuotaBucketDataLegacy) bdata;
					return BdataLegacy.getBucketType().toString();
				}
				return "Set Externally";

			case 3:
				// The Quota Limit column has a value only for periodical buckets; any other bucket
				// kind shows "Set Externally".
				if (bdata instanceof QuotaBucketDataPeriodical) {
					QuotaBucketDataPeriodical PdataLegacy = (QuotaBucketDataPeriodical) bdata;
					return "" + PdataLegacy.getValue();
				}
				return "Set Externally";

			default:
				return null;
			}

		}

		public boolean isCellEditable(int row, int col) {
			return false;
		}

	}

	/**
	 * remove all components and rebuild this window by new (existing) values.
	 */
	private void rebuild() {
		// The old table and scroll pane are dropped and a new model is built, so the table
		// re-reads the current profile.
		removeAll();

		myTable = new JTable(new QuotaTableModel());
		// With scroll pane to allow the user to use the scrollpane to resize
		// table
		JScrollPane scrollpan = new JScrollPane(myTable);
		this.add(scrollpan, BorderLayout.CENTER);

		// invalidate then validate lays out the new scroll pane at once.
		invalidate();
		validate();

	}

	@Override
	public Dimension getMaximumSize() {
		// The panel reports at most 200 by 200 pixels to layouts that honour maximum size.
		return new Dimension(200, 200);
	}

	/**
	 * Set a profile as table model.
	 * 
	 * @param profile the profile whose buckets are shown
	 */
	public void setProfile(QuotaProfileData profile) {
		// The profile must be stored before rebuild, because the new model reads myProfileData.
		myProfileData = profile;
		rebuild();
	}

}
