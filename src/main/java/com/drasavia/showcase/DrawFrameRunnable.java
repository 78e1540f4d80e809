/*
 * Wraps the engine's drawFrame so a Handler can post timed redraws.
 */
package com.drasavia.showcase;

class DrawFrameRunnable implements Runnable {
	final LiveWallpaperEngine owner;
	DrawFrameRunnable(LiveWallpaperEngine engine) {
		owner = engine;
	}

	@Override
	public void run() {
		owner.drawFrame();
	}
}
