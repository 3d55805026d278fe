/*
 * Runs the phone-number registration screen, which also serves as the password-edit screen when
 * the intent carries a non-empty "flag". In edit mode only the title, label and button text
 * change; both modes send the same requests. The reset button checks the phone number and asks the
 * server to send a code. On success it starts a 60-second countdown that keeps the button
 * disabled. The register button needs the phone, password and code all filled in, and it posts
 * them for checking. A successful reply is handed to `dealLoginData`.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.base.Action;
import com.calrirex.base.AppActivity;
import com.calrirex.base.Net;
import com.calrirex.bean.Bean;
import com.calrirex.bean.Response;
import com.calrirex.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class RegisterActivity extends AppActivity implements View.OnClickListener{
	private TextView mTitle, mReset, mRegister,mDeclare,mLabel;
	private ImageView mBack;
	private EditText mName, mPwd, mCode;
	/**
	 * Stays empty unless the intent supplies "flag", so a missing extra means plain registration
	 * mode.
	 */
	private String flag = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		mName = (EditText) findViewById(R.id.name);
		mPwd = (EditText) findViewById(R.id.pwd);
		mCode = (EditText) findViewById(R.id.code);
		mReset = (TextView) findViewById(R.id.reset);
		mTitle = (TextView) findViewById(R.id.title);
		mBack = (ImageView) findViewById(R.id.back);
		mRegister = (TextView) findViewById(R.id.register);
		mDeclare = (TextView) findViewById(R.id.register_declare);
		mLabel = (TextView)findViewById(R.id.register_label);
		
		mBack.setVisibility(View.VISIBLE);
		mBack.setBackgroundResource(R.drawable.transparent);
		mTitle.setVisibility(View.VISIBLE);
		if(getIntent().getStringExtra("flag") != null){
			flag = getIntent().getStringExtra("flag");
		}
		if(TextUtils.isEmpty(flag)){
			mTitle.setText(R.string.register);
		}else{
			mTitle.setText(R.string.editpwd);
			mLabel.setText(R.string.editpwd_label);
			mRegister.setText(R.string.edit_confirm);
		}
		
	    SpannableStringBuilder builder = new SpannableStringBuilder(mDeclare.getText().toString());
	    ForegroundColorSpan span = new ForegroundColorSpan(Color.BLUE);
	    // Colours characters 7 through 12 of the declaration text blue; the text must be at least
	    // 13 characters long for this span to be set.
	    builder.setSpan(span, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    mDeclare.setText(builder);
		
		
		mBack.setOnClickListener(this);
		mReset.setOnClickListener(this);
		mRegister.setOnClickListener(this);
	}
	
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
        	case R.id.back:
                Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
                // Back returns RESULT_CANCELED to the caller and carries an intent for the login
                // screen as the result data.
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
            case R.id.reset:
            	if (isEmpty(mName.getText().toString())) {
					showMsg(getResources().getString(R.string.mobilephone));
					break;
				}
            	
				// `getMobileNo` giving null is treated as an invalid phone number, so no code
				// request is sent.
				if (Utils.getMobileNo(getValueEditText(mName)) == null) {
					showMsg(getString(R.string.wronghint_mobile));
					break;
				}
				reset();
                break;
            case R.id.register:
            	// Only emptiness is checked here; the phone format is checked only before asking
            	// for a code.
            	if (isEmpty(mName.getText().toString()) || isEmpty(mPwd.getText().toString()) || isEmpty(mCode.getText().toString())) {
					showMsg(getResources().getString(R.string.inputAllContent));
					break;
				} 
           		register();
       			break;
        }
        
    }
	
	private void register() {
		// With no network the method returns before showing the loading dialog, so there is
		// nothing to dismiss.
		if (!netCheck()) {
			return;
		}

		showLoading();
		Net.post("https://www.shop.example/index.php?isMobile=1",
				setParam("user/register/checkCode", getCTime(), null, 
						 gson.toJson(new Bean(mName.getText().toString(), mPwd.getText().toString(), mCode.getText().toString(), Action.REGISTER))
						),
						new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						dismiss();
						showMsgForServer();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						try {
							Response obj = gson.fromJson(Utils.byteToString(responseBody),
									new TypeToken<Response>() {}.getType());
							// Retcode "0" means the code was accepted, and the reply is handled as
							// a login through `dealLoginData`.
							if (obj.getRetcode().equals("0")) {
								showMsg(getResources().getString(
										R.string.loginSuccess));
								dealLoginData(obj);
							} else if (requestCheck(obj.getRetcode())) {
								showMsg(obj.getMsg());
							} else if (requestLogOut(obj.getRetcode())) {
								logout();
							} else {
								showMsg(getString(R.string.connectServerException));
							}
						} catch (Exception e) {
							showMsgForServer();
						}
						// Placed after the try block so the loading dialog closes whether the
						// reply parsed or not.
						dismiss();
					}
				});

	}

	private void reset() {
		if (!netCheck()) {
			return;
		}

		showLoading();
		Net.post(setParam("user/register/getCode", getCTime(), null, 
						gson.toJson(new Bean(mName.getText().toString(), Action.REGISTER_CODE))
					),	new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						dismiss();
						showMsgForServer();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							Response obj = gson.fromJson(Utils.byteToString(responseBody), new TypeToken<Response>() {}.getType());
							if (obj.getRetcode().equals("0")) {
								showMsg(getResources().getString(R.string.sendSuccess));
								// A 60,000 ms countdown with 1,000 ms ticks keeps the resend
								// button disabled for about a minute after each successful send.
								MyCount count = new MyCount(60000, 1000);
								count.start();
							} else if (requestCheck(obj.getRetcode())) {
								showMsg(obj.getMsg());
							} else if (requestLogOut(obj.getRetcode())) {
								logout();
							} else {
								showMsg(getString(R.string.connectServerException));
							}
						} catch (Exception e) {
							showMsgForServer();
						}

						dismiss();
					}
				});

	}
	
	/**
	 * Drives the resend button: each tick disables it and shows the seconds left, and the finish
	 * re-enables it with the resend text.
	 */
	public class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mReset.setEnabled(true);
			mReset.setText(R.string.resetagain);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mReset.setEnabled(false);
			// Integer division drops the fraction, so 59,400 ms left shows as 59.
			mReset.setText("已发送" + "(" + millisUntilFinished / 1000 + ")");
		}

	}
}
