// Stand-in for the Play billing helper's purchase: the SKU bought.
package com.drasavia.billing.util;

public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
