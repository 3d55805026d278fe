/*
 * Carries one page's editable settings (background, then title, area and house-type blocks, each
 * with background image, text, font, colour and animation choices, plus templete_id) and can be
 * flattened into an Android Parcel and rebuilt from one. writeToParcel and
 * CREATOR.createFromParcel move the same seventeen Strings in the same order, and that shared
 * order is what makes a round trip put each value back in its field. The String constants are key
 * names; many have exactly the text of the matching field name.
 */
package com.calrirex.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 创建模板页
 */
public class TemplateConfig implements Parcelable {

	/**
	 * TEMPLETE_ID has the same text as the field templete_id, and the block constants below
	 * likewise equal their field names, such as TITLE_TXT and titleTxt.
	 */
	public static final String TEMPLETE_ID = "templete_id";// 存在本地的模板页面信息
	public static final String PAGE_ID = "page_id";// 模板页的id
	public static final String TEMPLATE_CONFIGS = "TemplateConfigs";// 选择模板配置调用的key
	public static final String TEMPLATE_CONFIGS_ADD = "TemplateConfigsAdd";// 增加

	// edit
	public static final String EDIT_ID = "edit_id";
	/**
	 * FLAG, PAGE_MUSIC, PAGE_ID and the EDIT_ constants have no matching field in this class; they
	 * are only key names.
	 */
	public static final String FLAG = "flag";// edit_id的标记 对应edittext
	public static final String EDIT_TXT = "txt";
	public static final String EDIT_FONT_INDEX = "font_index";
	public static final String EDIT_ANI_INDEX = "ani_index";

	// 背景
	public static final String BG_IMG_URL = "bgImgUrl";
	public static final String PAGE_MUSIC = "pageMusic";

	// 标题
	public static final String TITLE_URL = "titleUrl";
	public static final String TITLE_TXT = "titleTxt";
	public static final String TITLE_FONT_INDEX = "titleFontIndex";
	public static final String TITLE_COLOR_INDEX = "titleColorIndex";
	public static final String TITLE_ANI_INDEX = "titleAniIndex";

	// 家庭介绍——面积
	public static final String AREA_URL = "areaUrl";
	public static final String AREA_TXT = "areaTxt";
	public static final String AREA_FONT_INDEX = "areaFontIndex";
	public static final String AREA_COLOR_INDEX = "areaColorIndex";
	public static final String AREA_ANI_INDEX = "areaAniIndex";

	// 家庭介绍——户型
	public static final String HOURSE_TYPE_URL = "houseTypeUrl";
	public static final String HOURSE_TYPE_TXT = "houseTypeTxt";
	public static final String HOURSE_TYPE_FONT_INDEX = "houseTypeFontIndex";
	public static final String HOURSE_TYPE_COLOR_INDEX = "houseTypeColorIndex";
	public static final String HOURSE_TYPE_ANI_INDEX = "houseTypeAniIndex";

	/**
	 * 背景图
	 */
	public String bgImgUrl;

	/**
	 * 标题
	 */
	public String titleUrl;// 标题背景
	public String titleTxt;// 标题文字
	public String titleFontIndex;// 标题字体选择
	/**
	 * The three colour-index fields have no getter or setter, so they are reached through the
	 * public field itself.
	 */
	public String titleColorIndex;//标题字体颜色选择
	public String titleAniIndex;// 标题动画选择

	/**
	 * 家庭介绍——面积
	 */
	public String areaUrl;// 面积背景
	public String areaTxt;// 面积文字
	public String areaFontIndex;// 面积字体选择
	public String areaColorIndex;//面积字体颜色选择
	public String areaAniIndex;// 面积动画选择

	/**
	 * 家庭介绍——户型
	 */
	public String houseTypeUrl;// 户型背景
	public String houseTypeTxt;// 户型文字
	public String houseTypeFontIndex;// 户型字体选择
	public String houseTypeColorIndex;//户型字体颜色选择
	public String houseTypeAniIndex;// 户型动画选择
	
	
	/**
	 * Public like the other settings, so it can be assigned directly as well as through
	 * setTemplete_id.
	 */
	public String templete_id;

	public String getBgImgUrl() {
		return bgImgUrl;
	}

	public void setBgImgUrl(String bgImgUrl) {
		this.bgImgUrl = bgImgUrl;
	}

	public String getTitleUrl() {
		return titleUrl;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public String getTitleTxt() {
		return titleTxt;
	}

	public void setTitleTxt(String titleTxt) {
		this.titleTxt = titleTxt;
	}

	public String getTitleFontIndex() {
		return titleFontIndex;
	}

	public void setTitleFontIndex(String titleFontIndex) {
		this.titleFontIndex = titleFontIndex;
	}

	public String getTitleAniIndex() {
		return titleAniIndex;
	}

	public void setTitleAniIndex(String titleAniIndex) {
		this.titleAniIndex = titleAniIndex;
	}

	public String getAreaUrl() {
		return areaUrl;
	}

	public void setAreaUrl(String areaUrl) {
		this.areaUrl = areaUrl;
	}

	public String getAreaTxt() {
		return areaTxt;
	}

	public void setAreaTxt(String areaTxt) {
		this.areaTxt = areaTxt;
	}

	public String getAreaFontIndex() {
		return areaFontIndex;
	}

	public void setAreaFontIndex(String areaFontIndex) {
		this.areaFontIndex = areaFontIndex;
	}

	public String getAreaAniIndex() {
		return areaAniIndex;
	}

	public void setAreaAniIndex(String areaAniIndex) {
		this.areaAniIndex = areaAniIndex;
	}

	public String getHouseTypeUrl() {
		return houseTypeUrl;
	}

	public void setHouseTypeUrl(String houseTypeUrl) {
		this.houseTypeUrl = houseTypeUrl;
	}

	public String getHouseTypeTxt() {
		return houseTypeTxt;
	}

	public void setHouseTypeTxt(String houseTypeTxt) {
		this.houseTypeTxt = houseTypeTxt;
	}

	public String getHouseTypeFontIndex() {
		return houseTypeFontIndex;
	}

	public void setHouseTypeFontIndex(String houseTypeFontIndex) {
		this.houseTypeFontIndex = houseTypeFontIndex;
	}

	public String getHouseTypeAniIndex() {
		return houseTypeAniIndex;
	}

	public void setHouseTypeAniIndex(String houseTypeAniIndex) {
		this.houseTypeAniIndex = houseTypeAniIndex;
	}

	
	
	public String getTemplete_id() {
		return templete_id;
	}

	public void setTemplete_id(String templete_id) {
		this.templete_id = templete_id;
	}

	/**
	 * Required by the Parcelable contract under the exact name CREATOR; Android looks it up by
	 * that name to rebuild instances.
	 */
	public static final Parcelable.Creator<TemplateConfig> CREATOR = new Parcelable.Creator<TemplateConfig>() {
		// Reads values back purely by position, so this sequence must match writeToParcel one for
		// one; swapping two reads would silently put, for example, the title font into the title
		// animation field.
		public TemplateConfig createFromParcel(Parcel source) {
			TemplateConfig tmp = new TemplateConfig();
			tmp.bgImgUrl = source.readString();// 背景图
			tmp.titleUrl = source.readString();
			tmp.titleTxt = source.readString();
			tmp.titleFontIndex = source.readString();
			// In each block the animation index is read before the colour index, the reverse of
			// the field declaration order, because that is the order writeToParcel uses.
			tmp.titleAniIndex = source.readString();
			tmp.titleColorIndex = source.readString();
		
			tmp.areaUrl = source.readString();
			tmp.areaTxt = source.readString();
			tmp.areaFontIndex = source.readString();
			tmp.areaAniIndex = source.readString();
			tmp.areaColorIndex = source.readString();
			
			tmp.houseTypeUrl = source.readString();
			tmp.houseTypeTxt = source.readString();
			tmp.houseTypeFontIndex = source.readString();
			tmp.houseTypeAniIndex = source.readString();
			tmp.houseTypeColorIndex = source.readString();
			tmp.templete_id = source.readString();

			return tmp;
		}

		// Gives back an array of the requested length whose slots are all null.
		public TemplateConfig[] newArray(int size) {
			return new TemplateConfig[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 means the flattened data holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// A null field is written as null and readString returns null for it, so unset values
		// survive the round trip as null.
		parcel.writeString(bgImgUrl);// 背景图
		parcel.writeString(titleUrl);
		parcel.writeString(titleTxt);
		parcel.writeString(titleFontIndex);
		parcel.writeString(titleAniIndex);
		parcel.writeString(titleColorIndex);
		
		parcel.writeString(areaUrl);
		parcel.writeString(areaTxt);
		parcel.writeString(areaFontIndex);
		parcel.writeString(areaAniIndex);
		parcel.writeString(areaColorIndex);
		
		parcel.writeString(houseTypeUrl);
		parcel.writeString(houseTypeTxt);
		parcel.writeString(houseTypeFontIndex);
		parcel.writeString(houseTypeAniIndex);
		parcel.writeString(houseTypeColorIndex);
		// templete_id goes last, and createFromParcel reads it last; a new field must be added at
		// the same position in both methods.
		parcel.writeString(templete_id);

	}
}
