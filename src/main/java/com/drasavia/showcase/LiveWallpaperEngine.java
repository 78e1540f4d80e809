/*
 * Runs a timed redraw loop for the showcase wallpaper. onSurfaceChanged records the surface size
 * and derives the text size before drawing, and onVisibilityChanged refreshes ads and either draws
 * at once or cancels the queued redraw. Each drawFrame picks a background from the service,
 * loading it again when asked or falling back to bundled drawables. It paints the background with
 * the bar and message, then re-posts itself through DrawFrameRunnable while visible. State is
 * shared through the service's currentDrawable and adData, the static reloadImage flag and several
 * APSC settings.
 */
package com.drasavia.showcase;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.drasavia.earring.R;
import com.drasavia.util.Logger;

import java.util.HashMap;

/**
 * Draws the showcase wallpaper: a background drawable, a translucent bar over the bottom fifth and
 * a message, redrawn every APSC.timeOut while visible.
 */
class LiveWallpaperEngine extends WallpaperService.Engine {
		final ShowcaseWallpaperService service;
		LiveWallpaperEngine(ShowcaseWallpaperService svc) {
			// Engine is an inner class of WallpaperService, so constructing it needs the enclosing
			// service instance, supplied by this qualified super call.
			svc.super();
			service = svc;
		}
		
		/**
		 * Default paint to draw with.
		 */
		final private Paint paint = new Paint();

		/**
		 * Current offset.
		 */
		private float xOffset;

		private float scrollOffset = 0.0f;
		/**
		 * Desired size of images.
		 */
		private int width;
		private int height;
		/**
		 * Text height in pixels, set from the surface width in onSurfaceChanged; it is also the
		 * spacing between message lines.
		 */
		private int textSize;
		/**
		 * Center of the surface.
		 */
		private int centerX;
		private int centerY;

		/**
		 * drawFrame schedules another frame only while this is true.
		 */
		private boolean visible;


		int frameRate = 0;
		/**
		 * Records which background drawFrame last chose: "foundb" for an image from loadImage,
		 * "foundd" for a bundled default.
		 */
		String drawState = "no";

		private ShapeDrawable bar = new ShapeDrawable(new RectShape());
		/**
		 * Top edge of the translucent bar, set on each drawn frame; while it is zero, drawMessage
		 * keeps its default text position.
		 */
		private int barTop = 0;

		/**
		 * Bound to the looper of the thread that creates the engine, so posted redraws run on that
		 * thread.
		 */
		private final Handler handler = new Handler();
		private final Runnable drawRunnable = new DrawFrameRunnable(this);
		/**
		 * Draws the "adt" entry of the ad map, or a default prompt, centred on the surface. Text
		 * longer than 132 characters is cut to 120 plus an ellipsis, so a 150-character text
		 * becomes 123 characters before wrapping.
		 */
		private void drawMessage(Canvas canvas, HashMap map) {
			paint.setTextSize(textSize);

			String text = "Save items to your treasure box to enjoy this live wallpaper";

			if (map != null)  {
				if (map.containsKey("adt")) {
					text = (String) map.get("adt");
				}
			}

			// Need to wrap text
			if (text.length() > 132) text = text.substring(0, 120) + "...";	
			String[]lines = wrapText(text, width - textSize);

			paint.setColor(Color.WHITE);
			// By default the first baseline sits one text size above 90% of the height. Once the
			// bar is known and two lines fit below its top, lines start one text size under it;
			// e.g. height 1000, textSize 30, barTop 800 gives 830 instead of 870.
			int lineTop = height * 9 / 10 - textSize;
			if (barTop > 0 && barTop + textSize * 2 < height) {
				lineTop = barTop + textSize;
			}
			// A single line sits one text size above the bottom edge and ignores lineTop; several
			// lines stack down from lineTop, one text size apart.
			if (lines[1] == null || lines[1].isEmpty()) {
				
				float textWidth = paint.measureText(lines[0], 0, lines[0].length());
				float textX = (width - textWidth) / 2;
				canvas.drawText(lines[0], textX, height - textSize,	paint);
			}
			else {
				for (int k = 0; k < lines.length; k++) {
					// The array is sized for the worst case, so the first null marks the end of
					// the wrapped lines.
					if (lines[k] == null) break;
					float textWidth = paint.measureText(lines[k], 0, lines[k].length());
					float textX = (width - textWidth) / 2;
					canvas.drawText(lines[k], textX, lineTop + k * textSize,	paint);				
				}
			}


		}
		
		/**
		 * Splits text into chunks of at most 42 characters at the last space at or before index
		 * 42. For a 50-character text with a space at index 30, lines[0] is the first 30
		 * characters and lines[1] the remaining 19.
		 */
		private String[] wrapText(String text, int maxWidth) {
			// A line takes at least three characters (a break needs a space past index 1), and the
			// caller reads lines[1], so this holds every line and never fewer than two.
			String[]lines = new String[text.length() / 3 + 2];
			String rest = new String(text);
			int line = 0;
			int wrapIndex = 42;
			while (rest.length() > wrapIndex) {
				int breakIndex = rest.lastIndexOf(" ", wrapIndex);
				if (breakIndex > 1) {
					// Post-increment ends the line before the space and starts the rest just after
					// it, so the space is dropped.
					lines[line] = rest.substring(0, breakIndex++);
					rest = rest.substring(breakIndex);
				}
				else {
					// With no space past index 1, the chunk is exactly 42 characters and the
					// character at index 42 is skipped.
					lines[line] = rest.substring(0, wrapIndex);
					rest = rest.substring(wrapIndex + 1);
				}
				line++;
			}
			// The leftover, possibly empty, is the last line, so lines[1] stays null when the text
			// fit on one line.
			lines[line] = rest;
			return lines;
		}
		
		/**
		 * Draw the current frame.
		 */
		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;

			String featuredKey = APSC.currentFeaturedKey;
			// The reload flag is cleared here and raised again whenever a later frame is
			// scheduled, so while visible each frame reloads the image.
			if (featuredKey == null || ShowcaseWallpaperService.reloadImage) {
				// A failed load, or one that leaves no drawable, falls back to a bundled
				// background chosen by APSC.orientation.
				if (service.loadImage() && service.currentDrawable != null) {
					drawState = "foundb";
				} else {
					if (APSC.orientation == "v") {
						service.currentDrawable = service.getResources().getDrawable(R.drawable.vholidaygift);
					} else {
						service.currentDrawable = service.getResources().getDrawable(R.drawable.vbkgd2);
					}
					drawState = "foundd";
				}
				ShowcaseWallpaperService.reloadImage = false;
			}
			try {
				// Main draw work on local canvas
				canvas = holder.lockCanvas();

				// lockCanvas returns null when no surface is available; the frame is then skipped,
				// but the next one is still scheduled.
				if (canvas != null) {
					canvas.save();

					// Clear the current canvas
					canvas.drawColor(Color.WHITE);

					// If the drawable is still null at this point, a second bundled fallback is
					// used, which in landscape differs from the one above.
					if (service.currentDrawable != null) {
						service.currentDrawable.setBounds(0, 0,  width, height);
						service.currentDrawable.draw(canvas);
					} else {
						if (APSC.orientation == "v") {
							service.currentDrawable = service.getResources().getDrawable(R.drawable.vholidaygift);
						} else {
							service.currentDrawable = service.getResources().getDrawable(R.drawable.hblankpink);
						}
						drawState = "foundd";
						ShowcaseWallpaperService.reloadImage = false;
						service.currentDrawable.setBounds(0, 0,  width, height);
						service.currentDrawable.draw(canvas);	
					}

					// Bar covers the bottom fifth; a 1000-pixel-high surface gives a bar from 800
					// to 1000.
					bar.setBounds( 0, 4 * height / 5, width, height);
					barTop = 4 * height / 5;
					// ARGB colour with alpha 0x33, about 20% opaque, so the background shows
					// through.
					bar.getPaint().setColor(0x33B2A7A6);
					bar.draw(canvas);

					drawMessage(canvas, service.adData);
				}
			} catch (Exception e) {
				Logger.logErrorMessage("Showcase2", e.toString());
				e.printStackTrace();
				// Clearing the drawable makes the next frame choose a background afresh.
				service.currentDrawable = null;
			} finally {
				if (canvas != null) {
					try {
						// Posting is what puts the frame on screen, so it runs even when drawing
						// threw.
						holder.unlockCanvasAndPost(canvas);
					} catch (Exception e2) {
						Logger.logErrorMessage("Showcase", e2.toString());
					}
					}
			}
			// Schedule the next frame
			handler.removeCallbacks(drawRunnable);
			// Pending redraws were removed just above, so at most one is queued even though
			// drawFrame also runs on offset, size and visibility changes.
			if (visible) {
				ShowcaseWallpaperService.reloadImage = true;
				handler.postDelayed(drawRunnable, APSC.timeOut);
			}
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
			return null;
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			frameRate = service.pendingCount;
			// Any active live wallpaper, not only this one, marks the app as upgraded and
			// refreshes ads.
			WallpaperManager wpm = WallpaperManager.getInstance(service.getApplicationContext());
			WallpaperInfo wallpaperInfo = wpm.getWallpaperInfo();
			if (wallpaperInfo != null) {
				// A live wallpaper is active
				APSC.isUpgraded = true;
				service.refreshAds();
			}
		}

		@Override
		public void onDestroy() {
			// Drops the queued redraw so the handler does not call into a destroyed engine.
			handler.removeCallbacks(drawRunnable);
			super.onDestroy();
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			this.xOffset = xOffset;

			// Draw a new frame with the new offsets
			drawFrame();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// Store the center of the surface
			centerX = (int) (width / 2.0f);
			centerY = (int) (height / 2.0f);

			this.width = width;
			this.height = height;
			// Text size is width/18 when APSC.pageSize is 7 and width/24 otherwise; a
			// 720-pixel-wide surface gives 40 or 30 pixels.
			if (APSC.pageSize == 7) {
				this.textSize = this.width / 18;
			}
			else if (APSC.pageSize == 10) {
				this.textSize = this.width / 24;
			} else {
				this.textSize = this.width / 24;
			}

			// Draws at once so the new size is used without waiting for the timer.
			drawFrame();			
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Marks the engine invisible so no later drawFrame re-posts itself.
			this.visible = false;
			handler.removeCallbacks(drawRunnable);
		}
		
		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// Ads are refreshed on every visibility change, whether shown or hidden.
			service.refreshAds();
			
			// Set before drawing so drawFrame's scheduling decision sees the new value.
			this.visible = visible;
			if (visible) {
				// Show immediately
				drawFrame();
			} else {
				// Stop any further drawing
				handler.removeCallbacks(drawRunnable);
			}
		}
	}
