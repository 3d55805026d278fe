/*
 * Carries one template page's background, title, area and house-type settings plus its page id and
 * the address, cover image and text stored after its first successful publish. It can be flattened
 * into an Android Parcel and rebuilt, with writeToParcel and CREATOR.createFromParcel moving
 * seventeen Strings in one shared order, and it can be copied through clone. The num field takes
 * part in neither the parcel nor any constant; it only lives in memory.
 */
package com.calrirex.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 创建模板页
 */
public class Templete implements Parcelable,Cloneable {

	public static final String TEMPLETE_ID = "templete_id";// 模板页的id

	// 背景
	public static final String BG_IMG_URL = "bgImgUrl";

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
	public static final String HOURSE_COLOR_INDEX = "houseColorIndex";
	public static final String HOURSE_TYPE_ANI_INDEX = "houseTypeAniIndex";
	
	
	
	/**
	 * num, page_id and the three templete fields below have no access modifier, so only classes in
	 * com.calrirex.bean can reach them without the accessors.
	 */
	int num;//本地页面显示
	
	String page_id;
	String templeteCode;//第一次发布模板页成功后的线上地址
	String templeteImg;//第一次发布模板页成功后模板页的封面
	String templeteTxt;//第一次发布模板页成功后模板页的文字

	public String getTempleteImg() {
		return templeteImg;
	}

	public void setTempleteImg(String templeteImg) {
		this.templeteImg = templeteImg;
	}

	public String getTempleteTxt() {
		return templeteTxt;
	}

	public void setTempleteTxt(String templeteTxt) {
		this.templeteTxt = templeteTxt;
	}

	public String getTempleteCode() {
		return templeteCode;
	}

	public void setTempleteCode(String templeteCode) {
		this.templeteCode = templeteCode;
	}
	
	@Override
	public Object clone() {
		Templete sc= null;
		try {
			sc= (Templete) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return sc;
	}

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
	public String titleAniIndex;// 标题动画选择

	/**
	 * 家庭介绍——面积
	 */
	public String areaUrl;// 面积背景
	public String areaTxt;// 面积文字
	public String areaFontIndex;// 面积字体选择
	public String areaAniIndex;// 面积动画选择

	/**
	 * 家庭介绍——户型
	 */
	public String houseTypeUrl;// 户型背景
	public String houseTypeTxt;// 户型文字
	public String houseTypeFontIndex;// 户型字体选择
	public String houseTypeAniIndex;// 户型动画选择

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

	public String getPage_id() {
		return page_id;
	}

	public void setPage_id(String page_id) {
		this.page_id = page_id;
	}
	

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public static final Parcelable.Creator<Templete> CREATOR = new Parcelable.Creator<Templete>() {
		// Reads purely by position and must match writeToParcel one for one; the order is the
		// thirteen page settings, then page_id, templeteCode, templeteImg and templeteTxt.
		public Templete createFromParcel(Parcel source) {
			// num is never read from the parcel, so a Templete rebuilt here always has num 0
			// whatever the sender held.
			Templete tmp = new Templete();
			tmp.bgImgUrl = source.readString();// 背景图
			tmp.titleUrl = source.readString();
			tmp.titleTxt = source.readString();
			tmp.titleFontIndex = source.readString();
			tmp.titleAniIndex = source.readString();
			tmp.areaUrl = source.readString();
			tmp.areaTxt = source.readString();
			tmp.areaFontIndex = source.readString();
			tmp.areaAniIndex = source.readString();
			tmp.houseTypeUrl = source.readString();
			tmp.houseTypeTxt = source.readString();
			tmp.houseTypeFontIndex = source.readString();
			tmp.houseTypeAniIndex = source.readString();
			tmp.page_id = source.readString();
			tmp.templeteCode=source.readString();
			tmp.templeteImg=source.readString();
			tmp.templeteTxt=source.readString();

			return tmp;
		}

		// Gives back an array of the requested length whose slots are all null.
		public Templete[] newArray(int size) {
			return new Templete[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 means the flattened data holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Every value is written with writeString, which accepts null, so unset fields come back
		// as null after createFromParcel.
		parcel.writeString(bgImgUrl);// 背景图
		parcel.writeString(titleUrl);
		parcel.writeString(titleTxt);
		parcel.writeString(titleFontIndex);
		parcel.writeString(titleAniIndex);
		parcel.writeString(areaUrl);
		parcel.writeString(areaTxt);
		parcel.writeString(areaFontIndex);
		parcel.writeString(areaAniIndex);
		parcel.writeString(houseTypeUrl);
		parcel.writeString(houseTypeTxt);
		parcel.writeString(houseTypeFontIndex);
		parcel.writeString(houseTypeAniIndex);
		// The three publish fields follow page_id in the same order createFromParcel reads them; a
		// new field must be added at the same position in both methods.
		parcel.writeString(page_id);
		parcel.writeString(templeteCode);
		parcel.writeString(templeteImg);
		parcel.writeString(templeteTxt);

	}
}
