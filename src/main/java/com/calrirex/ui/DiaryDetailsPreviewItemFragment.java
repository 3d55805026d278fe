/*
 * One pager page for a single card, built from argument "data" (the Card) and "position" (its
 * index). onCreateView picks a layout by isText: 0 for a zoomable image with its description, 1
 * for text, 2 for a two-line header. Every view that gets a click listener routes to onClick,
 * which finishes the host activity with RESULT_OK and this page's position.
 */
package com.calrirex.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.db.Card;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.polites.android.GestureImageView;

public class DiaryDetailsPreviewItemFragment extends Fragment implements View.OnClickListener{
	
	private GestureImageView mGestureImageView;
	private RelativeLayout mRl;
	private LinearLayout mLL;
	
	private ImageView mImg1;
	private ImageView mImg2;
	private TextView mTv1;
	private TextView mTv2;
	private Card card;
	private int position;
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * Set by whichever init method runs; onCreateView returns it, so for an isText value other
	 * than 0, 1 or 2 it stays null and the page has no view.
	 */
	private View view;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = AppApplication.getImageLoader();
		// Loader and options are prepared in onCreate because initImg uses them later, during
		// onCreateView.
		options = AppApplication.getOptions(2,getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		card = (Card) getArguments().getSerializable("data");
		position = getArguments().getInt("position");
		
		switch (card.getIsText()) {
		case 0:
			initImg(inflater);
			break;
		case 1:
			initText(inflater);
			break;
		case 2:
			initHead(inflater);
			break;
		default:
			break;
		}
		return view;
	}
	
	private void initText(LayoutInflater inflater){
		view = inflater.inflate(R.layout.fragment_diary_details_item_text, null);
		mTv1 =(TextView)view.findViewById(R.id.item_show_txt);
		
		mImg1 = (ImageView)view.findViewById(R.id.item_show_img_hide);
		mImg2 = (ImageView)view.findViewById(R.id.item_show_img_left);
		mRl = (RelativeLayout)view.findViewById(R.id.item_show_rl);
		
		mTv1.setOnClickListener(this);
		mImg1.setOnClickListener(this);
		mImg2.setOnClickListener(this);
		mRl.setOnClickListener(this);
		
		mTv1.setText(card.getText());
	}
	
	private void initHead(LayoutInflater inflater){
		view = inflater.inflate(R.layout.fragment_diary_details_item_head, null);
		mTv1 =(TextView)view.findViewById(R.id.item_show_txt);
		mTv2 =(TextView)view.findViewById(R.id.item_show_txt_second);
		mImg1 = (ImageView)view.findViewById(R.id.item_show_img_hide);
		mRl = (RelativeLayout)view.findViewById(R.id.item_show_rl);
		
		mTv1.setOnClickListener(this);
		mTv2.setOnClickListener(this);
		mImg1.setOnClickListener(this);
		mRl.setOnClickListener(this);
		
		 String content = card.getHeader();
		// The header is split at its first space: the first line keeps the space, the second
		// starts with it. For "Day3 Tiles" these give "Day3 " and " Tiles". With no space the
		// first line is empty and the second holds the whole header.
		mTv1.setText(content.substring(0, content.indexOf(" ")+1));
		mTv2.setText(content.substring(Math.max(content.indexOf(" "), 0), content.length()));
		
	}
	
	private void initImg(LayoutInflater inflater){
		view = inflater.inflate(R.layout.fragment_diary_details_item_content, null);
		mTv1 =(TextView)view.findViewById(R.id.item_show_txt);
		mGestureImageView = (GestureImageView)view.findViewById(R.id.item_show_img_hide);
		mRl = (RelativeLayout)view.findViewById(R.id.item_show_rl);
		mLL = (LinearLayout)view.findViewById(R.id.item_show_ll_img);
		
		mTv1.setOnClickListener(this);
		mGestureImageView.setOnClickListener(this);
		mRl.setOnClickListener(this);
		mLL.setOnClickListener(this);
		
		if(card.getFullurl()!=null){
			if(card.getFullurl().startsWith("/")){
				loader.loadImage(new StringBuffer().append("file://")
						.append(card.getFullurl()).toString(), options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						mGestureImageView.setImageBitmap(loadedImage);
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}else{
				loader.loadImage(new StringBuffer()
						.append(card.getFullurl()).toString(),
						options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						mGestureImageView.setImageBitmap(loadedImage);
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}
		}
		// The description is set only when it is non-empty, so otherwise the layout's own text
		// stays.
		if(!TextUtils.isEmpty(card.getDescription())){
			mTv1.setText(card.getDescription());
		} 
		
	}

	
	/**
	 * Tapping any part of the page closes the preview on this page, because the result carries the
	 * position received in this fragment's arguments.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity() , DiaryDetailsActivity.class);
		intent.putExtra("position", position);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}
	
}
