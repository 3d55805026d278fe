/*
 * Maps one diary row to the ORMLite diary table: descriptive fields in pairs, counters such as
 * like and view, and sync and cover state. The two field-filling constructors differ only in
 * owner, since one fixes OWNER_ALL and the other takes it. Both start syncState at
 * SYNC_STATE_NONE, coverBuild at COVER_BUILD_AUTO, pid at default_pid and date at the current
 * time. cover is a foreign reference to a Cover row, while images is held only in memory. equals
 * and hashCode rest on pid.
 */
package com.calrirex.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.Cover;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

@DatabaseTable(tableName = "diary")
public class Diary implements Serializable {

	/**
	 * Generated on insert, so a diary built by a constructor has id 0 until it is saved or setId
	 * is called.
	 */
	@DatabaseField(canBeNull = false, generatedId = true, columnName = "ID", unique = true)
	private int id;
	
	/**
	 * Persisted in column can_sync. It starts false and no constructor changes it, so only
	 * setNeedSync or a loaded row raises it.
	 */
	@DatabaseField(columnName = "can_sync", dataType = DataType.BOOLEAN)
	private boolean needSync = false;

	@DatabaseField(columnName = "title", dataType = DataType.STRING)
	private String title;

	/**
	 * Apartment, style, budget and acreage each pair a plain field with a _value field. The
	 * constructor parameters put the _value form first and then the plain one for all four pairs,
	 * with community between budget and acreage, so argument order must be kept.
	 */
	@DatabaseField(columnName = "apartment_value", dataType = DataType.STRING)
	private String apartmentValue;

	@DatabaseField(columnName = "apartment", dataType = DataType.STRING)
	private String apartment;

	@DatabaseField(columnName = "style", dataType = DataType.STRING)
	private String style;

	@DatabaseField(columnName = "style_value", dataType = DataType.STRING)
	private String styleValue;

	@DatabaseField(columnName = "budget", dataType = DataType.STRING)
	private String budget;

	@DatabaseField(columnName = "budget_value", dataType = DataType.STRING)
	private String budgetValue;

	@DatabaseField(columnName = "community", dataType = DataType.STRING)
	private String community;
	@DatabaseField(columnName = "acreage", dataType = DataType.STRING)
	private String acreage;


	@DatabaseField(columnName = "acreage_value", dataType = DataType.STRING)
	private String acreageValue;

	@DatabaseField(columnName = "uid", dataType = DataType.INTEGER)
	private int uid;

	@DatabaseField(columnName = "username", dataType = DataType.STRING)
	private String username;
	
	@DatabaseField(columnName = "like", dataType = DataType.INTEGER)
	private int like;
	@DatabaseField(columnName = "share", dataType = DataType.INTEGER)
	private int share;
	@DatabaseField(columnName = "collect", dataType = DataType.INTEGER)
	private int collect;
	@DatabaseField(columnName = "view", dataType = DataType.INTEGER)
	private int view;
	@DatabaseField(columnName = "comment", dataType = DataType.INTEGER)
	private int comment;
	/**
	 * createTime and updateTime are stored and returned as plain strings, and no constructor sets
	 * them, so they stay null until set or loaded.
	 */
	@DatabaseField(columnName = "createTime", dataType = DataType.STRING)
	private String createTime;
	@DatabaseField(columnName = "updateTime", dataType = DataType.STRING)
	private String updateTime;
	@DatabaseField(columnName = "sendTime", dataType = DataType.INTEGER)
	private int sendTime;
	@DatabaseField(columnName = "image", dataType = DataType.INTEGER)
	private int image;
	@DatabaseField(columnName = "showname", dataType = DataType.STRING)
	private String showname;
	@DatabaseField(columnName = "avatar", dataType = DataType.STRING)
	private String avatar;

	@DatabaseField(columnName = "mid", dataType = DataType.INTEGER)
	private int mid;
	@DatabaseField(columnName = "fuid", dataType = DataType.INTEGER)
	private int fuid;
	@DatabaseField(columnName = "tuid", dataType = DataType.INTEGER)
	private int tuid;
	@DatabaseField(columnName = "groupId", dataType = DataType.INTEGER)
	private int groupId;
	@DatabaseField(columnName = "name", dataType = DataType.STRING)
	private String name;
	@DatabaseField(columnName = "remark", dataType = DataType.STRING)
	private String remark;
	@DatabaseField(columnName = "status", dataType = DataType.INTEGER)
	private int status;

	/**
	 * Stored as a string, while Card keeps its state as an int.
	 */
	@DatabaseField(columnName = "state", dataType = DataType.STRING)
	private String state;

	@DatabaseField(columnName = "fullUrl", dataType = DataType.STRING)
	private String fullUrl;

	@DatabaseField(columnName = "page", dataType = DataType.STRING)
	private String page;

	/**
	 * Has no setter, so it only gets a value when ORMLite fills the field from the isCollect
	 * column; otherwise it stays 0.
	 */
	@DatabaseField(columnName = "isCollect", dataType = DataType.INTEGER)
	private int isCollect;

	/**
	 * 到现在为止这个日记瀑布流所有图片的信息，主要是在添加，更新和删除过程中辅佐作用
	 */
	private ArrayList<Card> images;
	/**
	 * 分类的时候将日记的图片归类到相应的每个地球上
	 */
	@DatabaseField(columnName = "pid", dataType = DataType.INTEGER)
	private int pid;

	/**
	 * Foreign field: ORMLite stores only the Cover id in cover_pid, so a loaded diary's cover has
	 * just that id filled unless it is refreshed or foreignAutoRefresh is set. It may be null.
	 */
	@DatabaseField(canBeNull = true, columnName = "cover_pid", foreign = true)
	private Cover cover;

	@DatabaseField(columnName = "coverpath", dataType = DataType.STRING)
	private String coverpath;

	/**
	 * A double column read and written as long; the constructors seed it from
	 * AppApplication.getBaseDate().
	 */
	@DatabaseField(columnName = "cover_createtime", dataType = DataType.DOUBLE)
	private double coverCreateTime;

	/**
	 * Values for owner. The first field-filling constructor uses OWNER_ALL, and the no-arg
	 * constructor leaves 0, which matches none of them.
	 */
	public final static int OWNER_ALL = 1;
	public final static int OWNER_MINE = -1;
	public final static int OWNER_ATTENTION = 2;

	@DatabaseField(columnName = "owner", dataType = DataType.INTEGER)
	private int owner;
	
	/**
	 * Both field-filling constructors stamp the moment of construction.
	 */
	@DatabaseField(columnName = "date", dataType = DataType.DATE)
	private Date date;
	
	/**
	 * The pid both field-filling constructors assign; equals treats a diary holding it as equal
	 * only to itself.
	 */
	public final static int default_pid = 0;
	@DatabaseField(columnName = "sync_state", dataType = DataType.INTEGER)
	private int syncState;

	/**
	 * Values for syncState. New diaries start at SYNC_STATE_NONE, and the 0 left by the no-arg
	 * constructor reads as the same value.
	 */
	public static final int SYNC_STATE_NONE = 0;
	public static final int SYNC_STATE_IMPERFECT = 1;
	public static final int SYNC_STATE_COMPLETE = 2;
	public static final int SYNC_STATE_HAS_NEW = 3;

	@DatabaseField(columnName = "cover_build", dataType = DataType.INTEGER)
	private int coverBuild;
	/**
	 * Values for coverBuild. The field-filling constructors start at COVER_BUILD_AUTO, while the
	 * no-arg constructor leaves 0, which matches neither.
	 */
	public final static int COVER_BUILD_AUTO = 3;
	public final static int COVER_BUILD_MANUALLY = 4;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	
	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setFullUrl(String fullUrl) {
		this.fullUrl = fullUrl;
	}

	public String getFullUrl() {
		return fullUrl;
	}

	public int getIsCollect() {
		return isCollect;
	}

	public void setSendTime(int sendTime) {
		this.sendTime = sendTime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setApartment(String apartment) {
		this.apartment = apartment;
	}

	public void setApartmentValue(String apartmentValue) {
		this.apartmentValue = apartmentValue;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setStyleValue(String styleValue) {
		this.styleValue = styleValue;
	}

	public void setBudgetValue(String budgetValue) {
		this.budgetValue = budgetValue;
	}

	public void setBudget(String budget) {
		this.budget = budget;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public void setAcreage(String acreage) {
		this.acreage = acreage;
	}

	public void setAcreageValue(String acreageValue) {
		this.acreageValue = acreageValue;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public void setShare(int share) {
		this.share = share;
	}

	public void setCollect(int collect) {
		this.collect = collect;
	}

	public void setView(int view) {
		this.view = view;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public void setImages(ArrayList<Card> images) {
		this.images = images;
	}

	public void setCover(Cover cover) {
		this.cover = cover;
	}

	public void setShowname(String showname) {
		this.showname = showname;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public void setFuid(int fuid) {
		this.fuid = fuid;
	}

	public void setTuid(int tuid) {
		this.tuid = tuid;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public boolean isNeedSync() {
		return needSync;
	}


	public String getUsername() {
		return username;
	}

	public int getMid() {
		return mid;
	}

	public int getFuid() {
		return fuid;
	}

	public int getTuid() {
		return tuid;
	}

	public int getGroupId() {
		return groupId;
	}

	public String getName() {
		return name;
	}

	public String getRemark() {
		return remark;
	}

	public int getStatus() {
		return status;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getSendTime() {
		return sendTime;
	}

	/**
	 * Returns the held list or null. images is not a column, so a loaded diary has null here until
	 * setImages is called.
	 */
	public ArrayList<Card> getImages() {
		return images;
	}

	public int getUid() {
		return uid;
	}

	public int getLike() {
		return like;
	}

	public int getShare() {
		return share;
	}

	public int getCollect() {
		return collect;
	}

	public int getView() {
		return view;
	}

	public int getComment() {
		return comment;
	}

	public int getImage() {
		return image;
	}

	public String getShowname() {
		return showname;
	}

	public String getAvatar() {
		return avatar;
	}

	public Cover getCover() {
		return cover;
	}

	/**
	 * Widens the long into the double field, which stays exact for values up to 2^53 in magnitude.
	 */
	public void setCoverCreateTime(long coverCreateTime) {
		this.coverCreateTime = coverCreateTime;
	}

	/**
	 * The cast truncates the stored double toward zero.
	 */
	public long getCoverCreateTime() {
		return (long) coverCreateTime;
	}

	public String getCoverpath() {
		return coverpath;
	}

	public void setCoverpath(String coverpath) {
		this.coverpath = coverpath;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getApartment() {
		return apartment;
	}

	public String getStyle() {
		return style;
	}

	public String getStyleValue() {
		return styleValue;
	}

	public String getApartmentValue() {
		return apartmentValue;
	}

	public String getBudgetValue() {
		return budgetValue;
	}

	public String getBudget() {
		return budget;
	}

	public String getAcreage() {
		return acreage;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	
	public String getAcreageValue() {
		return acreageValue;
	}

	public String getCommunity() {
		return community;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	/**
	 * Returns the same needSync flag as isNeedSync.
	 */
	public boolean getNeedSync() {
		return needSync;
	}

	public void setNeedSync(boolean needSync) {
		this.needSync = needSync;
	}

	public int getSyncState() {
		return syncState;
	}

	public void setSyncState(int syncState) {
		this.syncState = syncState;
	}

	public int getCoverBuild() {
		return coverBuild;
	}

	public void setCoverBuild(int coverBuild) {
		this.coverBuild = coverBuild;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	/**
	 * Fills the descriptive fields and applies the shared defaults with owner fixed at OWNER_ALL.
	 * id, needSync and counters such as like, view and comment stay 0 or false, and cover stays
	 * null until setCover is called.
	 */
	public Diary(String title, String apartmentValue, String apartment,
			String styleValue, String style, String budgetValue, String budget,
			String community, String acreageValue, String acreage,
			String username, int uid) {
		super();
		this.title = title;
		this.apartmentValue = apartmentValue;
		this.apartment = apartment;
		this.style = style;
		this.styleValue = styleValue;
		this.budget = budget;
		this.budgetValue = budgetValue;
		this.community = community;
		this.acreage = acreage;
		this.acreageValue = acreageValue;
		this.syncState = Diary.SYNC_STATE_NONE;
		this.coverBuild = Diary.COVER_BUILD_AUTO;
		this.pid = Diary.default_pid;
		this.uid = uid;
		this.username = username;
		this.coverCreateTime = AppApplication.getBaseDate();
		this.date = new Date();
		this.owner = Diary.OWNER_ALL;
	}

	/**
	 * ORMLite needs this constructor to build each queried row before filling its columns. Here
	 * every field keeps its Java default.
	 */
	public Diary() {
		super();
	}

	/**
	 * Same as the first field-filling constructor except that owner comes from the caller, for
	 * example OWNER_MINE or OWNER_ATTENTION. Any change to the shared defaults must be made in
	 * both.
	 */
	public Diary(String title, String apartmentValue, String apartment,
			String styleValue, String style, String budgetValue, String budget,
			String community, String acreageValue, String acreage,
			String username, int uid, int owner) {
		super();
		this.title = title;
		this.apartmentValue = apartmentValue;
		this.apartment = apartment;
		this.style = style;
		this.styleValue = styleValue;
		this.budget = budget;
		this.budgetValue = budgetValue;
		this.community = community;
		this.acreage = acreage;
		this.acreageValue = acreageValue;
		this.syncState = Diary.SYNC_STATE_NONE;
		this.coverBuild = Diary.COVER_BUILD_AUTO;
		this.pid = Diary.default_pid;
		this.uid = uid;
		this.username = username;
		this.coverCreateTime = AppApplication.getBaseDate();
		this.date = new Date();
		this.owner = owner;
	}

	@Override
	public boolean equals(Object obj) {
		 if (obj == null) {
	            return false;
	        }
	        // Compares exact classes, so a subclass instance never equals a Diary even with the
	        // same pid.
	        if (obj.getClass() == getClass()) {
	            Diary d = (Diary) obj;
	            // A diary not yet on the server (default pid) equals only itself.
	            if (d.getPid() == getPid() && (getPid() != default_pid || d == this)) {
	                return true;
	            }
	        }
	        return false;
	}

	@Override
	public int hashCode() {
		// Consistent with equals, since equal diaries share pid. Every diary still at default_pid
		// hashes to 0. Calling setPid while the diary is in a hash set or is a map key leaves it
		// in the wrong bucket.
		return pid;
	}
}
