/*
 * Callback contract: implementers run an action against a given SessionObject.
 */
package com.lorsaza.management.framework.authorization;

import com.lorsaza.management.framework.client.SessionObject;

public interface SessionObjectHook {
    void run(SessionObject session);
}
