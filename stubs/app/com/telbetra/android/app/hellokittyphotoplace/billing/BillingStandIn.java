/*
 * STAND-IN for the app store's billing service, which is not rebuilt here. It answers that no
 * pack is paid for; only a test's own call to setPaid may change that.
 */
package com.telbetra.android.app.hellokittyphotoplace.billing;

public class BillingStandIn {

	private static boolean paid = false;

	/** For tests only. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Whether the store says this pack is paid for. */
	public static boolean isPurchased(String packageId) {
		return paid;
	}
}
