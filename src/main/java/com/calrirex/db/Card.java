/*
 * Maps a card row to the ORMLite CARD table, with its two times kept as DOUBLE columns but read
 * and written as long. The full constructor builds a new local card: it derives title from the
 * file name in fullurl, zeroes iid, pid, uid, index and download, and marks the card STATE_ADD
 * with isCover COVER_FALSE. Fields without a DatabaseField annotation, such as like, width and
 * header, are not stored and live only in memory. equals and hashCode both rest on iid, so two
 * loaded cards with the same nonzero iid count as one.
 */
package com.calrirex.db;

import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "CARD")
public class Card implements Serializable {

    /**
     * Generated by the database on insert, so a card built with a constructor has id 0 until it is
     * saved or setId is called.
     */
    @DatabaseField(generatedId = true, unique = true, canBeNull = false,
            columnName = "ID")
    private int id;

    /**
     * Stored as a double but exposed only as long: getCreateTime casts and drops any fraction, and
     * setCreateTime widens a long, which stays exact up to 2^53.
     */
    @DatabaseField(dataType = DataType.DOUBLE, columnName = "CREATETIME")
    private double createTime;

    @DatabaseField(dataType = DataType.DOUBLE, columnName = "UPDATETIME")
    private double updateTime;

    @DatabaseField(dataType = DataType.STRING, columnName = "FULLURL")
    private String fullurl;

    @DatabaseField(dataType = DataType.STRING, columnName = "URL")
    private String url;

    @DatabaseField(dataType = DataType.STRING, columnName = "TITLE")
    private String title; // pageid本地生成

    @DatabaseField(dataType = DataType.STRING, columnName = "LOCALPATH")
    private String localPath;

    @DatabaseField(dataType = DataType.STRING, columnName = "ICONPATH")
    private String iconPath;

    @DatabaseField(dataType = DataType.STRING, columnName = "DESCRIPTION")
    private String description;

    @DatabaseField(dataType = DataType.INTEGER, columnName = "IID")
    private int iid;

    @DatabaseField(dataType = DataType.INTEGER, columnName = "PID")
    private int pid;

    @DatabaseField(dataType = DataType.INTEGER, columnName = "UID")
    private int uid;

    @DatabaseField(dataType = DataType.INTEGER, columnName = "INDEX")
    private int index;

    @DatabaseField(dataType = DataType.INTEGER, columnName = "ISCOVER")
    private int isCover;

    @DatabaseField(dataType = DataType.INTEGER, columnName = "ISTEXT")
    private int isText;
    
    @DatabaseField(dataType = DataType.INTEGER, columnName = "DOWNLOAD")
    private int download;

    /**
     * The constructor never sets owner, so a new card keeps 0, the value of UNDEFINE, rather than
     * OWNER_ALL or OWNER_MINE.
     */
    @DatabaseField(dataType = DataType.INTEGER, columnName = "owner")
    private int owner;

    @DatabaseField(dataType = DataType.INTEGER, columnName = "DIARYID")
    private int diaryId;

    @DatabaseField(dataType = DataType.INTEGER, columnName = "STATE")
    private int state;

    /**
     * Of the fields from here to height, only text has a DatabaseField. comment, header, headerId,
     * like, isLike, width and height are not persisted and come back as 0 or null after a load.
     */
    private int comment;

    private String header;

    private long headerId;

    @DatabaseField(dataType = DataType.STRING, columnName = "TEXT")
    private String text;
 
    private int like;

    private int isLike;

    private int width;

    private int height;
    

    public final static int TYPE_IMG = 0;
    public final static int TYPE_TEXT = 1;
    public final static int TYPE_HEAD = 2;

    /**
     * Values for state; the constructor starts every new card at STATE_ADD.
     */
    public final static int STATE_ADD = 1;
    public final static int STATE_DEL = 2;
    public final static int STATE_UPDATE = 3;
    public final static int STATE_ADDED = 4;

    /**
     * Values for isCover; the constructor sets COVER_FALSE.
     */
    public final static int COVER_TRUE = 1;
    public final static int COVER_FALSE = 0;
    
    public final static int OWNER_ALL = 1;
    public final static int OWNER_MINE = -1;

    public final static int UNDEFINE = 0;
    
	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public Card() {

    }
    
    /**
     * Builds a card not yet on the server. iid stays 0, so by equals it matches only itself until
     * setIid assigns a value, and url and description are left null.
     */
    public Card(String fullurl,
    		String localurl,
    		String iconPath,
            long createTime,
            String text,
            int isText,
            int diaryId
            ) {
        this.fullurl = fullurl;
        this.createTime = createTime;
        this.text = text;
        this.isText = isText;
        this.diaryId = diaryId;
        // TextUtils.isEmpty is true for both null and empty strings, so either one skips naming
        // and leaves title null.
        if(!TextUtils.isEmpty(fullurl)){
        	// Takes the text between the last slash and the last dot, for example a/b/abc.jpg
        	// gives abc; a name with no dot after its last slash is taken whole.
        	int dot = fullurl.lastIndexOf(".") > fullurl.lastIndexOf("/") ? fullurl.lastIndexOf(".") : fullurl.length();
        	// With no slash, lastIndexOf returns -1 and the name starts at 0, so abc.jpg gives
        	// abc. A trailing slash, as in a/b/, gives an empty title.
        	title = fullurl.substring(fullurl.lastIndexOf("/")+1, dot);
        }

        this.localPath = localurl;
        this.iconPath = iconPath;
        
        this.isCover = COVER_FALSE;
        this.iid = 0;
        this.pid = 0;
        this.uid = 0;
        this.index = 0;
        this.download = 0;
        this.state = STATE_ADD;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public int getUid() {
        return uid;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The constructor never sets updateTime, so this reads 0 until setUpdateTime is called.
     */
    public long getUpdateTime() {
        return (long) updateTime;
    }

    public int getComment() {
        return comment;
    }

    public int getId() {
        return id;
    }

    public String getFullurl() {
        return fullurl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getCreateTime() {
        return (long) createTime;
    }

    public int getIsText() {
        return isText;
    }

    public String getText() {
        return text;
    }

    public int getIsCover() {
        return isCover;
    }

    public int getIid() {
        return iid;
    }

    public int getPid() {
        return pid;
    }

    public int getDownload() {
        return download;
    }

    public int getDiaryId() {
        return diaryId;
    }

    public int getState() {
        return state;
    }

    public String getHeader() {
        return header;
    }

    public long getHeaderId() {
        return headerId;
    }

    public void setFullurl(String fullurl) {
        this.fullurl = fullurl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setIsText(int isText) {
        this.isText = isText;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setIsCover(int isCover) {
        this.isCover = isCover;
    }

    public void setIid(int iid) {
        this.iid = iid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setDiaryId(int diaryId) {
        this.diaryId = diaryId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public void setHeader(String header) {
        this.header = header;
    }

    public void setHeaderId(long headerId) {
        this.headerId = headerId;
    }

    /**
     * Uses instanceof, so a subclass instance with the same nonzero iid also counts as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Card) {
            Card c = (Card) obj;
            // A card not yet on the server (iid 0) equals only itself.
            if (this.getIid() == c.getIid() && (this.getIid() != 0 || this == c))
                return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals, because equal cards share iid. Every unsaved card hashes to 0. Calling
        // setIid while the card is in a hash set or is a map key leaves it in the wrong bucket.
        return iid;
    }

}
