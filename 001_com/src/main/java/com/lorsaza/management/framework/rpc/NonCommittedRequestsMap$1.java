/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.lorsaza.management.framework.rpc;

class NonCommittedRequestsMap$1 {
}
