/*
 * Checks the banner ad against the remove-ads purchase. While that purchase is unpaid, clicking
 * the ads switch leaves it checked and the AdView in place. Once BillingStore reports the
 * remove-ads SKU as paid, the same click empties the placement; after a recreation the placement
 * stays empty and the switch is hidden.
 */
package com.zaltevo.guessmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.Switch;

import com.android.vending.billing.BillingStore;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Test
	public void bannerStaysWhenRemoveAdsIsUnpaidAndGoesWhenPaid() {
		ActivityController<MainActivity> controller = Ui.controller();
		MainActivity a = controller.get();
		FrameLayout placement = a.findViewById(R.id.adplacement);
		assertTrue(placement.getChildAt(0) instanceof AdView);
		Switch sw = a.findViewById(R.id.switch_ads);
		assertTrue(sw.isShown() && sw.isChecked());

		// The click happens before the purchase is marked paid, so the switch must snap back to
		// checked and the banner must remain.
		sw.performClick();
		Ui.idle();
		assertTrue(sw.isChecked());
		assertTrue(placement.getChildAt(0) instanceof AdView);

		// The paid flag is set through a static call and reset in the finally block, so it does
		// not carry into other tests even when an assertion fails.
		BillingStore.setPaidForTest(MainActivity.SKU_REMOVE_ADS, true);
		try {
			sw.performClick();
			Ui.idle();
			assertEquals(0, placement.getChildCount());
			controller.recreate();
			a = controller.get();
			Ui.idle();
			assertEquals(0, ((FrameLayout) a.findViewById(R.id.adplacement)).getChildCount());
			assertTrue(!a.findViewById(R.id.switch_ads).isShown());
		} finally {
			BillingStore.setPaidForTest(MainActivity.SKU_REMOVE_ADS, false);
		}
	}
}
