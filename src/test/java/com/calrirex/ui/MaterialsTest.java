/*
 * Tests the building-materials screens. The fifth page of the pager in MainActivity's TAB1
 * fragment shows a sticky-header grid of categories; tapping a category opens a details activity
 * whose WebView loads that category's brand page. BrandActivity lists the brands of a category id.
 * Child fragments and adapters fill in asynchronously, so each step polls with waitFor before
 * reading views.
 */
package com.calrirex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrirex.BackendTest;
import com.calrirex.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MaterialsTest extends BackendTest {

	@Test
	public void diaryPagerFindsMaterialsAndOpensBrandPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("TAB1") != null);
		Fragment tab = main.getSupportFragmentManager().findFragmentByTag("TAB1");
		ViewPager pager = tab.getView().findViewById(R.id.viewPage);
		// Index 4 is the fifth pager page, titled with the materials label.
		assertEquals("找建材", pager.getAdapter().getPageTitle(4));
		pager.setCurrentItem(4);
		// The materials fragment is attached only after the pager moves to it, so the test waits
		// for an instance that already has a view.
		waitFor(() -> tab.getChildFragmentManager().getFragments() != null && tab.getChildFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof FindBuildingMaterialsFragment && f.getView() != null));
		Fragment find = tab.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof FindBuildingMaterialsFragment)
				.findFirst().get();
		StickyGridHeadersGridView grid = find.getView().findViewById(R.id.header_grid);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		// Walks grid positions, building each cell's view, until one contains the text "橱柜"; p
		// then holds that position.
		int p = 0;
		while (ShoppingListTest.find(grid.getAdapter().getView(p, null, grid), "橱柜") == null)
			p++;
		// The click starts the details screen with the cell's category id, which is 21 for this
		// cell.
		grid.performItemClick(null, p, p);
		Intent i = started(main);
		assertEquals(21, i.getIntExtra("id", 0));
		FindBuildingMaterialsDetailsActivity d = launch(FindBuildingMaterialsDetailsActivity.class, i);
		WebView web = d.findViewById(com.handmark.pulltorefresh.library.R.id.webview);
		// The URL is given as the assert message, so a failure shows what was actually loaded; it
		// must carry catid=21 from the intent.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("brand.html?catid=21&"));
		// Going back from the details screen finishes it.
		d.onBackPressed();
		assertTrue(d.isFinishing());
	}

	@Test
	public void brandsOfCategory() {
		// Category id 11 has two brands; the assert reads the name on the second row.
		BrandActivity a = launch(BrandActivity.class, new Intent().putExtra("id", 11));
		ListView list = a.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("青瓦陶瓷", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.text)).getText().toString());
	}
}
