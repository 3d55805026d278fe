/*
 * A dialog for writing a reply with an optional grid of up to three attached images. Its views and
 * image adapter are built only in onCreate, so init and setHasNum need the dialog to have been
 * created, while setMsg tolerates an earlier call. The adapter's item 0 is a placeholder add cell
 * with picked images after it, and the adapter reports changes through handler, which refreshes
 * the count badge as size minus one. Send and cancel clicks go to the caller's listener, which can
 * read the text, images and reply ids from this dialog.
 */
package com.calrirex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calrirex.R;
import com.calrirex.adapter.AddQuestionAnswerAdapter;
import com.calrirex.base.AppActivity;
import com.calrirex.bean.Img;
import com.calrirex.bean.ImgPath;
import com.calrirex.view.MyGridView;

import java.util.ArrayList;

/**
 * 评论选择图片控件
 * 
 * @导入资源 R.layout.activity_camera,com.calrirex.adapter.
 *       AddQuestionAnswerAdapter(适配器),com.calrirex.bean.Img(对象)
 */
public class SelectPicPopupWindow extends AlertDialog {
	private TextView btnCancel, btnSend, tvPicNum, tvHasPicNum;
	private View mMenuView;
	private MyGridView gridView;
	EditText etMsg;
	Activity context;
	InputMethodManager imm;

	private AddQuestionAnswerAdapter mAdapterCamera;
	private ArrayList<Img> imgsLocal = new ArrayList<Img>();
	String reply_aid = "0";// 回复问题时，为0。回复评论时，为评论ID
	public boolean showAddPic = false;// 是否显示选择图片按钮
	String reply_cid = "0";// 回复问题时，为0。回复评论中的评论时，为评论ID
	private String msg;
	View.OnClickListener itemsOnClick;

	public AddQuestionAnswerAdapter getmAdapterCamera() {
		return mAdapterCamera;
	}

	public ArrayList<Img> getImgsLocal() {
		return imgsLocal;
	}

	/**
	 * theme goes to AlertDialog; itemsOnClick receives cancel clicks directly and send clicks
	 * after the keyboard has been hidden.
	 */
	public SelectPicPopupWindow(Activity context, int theme, View.OnClickListener itemsOnClick) {
		super(context, theme);
		this.context = context;
		this.itemsOnClick = itemsOnClick;
	}

	public String getReply_aid() {
		return reply_aid;
	}

	public void setReply_aid(String reply_aid) {
		this.reply_aid = reply_aid;
	}

	public boolean isShowAddPic() {
		return showAddPic;
	}

	public void setShowAddPic(boolean showAddPic) {
		this.showAddPic = showAddPic;
	}

	public String getReply_cid() {
		return reply_cid;
	}

	public void setReply_cid(String reply_cid) {
		this.reply_cid = reply_cid;
	}

	public EditText getEtMsg() {
		return etMsg;
	}

	/**
	 * A positive count shows the badge with that number; zero or less hides it with INVISIBLE,
	 * which keeps its layout space.
	 */
	public void setHasNum(int num) {
		if (num > 0) {
			tvHasPicNum.setVisibility(View.VISIBLE);
			tvHasPicNum.setText(num + "");
		} else {
			tvHasPicNum.setVisibility(View.INVISIBLE);
			tvHasPicNum.setText("");
		}
	}

	/**
	 * Resets the dialog for a new reply: the adapter is cut back to the lone placeholder, text and
	 * badge are cleared and the grid hidden, then the keyboard is forced up 200 ms later through
	 * the dialog's handler.
	 */
	public void init() {
		mAdapterCamera.getData().clear();
		mAdapterCamera.add(0, new Img());
		mAdapterCamera.notifyDataSetChanged();
		etMsg.setText("");
		setHasNum(0);
		gridView.setVisibility(View.GONE);
		
		handler.postDelayed(new Runnable() {		
			@Override
			public void run() {
				imm.showSoftInput(etMsg, InputMethodManager.SHOW_FORCED);
			}
		}, 200);
	}

	/**
	 * The hint and text change only once etMsg exists; called before onCreate, only the field is
	 * set.
	 */
	public void setMsg(String msg) {
		this.msg = msg;
		if (etMsg != null) {
			etMsg.setHint(msg);
			etMsg.setText("");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.activity_camera, null);
		// showAddPic is read only here, so setShowAddPic affects the layout only if called before
		// the dialog is first created; when true it just hides viewLine.
		if (isShowAddPic()) {// 是否启用图片选择功能，默认为false不启用
			mMenuView.findViewById(R.id.viewLine).setVisibility(View.INVISIBLE);
		}
		setContentView(mMenuView);

		// 控件
		gridView = (MyGridView) mMenuView.findViewById(R.id.gridView);
		tvPicNum = (TextView) mMenuView.findViewById(R.id.tvPicNum);
		tvHasPicNum = (TextView) mMenuView.findViewById(R.id.tvHasPicNum);
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		btnCancel = (TextView) mMenuView.findViewById(R.id.btnCancel);
		btnSend = (TextView) mMenuView.findViewById(R.id.btnSend);
		etMsg = (EditText) mMenuView.findViewById(R.id.etMsg);

		btnCancel.setOnClickListener(itemsOnClick);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etMsg.getWindowToken(), 0);
				itemsOnClick.onClick(v);
			}
		});

		// 图片显示
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		gridView.setVisibility(View.GONE);
		mAdapterCamera = new AddQuestionAnswerAdapter(context, handler);
		mAdapterCamera.add(0, new Img());
		gridView.setAdapter(mAdapterCamera);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					// The placeholder counts toward size, so 4 items means three pictures are
					// already chosen and the limit is reached.
					if (mAdapterCamera.getData().size() >= 4) {
						Toast.makeText(context, "最多允许添加3张图片", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(context, AlbumActivity.class);
						intent.putExtra("clazz", AddTallyActivity.class);
						intent.putExtra("obj", false);
						// The album is started from the owning activity with request code 273, so
						// its result goes to that activity, not to this dialog.
						context.startActivityForResult(intent, 273);
					}

				} else {
					ArrayList<Img> objs = mAdapterCamera.getData();
					ArrayList<ImgPath> paths = new ArrayList<ImgPath>();
					for (Img obj : objs) {
						paths.add(new ImgPath(obj.getContent()));
					}
					// Dropping the placeholder's entry makes grid position p map to paths index p
					// - 1, so tapping position 2 opens the second picked image; the owning
					// activity must be an AppActivity for the cast below.
					paths.remove(0);
					((AppActivity) context).imgSwitch(position - 1, paths);
				}

			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Long-pressing any cell flips the adapter's delete mode and redraws every cell.
				mAdapterCamera.setIsDel(!mAdapterCamera.isDel());
				mAdapterCamera.notifyDataSetChanged();
				return true;
			}
		});

		// 小功能
		etMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the text field hides the picture grid, while tvPicNum hides the keyboard
				// and shows the grid, so the two alternate.
				gridView.setVisibility(View.GONE);
			}
		});
		tvPicNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etMsg.getWindowToken(), 0);
				gridView.setVisibility(View.VISIBLE);
			}
		});

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The placeholder is left out of the count: three items give a badge of 2.
			setHasNum(mAdapterCamera.getData().size() - 1);
			super.handleMessage(msg);
		}
	};

}
