/*
 * Lists the server's background music choices, with a silent entry in front of them, and plays the
 * chosen track through one shared MediaPlayer. On first play a track is downloaded into a local
 * cache. The list loads in onCreate through postRequest, and after a successful load pulling is
 * switched off. Taps arrive as Handler message 17 with a music code. playMusic turns that code
 * into a URL and then either stops playback for the silent entry, plays a cached file, or starts
 * MyTask to download the file and then play it. Leaving by the back button or the back key returns
 * the adapter's selected index under "music_url".
 */
package com.calrirex.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calrirex.R;
import com.calrirex.adapter.MusicListAdapter;
import com.calrirex.base.AppActivity;
import com.calrirex.base.AppApplication;
import com.calrirex.base.Net;
import com.calrirex.bean.Music;
import com.calrirex.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicListActivity extends AppActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private ImageView mBack;
	private TextView mTitle;
	private TextView mAdd;
	/**
	 * After a successful load, index 0 is the silent entry, with an empty URL and code "0".
	 */
	ArrayList<Music> mus;
	/**
	 * Null until the first play and released and nulled in onDestroy; play replaces it whenever it
	 * is still playing.
	 */
	MediaPlayer mediaPlayer;	
	ProgressBar pbMusic;
	/**
	 * The latest download, kept so onDestroy can cancel it.
	 */
	AsyncTask<Void, Boolean, Boolean> task;
	int page = 1;
	int size =20;
	/**
	 * Starts as "0" unless the caller passes "page_music". It is handed to the adapter, refreshed
	 * from adapter.getSelectIndex on each tap, and returned to the caller on exit.
	 */
	String page_music="0";
	MusicListAdapter adapter;
	private PullToRefreshListView mList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 指定使用哪个layout文件
		setContentView(R.layout.activity_music_list_view);
		// 初始化所有组件
		mBack = (ImageView) findViewById(R.id.iv_back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mAdd= (TextView) findViewById(R.id.tv_top_address);
		pbMusic=(ProgressBar)findViewById(R.id.pb_project_info_address);
		mAdd.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.music);
		mList = (PullToRefreshListView) findViewById(R.id.plv_pull_to_refresh);
		mus = new ArrayList<Music>();
		String page_music_temp = getIntent().getStringExtra("page_music");
		if (page_music_temp!=null) {
			page_music=page_music_temp;
		}
		adapter = new MusicListAdapter(MusicListActivity.this,mus,mHandler,page_music);
		mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				postRequest();
			}
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		mList.setAdapter(adapter);
		//按键监听
		mBack.setOnClickListener(this);
		mAdd.setOnClickListener(this);
		mList.setOnItemClickListener(this);
		postRequest();
	}
	private void postRequest() {
		if (!netCheck()){
			// When offline, this re-enables pull-from-start and stops the spinner so the user can
			// pull again to retry.
			mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mList.onRefreshComplete();
			return;
		}
		HashMap<String, String> inputMap = new HashMap<String, String>();
		inputMap.put("method", "design/template/getMusicList");
		inputMap.put("token", getToken());
		// The request carries only the method name and the token.
		RequestParams params = new RequestParams(inputMap);
		Net.post(params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] bytes,
							Throwable error) {
						mList.onRefreshComplete();
						mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						showMsgForServer();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
						mList.onRefreshComplete();
						String res = Utils.byteToString(bytes);
						try {
							JSONObject objResult = new JSONObject(res);
							String retcode = objResult.get("retcode")
									.toString();
							if (retcode.equals("0")) {
								// 请求成功，获取请求返回对象中的各种信息
								JSONArray jarr = objResult
										.getJSONArray("music_config");
								//初始创建一个空的音乐
								mus.add(new Music(getString(R.string.empty_music),"", "0"));
								for (int i = 0; i < jarr.length(); i++) {
									Music music = new Music();
									JSONObject objSon = jarr.getJSONObject(i);
									music.setUrl(objSon.get("music_url").toString());
									music.setTitle(objSon.get("title").toString());
									music.setCode(objSon.get("code").toString());
									mus.add(music);
								}
								adapter.notifyDataSetChanged();
								// After a successful load pulling is disabled, so the list is
								// fetched only once per screen.
								mList.setMode(PullToRefreshBase.Mode.DISABLED);
							} else {
								// When requestCheck accepts the code, nothing is shown here.
								// Otherwise the user is logged out or a generic error appears.
								if (!requestCheck(retcode)) {
									if (requestLogOut(retcode)) {
										logout();
									}else{
										showMsg(getString(R.string.server_error));
									}
								}
							}
						} catch (JSONException e) {
							showMsgForServer();
						}
					}
				});
	}
	/**
	 * For 17, msg.obj carries the music code of the tapped item.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:
				playMusic(msg.obj.toString());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	  /**
     * 播放音乐
     * @param musicCode
     */
    private void playMusic(String musicCode){
    	// The URL stays empty if no code matches or the silent entry is chosen, and both cases
    	// take the stop branch below.
    	String url="";
    	//通过编码找到音乐对象
    	for (Music mu : mus) {
    		if (mu.getCode().equals(musicCode)) {
    			url = mu.getUrl();
    			break;
			}
		}
    	// The selection is recorded before any download, so leaving the screen returns it even if
    	// playback fails.
    	page_music = adapter.getSelectIndex();
    	if(url.equals("")){
    		//空白音乐情况下重新初始化
    		if(mediaPlayer==null){
    			mediaPlayer = new MediaPlayer();
    			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
    		//如果播放就停止
    		if (mediaPlayer.isPlaying()) {
    			mediaPlayer.stop();
    			mediaPlayer.release(); 
    			mediaPlayer = null;
    			mediaPlayer = new MediaPlayer();
    			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    		}else{
    			//播放停止并复位
    			mediaPlayer.reset();
    		}
    	}else{
    		// The cache name is the URL's hashCode, so a repeated tap on the same URL reuses the
    		// download. A hashCode of -123 gives DEFAULT_MUSIC_PATH plus "-123".
    		File file = new File(AppApplication.DEFAULT_MUSIC_PATH
    				+ url.hashCode());
    		if (file.exists()) {
    			play(file.getAbsolutePath());
    		} else {
    			showLoading();
    			task = new MyTask(url, file);
    			task.execute();
    		}
    	}
    }
	/**
	 * Prepares the file asynchronously. The loader shown here is dismissed when preparation
	 * finishes, when an error is reported, or when setup throws.
	 */
	public void play(String filePath) {
		showLoading();
		if (mediaPlayer==null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		//如果播放就停止
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release(); 
			mediaPlayer = null;
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}else{
			//播放停止并复位
			mediaPlayer.reset();
		}
		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					dismiss();
					// start is called only after asynchronous preparation finishes, because
					// MediaPlayer refuses to start before it is prepared.
					mediaPlayer.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Resetting on completion returns the player to idle, so the next play only
					// needs reset and setDataSource.
					mp.reset();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what,
						int extra) {
					Toast.makeText(MusicListActivity.this, "\u64ad\u653e\u9519\u8bef", Toast.LENGTH_SHORT)
					.show();
					dismiss();
					// Returning false lets MediaPlayer also call the completion listener, which
					// resets the player.
					return false;
				}
			});
			mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					System.out.println("Progress:"+percent);
					// Below 100 percent the bar shows the progress; at 100 it is hidden.
					if(percent < 100){
						pbMusic.setProgress(percent);
						pbMusic.setVisibility(View.VISIBLE);
					}else{
						pbMusic.setVisibility(View.GONE);
					}
					
				}
			});
			mediaPlayer.prepareAsync();
			
		} catch (Exception e) {
			dismiss();
			Toast.makeText(MusicListActivity.this, "\u64ad\u653e\u5668\u6b63\u5fd9\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT)
					.show();
			e.printStackTrace();
		}

	}
	/**
	 * Copies urlSource into newFilename in 1024-byte chunks. The result is true only when the
	 * whole stream was written and both streams closed.
	 */
	private class MyTask extends AsyncTask<Void, Boolean, Boolean> {
		String urlSource;
		File newFilename;

		public MyTask(String url, File f) {
			urlSource = url;
			newFilename = f;
		}
		@Override
		protected void onPreExecute() {
			showLoading();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean ok = false;
			try {
				URL url = new URL(urlSource);
				URLConnection con = url.openConnection();
				int contentLength = con.getContentLength();
				System.out.println("\u957f\u5ea6 :" + contentLength);
				InputStream is = con.getInputStream();
				byte[] bs = new byte[1024];
				int len;
				OutputStream os = new FileOutputStream(newFilename);
				while ((len = is.read(bs)) != -1) {
					os.write(bs, 0, len);
				}
				os.close();
				is.close();
				ok = true;
			} catch (Exception e) {
				// A partial file is deleted, otherwise the exists check in playMusic would later
				// play a truncated cache file.
				if (newFilename.exists()) {
					newFilename.delete();
				}
				// Toast 只能在主线程显示
				final String message = e.getLocalizedMessage();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MusicListActivity.this, message, Toast.LENGTH_SHORT)
								.show();
					}
				});
				ok = false;
				e.printStackTrace();
			}
			return ok;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			dismiss();
			if (result) {
				play(newFilename.getAbsolutePath());
			} else {
				showMsgForServer();
			}
		}
		/**
		 * Left empty: after onDestroy's cancel, AsyncTask calls this instead of onPostExecute, so
		 * a finished download is kept but not played.
		 */
		@Override
		protected void onCancelled() {

		}
	}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// The player is released here, and a download still running will not start one, so no
			// audio keeps playing after the screen closes.
			if (task != null) {
				task.cancel(false);
			}
			if (mediaPlayer!=null) {
				mediaPlayer.release();
				mediaPlayer=null;
			}
			
		}
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				Intent intent = new Intent();  
				intent.putExtra("music_url",page_music);  
				// The caller reads the selected index from "music_url".
				setResult(RESULT_OK,intent);
				finish();
				break;
			case R.id.tv_top_address:
				// Opens the template screen without expecting a result.
				Intent intent1=new Intent(MusicListActivity.this,SelectTempletActivity.class);
				startActivity(intent1);
				break;
			default:
				break;
			}
		}
		//按键拦截
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Every back press, repeats included, returns the current selection and closes the
			// screen.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent intent = new Intent();  
				intent.putExtra("music_url",page_music);  
				setResult(RESULT_OK,intent);
				finish();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		/**
		 * Row clicks do nothing here; playback is driven only by Handler message 17.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
}
