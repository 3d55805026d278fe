/*
 * Binds a list of Comment objects to list rows that show an avatar, a name, the content, a
 * relative time and an optional reply target. Each row's view type depends on whether the
 * comment's uid equals the uid given to the constructor: own comments get a delete-labelled button
 * and other comments get an answer-labelled button. A button click does not act on the list itself
 * but posts a Message to the caller's Handler, which decides what to do. setData and remove change
 * the backing list and refresh the view.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.Comment;
import com.calrirex.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DiaryDetailsItemCommentAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount returns 0 until setData is called.
	 */
	private ArrayList<Comment> list=new ArrayList<Comment>();
	private LayoutInflater inflater;
	/**
	 * Compared with each comment's uid in getItemViewType to tell the viewer's own comments from
	 * others.
	 */
	private int uid;
	private Handler handler;
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * View type values; they must stay within 0 and getViewTypeCount()-1, which is 2 here.
	 */
	private final int tag_show=0;
	private final int tag_no_show=1;
	public DiaryDetailsItemCommentAdapter(Context context,Handler handler,int uid) {
		inflater=LayoutInflater.from(context);
		this.handler=handler;
		this.uid=uid;
		loader=AppApplication.getImageLoader();
		options=AppApplication.getOptions(6, context);
	}

	public class ViewHolder {
		ImageView img1,img2;
		TextView tv1,tv2,tv3,tv4;
		Button btn_answer;
		TextView tv_state_replay;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so remove later deletes from that same list.
	 */
	public void setData(ArrayList<Comment> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * An out-of-range position makes ArrayList throw IndexOutOfBoundsException before any refresh.
	 */
	public void remove(int position){
		list.remove(position);
		notifyDataSetChanged();
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// For example, with uid 7, a comment whose uid is 7 gets tag_show (0) and any other gets
		// tag_no_show (1).
		return list.get(position).getUid()==uid?tag_show:tag_no_show;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Comment getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int tag=getItemViewType(position);
		ViewHolder holder=null;
		// Both view types inflate the same layout, and the holder is cached in the view's tag so
		// recycled rows skip findViewById.
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.item_diary_detailsitem_commentview, null);
			holder=new ViewHolder();
			holder.img1=(ImageView) convertView.findViewById(R.id.img);
			holder.img2=(ImageView) convertView.findViewById(R.id.img_head);
			holder.tv1=(TextView) convertView.findViewById(R.id.tv_name);
			holder.tv2=(TextView) convertView.findViewById(R.id.tv_act);
			holder.tv3=(TextView) convertView.findViewById(R.id.tv_time);
			holder.tv4=(TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_state_replay=(TextView) convertView.findViewById(R.id.tv_state_replay);
			holder.btn_answer=(Button) convertView.findViewById(R.id.btn_answer);
			convertView.setTag(holder);
		}
		else {
			holder=(ViewHolder) convertView.getTag();
		}
		final Comment comment=getItem(position);
		// equals is called on the reply name itself, so it must be non-null; an empty name hides
		// the reply label.
		if (comment.getReply_showname().equals("")) {
			holder.tv_state_replay.setVisibility(View.GONE);
		} else {
			holder.tv_state_replay.setVisibility(View.VISIBLE);
			holder.tv_state_replay.setText("回复 ："+comment.getReply_showname());
		}
		loader.displayImage(comment.getAvatar(), holder.img1, options);
		// An empty showname clears tv1, so a recycled row does not show the previous comment's name.
		if (!TextUtils.isEmpty(comment.getShowname())) 
			holder.tv1.setText(comment.getShowname());
		else
			holder.tv1.setText("");
		holder.tv2.setText(comment.getContent());
		// createTime is parsed as a long and paired with the current time in seconds, so it must
		// be a numeric string; other text throws NumberFormatException.
		holder.tv3.setText(Utils.getDiffer(Long.parseLong(comment.getCreateTime()), System.currentTimeMillis()/1000));
		// A new listener is set on every bind so it captures this row's position, type and
		// comment, not those of the row the view last showed.
		holder.btn_answer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Own comments send what=5 with the row position in arg1; others send what=4 with
				// the Comment in obj.
				if (tag ==tag_show) {
					Message msg=new Message();
					msg.what=5;
					msg.arg1=position;
					handler.sendMessage(msg);
				}
				else {
					Message msg=new Message();
					msg.what=4;
					msg.obj=comment;
					handler.sendMessage(msg);
				}
			}
		});
		// Colour and label are set on every bind to match the type chosen for this position.
		if (tag==tag_show) {
			holder.btn_answer.setTextColor(convertView.getResources().getColor(R.color.item_diary_textcolor_this));
			holder.btn_answer.setText(R.string.delete);
		}else {
			holder.btn_answer.setTextColor(convertView.getResources().getColor(R.color.item_diary_textcolor_answer));
			holder.btn_answer.setText(R.string.answer);
		}
		return convertView;
	}

}
