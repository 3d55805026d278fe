/*
 * Loads the building-material category list from the server when the view is created and on every
 * swipe-to-refresh, then shows it in one grid with sticky section headers. postRequest starts the
 * spinner and sends the request. Its async handler parses the reply, turns the category tree into
 * a flat list, builds a new adapter and stops the spinner on both success and failure. onItemClick
 * reads from the adapter built by the last successful load.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.adapter.FindBuildingMaterialsAdapter;
import com.calrirex.base.AppFragment;
import com.calrirex.base.Net;
import com.calrirex.bean.FindBuildingCategoryBean;
import com.calrirex.bean.ResponseURL2;
import com.calrirex.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 建材查询
 * 
 */
public class FindBuildingMaterialsFragment extends AppFragment implements
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	private StickyGridHeadersGridView mGridView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private FindBuildingMaterialsAdapter mAdapterFindBuilding;
	private Intent intent;
	/**
	 * Running section number: it is reset to 0 for each request and increased once per top-level
	 * category, so every child shares its parent category's header id.
	 */
	private int headId = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_find_building_materials,
				null);
		mSwipeRefreshLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.swipe_container);
		mGridView = (StickyGridHeadersGridView) v.findViewById(R.id.header_grid);
		mGridView.setOnItemClickListener(this);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		postRequest();
		return v;
	}

	/**
	 * When netCheck() is false nothing happens: no spinner, no request, and the grid keeps its old
	 * contents.
	 */
	private void postRequest() {
		if (netCheck()) {
			// The reset makes header ids start at 1 again on each refresh instead of carrying on
			// from the previous load.
			headId=0;
			mSwipeRefreshLayout.setRefreshing(true);
			Net.getURL2("/api/getCategorysList",
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								String res = Utils.byteToString(responseBody);
								ResponseURL2 obj = gson.fromJson(res,
										new TypeToken<ResponseURL2>() {
										}.getType());
								// A status of "0" counts as success; any other status shows the
								// server message. A null status throws here and is handled by the
								// catch below.
								if (obj.getStatus().equals("0")) {
									// A null category list leaves the current adapter and grid
									// unchanged.
									if (obj.getCategorys() != null) {
										ArrayList<FindBuildingCategoryBean> source = obj
												.getCategorys();
										ArrayList<FindBuildingCategoryBean> data=new ArrayList<FindBuildingCategoryBean>();
										// flatten the category tree, tagging each child with its section header
										for (FindBuildingCategoryBean category:source) {
											// Example: categories A with children a1 and a2, and B
											// with b1, give data [a1 (id 1), a2 (id 1), b1 (id
											// 2)]. A category with no children still uses up an
											// id.
											headId++;
											ArrayList<FindBuildingCategoryBean> childs=category.getChilds();
											// A null child list makes this loop throw
											// NullPointerException, which ends up in the catch
											// below.
											for(FindBuildingCategoryBean child:childs){
												child.setHeader(category.getTitle());
												child.setHeaderId(headId);
												data.add(child);
											}
										}
										mAdapterFindBuilding = new FindBuildingMaterialsAdapter(
												getActivity(), data);
										mGridView
												.setAdapter(mAdapterFindBuilding);
									}
								} else {
									showMsgForServer();
								}
							} catch (Exception ex) {
								showMsgForServer();
							}
							// Runs after both the success and the error branch, so the spinner is
							// always stopped once a response arrives.
							mSwipeRefreshLayout.setRefreshing(false);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							mSwipeRefreshLayout.setRefreshing(false);
							showMsgForServer();
						}
					});
		}
	}

	@Override
	public void onRefresh() {
		postRequest();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		intent = new Intent(getActivity(),
				FindBuildingMaterialsDetailsActivity.class);
		// The position indexes the flattened child list, so the id sent under "id" belongs to a
		// child item and never to a section header; request code 200 tags the result.
		intent.putExtra("id", mAdapterFindBuilding.getItem(position).getId());
		startActivityForResult(intent, 200);
	}

}
