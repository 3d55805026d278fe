/*
 * Runs the settings screen: a list with about, clear-cache and version-check rows, a back button,
 * and an exit action. onItemClick dispatches by list position, so the adapter's row order must
 * match cases 0 to 2. The page extra received in init is returned unchanged on back. Exiting, once
 * confirmed, clears the user's local tables and opens the login screen.
 */
package com.calrirex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.adapter.SetAdapter;
import com.calrirex.base.AppActivity;
import com.calrirex.base.AppApplication;
import com.calrirex.base.Page;
import com.calrirex.db.UserInfo;
import com.calrirex.util.FileUtils;

import java.io.File;
import java.sql.SQLException;

public class SetActivity extends AppActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ImageView mBack;
	private TextView mTitle;
	private ListView mList;
	
	private TextView mExit;

	private SetAdapter mAdapter;
	
	/**
	 * Received from the caller and passed back on back, so the caller can restore its page.
	 */
	private Page mPage;
	
	/**
	 * Shared by both click handlers; each assigns it before use.
	 */
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		init();
	}
	
	private void init(){
		mBack  = (ImageView) findViewById(R.id.option_back);
		mTitle = (TextView)  findViewById(R.id.action_title);
		mList  = (ListView) findViewById(R.id.set_list);
		mExit  = (TextView) findViewById(R.id.action_menu);
		
		
		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		
		mTitle.setText(R.string.set_title);
		
		mBack.setOnClickListener(this);
		mExit.setOnClickListener(this);
		mList.setOnItemClickListener(this);
		
		mPage = (Page) getIntent().getSerializableExtra("page");
		
		mAdapter = new SetAdapter(SetActivity.this);
		mList.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.option_back:
			intent = new Intent(SetActivity.this,MainActivity.class);
			intent.putExtra("page", mPage);
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		case R.id.action_menu:
			AlertDialog.Builder builder = new AlertDialog.Builder(SetActivity.this);
	    	// setCancelable(false) means only the two buttons can close this dialog.
	    	builder.setMessage(getString(R.string.exit_app)).setCancelable(false).setPositiveButton(getString(R.string.exit_app_sure), new DialogInterface.OnClickListener() {
	    		public void onClick(final DialogInterface dialog, final int id) {
	    			try {
	    				//用户退出，删除数据。
						db.clearTable(UserInfo.class);
						db.del_gather_by_owner("owner_mine");
						db.del_question("qna/question/getQuestionList");
						db.del_diary_old(-1);//删除所有日记文件
						
						Intent intent = new Intent(SetActivity.this,LoginActivity.class);
						intent.putExtra("flag", "from_exit");
						// CLEAR_TOP removes any activities above an existing LoginActivity. The
						// from_exit flag tells it how it was reached.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent );		
						finish();
					} catch (SQLException e) {
						e.printStackTrace();
					}
	    		}
	    	}).setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
	    		public void onClick(final DialogInterface dialog, final int id) {
	    			dialog.cancel();
	    		}
	    	});
	    	final AlertDialog alert = builder.create();
	    	alert.show();
	    	break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:
			intent = new Intent(SetActivity.this,AboutActivity.class);
			// Started for a result with request code 200.
			startActivityForResult(intent, 200);
			break;
		case 1:
			showLoading();
			File file  = new File(AppApplication.DEFAULT_CACHE);
			// The shown cache size is recalculated only when deleteDir reports success. The
			// dismiss after the if also closes the loading indicator when deletion fails.
			if(FileUtils.deleteDir(file)){
				mAdapter.initCacheSize();
				dismiss();
			}
			dismiss();
			break;
		case 2:
			postVersionUpdate();
			break;
		default:
			break;
		}
	}
	
	
	
}
