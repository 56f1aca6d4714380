/*
 * Declares an interface with no methods, so implementers take on no obligations from it.
 */
package com.lanravo.common;

public interface SubscribersBulkResponseIterator {
}
