/*
 * Shows a contact list in which each row has a checkbox, a name, a phone number and an alphabet
 * header at the start of each letter group. It also answers fast-scroll section lookups. The
 * sections are the characters of mSections: '#' followed by A to Z. getView shows the header
 * letter only when a row's first letter differs from the previous row's, so the list must already
 * be sorted by getFirstAlphabet for the groups to form. getPositionForSection scans the rows
 * linearly and falls back to earlier sections when a letter has no contacts.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.bean.Person;
import com.calrirex.util.StringMatcher;

import java.util.ArrayList;

public class PersonContactAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;
	/**
	 * Index 0 is '#', which getPositionForSection treats as the digit section. Indexes 1 to 26 are
	 * the letters A to Z, also returned by getSections.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private ArrayList<Person> mdata;

	public PersonContactAdapter(Context context, ArrayList<Person> data) {
		mContext = context;
		mdata = data;
		// Blank first letters become "#" here, before any row or section lookup reads them.
		for (Person p : mdata)
			if (p.getFirstAlphabet().trim().equals(""))
				p.setFirstAlphabet("#");
	}

	@Override
	public int getPositionForSection(int section) {
		// If there is no item for current section, previous section will be
		// selected
		for (int i = section; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				// Section 0 tests each row's first character against the digits 0 to 9 rather than
				// against '#'. Example: section 3 ('C') with no C contacts tries 'B', then 'A',
				// then the digits, and returns the first matching row index. If nothing matches in
				// any of them, the method falls through to 0.
				if (i == 0) {
					// For numeric section
					for (int k = 0; k <= 9; k++) {
						// The constructor has replaced empty first alphabets with "#", so
						// charAt(0) always has a character to read.
						String name = getItem(j).getFirstAlphabet();
						if (StringMatcher.match(
								String.valueOf(name.charAt(0)), String.valueOf(k)))
							return j;
					}
				} else {
					String name = getItem(j).getFirstAlphabet();
					if (StringMatcher.match(
							String.valueOf(name.charAt(0)),
							String.valueOf(mSections.charAt(i))))
						return j;
				}
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Always returns 0, so a position always maps back to the first section.
		return 0;
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}

	@Override
	public int getCount() {
		return mdata.size();
	}

	@Override
	public Person getItem(int position) {
		return mdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		Person person = mdata.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_contact_listview, null);
			viewHolder = new ViewHolder();
			viewHolder.cbSelected = (CheckBox) convertView
					.findViewById(R.id.item_contact_listview_CheckBox);
			viewHolder.tvAlphabet = (TextView) convertView
					.findViewById(R.id.item_contact_listview_alphabet_textview);
			viewHolder.tvPersonName = (TextView) convertView
					.findViewById(R.id.item_contact_listview_name_textview);
			viewHolder.tvPersonPhone = (TextView) convertView
					.findViewById(R.id.item_contact_listview_phone_textview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.cbSelected.setChecked(person.isSelected());
		viewHolder.tvPersonName.setText(person.getName());
		viewHolder.tvPersonPhone.setText(person.getPhone());

		// Applies the same blank-to-'#' rule as the constructor again at bind time, before the
		// header letter is read.
		if (person.getFirstAlphabet().trim().equals("")) {// 有可能为空
			person.setFirstAlphabet("#");
		}

		// Header example: rows whose letters are A, A, B show the header on rows 0 and 2 and hide
		// it on row 1. Every branch sets the visibility, so recycled rows never keep an old state.
		if (position == 0) {// 第一个
			viewHolder.tvAlphabet.setVisibility(View.VISIBLE);
			viewHolder.tvAlphabet
					.setText(person.getFirstAlphabet().subSequence(0, 1));
		} else if (mdata.get(position - 1)
				.getFirstAlphabet()
				.subSequence(0, 1)
				.equals(person.getFirstAlphabet().subSequence(0, 1))) {
			viewHolder.tvAlphabet.setVisibility(View.GONE);
		} else {
			viewHolder.tvAlphabet.setVisibility(View.VISIBLE);
			viewHolder.tvAlphabet
					.setText(person.getFirstAlphabet().subSequence(0, 1));
		}
		return convertView;
	}

	static class ViewHolder {
		CheckBox cbSelected;
		TextView tvAlphabet, tvPersonName, tvPersonPhone;
	}
}
