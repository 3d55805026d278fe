/*
 * Feeds a spinner with diary titles from a list the adapter owns and only ever appends to. addData
 * grows that list and notifies the spinner. The closed spinner view and each dropdown row both go
 * through bind, which differs only in the platform layout it inflates. getData hands out the live
 * list, so changes made through it reach the spinner only after a later notify.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrirex.db.Diary;

import java.util.ArrayList;
import java.util.List;

/**
 * The diary spinner of a tally entry: each row shows a diary's title.
 */
public class AddTallyDiaryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Starts empty, so getCount is 0 until the first addData.
	 */
	private ArrayList<Diary> data = new ArrayList<Diary>();

	public AddTallyDiaryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Appends after the diaries already listed.
	 */
	public void addData(List<Diary> diarys) {
		data.addAll(diarys);
		notifyDataSetChanged();
	}

	public ArrayList<Diary> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Diary getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions; because addData only appends, a row keeps its id across later
		// additions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	private View bind(int position, View convertView, ViewGroup parent, int layout) {
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
		}
		((TextView) convertView).setText(getItem(position).getTitle());
		return convertView;
	}
}
