/*
 * Edits the answer to one question and posts it to the server. The launching intent supplies the
 * return class, a Page, an Action and the question, plus an existing answer when editing. Confirm
 * posts to the create endpoint for Action.ANSWER_ADD and to the update endpoint otherwise. On
 * retcode "0" the screen returns RESULT_OK with the same Page. The confirm button is hidden while
 * the text field is empty.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.base.Action;
import com.calrirex.base.AppActivity;
import com.calrirex.base.Net;
import com.calrirex.base.Page;
import com.calrirex.bean.Answer;
import com.calrirex.bean.Bean;
import com.calrirex.bean.Question;
import com.calrirex.bean.Response;
import com.calrirex.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class AnswerActivity extends AppActivity implements TextWatcher, View.OnClickListener{
	private ImageView mCancel;
	private TextView mOk;
	private TextView mTitle;
	private TextView mContent;
	private EditText mAnswer;
	
	private Class clazz;
	private Intent intent;
	
	private Question question;
	private Answer answer;
	private Action action;
	private Page page;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer);
		
		init();
	}

	private void init(){
		mCancel = (ImageView) findViewById(R.id.top_back);
		mOk = (TextView) findViewById(R.id.top_ok);
		mTitle = (TextView) findViewById(R.id.answer_title);
		mContent = (TextView) findViewById(R.id.answer_content);
		mAnswer = (EditText) findViewById(R.id.answer_et);
		
		intent = getIntent();
		clazz = (Class)intent.getSerializableExtra("clazz");
		page = (Page)intent.getSerializableExtra("page");
		action = (Action) intent.getSerializableExtra("action");
		question = (Question)intent.getSerializableExtra("obj");
		// Null when adding; when present, its content fills the field with the cursor placed at
		// the end.
		answer = (Answer)intent.getSerializableExtra("obj2");
		mCancel.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mOk.setText(R.string.modfication_submit);
		mTitle.setText(getString(R.string.answer_title));
		mContent.setText(question.getContent());
		if(answer != null){
			mAnswer.setText(answer.getContent());
			setCursorInLast(mAnswer, answer.getContent());
		}
		
		mCancel.setOnClickListener(this);
		mOk.setOnClickListener(this);
		mAnswer.addTextChangedListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_back:
			toLast();
			break;
		case R.id.top_ok:
			// Any action other than ANSWER_ADD is sent as ANSWER_UPDATE with the existing answer's
			// id, so answer must be non-null in that case.
			if(action == Action.ANSWER_ADD){
				postAnswer("qna/answer/create", new Bean(question.getQid(), 
					System.currentTimeMillis(), mAnswer.getText().toString(), action));
			}else{
				postAnswer("qna/answer/update", new Bean(answer.getAid(), question.getQid(), 
					System.currentTimeMillis(), mAnswer.getText().toString(), Action.ANSWER_UPDATE));
			}
			break;
		}
	}
	
	private void postAnswer(String api, Bean bean){
		// When netCheck returns false, no request is sent from here.
		if(netCheck()){
			// setParam builds the request from the api path, time, token and the bean as JSON.
			Net.post(setParam(api, getCTime(), getToken(), gson.toJson(bean)), new AsyncHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					showMsgForServer();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						Response obj = gson.fromJson(Utils.byteToString(responseBody), new TypeToken<Response>(){}.getType());
						// Retcode "0" means success. Otherwise codes accepted by requestCheck show
						// the server's message, codes accepted by requestLogOut log out, and any
						// other code shows a generic failure.
						if(obj.getRetcode().equals("0")){
							toLast();
						}else{
							if(requestCheck(obj.getRetcode())){
								showMsg(obj.getMsg());
							}else if(requestLogOut(obj.getRetcode())){
								logout();
							} else {
								showMsg(getString(R.string.operate_fail));
							}
						}
					} catch (Exception e) {
						// A response that cannot be parsed gets the same server message as a
						// network failure.
						showMsgForServer();
					}
				}
			});
		}
	}
	
	private void toLast(){
		intent = new Intent(this, clazz);
		// The Page received at launch is handed back with the result.
		intent.putExtra("page", page);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after each edit, so confirm is hidden whenever the field is empty by isEmpty.
		if(isEmpty(getValueEditText(mAnswer))){
			mOk.setVisibility(View.GONE);
		}else{
			mOk.setVisibility(View.VISIBLE);
		}
	}
}
