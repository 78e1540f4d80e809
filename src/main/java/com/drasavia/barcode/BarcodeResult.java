/*
 * Immutable holder for the scanned text; only classes in this package can create one.
 */
package com.drasavia.barcode;

/**
 * The text of a scanned code; null when the scan was cancelled.
 */
public class BarcodeResult {

	private final String text;

	BarcodeResult(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
