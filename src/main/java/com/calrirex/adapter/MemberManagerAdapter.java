/*
 * Holds its own list of members, changed through add and remove, each of which redraws the list.
 * Each row shows an avatar, a display name, a role line and an invite line, chosen by group id.
 * Group 1 puts the role in the third line and leaves the second blank. Other groups put the role
 * in the second line when a name exists, and an invite note in the third when an inviter name
 * exists. Members with a group id above 2 and a mobile number get a call button that places a call
 * directly.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.Member;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MemberManagerAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The list belongs to the adapter and starts empty; callers fill it only through add.
	 */
	private ArrayList<Member> data = new ArrayList<Member>();
	private ImageLoader loader;
	private DisplayImageOptions options;
	private Context context;
	public MemberManagerAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		loader = AppApplication.getImageLoader();
		options = AppApplication.getOptions(6, context);
	}

	public void add(Member data) {
		this.data.add(data);
		notifyDataSetChanged();
	}

	/**
	 * Removes by index, so an index outside the list throws IndexOutOfBoundsException.
	 */
	public void remove(int position) {
		data.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Member getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_member_manager, null);
			holder = new ViewHolder();
			holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
			holder.tv1 = (TextView) convertView.findViewById(R.id.text1);
			holder.tv2 = (TextView) convertView.findViewById(R.id.text2);
			holder.tv3 = (TextView) convertView.findViewById(R.id.text3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Member member = getItem(position);
		loader.displayImage(member.gettAvatar(), holder.img1,options);
		holder.tv1.setText(member.gettShowname());
		
		// Example: group 2 with name "A" shows "(A)" here; group 1, or an empty name, shows an
		// empty string so a reused row drops its old text.
		if(member.getGroupId()!=1&&!TextUtils.isEmpty(member.getName())){
			holder.tv2.setText(getRole(member));
		}else{
			holder.tv2.setText("");
		}
		// For group 1 the role moves to the third line; for other groups the third line holds the
		// invite text, or is blanked when no inviter name exists.
		if (member.getGroupId() == 1) {
			holder.tv3.setText(getRole(member));
		} else {
			if (!TextUtils.isEmpty(member.getfShowname())) {
				holder.tv3.setText(getInvite(member));
			} else {
				holder.tv3.setText("");
			}
			
		}

		// Example: group 3 with a mobile number shows the button, while group 2 never does; GONE
		// also frees the button's space in the row.
		if (member.getGroupId() > 2 && !TextUtils.isEmpty(member.gettMobile())) {
			holder.img2.setVisibility(View.VISIBLE);
			holder.img2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ACTION_CALL dials straight away rather than opening the dialer, which needs
					// the CALL_PHONE permission.
					Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+member.gettMobile()));
					context.startActivity(intent);
				}
			});
		} else {
			holder.img2.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}

	class ViewHolder {
		ImageView img1;
		ImageView img2;
		TextView tv1;
		TextView tv2;
		TextView tv3;
	}

	private String getInvite(Member member) {
		StringBuffer sb = new StringBuffer();
		// Wraps the inviter's display name in the fixed invite phrase.
		sb.append("被").append(member.getfShowname()).append("邀请");
		return sb.toString();
	}

	private String getRole(Member member) {
		StringBuffer sb = new StringBuffer();
		// Wraps the member's name in parentheses, so name "A" becomes "(A)".
		sb.append("("+member.getName()+")");
		return sb.toString();
	}
}
