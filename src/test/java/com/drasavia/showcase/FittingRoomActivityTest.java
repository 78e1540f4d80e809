/*
 * Checks FittingRoomActivity's gallery of saved try-on photos and its delete and share menus. The
 * room takes its photos from APSC.likedSet or the liked-photos preference, filtered by
 * APSC.styleLabel, and shows one of them in an ImageSwitcher. Deleting removes the file, the set
 * entry and the preference entry, and moves the selection to the photo now shown, which share then
 * sends. savePhoto writes tiny real JPEGs so the gallery can decode them.
 */
package com.drasavia.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.drasavia.catalog.ACM;
import com.drasavia.earring.R;
import com.drasavia.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FittingRoomActivityTest {

	@After
	public void tearDown() {
		// Selection and filter state carried into another test would change which photos the next
		// room lists.
		APSC.likedSet = new HashSet<String>();
		APSC.styleLabel = null;
		FittingRoomActivity.selectedImagePath = null;
	}

	private static String savePhoto(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// An 8 by 8 JPEG at quality 90 is enough for a decodable file.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getAbsolutePath();
	}

	private static FittingRoomActivity open(Intent intent) {
		return Robolectric.buildActivity(FittingRoomActivity.class, intent).setup().get();
	}

	@Test
	public void showsTheSavedTryOnPhotosOpenedFromTheCatalog() throws Exception {
		// Both files carry the drasaViaName prefix and go straight into likedSet, and with the
		// FROM_CATALOGS label both are listed.
		APSC.likedSet.addAll(Arrays.asList(savePhoto(new File(APSC.picturesDir, APSC.drasaViaName + "_rings_1.jpg")),
				savePhoto(new File(APSC.picturesDir, APSC.drasaViaName + "_2.jpg"))));
		APSC.styleLabel = Constants.FROM_CATALOGS;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FittingRoomActivity.class)
				.putExtra(Constants.EXTRA_MODE, Constants.MODE_FITTING_ROOM);
		FittingRoomActivity room = open(intent);

		assertFalse(room.isFinishing());
		assertEquals(2, ((Gallery) room.findViewById(R.id.gallery)).getAdapter().getCount());
		ImageSwitcher switcher = (ImageSwitcher) room.findViewById(R.id.switcher);
		// The switcher already holds a drawable, so a photo shows as soon as the room opens.
		assertNotNull(((ImageView) switcher.getCurrentView()).getDrawable());
	}

	@Test
	public void photosSavedByTheTryOnScreenShowAndDeletingWithNoPhotoShownDoesNothing() throws Exception {
		APSC app = (APSC) RuntimeEnvironment.getApplication();
		String photo = savePhoto(new File(APSC.picturesDir, APSC.drasaViaName + "_3.jpg"));
		app.getSharedPreferences(app.getString(R.string.showcasepreferences), 0).edit()
				.putStringSet(Constants.likedPhotosKey, new HashSet<String>(Arrays.asList(photo))).commit();
		// Opened the way the try-on screen opens it, the room must find the photo saved only in
		// the preferences file.
		APSC.styleLabel = Constants.FITTING_ROOM_STYLE;
		Intent intent = new Intent(app, FittingRoomActivity.class)
				.putExtra(Constants.EXTRA_SOURCE, Constants.SOURCE_TRY_ON);
		FittingRoomActivity room = open(intent);
		assertEquals(1, ((Gallery) room.findViewById(R.id.gallery)).getAdapter().getCount());
		// deleting the photo the room read from the preferences file takes it out of the file
		assertTrue(room.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete)));
		assertFalse(CatalogSyncServiceTest.savedPreferences().contains(photo));

		// a label that matches no saved path leaves the gallery empty
		String outside = savePhoto(File.createTempFile("look", ".jpg"));
		APSC.likedSet = new HashSet<String>(Arrays.asList(outside));
		room = open(intent);
		assertEquals(0, ((Gallery) room.findViewById(R.id.gallery)).getAdapter().getCount());
		// With no photo shown, delete still reports the item handled and leaves the outside file
		// on disk.
		assertTrue(room.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete)));
		assertTrue(new File(outside).exists());
		// The temp file is removed here because nothing in the room deletes it.
		new File(outside).delete();
	}

	private static String shownPath(FittingRoomActivity room) {
		// Robolectric's ViewAnimator shadow leaves the real displayed index at 0, so every image
		// set on the switcher goes to its second view.
		ImageView shown = (ImageView) ((ImageSwitcher) room.findViewById(R.id.switcher)).getChildAt(1);
		return shadowOf(((BitmapDrawable) shown.getDrawable()).getBitmap()).getCreatedFromPath();
	}

	@Test
	public void deleteFromTheHomeMenuMovesTheSelectionToThePhotoNowShown() throws Exception {
		APSC app = (APSC) RuntimeEnvironment.getApplication();
		HashSet<String> saved = new HashSet<String>();
		for (int i = 1; i <= 3; i++) {
			saved.add(savePhoto(new File(APSC.picturesDir, APSC.drasaViaName + "_" + i + ".jpg")));
		}
		app.getSharedPreferences(app.getString(R.string.showcasepreferences), 0).edit()
				.putStringSet(Constants.likedPhotosKey, saved).commit();
		// A launcher intent starts ACM as the home screen would, and its fitting-room menu
		// supplies the intent that opens the room.
		ACM home = Robolectric.buildActivity(ACM.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		shadowOf(home).clickMenuItem(R.id.menu_fittingroom);
		FittingRoomActivity room = open(shadowOf(home).getNextStartedActivity());
		// Idling lets queued main-thread work finish so selectedImagePath and the switcher agree
		// on the first photo.
		ShadowLooper.idleMainLooper();
		String first = FittingRoomActivity.selectedImagePath;
		assertEquals(first, shownPath(room));

		shadowOf(room).clickMenuItem(R.id.menu_delete);
		assertFalse(new File(first).exists());
		// Three saved photos drop to two in likedSet after the first delete.
		assertEquals(2, APSC.likedSet.size());
		// the delete reaches the preferences file that the next start reads
		assertFalse(CatalogSyncServiceTest.savedPreferences().contains(first));
		String shown = shownPath(room);
		// Share must send the photo now shown, which proves the delete moved the selection off the
		// removed path.
		shadowOf(room).clickMenuItem(R.id.menu_share);
		Intent share = shadowOf(room).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(new File(shown)), share.getParcelableExtra(Intent.EXTRA_STREAM));

		shadowOf(room).clickMenuItem(R.id.menu_delete);
		assertFalse(new File(shown).exists());
		// A second delete removes that shown photo, leaving one.
		assertEquals(1, APSC.likedSet.size());
	}
}
