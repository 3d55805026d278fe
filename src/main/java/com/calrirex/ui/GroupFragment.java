/*
 * Shows a dialog list of actor names taken from the application's actor map, leaving out keys "1"
 * and "2", and reports the chosen row to the host. The host must implement
 * OnGroupItemClickListener and be passed to init before a row is clicked. A click turns the row
 * position into a map key, reads a numeric id from the name map and the label from the actor map,
 * then closes the dialog.
 */
package com.calrirex.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.base.AppDialogFragment;

import java.util.HashMap;

public class GroupFragment extends AppDialogFragment {
	private ListView mList;
	private Dialog mDialog;

	private OnGroupItemClickListener listener;

	private HashMap<String, String> mapActor;
	private HashMap<String, String> mapName;
	
	private AppApplication app;

	/**
	 * The context is cast here, so a context that does not implement the listener throws
	 * ClassCastException.
	 */
	public void init(Context context) {
		this.listener = (OnGroupItemClickListener) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_group, container, false);
		mList = (ListView) v.findViewById(R.id.v0_dialog_group_list);
		app = (AppApplication) getActivity().getApplication();
		mapActor = app.getMapActor();
		mapName = app.getMapName();
		// After these removals, getCount is the number of entries left. For example, with keys "1"
		// to "6" present there are 4 rows, showing keys "3" to "6".
		if (mapActor.containsKey("1"))
			mapActor.remove("1");
		if (mapActor.containsKey("2"))
			mapActor.remove("2");
		GroupAdapter mAdapter = new GroupAdapter();
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// keys "1" and "2" are removed, so the list starts at key "3"
				int location = position + 3;  
				// Position 0 maps to key "3". If the name map holds a non-numeric value or no
				// value for that key, Integer.parseInt throws NumberFormatException.
				listener.onItemClick(Integer.parseInt(mapName.get(Integer.toString(location))), mapActor.get(Integer.toString(location)));
				dismiss();
			}
		});
		return v;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mDialog = super.onCreateDialog(savedInstanceState);
		mDialog.requestWindowFeature(Window.FEATURE_CONTEXT_MENU);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setTitle(R.string.v0_group_title);
		return mDialog;

	}

	/**
	 * 点击item时的回调
	 */
	public interface OnGroupItemClickListener {
		void onItemClick(int id,String actor);
	}

	/**
	 * 设计相关元素的适配器
	 */
	class GroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mapActor.size();
		}

		@Override
		public String getItem(int position) {
			return mapActor.get(Integer.toString(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder view;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_dialog_listview, null);
				view = new ViewHolder();
				view.tv = (TextView) convertView.findViewById(R.id.v0_title_add_element_number);
				convertView.setTag(view);
			} else {
				view = (ViewHolder) convertView.getTag();
			}
			// Row position p shows the actor under key p+3, the same offset the click handler
			// uses.
			view.tv.setText(mapActor.get(Integer.toString(position + 3)));
			return convertView;
		}

		class ViewHolder {
			/** 名称 */
			TextView tv;
		}
	}
}
