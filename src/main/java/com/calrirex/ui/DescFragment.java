/*
 * Shows a dialog for editing the description of one Card. The card and its list position come from
 * the fragment arguments under "data" and "position". Pressing OK writes the edited text into that
 * card and passes both to the host activity through OnDataChangeListener, which onAttach gets by
 * casting the activity.
 */
package com.calrirex.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.calrirex.R;
import com.calrirex.base.AppDialogFragment;
import com.calrirex.db.Card;
import com.calrirex.db.DbHelper;

public class DescFragment extends AppDialogFragment implements OnClickListener {

	private EditText mContent;
	private Button mCancel;
	private Button mOk;
	private DbHelper db;
	/**
	 * Set in onAttach; the host activity must implement OnDataChangeListener, or the cast there
	 * throws ClassCastException.
	 */
	private OnDataChangeListener listener;
	private Card card;

	private int position;// 用来标记当前的显示的是第几条数据

	private Dialog mDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_desc, container, false);

		mContent = (EditText) v.findViewById(R.id.et_dialog_desc_content);
		mCancel = (Button) v.findViewById(R.id.btn_dialog_desc_cancel);
		mOk = (Button) v.findViewById(R.id.btn_dialog_desc_ok);

		mCancel.setOnClickListener(this);
		mOk.setOnClickListener(this);

		db = new DbHelper(getActivity());
		// The arguments must be present and hold a Card under "data", because the description
		// check below reads from it right away.
		card = (Card) getArguments().getSerializable("data");
		position = getArguments().getInt("position");

		// For an empty or null description, the field keeps whatever text the layout gives it.
		if (!TextUtils.isEmpty(card.getDescription())) {
			mContent.setText(card.getDescription());
		}

		return v;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mDialog = super.onCreateDialog(savedInstanceState);
		// Window features must be requested before the dialog gets its content, which is why this
		// is done here rather than in onCreateView.
		mDialog.requestWindowFeature(Window.FEATURE_CONTEXT_MENU);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setTitle(R.string.description);
		return mDialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_desc_ok:
			card.setDescription(mContent.getText().toString());
			// The listener receives the position read from the arguments together with the edited
			// card.
			listener.onDataChange(position, card);
			dismiss();
			break;

		case R.id.btn_dialog_desc_cancel:
			dismiss();
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (OnDataChangeListener) activity;
	}

	/**
	 * Callback the host activity implements to receive an edited card and the position the dialog
	 * was opened with.
	 */
	interface OnDataChangeListener {
		public void onDataChange(int position, Card card);
	}
}
