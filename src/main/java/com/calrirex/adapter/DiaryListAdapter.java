/*
 * Shows Diary entries as list rows with a cover image, a progress bar while the cover loads, the
 * author's avatar, the title, a slash-separated line of style, budget, apartment and acreage
 * labels, and like and view counts. The labels are looked up in maps given to setConfig. Tapping
 * the avatar sends the Handler an empty message whose what is the diary author's uid. Two view
 * types are declared, but getItemViewType returns 1 for every position, so each row uses the diary
 * layout. addData appends, setData replaces, clear empties and refreshes, and clearData empties
 * without refreshing.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.db.Diary;
import com.calrirex.view.NumberProgressBar;
import com.calrirex.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;
import java.util.HashMap;

public class DiaryListAdapter extends BaseAdapter {

	/**
	 * Owned by the adapter: addData copies the elements in, so later changes to the caller's list
	 * do not reach it.
	 */
	private ArrayList<Diary> list = new ArrayList<Diary>();
	private LayoutInflater inflater;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private Handler handler;
	private DisplayImageOptions optionsHeader;
	private Resources mResource;
	private HashMap<String,String> mapApartment;
	private HashMap<String,String> mapAcreage;
	private HashMap<String,String> mapBudget;
	private HashMap<String,String> mapStyle;
	public DiaryListAdapter(Context context, Handler handler) {
		inflater = LayoutInflater.from(context);
		this.handler = handler;
		loader = AppApplication.getImageLoader();
		options = AppApplication.getOptions(1, context);
		// Covers and avatars use separate option sets, the second one for the round avatar.
		optionsHeader=AppApplication.getOptions(6, context);
		mResource=context.getResources();
	}
	/**
	 * Any map may be null. Its segment is then left empty, but the slash separators are still
	 * written.
	 */
	public void setConfig(HashMap<String,String> apartment,HashMap<String,String> acreage,HashMap<String,String> budget ,HashMap<String,String> style )
	{
		this.mapApartment=apartment;
		this.mapAcreage=acreage;
		this.mapBudget=budget;
		this.mapStyle=style;
	}
	/**
	 * Appends to the current rows, for example for a next page of results.
	 */
	public void addData(ArrayList<Diary> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	public void setData(ArrayList<Diary> list) {
		this.list.clear();
		addData(list);
	}
	public void clear(){
		list.clear();
		notifyDataSetChanged();
	}
	/**
	 * The list view is not notified, so it keeps showing the old rows until a later notify,
	 * setData or addData.
	 */
	public void clearData(){
		list.clear();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Diary getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 1 for every position, so getView always takes the diary-row branch.
		return 1;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int type=getItemViewType(position);
		
		// The new-view and recycled-view branches bind the row with the same code, so a change to
		// the binding must be made in both.
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView=inflater.inflate(R.layout.item_diary_head, null);
				ViewHeaderHolder vhh=new ViewHeaderHolder();
				vhh.tvhead=(TextView) convertView.findViewById(R.id.tv_head);
				convertView.setTag(vhh);
				break;
				
			case 1:
				convertView = inflater.inflate(R.layout.item_diary_list, null);
				final ViewHolder vh = new ViewHolder();
				vh.img1=(ImageView) convertView.findViewById(R.id.img);
				vh.img2=(RoundedImageView) convertView.findViewById(R.id.img_head);
				vh.tv1=(TextView) convertView.findViewById(R.id.tv_name);
				vh.tv2=(TextView) convertView.findViewById(R.id.tv_act);

				vh.tvLike=(TextView) convertView.findViewById(R.id.tv_like);
				vh.tvView=(TextView) convertView.findViewById(R.id.tv_browse);
				
				vh.bar=(NumberProgressBar) convertView.findViewById(R.id.number_progress_bar_browse_item);
				convertView.setTag(vh);
				final Diary diary=list.get(position);
				// The bar is shown when loading starts and hidden on failure or completion; a
				// cancelled load leaves it as it is.
				loader.displayImage(diary.getCover().getFullurl(), vh.img1, options,new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						vh.bar.setMax(100);
						vh.bar.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						vh.bar.setVisibility(View.GONE);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						vh.bar.setVisibility(View.GONE);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				},new ImageLoadingProgressListener() {
					
					@Override
					public void onProgressUpdate(String imageUri, View view, int current,
							int total) {
						// Sets the bar to a percentage; for example, current=512 and total=2048
						// gives 25. A total of 0 would throw.
						vh.bar.setProgress(current*100/total);
					}
				});
				loader.displayImage(diary.getAvatar(), vh.img2, optionsHeader);
				vh.tv1.setText(diary.getTitle());
				// An absent key makes get return null, and append then writes "null". For example,
				// style "Modern", no budget map, an apartment key that is not found and acreage
				// "90" gives "Modern//null/90".
				StringBuilder sb=new StringBuilder();
				if (mapStyle!=null)
				sb.append(mapStyle.get(diary.getStyle()));
				sb.append("/");
				if (mapBudget!=null)
				sb.append(mapBudget.get(diary.getBudget()));
				sb.append("/");
				if (mapApartment!=null)
				sb.append(mapApartment.get(diary.getApartment()));
				sb.append("/");
				if (mapAcreage!=null)
				sb.append(mapAcreage.get(diary.getAcreage()));
				vh.tv2.setText(sb.toString());
				vh.img2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The message's what is the author's uid itself, so the Handler must read
						// what as a uid and not as a command code.
						handler.sendEmptyMessage(diary.getUid());
					}
				});
				// Concatenating with "" turns the count into text; an int passed directly to
				// setText would be treated as a string resource id.
				vh.tvLike.setText(""+diary.getLike());
				vh.tvView.setText(""+diary.getView());
				break;
			}
		} else {
			switch (type) {
			case 0:
				ViewHeaderHolder vhh=(ViewHeaderHolder) convertView.getTag();
				vhh.tvhead.setText("position "+1);
				break;
				
			case 1:
				// The holder was stored by the type-1 branch above, so the cast matches because
				// the view type never changes.
				final ViewHolder vh = (ViewHolder) convertView.getTag();
				final Diary diary=list.get(position);

				loader.displayImage(diary.getCover().getFullurl(), vh.img1, options,new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						vh.bar.setMax(100);
						vh.bar.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						vh.bar.setVisibility(View.GONE);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						vh.bar.setVisibility(View.GONE);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				},new ImageLoadingProgressListener() {
					
					@Override
					public void onProgressUpdate(String imageUri, View view, int current,
							int total) {
						vh.bar.setProgress(current*100/total);
					}
				});
				
				loader.displayImage(diary.getAvatar(), vh.img2, optionsHeader);
				vh.tv1.setText(diary.getTitle());
				StringBuilder sb=new StringBuilder();
				if (mapStyle!=null)
				sb.append(mapStyle.get(diary.getStyle()));
				sb.append("/");
				if (mapBudget!=null)
				sb.append(mapBudget.get(diary.getBudget()));
				sb.append("/");
				if (mapApartment!=null)
				sb.append(mapApartment.get(diary.getApartment()));
				sb.append("/");
				if (mapAcreage!=null)
				sb.append(mapAcreage.get(diary.getAcreage()));
				vh.tv2.setText(sb.toString());
				vh.img2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handler.sendEmptyMessage(diary.getUid());
					}
				});
				vh.tvLike.setText(""+diary.getLike());
				vh.tvView.setText(""+diary.getView());
				break;
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img1;
		RoundedImageView img2;
		TextView tv1,tv2,tvLike,tvView;
		NumberProgressBar bar;
	}
	class ViewHeaderHolder {
		TextView tvhead;
	}
}
