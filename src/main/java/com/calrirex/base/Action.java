/*
 * Names the operations the app requests or handles, one constant per kind of action such as login,
 * diary, tally, question, member and user changes; the trailing numbers on the earlier constants
 * match each constant's ordinal().
 */
package com.calrirex.base;

public enum Action
{
	/**
	 * The numbered comments hold only while order is kept: inserting a constant above another
	 * shifts that constant's ordinal and makes its comment wrong.
	 */
	LOGIN, // 0
	LOGIN_PLATFORM, // 1
	REGISTER, // 2
	REGISTER_CODE, // 3
	ANSWER_ADD, // 4
	ANSWER_DEL, // 5
	ANSWER_UPDATE, // 6
	TALLY_ADD, // 7
	TALLY_DEL, // 8
	TALLY_BUDGET, // 9
	TALLY_UPDATE, // 10
	TALLY_LIST, // 11
	QUESTION_DETAILS, // 12
	QUESTION_DEL, // 13
	QUESTION_ADD, // 14
	QUESTION_UPDATE, // 15
	DIARY_DEL, // 16
	DIARY_DETAILS, // 17
	DIARY_COLLECT, // 18
	DIARY_COMMENT_ADD, // 19
	DIARY_COMMENT_DEL, // 20
	DIARY_COMMENT_LIST, // 21
	DIARY_LIKE, // 22
	DIARY_ALL, // 23
	TOPIC_LIST, // 24
	TOPIC_INFO, // 25
	TEXT_ADD, // 26
	TEXT_UPDATE, // 27
	SYNC, // 28
	SYNC_DEL, // 29
	MEMBER_LIST, // 30
	MEMBER_SEARCH, // 31
	MEMBER_INVITE, // 32
	MEMBER_DEL, // 33
	USER_MSG_LIST, // 34
	USER_MSG_LIST_DETAILS, // 35
	USER_MSG_AGREE, // 36
	USER_MSG_READ, // 37
	USER_FOLLOW, // 38
	USER_INFO, // 39
	USER_MODFICATION_NAME, // 40
	USER_MODFICATION_PWD, // 41
	USER_MODFICATION_AVATAR, // 42
    USER_AUTHENTICATION, //43
    USER_AUTHENTICATION_UPDATE,//44
	APP_ROOM_MEASURE,//45
	APP_ASSISTANT_APPLY,//46
    ZHAN,//47
    /**
     * From here on the comments describe the feature rather than giving the ordinal; ZHAN is 47,
     * so LIST_ADD is 48 and SEARCH_QUESTION is 55.
     */
    LIST_ADD,//添加收集清单
    DIARY_GOOD_LIST,//添加单品日记
    DIARY_GOOD_LIST_REMOVE,//单品日记-删除单品
    LIST_UPDATE,//修改收集清单
    POST_LIST_SUM,
    SEARCH_DIARY,//查单品日记
    SEARCH_QUESTION;//查单品问答
}
