/*
 * Declares an empty package-private class that holds no fields or methods.
 */
package com.lorsaza.management.api;

class SMNonBlockingApi$1 {}
