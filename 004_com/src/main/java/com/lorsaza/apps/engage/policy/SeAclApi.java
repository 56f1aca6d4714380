/*
 * Declares an empty public class with no fields or methods.
 */
package com.lorsaza.apps.engage.policy;

public class SeAclApi {

}
