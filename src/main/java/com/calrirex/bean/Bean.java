/*
 * Holds request parameters. Its constructors each fill a different subset of string fields, chosen
 * by the Action flag, so one class serves login, diary, tally, question, answer, member and list
 * requests. Constructors with the same argument shape share a switch and map their positional
 * arguments to different fields per action, so the argument order must match the chosen action.
 * Integer ids, counts and times are stored as decimal strings. Any field the chosen case does not
 * set stays null, and an action with no case leaves every field null.
 */
package com.calrirex.bean;

import com.calrirex.base.Action;

import java.io.Serializable;

public class Bean implements Serializable {

	private String type;
	private String name;
	private String cid;
	private String nid;
	private String brand;
	private String num;

	private String phone;
	private String remark;
	/**
	 * acreage, style, apartment and budget are package-private, unlike the rest. The SEARCH_DIARY
	 * case fills them.
	 */
	String acreage;
	String style;
	String apartment;
	private String title;
	private String spec;
	private String price;
	private String place_id;
	private String type_id;

	String budget;

	private String mid;
	private String reply_cid;
	private String createTime;
	private String estimate;
	private String fuid;
	private String tuid;
	private String money;
	private String typeId;
	private String description;

	private String groupId;
	private String assistant_id;
	private String listing_id;
	private String actor;

	private String count;
	private String page;
	private String keyword;
	private String aid;
	private String content;
	private String qid;
	private String tid;
	private String updateTime;
	private String pid;
	private String address;
	private String city;
	private String tel;
	private String company;
	private String password;
	private String username;
	private String code;
	private String nickname;
	private String udid;
	private String avatar;
	private String uid;
	private String iid;
	private String msgid;
	private String platform;
	private String sex;
	private String reply_aid;
	/**
	 * Holds a nested Bean. Only the two constructors that take a Bean set it, and getAuerbach
	 * reads it.
	 */
	private Bean auerbach;

	public String getAssistant_id() {
		return assistant_id;
	}

	public void setAssistant_id(String assistant_id) {
		this.assistant_id = assistant_id;
	}

	public String getListing_id() {
		return listing_id;
	}

	public void setListing_id(String listing_id) {
		this.listing_id = listing_id;
	}

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getFuid() {
		return fuid;
	}

	public void setFuid(String fuid) {
		this.fuid = fuid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getPlace_id() {
		return place_id;
	}

	public void setPlace_id(String place_id) {
		this.place_id = place_id;
	}

	public String getBudget() {
		return budget;
	}

	public void setBudget(String budget) {
		this.budget = budget;
	}

	public String getApartment() {
		return apartment;
	}

	public void setApartment(String apartment) {
		this.apartment = apartment;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getAcreage() {
		return acreage;
	}

	public void setAcreage(String acreage) {
		this.acreage = acreage;
	}

	/**
	 * Leaves every field null.
	 */
	public Bean() {
		super();
	}

	public Bean(String type) {
		super();
		this.type = type;
	}

	/**
	 * 验证用户信息及邀请团队成员的参数构造
	 * 
	 * @param flag
	 *            USER_AUTHENTICATION、USER_AUTHENTICATION_UPDATE: 验证用户信息
	 *            MEMBER_INVITE: 邀请团队成员
	 */
	public Bean(String field1, String field2, String field3, String field4,
			String field5, Action flag) {
		super();
		// A switch on a null flag throws NullPointerException, here and in every other flag
		// constructor. USER_AUTHENTICATION and USER_AUTHENTICATION_UPDATE read the five slots the
		// same way. MEMBER_INVITE reads the same slots as pid, tuid, groupId, name and fuid.
		switch (flag) {
		case USER_AUTHENTICATION:
			this.city = field1;
			this.name = field2;
			this.tel = field3;
			this.company = field4;
			this.remark = field5;
			break;
		case MEMBER_INVITE:
			this.pid = field1;
			this.tuid = field2;
			this.groupId = field3;
			this.name = field4;
			this.fuid = field5;
			break;
		case USER_AUTHENTICATION_UPDATE:
			this.city = field1;
			this.name = field2;
			this.tel = field3;
			this.company = field4;
			this.remark = field5;
			break;
		default:
			break;
		}
	}

	/**
	 * Bean(Bean) below sets only the nested bean and leaves actor null.
	 */
	public Bean(String actor, Bean auerbach) {
		super();
		this.actor = actor;
		this.auerbach = auerbach;
	}

	public Bean(Bean auerbach) {
		super();
		this.auerbach = auerbach;
	}

	/**
	 * @param flag
	 *            TALLY_UPDATE: 修改记账 LOGIN_PLATFORM: 第三方登录 SEARCH_DIARY: 搜索日记
	 */
	public Bean(String field1, String field2, String field3, String field4,
			String field5, String field6, Action flag) {
		super();
		switch (flag) {
		// The entry is identified by nid, the same field TALLY_DEL fills in the int constructor.
		case TALLY_UPDATE:
			this.nid = field1;
			this.pid = field2;
			this.money = field3;
			this.typeId = field4;
			this.createTime = field5;
			this.description = field6;
			break;
		case LOGIN_PLATFORM:
			this.platform = field1;
			this.udid = field2;
			this.nickname = field3;
			this.avatar = field4;
			this.sex = field5;
			this.address = field6;
			break;
		// Fills the four package-private search fields and then count and page, which are already
		// strings here.
		case SEARCH_DIARY:
			this.apartment = field1;
			this.style = field2;
			this.acreage = field3;
			this.budget = field4;
			this.count = field5;
			this.page = field6;
			break;
		default:
			break;
		}
	}

	/**
	 * @param flag
	 *            USER_AUTHENTICATION_UPDATE: 修改验证信息 APP_ASSISTANT_APPLY: 申请助手
	 *            DIARY_COMMENT_ADD: 添加评论
	 */
	public Bean(String field1, String field2, String field3, String field4,
			Action flag) {
		super();
		switch (flag) {
		// Unlike the five-slot version, this mapping has no name: tel, company and remark each
		// move one slot earlier. So the same action fills different fields depending on which
		// constructor is called.
		case USER_AUTHENTICATION_UPDATE:
			this.city = field1;
			this.tel = field2;
			this.company = field3;
			this.remark = field4;
			break;
		case APP_ASSISTANT_APPLY:
			this.name = field1;
			this.phone = field2;
			this.address = field3;
			this.assistant_id = field4;
			break;
		case DIARY_COMMENT_ADD:
			this.iid = field1;
			this.content = field2;
			this.createTime = field3;
			this.reply_cid = field4;
			break;
		default:
			break;
		}
	}

	/**
	 * 新增清单项
	 */
	public Bean(String pid, String title, String price, String num,
			String brand, String spec, String place_id, String type_id,
			String remark, Action flag) {
		super();
		// Only LIST_ADD assigns anything; any other flag gives an all-null Bean.
		switch (flag) {
		case LIST_ADD:
			this.pid = pid;
			this.title = title;
			this.price = price;
			this.num = num;
			this.brand = brand;
			this.spec = spec;
			this.place_id = place_id;
			this.type_id = type_id;
			this.remark = remark;
			break;
		default:
			break;
		}
	}

	/**
	 * 修改清单项
	 */
	public Bean(String listing_id, String pid, String title, String price,
			String num, String brand, String spec, String place_id,
			String type_id, String remark, Action flag) {
		super();
		switch (flag) {
		// Same as LIST_ADD with listing_id added as the first argument.
		case LIST_UPDATE:
			this.listing_id = listing_id;
			this.pid = pid;
			this.title = title;
			this.price = price;
			this.num = num;
			this.brand = brand;
			this.spec = spec;
			this.place_id = place_id;
			this.type_id = type_id;
			this.remark = remark;
			break;
		default:
			break;
		}
	}

	/**
	 * 添加答案的构造函数
	 * 
	 * @param qid
	 * @param createTime
	 * @param content
	 */
	public Bean(int qid, long createTime, String content, String reply_aid,
			Action flag) {
		super();
		switch (flag) {
		case ANSWER_ADD:
			this.qid = Integer.toString(qid);
			// Integer division drops the remainder, so a createTime of 12999 is stored as "12".
			this.createTime = Long.toString(createTime / 1000);
			this.content = content;
			this.reply_aid = reply_aid;
			break;
		default:
			break;
		}
	}

	public Bean(int qid, long createTime, String content, Action flag) {
		super();
		switch (flag) {
		case ANSWER_ADD:
			this.qid = Integer.toString(qid);
			this.createTime = Long.toString(createTime / 1000);
			this.content = content;
			// This overload stores reply_aid as "0"; the five-argument overload above takes it
			// from the caller.
			this.reply_aid = "0";
			break;
		default:
			break;
		}
	}

	/**
	 * 修改答案
	 * 
	 * @param createTime
	 * @param content
	 * @param flag
	 */
	public Bean(int aid, int qid, long createTime, String content, Action flag) {
		super();
		switch (flag) {
		case ANSWER_UPDATE:
			// Converts aid and qid from ints and divides the time by 1000. The ANSWER_UPDATE case
			// in the three-String constructor stores the time unchanged and leaves qid null.
			this.aid = Integer.toString(aid);
			this.qid = Integer.toString(qid);
			this.createTime = Long.toString(createTime / 1000);
			this.content = content;
			break;
		default:
			break;
		}
	}

	/**
	 * Takes no flag: count, page and type are always set.
	 */
	public Bean(int count, int page, String type) {
		super();
		this.count = Integer.toString(count);
		this.page = Integer.toString(page);
		this.type = type;
	}

	/**
	 * Bean constructor
	 * 
	 * @param field1
	 *            String
	 * @param field2
	 *            String
	 * @param flag
	 *            Action
	 */
	public Bean(String field1, String field2, Action flag) {
		super();

		switch (flag) {
		// DIARY_DETAILS and SYNC fill the same two fields; TALLY_BUDGET reads field2 as estimate.
		case DIARY_DETAILS:
			this.pid = field1;
			this.updateTime = field2;
			break;
		case TALLY_BUDGET:
			this.pid = field1;
			this.estimate = field2;
			break;
		case SYNC:
			this.pid = field1;
			this.updateTime = field2;
			break;
		case LOGIN:
			this.username = field1;
			this.password = field2;
			break;
		case QUESTION_ADD:
			this.createTime = field1;
			this.content = field2;
			break;

		default:
			break;
		}
	}

	/**
	 * Bean constructor
	 * 
	 * @param id
	 *            int
	 * @param flag
	 *            Action
	 */
	public Bean(int id, Action flag) {
		super();
		// There is no default branch, but the effect is the same: an unlisted action leaves every
		// field null. DIARY_DEL and MEMBER_LIST both fill pid, and USER_MSG_AGREE and MEMBER_DEL
		// both fill mid.
		switch (flag) {

		case DIARY_DEL:
			this.pid = Integer.toString(id);
			break;
		case TALLY_DEL:
			this.nid = Integer.toString(id);
			break;
		case ANSWER_DEL:
			this.aid = Integer.toString(id);
			break;
		case QUESTION_DETAILS:
			this.qid = Integer.toString(id);
			break;
		case QUESTION_DEL:
			this.qid = Integer.toString(id);
			break;
		case TOPIC_INFO:
			this.tid = Integer.toString(id);
			break;
		case USER_MSG_READ:
			this.msgid = Integer.toString(id);
			break;
		case SYNC_DEL:
			iid = Integer.toString(id);
			break;
		// The String constructor also handles ZHAN and fills the same aid field.
		case ZHAN:
			aid = Integer.toString(id);
			break;
		case USER_MSG_AGREE:
			mid = Integer.toString(id);
			break;
		case MEMBER_DEL:
			mid = Integer.toString(id);
			break;
		case MEMBER_LIST:
			pid = Integer.toString(id);
			break;
		}
	}

	/**
	 * Bean constructor
	 * 
	 * @param id
	 *            String
	 * @param flag
	 *            Action
	 */
	public Bean(String id, Action flag) {
		super();
		switch (flag) {
		case USER_FOLLOW:
			this.uid = id;
			break;
		case ZHAN:
			this.aid = id;
			break;
		case USER_INFO:
			this.uid = id;
			break;
		case MEMBER_SEARCH:
			this.keyword = id;
			break;
		case USER_MODFICATION_NAME:
			this.nickname = id;
			break;
		case USER_MODFICATION_PWD:
			this.password = id;
			break;
		case USER_MODFICATION_AVATAR:
			// The avatar value goes into content, not avatar.
			this.content = id;
			break;
		case DIARY_COLLECT:
			this.pid = id;
			break;
		case POST_LIST_SUM:
			this.pid = id;
			break;
		case REGISTER_CODE:
			this.username = id;
			break;
		case DIARY_COMMENT_LIST:
		// DIARY_COMMENT_LIST falls through, so both actions fill iid.
		case DIARY_LIKE:
			iid = id;
			break;
		case DIARY_COMMENT_DEL:
			cid = id;
			break;
		case DIARY_GOOD_LIST_REMOVE:
			this.listing_id = id;
			break;

		}
	}

	/**
	 * Bean constructor
	 * 
	 * @param count
	 *            每页数量
	 * @param page
	 *            页码
	 * @param flag
	 *            Action
	 */
	public Bean(int count, int page, Action flag) {
		super();
		// All three actions store count and page the same way.
		switch (flag) {
		case USER_MSG_LIST:
			this.count = Integer.toString(count);
			this.page = Integer.toString(page);
			break;
		case DIARY_ALL:
			this.count = Integer.toString(count);
			this.page = Integer.toString(page);
			break;
		case TOPIC_LIST:
			this.count = Integer.toString(count);
			this.page = Integer.toString(page);
			break;
		}
	}

	/**
	 * 记账列表的请求参数
	 */
	public Bean(int count, int page, int pid, Action flag) {
		super();
		switch (flag) {
		case TALLY_LIST:
			this.count = Integer.toString(count);
			this.page = Integer.toString(page);
			this.pid = Integer.toString(pid);
			break;
		default:
			break;
		}
	}

	/**
	 * Bean constructor
	 * 
	 * @param flag
	 *            ANSWER_UPDATE、QUESTION_UPDATE: 更新 DIARY_GOOD_LIST: 清单
	 *            REGISTER: 注册 APP_ROOM_MEASURE: 量房 SEARCH_QUESTION: 搜索问题
	 */
	public Bean(String field1, String field2, String field3, Action flag) {
		super();
		switch (flag) {
		// The time string is stored as given, with no conversion to seconds.
		case ANSWER_UPDATE:
			this.aid = field1;
			this.createTime = field2;
			this.content = field3;
			break;
		case DIARY_GOOD_LIST:
			this.pid = field1;
			this.count = field2;
			this.page = field3;
			break;
		case REGISTER:
			this.username = field1;
			this.password = field2;
			this.code = field3;
			break;
		case QUESTION_UPDATE:
			this.qid = field1;
			this.createTime = field2;
			this.content = field3;
			break;
		case APP_ROOM_MEASURE:
			this.name = field1;
			this.phone = field2;
			this.address = field3;
			break;
		case SEARCH_QUESTION:
			this.count = field1;
			this.page = field2;
			this.keyword = field3;
			break;
		default:
			break;
		}
	}

	/**
	 * @param name
	 *            名称
	 * @param actor
	 *            联系人
	 * @param company
	 *            公司或个人
	 * @param city
	 *            城市
	 * @param tel
	 *            联系一方式
	 * @param remark
	 *            备注
	 */
	public Bean(String name, String actor, String company, String city,
			String tel, String remark) {
		// Six Strings with no Action resolve to this constructor, which fills all six fields
		// unconditionally. Adding an Action selects the switch constructor, which maps the slots
		// differently.
		super();
		this.name = name;
		this.actor = actor;
		this.company = company;
		this.city = city;
		this.tel = tel;
		this.remark = remark;

	}

	public Bean getAuerbach() {
		return auerbach;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNickname() {
		return nickname;
	}

	public String getActor() {
		return actor;
	}

	public String getCity() {
		return city;
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getCompany() {
		return company;
	}

	public String getRemark() {
		return remark;
	}

}
