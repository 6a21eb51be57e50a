/*
 * Runs GooglePlayBilling against the Play billing service that Start.installPlayBilling provides.
 * Purchase data is signed with a key pair made once for the class, whose public half goes to
 * IabInit. Each test idles after billing calls so posted work runs, then reads the engine log for
 * setup, payment and restore callbacks; as the asserts use them, 1 means success and 0 failure.
 */
package com.lornevo.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.vending.billing.PlayBillingStandIn;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.Start;

public class GooglePlayBillingTest extends EngineTestBase {
	/**
	 * Static, so every test signs with the same key and IabInit always gets its matching public
	 * half in X.509 encoding.
	 */
	private static final KeyPair KEYS = newKeys();
	private static final String PUBLIC_KEY = Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());

	private static KeyPair newKeys() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Purchase data for sku and its signature, made with the test's own key. */
	private static String[] signed(String sku) throws Exception {
		// Holds the fields Purchase reads; the signature covers these exact UTF-8 bytes, so verify
		// accepts them as they are.
		String data = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\",\"developerPayload\":\"\"}";
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(KEYS.getPrivate());
		signature.update(data.getBytes("UTF-8"));
		return new String[] { data, Base64.getEncoder().encodeToString(signature.sign()) };
	}

	private PlayBillingStandIn setUp() {
		PlayBillingStandIn service = Start.installPlayBilling();
		GooglePlayBilling.IabInit(PUBLIC_KEY);
		Start.idle(10);
		assertTrue(engineLog().toString(), engineLog().contains("onIabSetupFinishedStaticCallback(1)"));
		return service;
	}

	private void closePurchaseScreen(PlayBillingStandIn service) {
		int[] resultCode = new int[1];
		// screenResult fills resultCode[0] through the one-element array and returns the intent,
		// which the activity then receives as if the purchase screen closed under RC_REQUEST.
		Intent data = service.screenResult(resultCode);
		shadowOf(activity).callOnActivityResult(GooglePlayBilling.RC_REQUEST, resultCode[0], data);
		Start.idle(10);
	}

	@Test
	public void setupThenUnpaidPurchaseFails() {
		PlayBillingStandIn service = setUp();
		// No payment was queued with payNext, so the screen closes without a purchase and the
		// engine hears 0.
		GooglePlayBilling.IabRequestPayment("gem", false);
		closePurchaseScreen(service);
		assertTrue(engineLog().contains("onIabPaymentResultStaticCallback(gem, 0)"));
	}

	@Test
	public void paidConsumableIsConsumedThenReported() throws Exception {
		PlayBillingStandIn service = setUp();
		GooglePlayBilling.IabRequestPayment("coins", true);
		String[] purchase = signed("coins");
		service.payNext(purchase[0], purchase[1]);
		closePurchaseScreen(service);
		assertTrue(engineLog().contains("onIabPaymentResultStaticCallback(coins, 1)"));
		// A consumable is consumed before it is reported, so the service no longer lists it as
		// owned.
		assertTrue(service.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
	}

	@Test
	public void alreadyOwnedCountsAsPaidAndBadSignatureFails() throws Exception {
		PlayBillingStandIn service = setUp();
		String[] sword = signed("sword");
		service.own("sword", sword[0], sword[1]);
		GooglePlayBilling.IabRequestPayment("sword", false);
		// An owned sku is reported paid at once, with no screen to close, because the service
		// won't sell it again.
		assertTrue(engineLog().contains("onIabPaymentResultStaticCallback(sword, 1)"));

		GooglePlayBilling.IabRequestPayment("shield", false);
		// The shield data is paired with sword's signature, so verification fails and the engine
		// hears 0.
		service.payNext(signed("shield")[0], sword[1]);
		closePurchaseScreen(service);
		assertTrue(engineLog().contains("onIabPaymentResultStaticCallback(shield, 0)"));
	}

	@Test
	public void restoreReportsNonConsumablesAndConsumesConsumablesInTurn() throws Exception {
		PlayBillingStandIn service = Start.installPlayBilling();
		for (String sku : new String[] { "sword", "gem1", "gem2" }) {
			String[] purchase = signed(sku);
			service.own(sku, purchase[0], purchase[1]);
		}
		// Marking gem1 and gem2 consumable before init makes init's restore consume them silently
		// and report only sword; afterwards only sword is still owned.
		GooglePlayBilling.IabSendProductInfo("gem1", true);
		GooglePlayBilling.IabSendProductInfo("gem2", true);
		GooglePlayBilling.IabInit(PUBLIC_KEY);
		Start.idle(10);
		assertTrue(engineLog().contains("onIabRestoreResultStaticCallback(sword, 1)"));
		assertFalse(engineLog().toString().contains("onIabRestoreResultStaticCallback(gem"));
		assertEquals("[sword]", service.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").toString());

		// With the log cleared, the second restore must report sword again on its own.
		clearLog();
		GooglePlayBilling.IabRestorePurchases();
		Start.idle(10);
		assertTrue(engineLog().contains("onIabRestoreResultStaticCallback(sword, 1)"));
	}

	@Test
	public void setupWithNoServiceReportsUnavailable() {
		// Makes the bind fail, so IabInit reports setup result 0.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(PlayBillingStandIn.BIND_ACTION);
		GooglePlayBilling.IabInit(PUBLIC_KEY);
		Start.idle(10);
		assertTrue(engineLog().contains("onIabSetupFinishedStaticCallback(0)"));
	}
}
