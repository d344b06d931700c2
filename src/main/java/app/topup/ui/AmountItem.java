/*
 * Holds one selectable top-up amount read from a lookup reply, pairing a product amount and
 * currency with an end-user amount and currency, and renders each pair as display text.
 */
package app.topup.ui;

import org.json.JSONObject;

public class AmountItem
{
	public String productCurrency;
	public double productAmount;
	public String endUserCurrency;
	public double endUserAmount;
	public String productId;

	/**
	 * The opt getters never throw on a missing key: an absent string becomes empty and an absent
	 * double becomes NaN.
	 */
	public AmountItem(JSONObject json)
	{
		this.productId = json.optString("productId");
		this.endUserAmount = json.optDouble("endUserAmount");
		this.endUserCurrency = json.optString("endUserCurrency");
		this.productAmount = json.optDouble("productAmount");
		this.productCurrency = json.optString("productCurrency");
	}

	public String formatProductAmount()
	{
		// Uses Java's double-to-text conversion, so an amount of 5 prints as "5.0" followed by a
		// space and the currency.
		return this.productAmount + " " + this.productCurrency;
	}

	public String formatEndUserAmount()
	{
		return this.endUserAmount + " " + this.endUserCurrency;
	}
}
