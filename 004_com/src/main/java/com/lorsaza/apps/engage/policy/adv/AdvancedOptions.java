/*
 * Keeps every advanced option descriptor, keyed by id, and saves or loads their values as two
 * parallel lists, ids and values. fromStream matches each stored id to a descriptor and sets its
 * value without marking the policy; ids with no descriptor are skipped.
 */
package com.lorsaza.apps.engage.policy.adv;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.engage.policy.IPolicyDirtyMarker;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;

public class AdvancedOptions implements Formattable {

	private HashMap descriptors = null;

	public AdvancedOptions(IPolicyDirtyMarker policyDirtyMarker)
	{
		descriptors = AdvancedOptionsDigester.createDescriptors(policyDirtyMarker);
	}

	public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
		float pqbFormat = f.getPqbFormat();
		
		PrimitiveList idList = PrimitiveList.createListOfBasicObjects();
		PrimitiveList valueList = PrimitiveList.createListOfBasicObjects();
		
		f.parse(in, idList, "id_list");
		f.parse(in, valueList, "value_list");
		// Values are paired with ids purely by position.
		int size = idList.size();

		for (int index = 0; index < size; index++) {
			String id = (String)idList.get(index);
			String value = (String)valueList.get(index);
			
			// older formats stored the previous enforcement option texts
			if (pqbFormat < 350340.0F)
				value = BwcEnforcementValidator.convertValueOfEnumIfNeeded(value);
			
			AdvancedOptionDescriptor descriptor = (AdvancedOptionDescriptor)descriptors.get(id);
			if (descriptor != null) {
				try {
					// The no-mark path stores the text as read, with no duplicate collapsing; a
					// value its validator rejects aborts the whole load as ImportExportException.
					descriptor.setValue(value, false);
				} catch (ValidationException e) {
					throw new ImportExportException(e);
				}
			}
		}
	}

	public HashMap getDescriptors() {
		return descriptors;
	}

	public void toStream(PrintStream out, Formatter f) {
		PrimitiveList idList = PrimitiveList.createListOfBasicObjects();
		PrimitiveList valueList = PrimitiveList.createListOfBasicObjects();
		// Order follows HashMap iteration, but each id is written at the same position as its
		// value, which is what fromStream relies on.
		Iterator iter = descriptors.values().iterator();
		while (iter.hasNext()) {
			AdvancedOptionDescriptor descriptor = (AdvancedOptionDescriptor)iter.next();
			idList.add(descriptor.getId());
			valueList.add(descriptor.getValue());
		}

		f.format(out, idList, "id_list");
		f.format(out, valueList, "value_list");
	}
}
