/*
 * Lets the user pick one image, either from a grid of images listed by AlbumHelper or by taking a
 * new photo, and returns its path to the screen that launched it. Setup reads the result class and
 * a crop flag from the launching intent. Grid position 0 is a fixed camera tile, and later
 * positions are gallery images. With cropping off, the chosen or captured path is returned at once
 * under result code 211. With cropping on, beginCrop writes to a fresh file, and that file's path
 * is returned only after the crop screen reports RESULT_OK.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.calrirex.R;
import com.calrirex.adapter.AlbumAdapter;
import com.calrirex.base.AppActivity;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.ImageItem;
import com.calrirex.util.AlbumHelper;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class AlbumActivity extends AppActivity implements View.OnClickListener,
				AdapterView.OnItemClickListener{
	private ImageView mBack;
	private GridView mGrid;
	
	private AlbumAdapter mAdapter;
	private ArrayList<ImageItem> mImgs = new ArrayList<ImageItem>();
	
	private AlbumHelper helper;
	/**
	 * Class that toLast puts in the result intent, read from the "clazz" extra.
	 */
	private Class clazz;
	/**
	 * When true, a picked or captured image goes through beginCrop before it is returned; read
	 * from the "obj" boolean extra, default false.
	 */
	private boolean isCrop;
	private Intent intent;
	
	private String cameraImgPath;//拍照时图片的路径
	
	//裁剪保存时的路径
	private String path;
	
	//图片裁剪特殊规则
	String picStyle = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		
		init();
	}
	
	private void init(){
		mBack = (ImageView) findViewById(R.id.top_back);
		mGrid = (GridView) findViewById(R.id.album_grid);
		mBack.setVisibility(View.VISIBLE);
		
		mBack.setOnClickListener(this);
		mGrid.setOnItemClickListener(this);
		
		intent = getIntent();
		clazz = (Class)intent.getSerializableExtra("clazz");
		isCrop = intent.getBooleanExtra("obj", false);
		
		helper = new AlbumHelper(this);
		// The camera tile is added first so it sits at grid position 0, which onItemClick treats
		// as the camera; gallery images start at position 1.
		mImgs.clear();
		mImgs.add(new ImageItem("-00", Integer.toString(R.drawable.album_add_picture), null));
		mImgs.addAll(helper.getImagesList(true));
		
		mAdapter = new AlbumAdapter(this, mImgs);
		mGrid.setAdapter(mAdapter);
		
		// 获取裁剪挖空操作类型
		String picStyleMode = getIntent().getStringExtra("picStyle");
		// picStyle stays "" when the extra is absent, which picks the square crop in beginCrop;
		// "gather" picks the background crop screen; any other value starts no crop.
		if(picStyleMode != null){
			picStyle = picStyleMode;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so any click here cancels with no path.
		toLast(RESULT_CANCELED, null);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(position == 0){//相机
			toCamera();
		}else{
			if(!isCrop){
				// Result code 211 carries the tapped item's thumbnail path in the "obj" extra.
				toLast(211, mAdapter.getItem(position).thumbnailPath);
			}else{
				beginCrop(mAdapter.getItem(position).thumbnailPath);
			}
		}
	}
	
	private void toCamera(){
		// Each capture gets a random UUID file name appended to the default camera path, so
		// earlier photos are not overwritten; the field keeps the path for onActivityResult.
		cameraImgPath = new StringBuffer().append(AppApplication.DEFAULT_CAMERA_IMG_PATH).
				append(UUID.randomUUID()).append(".jpg").toString();//XXX-XXX-XXX-XXX.jpg
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImgPath)));
		// Request code 201 is the one matched in onActivityResult.
		startActivityForResult(camera, 201);
	}
	
	private void toLast(int id, String path){
		intent = new Intent(this, clazz);
		// A null or empty path leaves out the "obj" extra, as in the cancel case.
		if(!TextUtils.isEmpty(path)){
			intent.putExtra("obj", path);
		}
		setResult(id, intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 201:
			File file = new File(cameraImgPath);
			if(!isCrop){
				toLast(211, cameraImgPath);
			}else{
				// Cropping starts only if the camera actually wrote the file.
				if(file.exists()){
					beginCrop(cameraImgPath);
				}
			}
			break;
		case Crop.REQUEST_CROP:
			if (resultCode == RESULT_OK) {
				// path is the crop output file set by beginCrop, not the source image.
				toLast(211, path);
			}
			break;
		}
	}
	
	private void beginCrop(String path) {
		String outPath = new StringBuffer().append(AppApplication.DEFAULT_CAMERA_IMG_PATH).
				append(UUID.randomUUID()).append(".jpg").toString();//XXX-XXX-XXX-XXX.jpg
		// Kept in the field so the REQUEST_CROP branch of onActivityResult can return it; the
		// parameter shadows the field, hence this.path.
		this.path = outPath;
		Uri source = Uri.fromFile(new File(path));
		Uri out = Uri.fromFile(new File(outPath));
		// Both crop branches report back under Crop.REQUEST_CROP, so onActivityResult handles them
		// the same way.
		if (picStyle.equals("")) {
			new Crop(source).output(out).asSquare().start(this);
		} else if (picStyle.equals("gather")) { // 背景图片裁剪
			Intent intent = new Intent(this, TestBgCropActivity.class);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, this.path);
			intent.setData(source);
			startActivityForResult(intent, Crop.REQUEST_CROP);
		}
	}
}
