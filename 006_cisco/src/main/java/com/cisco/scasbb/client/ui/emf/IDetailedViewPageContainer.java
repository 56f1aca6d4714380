package com.cisco.scasbb.client.ui.emf;

/** A container of a detailed view page. */
public interface IDetailedViewPageContainer {
	/**
	 * Called when a page part validity has changed. The container should
	 * revalidate the page and update the part being contained.
	 */
	public void validityChanged();

	/**
	 * Called when a page has changed its message. The container may update the
	 * part that it is containing.
	 */
	public void messageChanged();
}
