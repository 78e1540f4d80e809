/*
 * Shows the guide images ssguide1 to ssguide4 according to the step number. showGuideStep sets the
 * image for steps 0 to 3 and leaves step 4 unchanged. It then advances guideStep and reposts
 * nextStep to run 1500 ms later, after removing any earlier posting. Any step past 4 drops pending
 * callbacks and finishes the activity.
 */
package com.drasavia.showcase;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.drasavia.earring.R;
import com.drasavia.view.VR;

public class UserGuideActivity extends Activity {
	
	private final Handler handler =  new Handler();
	private final Runnable nextStep = new DeferredCallRunnable(this);
	
	/**
	 * Static, so the step reached is shared by every instance of this screen, and onCreate starts
	 * from it.
	 */
	static int guideStep = 0;
	private VR guideImageView = null;
	
	final void showGuideStep(int step) {
		
		if (step == 0) {
			guideImageView.setImageResource(R.drawable.ssguide1);
		}
		else if (step == 1) {
			guideImageView.setImageResource(R.drawable.ssguide2);
		}
		else if (step == 2) {
			guideImageView.setImageResource(R.drawable.ssguide3);
		}
		else if (step == 3) {
			guideImageView.setImageResource(R.drawable.ssguide4);
		}
		else if (step == 4) {
		}
		else {
			guideImageView.destroyDrawingCache();
			handler.removeCallbacks(nextStep);
			finish();
			return;
		}
		
		guideImageView.invalidate();
		guideStep++;
		handler.removeCallbacks(nextStep);
		handler.postDelayed(nextStep, 1500l);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		guideImageView = (VR) findViewById(R.id.vr_userguide);
		showGuideStep(guideStep);
	}

}
