package com.calrirex.base;

import android.support.v4.app.DialogFragment;

/**
 * Base dialog of the app's pickers and editors, shown through the support fragment manager.
 */
public class AppDialogFragment extends DialogFragment {

	/**
	 * Call only while attached: getActivity() is null after detach.
	 */
	public void showMsg(String msg) {
		((AppApplication) getActivity().getApplication()).showMsg(getActivity(), msg);
	}
}
