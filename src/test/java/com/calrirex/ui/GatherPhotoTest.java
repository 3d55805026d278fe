/*
 * Follows a background photo from the album editor through the album screen in gather mode, the
 * camera, the crop screen and back, then checks the upload and the published page. Each handoff
 * reads the intent the previous screen started and feeds results back with receiveResult.
 */
package com.calrirex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;

import com.calrirex.R;

public class GatherPhotoTest extends DesignBaseTest {

	/** Job 8: a photo taken in the album screen's gather mode is cropped, uploaded, and the page keeps its URL. */
	@Test
	public void backgroundPhotoUploaded() throws Exception {
		String token = designer();
		EditGatherActivity e = newAlbum();
		e.findViewById(R.id.iv_choose_img).performClick();
		Intent albumReq = next(e);
		assertEquals("gather", albumReq.getStringExtra("picStyle"));
		AlbumActivity a = launch(AlbumActivity.class, albumReq);
		GridView grid = (GridView) a.findViewById(R.id.album_grid);
		// Grid item 0 starts the camera; its EXTRA_OUTPUT URI names the file the camera would
		// write, so the test writes a 1200 by 1600 JPEG there and returns RESULT_OK with no data.
		grid.performItemClick(null, 0, 0);
		Intent camera = next(a);
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream o = new FileOutputStream(photo)) {
			Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, o);
		}
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = next(a);
		assertEquals(TestBgCropActivity.class.getName(), crop.getComponent().getClassName());
		// The crop screen finishes with RESULT_OK as soon as it launches, leaving a non-empty
		// output file.
		TestBgCropActivity c = launch(TestBgCropActivity.class, crop);
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		File out = new File(crop.getStringExtra(MediaStore.EXTRA_OUTPUT));
		assertTrue(out.length() > 0);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		// The album screen passes the cropped path on under "obj" with result code 211, the code
		// the editor handles.
		assertEquals(211, shadowOf(a).getResultCode());
		assertEquals(out.getPath(), shadowOf(a).getResultIntent().getStringExtra("obj"));
		shadowOf(e).receiveResult(albumReq, 211, shadowOf(a).getResultIntent());
		// The upload is done once the first page's bgImgUrl holds a server file URL; fetching it
		// must return the cropped bytes.
		waitFor(() -> e.tcs.get(0).get("bgImgUrl").contains("/files/"));
		String url = e.tcs.get(0).get("bgImgUrl");
		assertArrayEquals(Files.readAllBytes(out.toPath()), fetch(url));
		e.findViewById(R.id.iv_book).performClick();
		String id = next(e).getStringExtra("page_id");
		assertEquals(url, pageInfo(token, id).getJSONArray("page_config").getJSONObject(0).getString("bgImgUrl"));
		photo.delete();
		out.delete();
	}
}
