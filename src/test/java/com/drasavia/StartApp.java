/*
 * Runs the catalog home screen end to end under Robolectric with native graphics, prints the
 * catalog titles its grid shows, and saves a picture of the window. The server starts first and is
 * stopped in finally, so its port is freed even when a step throws.
 */
package com.drasavia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.drasavia.catalog.ACM;
import com.drasavia.earring.R;
import com.drasavia.server.CatalogServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: the application from the manifest, then the launcher (the catalog home screen) through
 * resume, as a device starts it, with the catalog server stand-in on this machine. Prints what the
 * screen shows and writes target/start-screen.png. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		CatalogServer server = CatalogServer.start(CatalogServer.DEFAULT_PORT,
				new File(CatalogServer.DEFAULT_DATA));
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			// setup drives create, start, post-create, resume and visible, so the window has been
			// attached and laid out before any view is read.
			Activity screen = Robolectric.buildActivity(ACM.class, launch).setup().get();
			// Runs pending main-thread work, such as posted loads, so the grid holds its data
			// before it is read.
			ShadowLooper.idleMainLooper();

			System.out.println("Screen: " + screen.getTitle());
			GridView grid = (GridView) screen.findViewById(R.id.gv_subcatalogs);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				// A null convert view makes the adapter build a fresh cell, so each title comes
				// from a newly bound row rather than from the grid's on-screen children.
				View cell = grid.getAdapter().getView(i, null, grid);
				System.out.println("  catalog: " + ((TextView) cell.findViewById(R.id.text_catalog)).getText());
			}

			View root = screen.getWindow().getDecorView();
			// The bitmap is sized from the laid-out decor view; this depends on visible() having
			// given the window a nonzero size.
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			File out = new File("target/start-screen.png");
			try (FileOutputStream stream = new FileOutputStream(out)) {
				// PNG is lossless, so the quality value 100 has no effect here.
				picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
			}
			System.out.println("Picture of the screen: " + out.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
