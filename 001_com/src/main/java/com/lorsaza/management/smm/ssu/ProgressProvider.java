/*
 * Lets an iterator report its total item count and how many items it has returned so far.
 */
package com.lorsaza.management.smm.ssu;

interface ProgressProvider {

	public long getSize();
	public long getProgress();
}
