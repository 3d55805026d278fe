/*
 * Shows a progress dialog with no title that holds a ProgressWheel, advanced by messages sent to
 * handler on the main thread. A message's arg1 gives the number of steps: each such message
 * advances the wheel by 360 divided by that number, and arg1 of -1 fills the rest of the 360
 * units.
 */
package com.calrirex.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.calrirex.R;
import com.calrirex.view.ProgressWheel;

public class ProgressFragment extends DialogFragment {
	private ProgressWheel wheel;
	private int currentRun;
	private double currentSum;
	private int countRun;
	private double mod;
	private int space = 0;
	private final int ROUND = 360;

	public ProgressFragment() {
	}

	/**
	 * The callers show and dismiss it from an AsyncTask's background thread; the dismiss goes
	 * through the main thread after the show and the progress messages.
	 */
	@Override
	public void dismiss() {
		handler.post(super::dismiss);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.layout_progress, null);
		wheel = (ProgressWheel) v.findViewById(R.id.progress_wheel);
		// Each new view restarts the wheel at zero.
		wheel.resetCount();
		return v;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog mDialog = super.onCreateDialog(savedInstanceState);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A touch outside the dialog does not close it.
		mDialog.setCanceledOnTouchOutside(false);
		return mDialog;
	}

	/**
	 * With arg1 = 100, space is 3 by integer division, so each message adds 3 units; after 100
	 * messages countRun is 300, and the -1 message adds the remaining 60. An arg1 of 0 throws from
	 * the division.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == -1) {
				int dif = ROUND - countRun;
				for (int i = 0; i < dif; i++) {
					wheel.incrementProgress();
				}
			} else {
				space = ROUND / msg.arg1;
				if (space >= 1) {
					currentSum = space + mod;// 加上多余的小数部分
					currentRun = (int) Math.floor(currentSum);// 取整数部分;
					mod = currentSum - currentRun;// 取小数部分
					countRun += currentRun;// 改变已加载的进度
					for (int i = 0; i < currentRun; i++) {
						wheel.incrementProgress();
					}
				} else {
					if (mod >= 1) {
						currentRun = (int) Math.floor(mod);
						mod = currentSum - currentRun;// 取小数部分
						countRun += currentRun;
						for (int i = 0; i < currentRun; i++) {
							wheel.incrementProgress();
						}
					} else {
						mod += space;// 若不够一个单位时，先存储起来，供下一次叠加
					}
				}
			}
		}
	};
}
