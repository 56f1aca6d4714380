/*
 * Rebuilds a bandwidth-controller array from a legacy policy, combining three lists that the parse
 * methods fill from a formatter stream: per-index "used" flags, the old-format controllers, and
 * optional per-index quality params. mutateBWControllers reads these shared fields, so
 * parseLegacyUsedBWC and parseLegacyBWCArray must run before it, with parseLegacyQualityParams run
 * first if quality params are wanted. All three lists are indexed by the same controller index.
 */
package com.lorsaza.apps.engage.policy.mutators;

import com.lorsaza.apps.engage.common.BWController;
import com.lorsaza.apps.engage.common.BWControllerArray;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.common.XMLFormatter;
import com.lorsaza.apps.engage.foundations.CollectionVetoException;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.management.ElementType;
import com.lorsaza.apps.engage.management.GenericType;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.engage.management.TypedElementFactory;

import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.PrintStream;
import java.util.List;
import java.util.ListIterator;

public class BWCMutator {
	/**
	 * Size of the "used" flag list, so parsed flags cover indexes 0 to 33.
	 */
	public static final int NUM_BWC_IN_ARR = 34;
	List pseudoQualityParams;
	List oldFormatBWControllers;
	List isUsedBWCIdx;


	/**
	 * Copies only controllers flagged as used, keeping each one's index. For example, flags [true,
	 * false, true] copy old controllers 0 and 2 into slots 0 and 2. Any veto or missing-item error
	 * becomes an ImportExportException.
	 */
	public BWControllerArray mutateBWControllers() throws ImportExportException {

		BWControllerArray newBWControllerArray = new BWControllerArray();
		Boolean isUsed;
		int idx;

		ListIterator usedIterator = isUsedBWCIdx.listIterator();
		try {
			while(usedIterator.hasNext()) {
				// nextIndex is read before next, so idx is the position of the flag returned by
				// next.
				idx = usedIterator.nextIndex();
				isUsed = (Boolean) usedIterator.next();
				if(!isUsed) continue;
				BWController newBWC;
				// the first two controllers already exist in a new array
				if(idx < 2) {
					newBWC = newBWControllerArray.getAt(idx);
				}
				else {
					// Slots from 2 upward must be created at the same index as the old controller.
					newBWC = newBWControllerArray.addNewBWController(idx);
				}
				BWController oldBWC = (BWController) oldFormatBWControllers.get(idx);
				newBWC.setValueFrom(oldBWC);
				// Quality params are applied only when parseLegacyQualityParams has run.
				if (pseudoQualityParams != null) {
					setQualityParamsInBWC((GenericType) pseudoQualityParams.get(idx), newBWC);
				}
			}
		} catch (PropertyVetoException e) {
			throw new ImportExportException(e);
		} catch (ItemNotFoundException e) {
			throw new ImportExportException(e);
		} catch (CollectionVetoException e) {
			throw new ImportExportException(e);
		}
		return newBWControllerArray;
	}



	/**
	 * Returns a <code>TypedElementFactory</code> of pseudo quality params of legacy policies.
	 * @return    A <code>TypedElementFactory</code> for legacy quality params 
	 */
	private TypedElementFactory getPseudoQualityParamsFactory() {
		return new TypedElementFactory() {
			public Object newInstance() {
				GenericType pseudoQualityParams = new GenericType();
				// Both entries default to -1, so a parsed element that omits a value yields -1.
				pseudoQualityParams.add("limiter_index", new Integer(-1));
				pseudoQualityParams.add("assurance_level", new Integer(-1));
				return pseudoQualityParams;
			}
		};
	}
	public void parseLegacyQualityParams(BufferedReader in, Formatter f) throws ImportExportException {
		ElementType qualityParamsType = new ElementType("pseudo_quality_params", GenericType.class);
		qualityParamsType.setFactory(getPseudoQualityParamsFactory());
		pseudoQualityParams = PrimitiveList.createList(qualityParamsType);
		f.parse(in, (PrimitiveList) pseudoQualityParams, "bwc_quality_params");
	}
	/**
	 * The assurance level is unboxed, while the limiter index is passed on as the Integer object.
	 */
	private void setQualityParamsInBWC(GenericType pseudoParam, BWController bwc) {
		Integer al = (Integer) pseudoParam.get("assurance_level");
		bwc.setAssuranceLevel(al.intValue());
		Integer gcIdx = (Integer) pseudoParam.get("limiter_index");
		bwc.setGlobalControllerIndex(gcIdx);
	}

	private PrimitiveList createIsUsedList() {
		PrimitiveList isUsedList = PrimitiveList.createListOfBasicObjects();
		for(int i = 0; i< NUM_BWC_IN_ARR; i++) {
			isUsedList.add(new Boolean(false));
		}
		return isUsedList;
	}
	public void parseLegacyUsedBWC(BufferedReader in, Formatter f) throws ImportExportException {
		XMLFormatter xmlF = (XMLFormatter) f;
		// Formats 30 and above skip this, leaving isUsedBWCIdx as it was.
		if (xmlF.getPqbFormat() >= 30) return ;
		// Starting from 34 false flags means any index not set by the parse stays unused.
		this.isUsedBWCIdx = createIsUsedList();
		f.parse(in, (PrimitiveList)this.isUsedBWCIdx, "bw_controllers_used");
	}

	public void parseLegacyBWCArray(BufferedReader in, Formatter f, String tag) throws ImportExportException {
		ElementType bwcType = new ElementType("bwc", BWController.class);
		this.oldFormatBWControllers = PrimitiveList.createList(bwcType);
		Formattable parser = createOldFormatBWCArrayFormattable ();
		f.parse(in, parser, tag);
	}

	private Formattable createOldFormatBWCArrayFormattable () {
		Formattable ret = new Formattable() {
				public void toStream(PrintStream out, Formatter f) {}
				public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
					// Parsing fills oldFormatBWControllers, which parseLegacyBWCArray assigns
					// before calling the formatter.
					BasicObject.parseListValue((PrimitiveList)BWCMutator.this.oldFormatBWControllers, in, f, "elements");
				}
			};
		return ret;
	}

	
}
