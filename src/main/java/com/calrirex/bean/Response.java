/*
 * Holds the values of one decoded server reply in a single object: plain values such as code, msg,
 * retcode and several counts, nine String-to-String maps, a few single nested records and fourteen
 * typed lists. No method here computes anything; each getter hands back the stored field and each
 * setter replaces it. Only ten fields have setters, so the rest offer no way to be assigned
 * through a method. Fields that were never assigned read as null, or as 0 for the int ones.
 */
package com.calrirex.bean;

import com.calrirex.db.Diary;
import com.calrirex.db.UserInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Response {
	private String code;
	private String msg;
	/**
	 * pid, message, iid and id are ints, so a value that was never assigned reads as 0 rather than
	 * null; callers cannot tell an absent value from a real 0.
	 */
	private int pid;
	private int message;
	/**
	 * count, likeCount and price are kept as Strings, so a caller must parse them before doing
	 * arithmetic.
	 */
	private String count;
	private String stime;
	private String retcode;
	private int iid;
	private int id;
	private String c;
	private String likeCount;
	private String reply_showname;
	private String reply_aid;
	private String version;
	private String updateUrl;
	private TopicInfo topicInfo;
	private String price;
	private String estimate;
	/**
	 * LinkedHashMap keeps entries in the order they were put in, so iterating this map or any of
	 * the eight after it yields keys in insertion order, not in sorted or hash order.
	 */
	private LinkedHashMap<String, String> city;
	private LinkedHashMap<String, String> style;
	private LinkedHashMap<String, String> type;
	private LinkedHashMap<String, String> name;
	private LinkedHashMap<String, String> group;
	private LinkedHashMap<String, String> acreage;
	private LinkedHashMap<String, String> budget;
	private LinkedHashMap<String, String> apartment;
	private LinkedHashMap<String, String> actor;
	private ArrayList<FollowBean> followList;
	private ArrayList<Diary> postList;
	private ArrayList<Question> questionList;
	private Diary postInfo;
	private Question questionInfo;
	private UserInfo userInfo;
	private ArrayList<UserInfo> userList;
	private ArrayList<Kvad> kvListInfo;
	private ArrayList<MessageBean> messageList;
	private ArrayList<Tally> noteList;
	private ArrayList<Diary> collectList;
	private ArrayList<Comment> commentList;
	private ArrayList<Member> memberList;
	private ArrayList<TopicListBean> topicList;
	private ArrayList<Place> place;
	/**
	 * Unlike its neighbours this field has no private modifier, so any class in com.calrirex.bean
	 * can read or replace it directly without going through getAssistant or setAssistant.
	 */
	ArrayList<AssistantBean> assistant;
	private ArrayList<Detail> postListings;

	/**
	 * Returns the stored list itself, not a copy, so adding to or clearing the result changes what
	 * every later caller of this getter sees; every other list and map getter here behaves the
	 * same way.
	 */
	public ArrayList<Kvad> getKvListInfo() {
		return kvListInfo;
	}

	public void setKvListInfo(ArrayList<Kvad> kvListInfo) {
		this.kvListInfo = kvListInfo;
	}

	public String getC() {
		return c;
	}

	public void setC(String c) {
		this.c = c;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public ArrayList<AssistantBean> getAssistant() {
		return assistant;
	}

	public void setAssistant(ArrayList<AssistantBean> assistant) {
		this.assistant = assistant;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}

	public String getReply_showname() {
		return reply_showname;
	}

	public void setReply_showname(String reply_showname) {
		this.reply_showname = reply_showname;
	}

	public String getReply_aid() {
		return reply_aid;
	}

	public void setReply_aid(String reply_aid) {
		this.reply_aid = reply_aid;
	}

	public ArrayList<Detail> getPostListings() {
		return postListings;
	}

	public void setPostListings(ArrayList<Detail> postListings) {
		this.postListings = postListings;
	}

	/**
	 * From here on each field has a getter only, except place at the end, which also has a setter.
	 */
	public String getVersion() {
		return version;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public TopicInfo getTopicInfo() {
		return topicInfo;
	}

	public ArrayList<TopicListBean> getTopicList() {
		return topicList;
	}

	public int getMessage() {
		return message;
	}

	public String getEstimate() {
		return estimate;
	}

	public ArrayList<FollowBean> getFollowList() {
		return followList;
	}

	public int getId() {
		return id;
	}

	public LinkedHashMap<String, String> getCity() {
		return city;
	}

	public LinkedHashMap<String, String> getStyle() {
		return style;
	}

	public LinkedHashMap<String, String> getName() {
		return name;
	}

	public LinkedHashMap<String, String> getType() {
		return type;
	}

	public ArrayList<MessageBean> getMessageList() {
		return messageList;
	}

	public ArrayList<Diary> getCollectList() {
		return collectList;
	}

	public ArrayList<Comment> getCommentList() {
		return commentList;
	}

	public ArrayList<Member> getMemberList() {
		return memberList;
	}

	public LinkedHashMap<String, String> getGroup() {
		return group;
	}

	public ArrayList<UserInfo> getUserList() {
		return userList;
	}

	public ArrayList<Tally> getNoteList() {
		return noteList;
	}

	public Question getQuestionInfo() {
		return questionInfo;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public String getMsg() {
		return msg;
	}

	public String getStime() {
		return stime;
	}

	public String getRetcode() {
		return retcode;
	}

	public int getPid() {
		return pid;
	}

	public String getCode() {
		return code;
	}

	public int getIid() {
		return iid;
	}

	public ArrayList<Diary> getPostList() {
		return postList;
	}

	public ArrayList<Question> getQuestionList() {
		return questionList;
	}

	public Diary getPostInfo() {
		return postInfo;
	}

	public LinkedHashMap<String, String> getAcreage() {
		return acreage;
	}

	public LinkedHashMap<String, String> getBudget() {
		return budget;
	}

	public LinkedHashMap<String, String> getApartment() {
		return apartment;
	}

	public LinkedHashMap<String, String> getActor() {
		return actor;
	}

	public ArrayList<Place> getPlace() {
		return place;
	}

	public void setPlace(ArrayList<Place> place) {
		this.place = place;
	}
}
