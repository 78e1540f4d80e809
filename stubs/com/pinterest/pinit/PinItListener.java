// Stand-in for Pinterest's Pin It listener: told when a pin starts, ends or fails.
package com.pinterest.pinit;

public class PinItListener {
	public PinItListener() {
	}

	public void onStart() {
	}

	public void onComplete(boolean completed) {
	}

	public void onException(Exception e) {
	}
}
