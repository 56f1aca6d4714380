package com.lorsaza.management.api.se;

import com.lorsaza.management.api.SEDebugApi;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;

/**
 * The SE debug API over the dispatcher that SEDebugApiFactory chooses.
 */
public class SEDebugApiImpl extends BaseApi implements SEDebugApi {
	/**
	 * All behaviour comes from BaseApi, which sends the calls through the given dispatcher.
	 */
	public SEDebugApiImpl(Api dispatcher) {
		super(dispatcher);
	}
}
