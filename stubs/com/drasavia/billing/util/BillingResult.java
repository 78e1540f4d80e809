// Stand-in for the Play billing helper's result: a response code (0 success) and a message.
package com.drasavia.billing.util;

public class BillingResult {
	private final int responseCode;
	private final String message;

	public BillingResult(int responseCode, String message) {
		this.responseCode = responseCode;
		this.message = message;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public boolean isSuccess() {
		return responseCode == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "BillingResult: " + message + " (response " + responseCode + ")";
	}
}
