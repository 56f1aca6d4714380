package com.lorsaza.apps.engage.policy.convertors;

import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.apps.engage.policy.SeTosMarkingApi;
import com.lorsaza.apps.engage.policy.ToSMarker;
import com.lorsaza.apps.engage.policy.ToSMarkingArray;
import com.lorsaza.apps.framework.batch.Batch;
import com.lorsaza.apps.framework.batch.BatchApiDispatcher;
import com.lorsaza.management.common.WrapperException;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * A utility class which knows how to apply a policy's ToS Marking settings to the engine.
 * 
 */
public class TosMarkingSettingsConvertor {
	private static Category logcat = Category.getInstance(TosMarkingSettingsConvertor.class);

	/**
	 * ToS value of a ToS Marker that does not re-mark.
	 */
	public static final int DO_NOT_REMARK_TOS_ACTION = 0x00;

	/**
	 * ToS value of a ToS Marker that does not change the ToS.
	 */
	public static final int DO_NOT_CHANGE_TOS_ACTION = 0xFF;

	private final Policy policy;
	/**
	 * Maps each ToS Marker to its class ID; built from the policy's marking array at the time of
	 * first lookup and never refreshed.
	 */
	private final Map tosMarkerClassId = new HashMap();


	public TosMarkingSettingsConvertor(Policy policy)
	{
		this.policy = policy;
	}

	/**
	 * Apply the ToS Marking settings for the "enable" and "disable" ToS marking for each side of each platform link
	 * exist in the given Policy on which this convertor is operating. This operation applies the configuration to
	 * the given batch.  No commit is done by this method.  We treat only the link-pairs that are enabled, according
	 * to the given <code>SePlatformData</code>.
	 *
	 *
	 * @param sePlatformData The platform data, may be used to identify enabled link-pairs.
	 * @param batch which will be used in some engine APIs to apply the configuration.
	 * @throws com.lorsaza.apps.engage.common.ApplyException
	 */
	public void applyTosMarkingEnablement (SePlatformData sePlatformData, Batch batch) throws ApplyException
	{
		int linkIdx;
		try {
			BatchApiDispatcher api = new BatchApiDispatcher(batch);
			ToSMarkingArray toSMarkingArray = policy.getToSMarkingArray();
			// Link-pairs are indexed 0 to 15; the same upstream and downstream flags from the
			// policy are written to every enabled link-pair, and disabled ones are skipped.
			for (linkIdx = 0; linkIdx < 16; linkIdx++) {
				// We can only set link parameters on an enabled link-pair
				if (sePlatformData.isLinkEnable(linkIdx)) {
					SeTosMarkingApi.setToSMarkingUpstreamEnabled(api, linkIdx,
					                                             toSMarkingArray.isUpstreamToSMarkingEnabled());
					SeTosMarkingApi.setToSMarkingDownstreamEnabled(api, linkIdx,
					                                               toSMarkingArray.isDownstreamToSMarkingEnabled());
				}
			}
		}
		catch (WrapperException e)
		{
			logcat.error("Failed to apply ToS Markers", e);
			throw new ApplyException(e);
		}
	}


	/**
	 * Applies the ToS marking table for the given policy to the given batch. This operation applies the configuration
	 * to the given batch.  No commit is done by this method.  The ToS value of every ToS Marker is set.
	 *
	 *
	 * @param batch which will be used in some engine APIs to apply the configuration.
	 * @throws ApplyException
	 */
	public void applyTosMarkingTable (Batch batch) throws ApplyException
	{
		BatchApiDispatcher api = new BatchApiDispatcher(batch);
		ToSMarkingArray toSMarkingArray = policy.getToSMarkingArray();
		// run on each ToS Marker
		try {
			// Exactly seven markers are applied; each is sent under its class ID, which is its
			// array index plus one, so indexes 0 to 6 become class IDs 1 to 7.
			for (int i = 0; i < 7; i++) {
				ToSMarker marker = toSMarkingArray.getAt(i);
				int classId = getTosMarkerClassId(marker);
				byte tosValue = marker.getTosValue();
				SeTosMarkingApi.setToSMarkingValue(api, classId, tosValue);
			}
		}
		catch (WrapperException e)
		{
			logcat.error("Failed to apply ToS Markers", e);
			throw new ApplyException(e);
		}
	}



	/**
	 * Returns the class ID of a given ToS Marker object. The class ID is the marker's index in the
	 * policy's ToS Marking array plus one.
	 *
	 * @param   m1  The ToS Marker for which a class id is to be returned
	 * @return  The "class ID" of the given m1.
	 * @throws  IllegalArgumentException    if the given <CODE>m1</CODE> is not found in the ToS table
	 */
	public int getTosMarkerClassId(ToSMarker m1)
	{
		// The map is filled lazily on first lookup; after that, a marker that is not a key throws
		// instead of rebuilding the map.
		Integer id = (Integer) tosMarkerClassId.get(m1);
		if (id == null)
			if (tosMarkerClassId.isEmpty()) {
				initMarkerToClassIdMapping();
				return getTosMarkerClassId(m1);
			}
			else
				throw new IllegalArgumentException("ToS Marker " + m1.getName() + " not found in this policy ToS Marking settings");
		else
			return id.intValue();
	}




	// Maps each ToS Marker of the policy to its class ID (index + 1)
	private void initMarkerToClassIdMapping()
	{
		ToSMarkingArray toSMarkingArray = policy.getToSMarkingArray();
		for (int i = 0; i < 7; i++) {
			// the keys are the ToS Marker objects themselves (so they should implement equals() and hashCode() properly),
			// the values are the class ID.
			tosMarkerClassId.put(toSMarkingArray.getAt(i), new Integer(i +1));
		}
	}

}
