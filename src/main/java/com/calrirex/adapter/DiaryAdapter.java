/*
 * Lists Diary entries, each with a cover image, a status text chosen by the diary's sync state,
 * its title and a summary line. The summary is built by looking up the diary's style, budget,
 * apartment and acreage codes in the four maps given to the constructor. Data arrives only through
 * addData, which replaces the whole list. Taps on the two action areas go to the Handler as
 * Messages with arg1 0 or 1 and arg2 holding the position.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.db.Diary;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DiaryAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private Handler handler;
	/**
	 * Reassigned on every getView call, so it holds only the holder of the row currently being
	 * bound.
	 */
	private ViewHolder view;
	private List<Diary>mDiaryList = new ArrayList<Diary>();
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * Each map turns a diary code into display text; a null map leaves its part out of the
	 * summary.
	 */
	private LinkedHashMap<String,String> mapAcreage;
	private LinkedHashMap<String,String> mapApartment;
	private LinkedHashMap<String,String> mapBudget;
	private LinkedHashMap<String,String> mapStyle;
	private Resources mResource;
	
	public DiaryAdapter(Context context,Handler handler,LinkedHashMap<String,String> mapApartment,LinkedHashMap<String,String> mapAcreage,
			LinkedHashMap<String,String>	 mapBudget,LinkedHashMap<String,String> mapStyle)
	{
		this.context = context;
		this.handler=handler;
		this.mapApartment = mapApartment;
		this.mapAcreage = mapAcreage;
		this.mapBudget = mapBudget;
		this.mapStyle = mapStyle;
		mResource = context.getResources();
		inflater = LayoutInflater.from(context);
		loader=AppApplication.getImageLoader();
		options=AppApplication.getOptions(1, context);
	}

	/**
	 * Replaces the contents rather than appending; the elements are copied into this adapter's own
	 * list, so later changes to diarys do not show.
	 */
	public void addData(List<Diary>diarys)
	{
		mDiaryList.clear();
		mDiaryList.addAll(diarys);
	}
	
	/**
	 * The view type is the diary's sync state and must lie in 0 to 3 to match getViewTypeCount. A
	 * row is therefore only recycled from a row with the same state.
	 */
	@Override
	public int getItemViewType(int position) {
		return getItem(position).getSyncState();
	}
	
	@Override
	public int getViewTypeCount() {
		return 4;
	}
	
	@Override
	public int getCount() {
		return mDiaryList.size();
	}

	@Override
	public Diary getItem(int position) {
		return mDiaryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		int state = getItemViewType(position);
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.item_diary, null);
			view = new ViewHolder();
			view.rl = (ImageView)contentView.findViewById(R.id.iv_item_diary);
			view.l1=(LinearLayout)contentView.findViewById(R.id.lin_item_1);
			view.l2=(LinearLayout)contentView.findViewById(R.id.lin_item_2);
			view.tv1=(TextView)contentView.findViewById(R.id.tv_item_area);
			view.tv2=(TextView)contentView.findViewById(R.id.tv_item_name);
			view.tv3=(TextView)contentView.findViewById(R.id.tv_item_type);
			// The cover is sized once at inflate: full width and the fixed DEFAULT_COVER_HEIGHT.
			view.rl.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppApplication.DEFAULT_COVER_HEIGHT));
			contentView.setTag(view);
		} else {
			view = (ViewHolder) contentView.getTag();
		}
       // A final copy of the position for the click listeners.
       final int location=position;
		Diary diary = getItem(position);
		// A local cover path wins over the full URL; with neither, an empty string is passed to
		// the loader.
		StringBuffer buffer=new StringBuffer();
		if(!TextUtils.isEmpty(diary.getCoverpath()))
		{
			// local cover paths need a file scheme for the image loader
			if(diary.getCoverpath().startsWith("/"))
			{
				buffer.append("file://");
			}
			buffer.append(diary.getCoverpath());
		}
		else if(!TextUtils.isEmpty(diary.getFullUrl()))
		{
			buffer.append(diary.getFullUrl());
		}
		loader.displayImage(buffer.toString(), view.rl, options);
		// State 2 hides l2 and leaves tv1 untouched. This is never undone because views are only
		// recycled within the same state.
		switch (state) {
		case 0:
			view.tv1.setText(R.string.diaryuploadedit);
			break;
		case 1:
			view.tv1.setText(R.string.diary_sync_continue);
			break;
		case 2:
			view.l2.setVisibility(View.GONE);
			break;
		case 3:
			view.tv1.setText(R.string.diary_sync_continue);
			break;
		}
		// The else branch is needed because a recycled row may have had l1 hidden for another
		// diary.
		if(diary.getPid()<=0)
		{
			view.l1.setVisibility(View.GONE);
		}
		else
		{
			view.l1.setVisibility(View.VISIBLE);
		}
		view.tv2.setText(diary.getTitle());
		// E.g. codes mapping to "Modern", "Mid", "2BR" and "80" give "Modern/Mid/2BR/80". A
		// missing key appends "null", and a null mapAcreage leaves a trailing "/".
		StringBuilder sb=new StringBuilder();
		if(mapStyle!=null)
		{
			sb.append(mapStyle.get(diary.getStyle())).append("/");
		}
		if(mapBudget!=null)
		{
			sb.append(mapBudget.get(diary.getBudget())).append("/");
		}
		if(mapApartment!=null)
		{
			sb.append(mapApartment.get(diary.getApartment())).append("/");
		}
		if(mapAcreage!=null)
		{
			sb.append(mapAcreage.get(diary.getAcreage()));
		}
		view.tv3.setText(sb.toString());
		
		// The l1 Message carries arg1 0 and the position in arg2; what is left at 0.
		view.l1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.arg1 = 0;
				msg.arg2 = location;
				handler.sendMessage(msg);
			}
		});
		
		// The l2 Message carries arg1 1 and the position in arg2.
		view.l2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = location;
				handler.sendMessage(msg);
			}
		});
		
		return contentView;
	}

	class ViewHolder {
		ImageView rl;
		LinearLayout l1;
		LinearLayout l2;
		TextView tv1;
		TextView tv2;
		TextView tv3;
	}
}
