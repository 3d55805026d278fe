/*
 * Covers the picture flows of diaries. These include the multi-select gallery AddPicNewActivity
 * with its bucket popup and PicPreviewActivity, and AlbumMultiSelectChildActivity fed with
 * pictures already chosen. They also include the cover screen, deleting diaries locally and on the
 * server, and AlbumActivity's single pick with and without a crop. galleryPicture writes a file
 * and registers it with the media store provider, and the picker screens list it from there. Each
 * child screen is started with follow and its result handed back with back, so the steps run in
 * the order a user would tap them.
 */
package com.calrirex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.ImageItem;
import com.calrirex.db.Card;
import com.calrirex.db.DbHelper;
import com.calrirex.db.Diary;

/** Pictures in diaries: the gallery, the cover, deleting a diary, single-image pick with crop. */
public class DiaryPicturesTest extends DiaryBaseTest {

	/**
	 * Writes the sample PNG under /sdcard/calrirex and returns the path, which the card checks
	 * later compare with getLocalPath.
	 */
	static String galleryPicture(String name) throws Exception {
		String path = "/sdcard/calrirex/" + name;
		Files.write(Paths.get(path), png());
		// The device's media store: this picture in the "Camera" folder.
		provide(MediaStore.AUTHORITY, new Object[] { "1", path, "b1", "Camera" });
		return path;
	}

	/**
	 * Depth-first search for the first ListView under v; it returns null when there is none, and a
	 * matching child is searched twice, once to test and once to return.
	 */
	static ListView findList(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (findList(((ViewGroup) v).getChildAt(i)) != null)
				return findList(((ViewGroup) v).getChildAt(i));
		return null;
	}

	@Test
	public void galleryPicturesBecomeCardsAndCover() throws Exception {
		lists();
		login();
		String pic = galleryPicture("gallery_a.png");
		DiaryEditActivity edit = newDiary("GalleryHome");
		click(edit, R.id.action_img);
		AddPicNewActivity g = follow(edit, AddPicNewActivity.class);
		click(g, R.id.choose_dir);
		ListView dirs = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
		// Row 1 of the bucket popup selects Camera, which the choose_dir label then shows.
		dirs.performItemClick(null, 1, 1);
		assertEquals("Camera", text(g.getWindow().getDecorView(), R.id.choose_dir));
		GridView grid = (GridView) g.findViewById(R.id.gridview);
		// Only the one registered picture is in the bucket.
		assertEquals(1, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		// The cell's image button ticks the picture, and image_count then opens the preview of the
		// picked ones.
		cell.findViewById(R.id.itemImagePreviewGridViewImageButton).performClick();
		click(g, R.id.image_count);
		PicPreviewActivity p = follow(g, PicPreviewActivity.class);
		// unticked and ticked again in the preview, the picture is still picked once
		click(p, R.id.ivSelected);
		click(p, R.id.ivSelected);
		click(p, R.id.tvSend);
		// The preview's send result goes to the gallery, which is expected to finish by itself and
		// hand its picks to the editor.
		back(g, p);
		waitFor(g::isFinishing);
		back(edit, g);
		DbHelper db = new DbHelper(edit);
		Diary d = db.getDiary("GalleryHome", edit.getUserName());
		ArrayList<Card> cards = db.getImageCard(d.getId());
		assertEquals(1, cards.size());
		// The picture is copied into the diary's folder under its own file name, while localPath
		// keeps the gallery path; as the diary's only picture it becomes the cover.
		assertEquals(AppApplication.DEFAULT_USER_IMG_PATH + "GalleryHome/gallery_a.png", cards.get(0).getFullurl());
		assertEquals(pic, cards.get(0).getLocalPath());
		assertEquals(1, cards.get(0).getIsCover());
		// The cover file must exist on disk, not only in the database.
		assertTrue(new File(d.getCoverpath()).isFile());

		// picking the same picture again keeps its card, and so does the bucket screen with it still checked
		click(edit, R.id.action_img);
		AddPicNewActivity again = follow(edit, AddPicNewActivity.class);
		GridView all = (GridView) again.findViewById(R.id.gridview);
		all.getAdapter().getView(0, null, all).findViewById(R.id.itemImagePreviewGridViewImageButton).performClick();
		click(again, R.id.nav_right_txt);
		waitFor(again::isFinishing);
		back(edit, again);
		ImageItem item = new ImageItem("1", null, pic);
		item.isSelected = true;
		// The child screen gets the existing cards, the picked path and an item already marked
		// selected for it; parcel turns the extras into copies, as a real launch would.
		AlbumMultiSelectChildActivity child = launch(AlbumMultiSelectChildActivity.class, parcel(new Intent().putExtra("diary", d)
				.putExtra("list", cards).putExtra("list2", new ArrayList<>(List.of(pic))).putExtra("data", new ArrayList<>(List.of(item)))));
		click(child, R.id.top_ok);
		waitFor(child::isFinishing);
		// The diary still has exactly the original card id, so confirming a picture already stored
		// neither adds nor replaces a card.
		assertEquals(List.of(cards.get(0).getId()), db.getImageCard(d.getId()).stream().map(Card::getId).toList());

		// the preview's first picture can be ticked
		AddPicNewActivity.listener = (i, on) -> true;
		PicPreviewActivity first = launch(PicPreviewActivity.class, new Intent().putExtra("data", new ArrayList<>(List.of(new ImageItem("2", null, pic)))));
		click(first, R.id.ivSelected);
		// After one tick the send button reads the DONE1 format with 1 picked out of 9.
		assertEquals(String.format(first.getString(R.string.DONE1), 1, 9), text(first.getWindow().getDecorView(), R.id.tvSend));

		// the cover screen shows the picture's date, not 1970
		click(edit, R.id.top_more);
		menu(R.id.list, 0);
		SetCoverActivity cover = follow(edit, SetCoverActivity.class);
		// The picture file was written during this run, so its date, and hence the description's
		// start, is today.
		assertTrue(text(cover.getWindow().getDecorView(), R.id.diary_desc).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		click(cover, R.id.option_back);
		back(edit, cover);
	}

	@Test
	public void deleteLocalAndSyncedDiaries() throws Exception {
		lists();
		String me = login();
		DiaryEditActivity local = newDiary("LocalOnly");
		click(local, R.id.top_more);
		menu(R.id.list, 2);
		positive(dialog());
		// A diary that was never synced is deleted only locally, and the editor goes back to
		// MainActivity.
		assertEquals(MainActivity.class.getName(), started(local).getComponent().getClassName());
		DbHelper db = new DbHelper(local);
		assertNull(db.getDiary("LocalOnly", local.getUserName()));

		DiaryEditActivity edit = newDiary("SyncedGone");
		textCard(edit, "soon gone");
		sync(edit);
		// The sync put the diary on the server, so deleting it must also remove it there.
		assertTrue(server.call(me, "decorate/post/postList", "").contains("SyncedGone"));
		click(edit, R.id.top_more);
		menu(R.id.list, 2);
		positive(dialog());
		// Waiting for the editor to finish lets the delete complete before the server list and the
		// local database are checked.
		waitFor(edit::isFinishing);
		assertFalse(server.call(me, "decorate/post/postList", "").contains("SyncedGone"));
		assertNull(db.getDiary("SyncedGone", edit.getUserName()));
	}

	@Test
	public void emptyAlbumOpensInMultiSelect() {
		// All four list extras are empty, and the grid must come up with no cells rather than
		// fail.
		AlbumMultiSelectChildActivity a = launch(AlbumMultiSelectChildActivity.class, new Intent().putExtra("diary", new Diary())
				.putExtra("list", new ArrayList<Card>()).putExtra("data", new ArrayList<ImageItem>()).putExtra("list2", new ArrayList<String>()));
		assertEquals(0, ((GridView) a.findViewById(R.id.album_grid)).getCount());
	}

	@Test
	public void pickOneImageFromAlbumOrCameraWithCrop() throws Exception {
		lists();
		String pic = galleryPicture("album_b.png");
		// Launched for AddTallyActivity with obj set to true, a picture tap is expected to ask for
		// a crop.
		AlbumActivity a = launch(AlbumActivity.class, new Intent().putExtra("clazz", AddTallyActivity.class).putExtra("obj", true));
		GridView grid = (GridView) a.findViewById(R.id.album_grid);
		// Position 1 is the gallery picture; position 0 is the camera cell used in the next part.
		grid.performItemClick(null, 1, 1);
		Intent crop = started(a);
		assertEquals(com.soundcloud.android.crop.CropImageActivity.class.getName(), crop.getComponent().getClassName());
		String out = ((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// The test writes the crop output itself, because the crop activity is never run.
		Files.write(Paths.get(out), png());
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The album answers with result code 211 and the crop output path in obj.
		assertEquals(211, shadowOf(a).getResultCode());
		assertEquals(out, shadowOf(a).getResultIntent().getStringExtra("obj"));

		// a photo from the camera cell comes back as it is when no crop is asked
		AlbumActivity c = launch(AlbumActivity.class, new Intent().putExtra("clazz", AddTallyActivity.class));
		((GridView) c.findViewById(R.id.album_grid)).performItemClick(null, 0, 0);
		Intent cam = started(c);
		String shot = ((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// No file is written for the shot; the test only expects the EXTRA_OUTPUT path to come
		// back in obj.
		shadowOf(c).receiveResult(cam, Activity.RESULT_OK, null);
		assertEquals(shot, shadowOf(c).getResultIntent().getStringExtra("obj"));

		// the album background crop writes a picture of the screen's shape
		AlbumActivity b = launch(AlbumActivity.class, new Intent().putExtra("clazz", EditGatherActivity.class).putExtra("obj", true)
				.putExtra("picStyle", "gather"));
		((GridView) b.findViewById(R.id.album_grid)).performItemClick(null, 1, 1);
		// With picStyle gather the pick starts TestBgCropActivity instead of the library crop, and
		// that activity has set RESULT_OK right after launch.
		TestBgCropActivity bg = follow(b, TestBgCropActivity.class);
		assertEquals(Activity.RESULT_OK, shadowOf(bg).getResultCode());
		back(b, bg);
		String bgOut = shadowOf(b).getResultIntent().getStringExtra("obj");
		assertTrue(new File(bgOut).length() > 0);
		// The background crop writes a new, non-empty file rather than returning the gallery path.
		assertNotEquals(pic, bgOut);
	}
}
