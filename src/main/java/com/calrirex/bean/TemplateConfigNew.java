/*
 * Only String key constants for a template page (page id, background, header picture, template id
 * and text, font, colour and animation keys for three text blocks and for a preview edit), with no
 * fields or methods.
 */
package com.calrirex.bean;

public class TemplateConfigNew {

	public static final String PAGE_ID = "page_id";// 模板页的id
	
	// 背景
	public static final String BG_IMG_URL = "bgImgUrl";
	public static final String PAGE_HEAD_PIC="page_header_pic";
	/**
	 * Its text is template_id, which differs by one letter from TemplateConfig.TEMPLETE_ID
	 * (templete_id), so the two are not interchangeable as keys.
	 */
	public static final String TEMPLATE_ID="template_id";

	// 标题
	public static final String TXT1_TXT = "txt1Txt";
	public static final String TXT1_FONT = "txt1Font";
	public static final String TXT1_COLOR = "txt1Color";
	public static final String TXT1_ANI = "txt1Ani";

	// 家庭介绍——面积
	public static final String AREA_TXT = "areaTxt";
	public static final String TXT2_FONT = "txt2Font";
	public static final String TXT2_COLOR = "txt2Color";
	public static final String TXT2_ANI = "txt2Ani";

	// 家庭介绍——户型
	public static final String HOUSE_TXT = "houseTxt";
	public static final String HOUSE_FONT_INDEX = "houseFontIndex";
	public static final String HOUSE_COLOR_INDEX = "houseColorIndex";
	public static final String HOUSE_ANI_INDEX = "houseAniIndex";
	
	
	//预览页的编辑
	public static final String TXT_TXT="txtTxt";
	public static final String TXT_FONT_INDEX="txtFontIndex";
	public static final String TXT_COLOR_INDEX="txtColorIndex";
	public static final String TXT_ANI_INDEX="txtAniIndex";
	public static final String INDEX="index";
	public static final String TXT_ATTRIBUTE="txtAttribute";
	
	public static final String TXT2_TXT="txt2Txt";
	public static final String TXT3_TXT="txt3Txt";

	public static final String TXT3_FONT = "txt3Font";
	public static final String TXT3_COLOR = "txt3Color";
	public static final String TXT3_ANI = "txt3Ani";

	
}
