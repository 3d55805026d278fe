package com.calrirex.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading dialog AppApplication shows while a request runs; its view is built in code.
 */
public class LoadingFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A tap outside doesn't close the dialog; back still can, since it stays cancelable.
		dialog.setCanceledOnTouchOutside(false);
		// 16dp in pixels. For example, at density 2 this is 32 px.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(getActivity()));
		TextView text = new TextView(getActivity());
		text.setPadding(pad, 0, 0, 0);
		text.setText("加载中...");
		layout.addView(text);
		dialog.setContentView(layout);
		return dialog;
	}

	/**
	 * AppApplication.dismiss() closes every dialog it ever showed: one already removed, or whose
	 * activity is gone or has saved its state, must not throw.
	 */
	@Override
	public void dismiss() {
		// getFragmentManager() is null once the fragment is removed or was never added. Allowing
		// state loss avoids the exception a dismiss after onSaveInstanceState would raise.
		if (getFragmentManager() != null)
			dismissAllowingStateLoss();
	}
}
