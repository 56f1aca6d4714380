package com.lorsaza.management.api;

import com.lorsaza.management.api.common.Api;

/**
 * The SE debug API that SEDebugApiFactory hands out; its calls go through the dispatcher given.
 */
public interface SEDebugApi extends Api
{
}
