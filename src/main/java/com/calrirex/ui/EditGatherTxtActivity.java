/*
 * Edits one text item passed in through the intent extras and sends the edits back. template_id
 * sets the character limit and decides whether the colour, animation and font bar is offered.
 * Extras whose names end in Txt, or contain Ani, Font or Color, supply the starting text and style
 * indexes. Their key names are remembered so the result map reuses them. barType, set by the three
 * bar buttons, decides both what the shared grid list holds and which index a grid tap stores.
 * When houseTxt is present, house type and area are picked through SelectorFragment and come back
 * in onTransfer.
 */
package com.calrirex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrirex.R;
import com.calrirex.base.AppFragmentActivity;
import com.calrirex.bean.TxtAttr;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 集章编辑界面
 */
public class EditGatherTxtActivity extends AppFragmentActivity implements View.OnClickListener, SelectorFragment.OnTransferSelectorValue
{

	private TextView mfinished;
	private ImageView mBack;
	private TextView mTitle;
	private EditText etTxt;
	private TextView tvHasInput;
	private GridView gvBar;
	
	InputMethodManager imm;//隐藏键盘把
	/**
	 * Default limit of 20 characters; onCreate raises it to 100 or lowers it to 10 depending on
	 * template_id.
	 */
	private int MAX_LENGTH=20;
	MyAdapter adapter;
	LinearLayout llBar;
	String aniIndex="";
	String fontIndex="";
	/**
	 * Colour starts at "0", so the first colour cell is highlighted when no Color extra is given.
	 * Animation and font start with no selection.
	 */
	String colorindex="0";
	String editId="";
	String template_id="";
	/**
	 * Extra names found in the intent, reused as keys in the result map. Any category missing from
	 * the extras keeps an empty key.
	 */
	String keyAni="";
	String keyFont="";
	String keyColor="";
	String keyTxt="";
	/**
	 * Selector indexes stored by onTransfer.
	 */
	String housetype ="";
	String area ="";
	
	private TextView mHouseType;
	private TextView mArea;
	
	private Button btn_edit_tti_font;
	private Button btn_edit_tti_color;
	private Button btn_edit_tti_animation;
	
	/**
	 * 0 means the grid shows colours, 1 animations, 2 fonts. getView and the cell click handler
	 * both read it.
	 */
	int barType=0;
	/**
	 * Grid order for the colour bar. colorindex stores a position in this array, not a resource
	 * id, so reordering it changes what saved indexes mean.
	 */
	public static final Integer[] TXT_COLORS={R.color.txt_color_00,R.color.txt_color_11,R.color.txt_color_22,
		R.color.txt_color_24,R.color.txt_color_25,R.color.txt_color_26,R.color.txt_color_27,R.color.txt_color_28,R.color.txt_color_29,
		R.color.txt_color_01,R.color.txt_color_02,R.color.txt_color_03,R.color.txt_color_04,R.color.txt_color_05,R.color.txt_color_06,
		R.color.txt_color_07,R.color.txt_color_08,R.color.txt_color_09,R.color.txt_color_10,R.color.txt_color_12,R.color.txt_color_13,
		R.color.txt_color_14,R.color.txt_color_15,R.color.txt_color_16,R.color.txt_color_17,R.color.txt_color_18,R.color.txt_color_19,
		R.color.txt_color_20,R.color.txt_color_21,R.color.txt_color_23};
	//没有编辑按钮频道列表
	final String[] NOT_EDIT_TEMPLATE_LISTS = new String[] { "1", "2",
			"3","4","5","7", "10","11","12" };
	/**
	 * Template ids that get a 100 character limit. The ids other than "0" that are not listed here
	 * and are not "0" keep the default 20.
	 */
	final String[] MAX_TXT_100 = new String[] {"5","7", "10","11","12" };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_tti_layout);
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mBack = (ImageView) findViewById(R.id.iActionBarBack);
		mTitle = (TextView) findViewById(R.id.iActionBarTitle);
		mfinished = (TextView) findViewById(R.id.iActionBarConfirm);
		tvHasInput = (TextView) findViewById(R.id.tvSetReturnType);
		etTxt = (EditText) findViewById(R.id.etcomment);
		gvBar = (GridView) findViewById(R.id.gvBar);
		llBar = (LinearLayout) findViewById(R.id.llBar);
		mHouseType = (TextView) findViewById(R.id.tvEditTtiTemplateType);
		mArea = (TextView) findViewById(R.id.tvEditTtiTemplateArea);
		
		btn_edit_tti_font = (Button)findViewById(R.id.btn_edit_tti_font);
		btn_edit_tti_color = (Button)findViewById(R.id.btn_edit_tti_color);
		btn_edit_tti_animation = (Button)findViewById(R.id.btn_edit_tti_animation);
		mBack.setOnClickListener(this);
		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mfinished.setVisibility(View.VISIBLE);

		mfinished.setText(R.string.fragment_finished);
		mTitle.setText(R.string.textModifyWord);
		
		
		mHouseType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectorFragment sf = new SelectorFragment();
				sf.show(getSupportFragmentManager(), "selector");
				sf.init(EditGatherTxtActivity.this, SelectorFragment.SelectorType.HOURSETYPE);
			}
		});
		mArea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectorFragment sf = new SelectorFragment();
				sf.show(getSupportFragmentManager(), "selector");
				sf.init(EditGatherTxtActivity.this, SelectorFragment.SelectorType.AREA);
			}
		});
		//1、根据不同的模板加载不同的编辑方式
		final Bundle bundler=getIntent().getExtras();
		// The template_id extra is required, because equals is later called on it.
		template_id = bundler.getString("template_id");//区分出哪来的编辑字样
		// For example, "7" sets the limit to 100, "0" sets it to 10, and "6" leaves it at 20. This
		// runs before the TextWatcher is added, so the watcher sees the final limit.
		for (String tid : MAX_TXT_100) {
			if (tid.equals(template_id)) {
				MAX_LENGTH = 100;
			}
		}
		if (template_id.equals("0")) {
			MAX_LENGTH = 10;
		}
		
		
		etTxt.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;//监听前的文本  
			private final int charMaxNum = MAX_LENGTH;
			// Time of the last over-limit toast, used to show the warning at most once every 2000
			// ms.
			long lastToastTime=0;

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				temp = s;
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void afterTextChanged(Editable editable) {

				int number = editable.length();
				// Over-long input, typed or pasted, is cut to its first MAX_LENGTH characters. The
				// setText call re-enters this method, but the new length equals the limit, so the
				// recursion stops there.
				if (number > MAX_LENGTH) {

					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();

					String newStr = str.substring(0, MAX_LENGTH);
					etTxt.setText(newStr);
					editable = etTxt.getText();

					int newLen = editable.length();
					// Puts the cursor back where it was, clamped to the new end. With a limit of
					// 20 and 25 characters and the cursor at 25, the cursor lands at 20.
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					Selection.setSelection(editable, selEndIndex);
					if(System.currentTimeMillis()-lastToastTime>2000){
						lastToastTime = System.currentTimeMillis();
						Toast.makeText(getApplicationContext(), "你输入的字数已经超过了限制！", Toast.LENGTH_LONG).show();
					}

				}
				// Counter shown as "typed/limit", refreshed on every change, including after a
				// cut.
				tvHasInput.setText(etTxt.getText().length()+"/"+MAX_LENGTH);
			}
		});
		
		// houseTxt switches the screen into house/area mode: the llEditTtiHour block is hidden and
		// both selectors are prefilled. Without it, the llEditTtiArea block is hidden instead.
		if(bundler.containsKey("houseTxt")){
			findViewById(R.id.llEditTtiHour).setVisibility(View.GONE);
			mHouseType.setText(bundler.getString("houseTxt"));
			mArea.setText(bundler.getString("areaTxt"));
		}else{
			findViewById(R.id.llEditTtiArea).setVisibility(View.GONE);
		}
		//2、获取文字，扩展标签是以Txt结尾
		for (String key : bundler.keySet()) {
			// The Txt suffix is tested first, so a name like "AniTxt" counts as text. If several
			// extras match one category, whichever comes last in the Bundle's unordered key set
			// wins. In house mode houseTxt and areaTxt also match here, but keyTxt is then not
			// used in the result.
			if(key.endsWith("Txt")){
				etTxt.setText(bundler.getString(key));
				keyTxt=key;
			}else if(key.contains("Ani")){
				// A present but null value becomes an empty string, so no selection is highlighted
				// for that category.
				aniIndex=bundler.getString(key)==null?"":bundler.getString(key);
				keyAni=key;
			}else if(key.contains("Font")){
				fontIndex=bundler.getString(key)==null?"":bundler.getString(key);
				keyFont=key;
			}else if(key.contains("Color")){
				colorindex=bundler.getString(key)==null?"":bundler.getString(key);
				keyColor=key;
			}
		}
		// Sets the counter for the prefilled text, since setText above ran before any counting
		// began here.
		tvHasInput.setText(etTxt.length()+"/"+MAX_LENGTH);
		//3、底处字体、动画、色彩
		final ArrayList<TxtAttr> alis=new ArrayList<TxtAttr>();
		// The adapter holds the same list that the bar buttons refill, so notifyDataSetChanged is
		// enough to show the new items.
		adapter=new MyAdapter(this,alis);
		gvBar.setAdapter(adapter);
		
		//默认设置为0
		btn_edit_tti_color.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard so the grid below is not covered.
				imm.hideSoftInputFromWindow(etTxt.getWindowToken(), 0);
				barType=0;
				alis.clear();
				for (int i = 0; i < TXT_COLORS.length; i++) {
					alis.add(new TxtAttr(TXT_COLORS[i]));
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		btn_edit_tti_animation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etTxt.getWindowToken(), 0);
				barType=1;
				// The grid position is what gets saved as aniIndex, so the order of this array
				// defines the meaning of each index.
				Integer[] ints={R.drawable.jdh_ani_1,R.drawable.jdh_ani_5,R.drawable.jdh_ani_6,
						R.drawable.jdh_ani_7,R.drawable.jdh_ani_8,R.drawable.jdh_ani_9,R.drawable.jdh_ani_10,
						R.drawable.jdh_ani_11,R.drawable.jdh_ani_12,R.drawable.jdh_ani_2,R.drawable.jdh_ani_3,
						R.drawable.jdh_ani_4};
				alis.clear();
				for (int i = 0; i < ints.length; i++) {
					alis.add(new TxtAttr(ints[i]));
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		btn_edit_tti_font.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etTxt.getWindowToken(), 0);
				barType=2;
				// As with animations, the position in this array is what fontIndex records.
				Integer[] ints={R.drawable.jdh_word_1,R.drawable.jdh_word_8,R.drawable.jdh_word_9,
						R.drawable.jdh_word_10,R.drawable.jdh_word_11,R.drawable.jdh_word_12,R.drawable.jdh_word_13,
						R.drawable.jdh_word_14,R.drawable.jdh_word_15,R.drawable.jdh_word_2,R.drawable.jdh_word_3,
						R.drawable.jdh_word_4,R.drawable.jdh_word_5,R.drawable.jdh_word_6,R.drawable.jdh_word_7};
				alis.clear();
				for (int i = 0; i < ints.length; i++) {
					alis.add(new TxtAttr(ints[i]));
				}
				adapter.notifyDataSetChanged();
			}
		});
	
		//4、完成，返回编辑结果
		mfinished.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				HashMap<String, String> keys=new HashMap<String, String>();
				// In house mode the selector labels are returned. Otherwise the text goes back
				// under the extra name it came from.
				if(bundler.containsKey("houseTxt")){
					keys.put("houseTxt", mHouseType.getText().toString());
					keys.put("areaTxt", mArea.getText().toString());
				}else{
					keys.put(keyTxt, etTxt.getText().toString());
				}
				// When several categories were missing from the extras, their empty keys collide,
				// and the last put (font) wins.
				keys.put(keyAni, aniIndex);
				keys.put(keyColor, colorindex);
				keys.put(keyFont, fontIndex);
				intent.putExtra("txtAttribute", keys);
				// The caller's index extra is echoed back so it can tell which item was edited.
				intent.putExtra("index", bundler.getString("index"));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		// For templates in NOT_EDIT_TEMPLATE_LISTS, the style buttons are disabled and the bar is
		// hidden; only the text can change.
		int tag = 0;
		for (String n : NOT_EDIT_TEMPLATE_LISTS) {
			if (n.equals(template_id)) {
				btn_edit_tti_font.setEnabled(false);
				btn_edit_tti_animation.setEnabled(false);
				btn_edit_tti_color.setEnabled(false);
				gvBar.setVisibility(View.INVISIBLE);
				llBar.setVisibility(View.INVISIBLE);
				tag = 1;
				break;
			}
		}
		// The grid starts empty. Clicking colour fills it and sets barType to 0.
		if (tag == 0) {
			//默认显示颜色选项
			btn_edit_tti_color.performClick();
		}
	}
	
	/**
	 * Only mBack is registered with this listener. It returns RESULT_CANCELED with an intent that
	 * carries no extras.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, SetActivity.class);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	public void onTransfer(String index, String value, SelectorFragment.SelectorType type) {
		switch (type) {
		case HOURSETYPE:
			housetype = index;
			mHouseType.setText(value);
			break;
		case AREA:
			area = index;
			mArea.setText(value);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Renders the shared TxtAttr list as grid cells and highlights the cell whose position matches
	 * the saved index for the current barType.
	 */
	class MyAdapter extends BaseAdapter{
		private Context context;
		private ArrayList<TxtAttr> als;

		MyAdapter(Context context, ArrayList<TxtAttr> als) {
			super();
			this.als = als;
			this.context = context;
		}

		@Override
		public int getCount() {
			return als.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder mHolder;
			// Reuses recycled cells through the Holder stored in the view tag.
			if (convertView == null) {
				mHolder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.gridview_item, null);
				mHolder.ivShow = (ImageView) convertView.findViewById(R.id.ivShow);
				mHolder.llRoot = (RelativeLayout) convertView
						.findViewById(R.id.layout_root);
				
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}

			//先判断类型显示图片
			if(barType==2||barType==1){
				mHolder.ivShow.setImageResource(als.get(position).getColor());
			}else if(barType==0){
				mHolder.ivShow.setImageDrawable(context.getResources().getDrawable(als.get(position).getColor()));
			}
			// The normal background is reset on every bind, so a recycled cell does not keep a
			// stale highlight.
			mHolder.llRoot.setBackgroundResource(R.drawable.txt_background);

			mHolder.llRoot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap stores the position as a string for the current bar. For example,
					// tapping cell 3 while colours are shown sets colorindex to "3". The redraw
					// then moves the highlight to that cell.
					if(barType==0){
						colorindex=position+"";
					}else if(barType==1){
						aniIndex=position+"";
					}else if(barType==2){
						fontIndex=position+"";
					}
					v.setBackgroundResource(R.drawable.dottedfocus);
					adapter.notifyDataSetChanged();
				}
			});

			// Highlights the cell matching the saved index of the bar that is currently shown.
			if (barType==2){
				if(fontIndex.equals(position+"")){
					mHolder.llRoot.setBackgroundResource(R.drawable.dottedfocus);
				}
			}else if(barType==1){
				if(aniIndex.equals(position+"")){
					mHolder.llRoot.setBackgroundResource(R.drawable.dottedfocus);
				}
			}else if(barType==0){
				if(colorindex.equals(position+"")){
					mHolder.llRoot.setBackgroundResource(R.drawable.dottedfocus);
				}
			}
			return convertView;
		}

		class Holder {
			RelativeLayout llRoot;
			ImageView ivShow;
		}
	}
}
