/*
 * Pairs an offer id with a loyalty count string; release resets them to 0 and an empty string.
 */
package com.fenrefen.metzingen.metzingenoutlets.loader;

public class LoyaltyCount implements Releasable {

	private int offerId;
	private String count;

	public LoyaltyCount(int offerId, String count) {
		this.offerId = offerId;
		this.count = count;
	}

	@Override
	public void release() {
		offerId = 0;
		count = "";
	}

	public String getCount() {
		return count;
	}

	public int getOfferid() {
		return offerId;
	}
}
