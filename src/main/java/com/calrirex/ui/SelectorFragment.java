/*
 * Shows a dialog with one picker for choosing a value from one of several app-wide key/value maps,
 * then reports the chosen key and value to the host activity. init stores the host as the
 * OnTransferSelectorValue listener and sets the selector type. onCreateView then calls show, which
 * picks the map and label by type and loads the map's values into the picker. onValueChange tracks
 * the displayed string. On submit, the first entry whose value equals that string is passed, with
 * the type, to the host, and the dialog is dismissed.
 */
package com.calrirex.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.base.AppDialogFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SelectorFragment extends AppDialogFragment implements View.OnClickListener, NumberPicker.OnValueChangeListener{
	
	/**
	 * Each constant selects one AppApplication map and one label in show.
	 */
	enum SelectorType{	HOURSETYPE,STYLE,BUDGET,AREA,JOB,CITY }

	private LinearLayout mPart1;
	private TextView mTv1;
	private NumberPicker mPicker1;

	private Button mSubmit;
	
	private OnTransferSelectorValue mTransfer;
	
	private Dialog mDialog;
	private SelectorType type;
	/**
	 * Holds the displayed string, not the key. onClick recovers the key by matching values, so
	 * when two entries share a value, the first one in iteration order wins.
	 */
	private String selectedValue;
	
	private HashMap<String,String> configs;
	private AppApplication app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_selector, container, false);
		
		mPart1 = (LinearLayout) view.findViewById(R.id.selector_part1);

		mTv1 = (TextView) view.findViewById(R.id.selected1);
		
		mPicker1 = (NumberPicker) view.findViewById(R.id.seclectpicker1);
		

		mSubmit = (Button) view.findViewById(R.id.selector_submit);

		mPicker1.setOnValueChangedListener(this);
		mSubmit.setOnClickListener(this);
		
		app = (AppApplication) getActivity().getApplication();
		// Recreated by the system, e.g. after rotation, nobody calls init: the host activity and
		// the type saved below stand in for it.
		if (savedInstanceState != null) {
			init(getActivity(), (SelectorType) savedInstanceState.getSerializable("type"));
		}
		
		// show reads mPart1, mTv1, mPicker1 and app, so it must stay after the lines that assign
		// them.
		show();
		
		
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreateView reads this back when the system recreates the dialog.
		outState.putSerializable("type", type);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mDialog = super.onCreateDialog(savedInstanceState);
		mDialog.requestWindowFeature(Window.FEATURE_CONTEXT_MENU);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setTitle(R.string.selector_title);
		return mDialog;
	}
	
	
	/**
	 * Must be called before the dialog shows: show() runs in onCreateView and reads type, and the
	 * context must implement OnTransferSelectorValue or the cast throws. A dialog the system
	 * recreates calls it itself with the saved type.
	 */
	public void init(Context context,SelectorType type) {
		mTransfer = (OnTransferSelectorValue) context;
		this.type = type;
	}
	
	public interface OnTransferSelectorValue {
		public void onTransfer(String key,String value,SelectorType type);
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		switch (picker.getId()) {
		case R.id.seclectpicker1:
			// The picker's range starts at 1, so picker value n maps to array index n-1: value 3
			// shows values[2].
			selectedValue = picker.getDisplayedValues()[newVal - 1];			
			break;
		default:
			break;
		}
	}

	/**
	 * show view
	 */
	private void show() {
		mPart1.setVisibility(View.VISIBLE);
		// Minimum 1 and maximum configs.size() give picker values 1 to size, which line up with
		// the displayed-values array.
		mPicker1.setMinValue(1);
		// type must be set first; switching on a null enum throws NullPointerException.
		switch (type) {
		case HOURSETYPE:
			configs = app.getMapApartment();
			mTv1.setText(R.string.selecte_hourse_type);
			break;
		case STYLE:
			configs = app.getMapStyle();
			mTv1.setText(R.string.selecte_style);
			break;
		case BUDGET:
			configs = app.getMapBudget();
			mTv1.setText(R.string.selecte_budget);
			break;
		case AREA:
			configs = app.getMapAcreage();
			mTv1.setText(R.string.selecte_area);
			break;
		case JOB:
			configs = app.getMapJob();
			mTv1.setText(getString(R.string.selecte_job));
			break;
		case CITY:
			configs = app.getMapCity();
			mTv1.setText(getString(R.string.selecte_city));
			break;
		default:
			break;
		}
		
		if (configs!= null && configs.size() > 0) {
			mPicker1.setMaxValue(configs.size());
			// Values appear in the HashMap's iteration order, not sorted order. onClick walks the
			// same map, so its match finds the entry behind the shown string.
			String[] values = new String[configs.size()];
			configs.values().toArray(values);
			
			mPicker1.setDisplayedValues(values);
			// Preselects the first shown value, so submitting without scrolling returns the first
			// entry.
			selectedValue = values[0];
		}else {
			// For an empty or missing map the picker is left unconfigured and selectedValue keeps
			// its previous value.
			showEmptyConfigMsg();
		}

	}

	@Override
	public void onClick(View v) {
		String key = null;
		String value = null;
		// When configs is null, the click does nothing and the dialog stays open. When no entry
		// matches, back is still called, with a null key and value.
		if (configs!= null) {
			Iterator<Map.Entry<String, String>> entrys = configs.entrySet().iterator();
			while (entrys.hasNext()) {
				Map.Entry<String, String> entry = entrys.next();
				if (entry.getValue().equals(selectedValue)) {
					key = entry.getKey();
					value = entry.getValue();
					break;
				}
			}
			back(key, value, type);
		}
	}
	
	private void showEmptyConfigMsg() {
		showMsg(getString(R.string.selecter_empty_config));
	}
	
	/**
	 * The host is notified before the dialog is dismissed.
	 */
	private void back(String key,String value,SelectorType type){
		mTransfer.onTransfer(key,value,type);
		dismiss();
	}
	
}
