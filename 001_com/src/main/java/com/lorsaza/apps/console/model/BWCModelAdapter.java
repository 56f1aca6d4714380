package com.lorsaza.apps.console.model;

import com.lorsaza.apps.engage.common.BWController;
import com.lorsaza.apps.engage.common.BWControllerArray;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.foundations.CollectionVetoException;
import com.lorsaza.apps.engage.policy.AssuranceLevel;
import com.lorsaza.apps.engage.policy.Package;

import java.beans.PropertyVetoException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

/**
 * This class separates the BWCTreeTableModel from the
 * com.lorsaza.apps.engage.common.BWControllerArray.
 * 
 * It takes a com.lorsaza.apps.engage.policy.Package and builds the BWC tree
 * for a BWCTreeTableModel.
 * 
 * The tree contains the Primary BWC of the selected direction, its Sub BWCs
 * and the extra BWCs defined in the BWControllerArray of the package.
 * 
 */
public class BWCModelAdapter {

	/**
	 * Display text for assurance level 10; getAssuranceValue maps it back to 10.
	 */
	public final static String FIXED="Persistent";
	
	/**
	 * Marks a BwcData created in the table but not yet added to the package; setBWCParams adds
	 * these instead of updating.
	 */
	static final int NEW_BWC_INDEX = -2;
	static final String NEW_BWC_NAME = "Name must be unique";
	/**
	 * Marks the primary BWC row, which has no slot in the BWControllerArray.
	 */
	static final int PRIMARY_INDEX = -1;
	

	public BWCModelAdapter() {
	}

	
	/**
	 * Nested class for BWC related data.
	 * 
	 * Used for handling BWC data in BWCTreeTable
	 * 
	 */
	public static class BwcData {
		/**
		 * Holds one table row; cir, pir and assurance stay as display strings until written back,
		 * where they are parsed.
		 */
		int direction;
		int globCtrlr;
		int index;
		String cir;
		String pir;
		String assurance;
		String name;		
		boolean isSubBWController;

		BwcData(
			int index
			, String name
			, String longTermCIR
			, String pir
			, int globCtrlr
			, String assurance
			, int direction
			, boolean isSubBWController
			) {
			this.index = index;
			this.name = name;
			this.cir = longTermCIR;
			this.pir = pir;
			this.globCtrlr = globCtrlr;
			this.assurance = assurance;
			this.direction = direction;
			this.isSubBWController = isSubBWController;
		}


		public String getAssurance() {
			return assurance;
		}

		/**
		 * "Persistent" maps to 10; any other text must parse as an int, otherwise
		 * NumberFormatException.
		 */
		public int getAssuranceValue() {
			if ( assurance.compareTo(FIXED) == 0 ) {
				return 10;
			} else {
				return Integer.parseInt(assurance);
			}
		}

		public String getCir() {
			return cir;
		}
		
		/**
		 * Throws NumberFormatException if the CIR cell does not hold a plain number.
		 */
		public long getCirValue() {
			return Long.parseLong(getCir());
		}
		
		public int getDirection() {
			return direction;
		}

		public int getGlobCtrlr() {
			return globCtrlr;
		}

		public int getIndex() {
			return index;
		}

		public String getName() {
			return name;
		}

		public String getPir() {
			return pir;
		}
		
		/**
		 * "Unlimited" maps to 1000000, the same threshold getPirAsString uses, so reading and
		 * writing round-trip.
		 */
		public long getPirValue() {
			if ( pir.compareTo("Unlimited") == 0 ) {
				return 1000000;
			} else {
				return Long.parseLong(pir);
			}
		}
		
		/**
		 * Indexes 0 and 1 are the default controllers; their name cannot be edited and they are
		 * forced to sub BWCs on update.
		 */
		public boolean isDefault() {
			if ((index == 0)
				|| (index == 1)){
				
				return true;
				
			} else {
				return false;
			}
		}


		public boolean isPrimary() {
			if (index == PRIMARY_INDEX) {
				return true;
			}
			return false;
		}

		public boolean isSubBWController() {
			return isSubBWController;
		}



		public void setAssurance(String string) {
			assurance = string;
		}

		public void setCir(String string) {
			cir = string;
		}

		public void setDirection(int i) {
			direction = i;
		}

		public void setGlobCtrlr(int i) {
			globCtrlr = i;
		}
		
		public void setIsSubBWController(boolean isSubBWController) {
			this.isSubBWController = isSubBWController;
		}

		public void setName(String string) {
			name = string;
		}


		public void setPir(String string) {
			pir = string;
		}


		/**
		 * Sets the index of the bw controller
		 * @param index new index
		 */
		protected void setIndex(int index) {
			this.index = index;
		}
	}


	/**
	 * Adds a BW controller to a package. 
	 * 
	 * <br>The PIR value is set before the CIR value. This is because the
	 * CIR and PIR values are vetoable and the CIR value must be less than the
	 * PIR value. Thus, it is possible to increase the CIR value if the PIR
	 * value is increased first.
	 * 
	 * @param pack
	 * @param bwcData
	 * @throws ItemNotFoundException
	 * @throws PropertyVetoException
	 * @throws CollectionVetoException
	 */
	public static void addBWControllerToPackage(
			Package pack
			, BwcData bwcData) 
		throws 
			ItemNotFoundException
			, PropertyVetoException
			, CollectionVetoException {
		// The array assigns the slot; storing it back in bwcData makes later lookups by index find
		// this controller.
		int i = pack.getBWControllers().addNewBWController();
			
		bwcData.setIndex(i);

		BWController bwController = pack.getBWControllers().getAt(i);

		//don't change this order
		bwController.setIsSubBWController(bwcData.isSubBWController());
		bwController.setDirection(bwcData.getDirection());
		// A new controller gets PIR first so that a CIR above the initial PIR is not vetoed.
		bwController.setPIR(bwcData.getPirValue());
		bwController.setCIR(bwcData.getCirValue());

		bwController.setGlobalControllerIndex(bwcData.getGlobCtrlr());
		bwController.setAssuranceLevel(bwcData.getAssuranceValue());
		bwController.setName(bwcData.getName());
	}



	/**
	 * Gets the bw controller item from the collection
	 * @param pack
	 * @param bwcData
	 * @return bw controller
	 */
	public static BWController getBWController(
		Package pack
		, BwcData bwcData
	) throws ItemNotFoundException {

		return pack.getBWControllers().getAt(bwcData.getIndex());
	}



	/**
	 * Returns null for a null package. The primary node is always the root's first child; sub BWCs
	 * hang under it and extra BWCs under the root.
	 */
	public static BWCTreeTableNode getBWCTree(Package pack, int direction) {
		if (pack == null) return null;
		
		BWCTreeTableNode root = new BWCTreeTableNode("BWC"+direction);

		BWCTreeTableNode prv = createPrimaryBwcNode(pack, direction);
		root.add(prv);

		// The index from nextIndex is kept as the node index so the rows map back to array slots.
		ListIterator subIt = 
			pack.getBWControllers().listIterator(direction);
		while (subIt.hasNext()) {
			int bwcIdx = subIt.nextIndex();
			BWController bwc = (BWController)subIt.next();


			if (bwc.isSubBWController()) {
				BWCTreeTableNode node = createSubBwcNodes(direction, bwc, bwcIdx);
				prv.add(node);
			} else {
				BWCTreeTableNode node = createExtraBwcNode(direction, bwc, bwcIdx);
				root.add(node);
			}
		}

		return root;
	}


	/**
	 * Gets the BWCs of the com.lorsaza.apps.engage.common.BWControllerArray
	 * that are no longer contained in the BWCTreeTableModel.
	 * 
	 * @param pack
	 * @param bwcTreeTableModel
	 * @return Map of the removed BWCs by their index
	 */
	public static Map getRemovedBWCs(
			Package pack
			, BWCTreeTableModel bwcTreeTableModel
			, int direction
	) {
		// Any package controller in this direction whose index no longer appears in the model is
		// collected, keyed by that index.
		Map removedBWCs = new HashMap();

		BWControllerArray allBWCs = pack.getBWControllers();

		ListIterator subIt = allBWCs.listIterator(direction);
		while (subIt.hasNext()) {
			int idx = subIt.nextIndex();
			BWController bwc = (BWController)subIt.next();
			
			BwcData bwcData = bwcTreeTableModel.getBWCItem(idx);
			if (bwcData == null) {
				Integer iObj = new Integer(idx);
				removedBWCs.put(iObj, bwc);
			}
		}

		return removedBWCs;
	}

	


	/**
	 * Removes BWCs from package 
	 * 
	 * @param pack collection to remove the items from 
	 * @param bwcTreeTableModel BWCTreeTableModel that contains the entries
	 * that should be kept in this package
	 * @param direction stream direction for the bwc
	 * @throws CollectionVetoException
	 */
	public static void removeBWC(
		Package pack
		, BWCTreeTableModel bwcTreeTableModel
		, int direction
		) throws CollectionVetoException {
		// Holds the controllers to remove, not new ones; removal goes by the index captured before
		// any removal.
		Map newBWCs = 
			getRemovedBWCs(pack, bwcTreeTableModel, direction);

		BWControllerArray allBWCs = pack.getBWControllers();

		Iterator it = newBWCs.keySet().iterator();
		while(it.hasNext()) {
			Integer iKey = (Integer)it.next();
			allBWCs.remove(iKey.intValue());
		}
	}


	/**
	 * Sets the BWC parameters in the package from the BWCTreeTableModel.
	 * 
	 * New BWCs of the model are added to the package, the other ones are
	 * updated. The Primary BWC is skipped.
	 * 
	 * @param pack Package to get the modifications
	 * @param bwcTreeTableModel containing the modifications
	 * @throws PropertyVetoException
	 * @throws ItemNotFoundException
	 * @throws IllegalArgumentException
	 * @throws CollectionVetoException
	 */
	public static void setBWCParams(
		Package pack
		, BWCTreeTableModel bwcTreeTableModel
	) 	
		throws 
			PropertyVetoException
			, ItemNotFoundException
			, IllegalArgumentException
			, CollectionVetoException {
		
		BWCTreeTableNode root = (BWCTreeTableNode)bwcTreeTableModel.getRoot();

		// Depth-first order visits sub BWCs before the primary node and the root, which are both
		// skipped.
		Enumeration subEnumeration = root.depthFirstEnumeration();
		while (subEnumeration.hasMoreElements()) {
			BWCTreeTableNode n = 
				(BWCTreeTableNode) subEnumeration.nextElement();

			if (n == root) continue;

			BwcData bwcData = n.getBwcData();

			
			if (bwcData.isPrimary()) {
				//primary bwc is changed right away not here
				continue;
			}

			// Rows still carrying NEW_BWC_INDEX get a real slot here, and setIndex then updates
			// the row.
			if (bwcData.getIndex() == NEW_BWC_INDEX) {
				addBWControllerToPackage(pack, bwcData);
			} else {
				updateBWController(pack, bwcData);
			}
		}		
	}
	
	
	

	/**
	 * Sets the total CIR and PIR values of all BWCs
	 * 
	 * @param pack collection that contains Primary BWC
	 * @param bwcTreeTableModel to get the Primary BWC parameters
	 * @param direction for the BWC specification, either downstream or upstream
	 * @throws IllegalArgumentException
	 */
	public static void setTotalBWCParams(
			Package pack
			, BWCTreeTableModel bwcTreeTableModel
			, int direction) 
	throws IllegalArgumentException {
		// Direction 1 is upstream and 2 is downstream; any other value is rejected before the
		// package is touched.
		if (direction != 2
			&& direction != 1) {
			throw new IllegalArgumentException(
					"Stream dircetion must be either downstream or upstream.");
		}

		BwcData primaryData = bwcTreeTableModel.getBWCItem(PRIMARY_INDEX);
		if (primaryData != null) {// primary exist
			long cirValue = primaryData.getCirValue();
			long pirValue = primaryData.getPirValue();
			
			BWController primaryBWC = pack.getPrimaryBWC(direction);
			long prevCirValue = primaryBWC.getCIR();
			
				// When CIR grows, PIR is raised first; otherwise CIR is lowered first, so CIR
				// never exceeds PIR between the two vetoable calls.
				if ( (prevCirValue < cirValue) ){
				primaryBWC.setPIR(pirValue);
				primaryBWC.setCIR(cirValue);
			} else {
				primaryBWC.setCIR(cirValue);
				primaryBWC.setPIR(pirValue);
			}
		}
	}



	/**
	 * Creates an extra branch node for BWC Tree Table.
	 * 
	 * @param direction for the BWC specification, either 1 or 2
	 * @param bwc to be added BWC
	 * @param i BWC index of the BWC item in the collection
	 * @return BWCTreeTableNode for the BWC
	 */
	public static BWCTreeTableNode createExtraBwcNode(
			int direction
			, BWController bwc
			, int i) {
		
		return new BWCTreeTableNode(
				new BwcData(
						i 
						, bwc.getName()
						, Long.toString(bwc.getCIR())
						, getPirAsString(bwc.getPIR())
						, bwc.getGlobalControllerIndex()
						, getAssuranceAsString(bwc.getAssuranceLevel())
						, direction
						, false));
	}
	



	/**
	 * Creates a NEW branch node for BWC Tree Table to put an empty, 
	 * bootstrap BWC data into BWCTreeTable.
	 * 
	 * @param direction for the BWC specification, either 1 or 2
	 * @return BWCTreeTableNode for the BWC
	*/
	public static BWCTreeTableNode createNewBwcNode(
		int direction
		, boolean isSubBWController
	) {
		
		// Starts with CIR 0, PIR "Unlimited" and assurance level 1, so the row satisfies CIR below
		// PIR before the user edits it.
		return new BWCTreeTableNode(
				new BwcData(
						NEW_BWC_INDEX
						, NEW_BWC_NAME
						, "0"
						, getPirAsString(1000000L)
						, 0
						, getAssuranceAsString(1)
						, direction
						, isSubBWController));

	}		
	
	
	

	/**
	 * Creates a new branch node for BWC Tree Table.
	 * 
	 * @param direction for the BWC specification, either 1 or 2
	 * @param bwc to be added BWC
	 * @param i BWC index of the BWC item in the collection
	 * @return BWCTreeTableNode for the BWC
	 */
	public static BWCTreeTableNode createSubBwcNodes(
			int direction
			, BWController bwc
			, int i) {
		
		return new BWCTreeTableNode(
				new BwcData(
						i 
						, bwc.getName()
						, Long.toString(bwc.getCIR())
						, getPirAsString(bwc.getPIR())
						, bwc.getGlobalControllerIndex()
						, getAssuranceAsString(bwc.getAssuranceLevel())
						, direction
						, true));
	}
	

	/**
	 * Creates a primary BWC node
	 * 
	 * @param pack Collection that contains the primary bwc
	 * @param direction for the BWC specification, either downstream or upstream
	 * @return BWCTreeTableNode for the Primary BWC
	 */
	private static BWCTreeTableNode createPrimaryBwcNode(
		Package pack
		, int direction
	) {	
		BWController primBwc = 
			pack.getPrimaryBWC(direction);
		return new BWCTreeTableNode(
				new BwcData(
						PRIMARY_INDEX 
						, getPrimaryBwcName(direction)
						, Long.toString(primBwc.getCIR())
						, getPirAsString(primBwc.getPIR())
						, primBwc.getGlobalControllerIndex()
						, getAssuranceAsString(primBwc.getAssuranceLevel())
						, direction
						, true));
	}


	private static String getAssuranceAsString(AssuranceLevel assuranceLevel) {
		return getAssuranceAsString(assuranceLevel.getValue());
	}

	/**
	 * Level 10 is shown as "Persistent"; every other level is shown as its number.
	 */
	private static String getAssuranceAsString(int assurance) {
		String result = FIXED; 
		if ( assurance !=  10) {
			result = Integer.toString(assurance);
		}
		return result;
	}

	/**
	 * Any PIR of 1000000 or more is shown as "Unlimited", for example 1000000 and 2000000 both
	 * show "Unlimited".
	 */
	private static String getPirAsString(long pirValue) {
		
		return (pirValue >= 1000000L)
				?"Unlimited":Long.toString(pirValue);
	}


	/**
	 * Direction 1 is named upstream; every other value, including 2, is named downstream.
	 */
	private static String getPrimaryBwcName(int direction) {
		return "Primary " + ((direction == 1)
				?"Upstream BWC":"Downstream BWC");
	}



	/**
	 * Updates the BW controller object in package from BwcData
	 * 
	 * <br>The PIR value is set before the CIR value when the CIR value grows.
	 * This is because the CIR and PIR values are vetoable and the CIR value
	 * must be less than the PIR value. Thus, it is possible to increase the
	 * CIR value if the PIR value is increased first.
	 * 
	 * @param pack
	 * @param bwcData
	 * @throws ItemNotFoundException
	 * @throws PropertyVetoException
	 */
	private static void updateBWController(
		Package pack
		, BwcData bwcData) 
	throws
		ItemNotFoundException
		, PropertyVetoException {

		int i = bwcData.getIndex();

		BWController bwController = pack.getBWControllers().getAt(i);
	
		bwController.setName(bwcData.getName());
		
		long prevCirValue = bwController.getCIR();
		long cirValue = bwcData.getCirValue();
		long pirValue = bwcData.getPirValue();
		
			
		// Same ordering rule as setTotalBWCParams: raising CIR from 100 to 500 with PIR 800 sets
		// PIR first, so CIR never exceeds PIR in between.
		if ( (prevCirValue < cirValue) ){
			bwController.setPIR(pirValue);
			bwController.setCIR(cirValue);
		} else {
			bwController.setCIR(cirValue);
			bwController.setPIR(pirValue);
		}
		
		// True when this package is the policy's unknown-subscriber package; its default
		// controllers keep the sub flag from the row.
		boolean isUnmappedSubspkg = 
			(pack.getPolicy().getPackageList().getUnknownSubscriberPackageIndex() == pack.getPolicy().getPackageList().getIndexOfItem(pack.getName()));		
		
		//make sub bw pointing default and unmapped subspackages a bit
		//more special than other sub bws.
		if( bwcData.isDefault() && !isUnmappedSubspkg )
			bwController.setIsSubBWController(true);
		else
			bwController.setIsSubBWController(bwcData.isSubBWController());
		
		bwController.setGlobalControllerIndex(bwcData.getGlobCtrlr());	
		bwController.setAssuranceLevel( bwcData.getAssuranceValue() );
		
		bwController.setDirection(bwcData.getDirection());
	}
}
