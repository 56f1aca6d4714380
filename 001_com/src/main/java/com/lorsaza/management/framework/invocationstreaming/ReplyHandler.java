/*
 * Callback that receives each operation's reply together with its handback.
 */
package com.lorsaza.management.framework.invocationstreaming;

public interface ReplyHandler {
	void handleReply(StreamingOperation operation, Object reply, Object handback);
}
