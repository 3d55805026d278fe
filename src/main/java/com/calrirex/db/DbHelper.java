/*
 * Wraps the app's local SQLite database in an ORMLite open helper, with one DAO field per entity
 * table and short query, save and delete methods built on those DAOs. Read methods filter rows
 * with query builders and return them. Several Diary reads then refresh each diary's Cover through
 * the Cover DAO so the linked object's own fields are loaded. Saves go through saveInTransaction,
 * which runs createOrUpdate on a connection with auto-commit off and keeps that connection in a
 * field that close() later shuts. onCreate builds all eighteen tables, and onUpgrade drops every
 * one of them and calls onCreate again.
 */
package com.calrirex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.calrirex.bean.Answer;
import com.calrirex.bean.Cover;
import com.calrirex.bean.Designer;
import com.calrirex.bean.FollowBean;
import com.calrirex.bean.Gather;
import com.calrirex.bean.Good;
import com.calrirex.bean.Member;
import com.calrirex.bean.PagesListItem;
import com.calrirex.bean.Question;
import com.calrirex.bean.QuestionDetailsImg;
import com.calrirex.bean.TopicInfo;
import com.calrirex.bean.TopicListBean;
import com.calrirex.bean.TopicNodes;
import com.calrirex.bean.TopicStages;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Extending OrmLiteSqliteOpenHelper lets Android's open-helper lifecycle call onCreate and
 * onUpgrade with an ORMLite ConnectionSource, and supplies the getDao and getConnectionSource
 * calls used throughout.
 */
public class DbHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * File name of the database, passed to the superclass constructor; public so other code can
	 * refer to the same file.
	 */
	public static final String db_name = "jzj.db";
	/**
	 * When this number is raised, the open helper calls onUpgrade on the next open, and onUpgrade
	 * drops and recreates every table, so all stored rows are lost.
	 */
	private static final int db_version = 9;
	/**
	 * Set only to the database handed to onCreate.
	 */
	private SQLiteDatabase db;

	/**
	 * Connection from the most recent saveInTransaction call. Each save replaces it with a new
	 * one, and close() closes whichever connection is held at that time.
	 */
	private AndroidDatabaseConnection con;

	/**
	 * Inserts or updates the row on a fresh connection with auto-commit off, kept in con until
	 * close(). A failed write rolls the transaction back and rethrows.
	 */
	private <T, ID> Dao.CreateOrUpdateStatus saveInTransaction(Dao<T, ID> dao, T row) throws SQLException {
		// The true argument opens the connection as read-write, which the createOrUpdate below
		// needs.
		con = new AndroidDatabaseConnection(this.getWritableDatabase(), true);
		con.setAutoCommit(false);
		Dao.CreateOrUpdateStatus status;
		try {
			// createOrUpdate inserts when no row has the entity's id and updates the existing row
			// otherwise. The status it returns carries the number of lines changed, which most
			// update_ methods pass back to their callers.
			status = dao.createOrUpdate(row);
		} catch (SQLException e) {
			// A null savepoint rolls back the whole transaction rather than to a named point. The
			// exception is then rethrown, so callers still see the failure.
			con.rollback(null);
			throw e;
		}
		// Commit also takes a null savepoint, which means the whole transaction; nothing is
		// committed when the write threw.
		con.commit(null);
		return status;
	}

	/**
	 * Set only in onCreate; the query methods use the DAOs instead.
	 */
	private ConnectionSource connectionSource;

	private Dao<Diary, String> mDiaryDao;
	private Dao<Cover, String> mCoverDao;
	/**
	 * Returns null, not an empty list, when the Card table does not exist, so callers must check
	 * for null. Rows come oldest first by CREATETIME, and both deleted cards and cards whose owner
	 * is 1 are left out.
	 */
	public ArrayList<Card> getCards(int id) throws SQLException {
		mCardDao = getCardDao();
		if (!mCardDao.isTableExists())
			return null;
		return (ArrayList<Card>) mCardDao.
				queryBuilder().orderBy("CREATETIME", true)
				.where().eq("DIARYID", id)
				.and().ne("STATE", Card.STATE_DEL)
		        .and().ne("owner", 1)
				.query();
	}
	
	/**
	 * Cards under one PID that belong to the given owner, oldest first, leaving out cards in
	 * STATE_DEL; null when the table is missing.
	 */
	public ArrayList<Card> getCardsPid(int id,int owner) throws SQLException {
		mCardDao = getCardDao();
		if (!mCardDao.isTableExists())
			return null;
		return (ArrayList<Card>) mCardDao.
				queryBuilder().orderBy("CREATETIME", true)
				.where().eq("PID", id)
				.and().eq("owner", owner)
				.and().ne("STATE", Card.STATE_DEL)
				.query();
	}
	
	/**
	 * The complement of getCardsPid by owner: cards under the PID whose owner differs. Unlike
	 * getCardsPid, it keeps cards in STATE_DEL.
	 */
	public ArrayList<Card> getCardsPidNot(int id,int owner) throws SQLException {
		mCardDao = getCardDao();
		if (!mCardDao.isTableExists())
			return null;
		return (ArrayList<Card>) mCardDao.
				queryBuilder().orderBy("CREATETIME", true)
				.where().eq("PID", id)
				.and().ne("owner", owner)
				.query();
	}
	
	/**
	 * Same diary and deleted-card filter as getCards, but it keeps owner-1 cards and instead drops
	 * any card whose IID is 0.
	 */
	public ArrayList<Card> getCardsNoIID(int id) throws SQLException {
		mCardDao = getCardDao();
		if (!mCardDao.isTableExists())
			return null;
		return (ArrayList<Card>) mCardDao.
				queryBuilder().orderBy("CREATETIME", true)
				.where().eq("DIARYID", id)
				.and().ne("STATE", Card.STATE_DEL)
				.and().ne("IID", 0)
				.query();
	}

	/**
	 * Every card of the diary, deleted ones included, oldest first; null only when the table is
	 * missing.
	 */
	public ArrayList<Card> getCardsAll(int id) throws SQLException {
		mCardDao = getCardDao();
		if (!mCardDao.isTableExists())
			return null;
		return (ArrayList<Card>) mCardDao.queryBuilder()
				.orderBy("CREATETIME", true).where().eq("DIARYID", id).query();

	}

	/**
	 * Cards of the diary with ISTEXT 0 that are not deleted, oldest first. This method has no
	 * table-existence check, so it never returns null the way the lists above do.
	 */
	public ArrayList<Card> getImageCard(int diaryId) throws SQLException {
		mCardDao = getCardDao();
		return (ArrayList<Card>) mCardDao.
				queryBuilder().orderBy("CREATETIME", true)
				.where().eq("DIARYID", diaryId)
				.and().eq("ISTEXT", 0)
				.and().ne("STATE", Card.STATE_DEL)
				.query();
	}

	public Card getCardFromIid(int iid,int diaryId)throws SQLException {
		mCardDao = getCardDao();
		// When several cards share the diary and IID, the first in query order is returned; with
		// no match the result is null.
		List<Card> cards = mCardDao.queryBuilder().where().eq("DIARYID", diaryId).and().eq("IID", iid).query();
		return cards.size()>0?cards.get(0):null;
	}
	
	public int delCard(Card card) throws SQLException {
		mCardDao = getCardDao();
		// Cards in state 1 or 2 are removed; any other card is kept and marked with state 2
		if(card.getState() == Card.STATE_ADD||
				card.getState() == Card.STATE_DEL){
			return mCardDao.delete(card);
		}else{
			card.setState(Card.STATE_DEL);
			// The soft-deleted card stays in the table and is hidden by the reads that exclude
			// STATE_DEL. The return value is the line count from the save.
			return update_card_assign(card);
		}
	}
	
	/**
	 * Hard-deletes every card with this pid and owner, whatever each card's state, and returns how
	 * many rows went.
	 */
	public int delCard(int pid,int owner) throws SQLException {
		mCardDao = getCardDao();
		// The local name db hides the SQLiteDatabase field of the same name inside this method;
		// the delete methods below do the same.
		DeleteBuilder<Card, String> db = mCardDao.deleteBuilder();
		db.where().eq("pid", pid).and().eq("owner", owner);
		return mCardDao.delete(db.prepare());
	}

	private Dao<Member, String> mMemberDao;

	private Dao<TopicListBean, String> mTopicListDao;

	private Dao<Card, String> mCardDao;

	private Dao<UserInfo, String> mUserInfoDao;

	private Dao<ConfigData, String> mConfigDao;
	
	private Dao<PagesListItem, String> mDesignDao;

	/**
	 * Matches on title and username together. With several matches only the first is returned;
	 * with none the result is null.
	 */
	public Diary getDiary(String title, String user) throws SQLException {
		mDiaryDao = getDiaryDao();
		List<Diary> list = mDiaryDao.queryBuilder().where().eq("title", title)
				.and().eq("username", user).query();
		return list.size() > 0 ? list.get(0) : null;
	}
	/**
	 * Refreshes the Cover of every diary with this pid, though only the first diary is returned,
	 * or null when none match.
	 */
	public Diary getDiaryByPid(String pid) throws SQLException {
		mDiaryDao = getDiaryDao();
		List<Diary> list = mDiaryDao.queryBuilder().where().eq("pid", pid).query();
		for(Diary d : list){
			// refresh re-reads the Cover row by its id and fills the object in place, so the
			// diary's cover carries its stored fields and not just its key.
			getCoverDao().refresh(d.getCover());
		}
		return list.size() > 0 ? list.get(0) : null;
	}
	/**
	 * All diaries with this uid and owner, each with its Cover refreshed; an empty list when none
	 * match.
	 */
	public List<Diary> getDiaryByUid(String uid,int owner) throws SQLException {
		mDiaryDao = getDiaryDao();
		List<Diary> list = mDiaryDao.queryBuilder().where().eq("uid", uid).and().eq("owner", owner).query();
		for(Diary d : list){
			getCoverDao().refresh(d.getCover());
		}
		return list;
	}
	
	/**
	 * Diaries with this pid and username, in query order, with covers not refreshed.
	 */
	public List<Diary> getDiaryForPid(int pid,String userName) throws SQLException {
		mDiaryDao = getDiaryDao();
		return mDiaryDao.queryBuilder().where().eq("pid", pid)
				.and().eq("username", userName).query();
	}

	/**
	 * Newest first by date, all owners.
	 */
	public List<Diary> getDiary(String username) throws SQLException {
		mDiaryDao = getDiaryDao();
		return mDiaryDao.queryBuilder().orderBy("date", false).where()
				.eq("username", username).query();
	}
	
	public List<Diary> getDiary(String username,int owner) throws SQLException {
		mDiaryDao = getDiaryDao();
		return mDiaryDao.queryBuilder().orderBy("date", false).where()
				.eq("username", username).and().eq("owner", owner).query();
	}

	/**
	 * Leaves out diaries whose pid is 0 and those whose owner is 1, newest first. The overload
	 * below keeps only the given owner instead.
	 */
	public List<Diary> getAllLocalDiary() throws SQLException {
		mDiaryDao = getDiaryDao();
		return mDiaryDao.queryBuilder().orderBy("date", false).where()
				.ne("pid", 0).and().ne("owner", 1).query();
	}
	
	public List<Diary> getAllLocalDiary(int owner) throws SQLException {
		mDiaryDao = getDiaryDao();
		return mDiaryDao.queryBuilder().orderBy("date", false).where()
				.ne("pid", 0).and().eq("owner", owner).query();
	}

	/**
	 * All diaries of one owner, newest first by date, with no pid filter and no cover refresh.
	 */
	public List<Diary> getDiary(int owner) throws SQLException {
		mDiaryDao = getDiaryDao();
		return mDiaryDao.queryBuilder().orderBy("date", false).where()
				.eq("owner", owner).query();
	}
	/**
	 * Orders by id descending, so the highest id comes first, and refreshes each Cover.
	 */
	public List<Diary> getDiaryByOwner(int owner) throws SQLException {
		mDiaryDao = getDiaryDao();
		List<Diary> result = mDiaryDao.queryBuilder().orderBy("id", false).where()
				.eq("owner", owner).query();
		for(Diary d : result){
			getCoverDao().refresh(d.getCover());
		}
		return result;
	}
	/**
	 * Orders by id ascending, the opposite of the single-argument overload, and narrows to one
	 * page value.
	 */
	public List<Diary> getDiaryByOwner(int owner,String page) throws SQLException {
		mDiaryDao = getDiaryDao();
		List<Diary> result = mDiaryDao.queryBuilder().orderBy("id", true).where()
				.eq("owner", owner).and().eq("page", page).query();
		for(Diary d : result){
			getCoverDao().refresh(d.getCover());
		}
		return result;
	}
	/**
	 * Same shape as the paged overload, but it filters on the state column, passed as a string.
	 */
	public List<Diary> getDiaryByState(int owner,String state) throws SQLException {
		mDiaryDao = getDiaryDao();
		List<Diary> result = mDiaryDao.queryBuilder().orderBy("id", true).where()
				.eq("owner", owner).and().eq("state", state).query();
		for(Diary d : result){
			getCoverDao().refresh(d.getCover());
		}
		return result;
	}

	public List<TopicListBean> getTopListBeans() throws SQLException {
		mTopicListDao = getTopicListDao();
		return mTopicListDao.queryBuilder().query();
	}
	
	/**
	 * This user's diaries with a nonzero pid, highest id first, without cover refresh.
	 */
	public List<Diary> getSyncDiary(String username) throws SQLException{
		mDiaryDao = getDiaryDao();
		return mDiaryDao.queryBuilder().orderBy("id", false).where().eq("username", username).and().ne("pid",0).query();
	}

	/**
	 * Reads the UserInfo row whose id is the string "1"; queryForId gives null when that row is
	 * absent.
	 */
	public UserInfo getUserInfo() throws SQLException {
		mUserInfoDao = getUserInfoDao();
		return mUserInfoDao.queryForId("1");
	}

	/**
	 * First UserInfo row with this uid, or null.
	 */
	public UserInfo getUserInfo(String uid) throws SQLException {
		mUserInfoDao = getUserInfoDao();
		List<UserInfo> list = mUserInfoDao.queryBuilder().where().eq("uid", uid).query();
		return list.size()>0?list.get(0):null;
	}
	
	/**
	 * First card of the diary flagged with ISCOVER 1, or null when none is flagged.
	 */
	public Card getCover(int diaryId) throws SQLException {
		mCardDao = getCardDao();
		List<Card> cards = mCardDao.queryBuilder().where().eq("DIARYID", diaryId).and().eq("ISCOVER", 1).query();
		return cards.size()>0?cards.get(0):null;
	}
	
	/**
	 * Every card whose state is anything other than STATE_ADDED, across all diaries.
	 */
	public List<Card> getNeedUpdate() throws SQLException{
		mCardDao = getCardDao();
		return mCardDao.queryBuilder().where().ne("STATE", Card.STATE_ADDED).query();
	}

	public List<ConfigData> getConfigData() throws SQLException {
		mConfigDao = getConfigDao();
		return mConfigDao.queryBuilder().query();
	}

	/**
	 * A diary in SYNC_STATE_COMPLETE is set to SYNC_STATE_IMPERFECT before saving, so a saved edit
	 * no longer reads as complete. Other sync states are saved unchanged.
	 */
	public void update_diary_and_sync_state(Diary diary) throws SQLException {
		mDiaryDao = getDiaryDao();
		if(diary.getSyncState()==Diary.SYNC_STATE_COMPLETE)
			diary.setSyncState(Diary.SYNC_STATE_IMPERFECT);
		saveInTransaction(mDiaryDao, diary);
	}
	
	/**
	 * Saves the diary exactly as given, leaving its sync state alone.
	 */
	public void update_diarys(Diary diary) throws SQLException {
		mDiaryDao = getDiaryDao();
		saveInTransaction(mDiaryDao, diary);
	}
	
	public void update_cover(Cover cover) throws SQLException {
		mCoverDao = getCoverDao();
		saveInTransaction(mCoverDao, cover);
	}

	public void update_topicbean(TopicListBean bean) throws SQLException {
		mTopicListDao = getTopicListDao();
		saveInTransaction(mTopicListDao, bean);
	}

	public void update_userInfo(UserInfo info) throws SQLException {
		mUserInfoDao = getUserInfoDao();
		saveInTransaction(mUserInfoDao, info);
	}

	/**
	 * Writes only the MOBILE column on rows whose uid matches, leaving other columns as stored.
	 * Unlike update_userInfo it never inserts, so an unknown uid changes 0 rows.
	 */
	public int update_userInfo2(UserInfo info) throws SQLException {
		mUserInfoDao = getUserInfoDao();
		UpdateBuilder<UserInfo, String> ub = mUserInfoDao.updateBuilder();
		ub.where().eq("uid", info.getUid());
		ub.updateColumnValue("MOBILE", info.getMobile());
		return mUserInfoDao.update(ub.prepare());
	}

	/**
	 * A card in STATE_ADDED is moved to STATE_UPDATE before saving, so it leaves STATE_ADDED and
	 * getNeedUpdate returns it. Cards in any other state keep that state.
	 */
	public int update_card(Card card) throws SQLException {
		mCardDao = getCardDao();
		if(card.getState()==Card.STATE_ADDED)
			card.setState(Card.STATE_UPDATE);
		return saveInTransaction(mCardDao, card).getNumLinesChanged();
	}
	
	/**
	 * Saves the card with its state exactly as set by the caller; delCard uses this after marking
	 * a card deleted.
	 */
	public int update_card_assign(Card card) throws SQLException {
		mCardDao = getCardDao();
		return saveInTransaction(mCardDao, card).getNumLinesChanged();
	}
	
	public int update_config(ConfigData configData) throws SQLException {
		mConfigDao = getConfigDao();
		return saveInTransaction(mConfigDao, configData).getNumLinesChanged();
	}

	/**
	 * Removes the diary with this id only when it also belongs to username; returns the count of
	 * deleted rows.
	 */
	public int del_diary(int id, String username) throws SQLException {
		mDiaryDao = getDiaryDao();
		DeleteBuilder<Diary, String> db = mDiaryDao.deleteBuilder();
		db.where().eq("id", id).and().eq("username", username);
		return mDiaryDao.delete(db.prepare());
	}
	
	/**
	 * Here owner is matched as a string, while the other diary methods pass it as an int.
	 */
	public int del_diary(String uid, String owner) throws SQLException {
		mDiaryDao = getDiaryDao();
		DeleteBuilder<Diary, String> db = mDiaryDao.deleteBuilder();
		db.where().eq("uid", uid).and().eq("owner", owner);
		return mDiaryDao.delete(db.prepare());
	}
	
	/**
	 * Deletes one owner's diaries on one page, the set that getDiaryByOwner(owner, page) reads.
	 */
	public int del_diary_page(int owner,String page) throws SQLException {
		mDiaryDao = getDiaryDao();
		DeleteBuilder<Diary, String> db = mDiaryDao.deleteBuilder();
		db.where().eq("owner", owner).and().eq("page", page);
		return mDiaryDao.delete(db.prepare());
	}
	
	/**
	 * Deletes one owner's diaries in one state, the set that getDiaryByState reads.
	 */
	public int del_diary_page_by_state(int owner,String state) throws SQLException {
		mDiaryDao = getDiaryDao();
		DeleteBuilder<Diary, String> db = mDiaryDao.deleteBuilder();
		db.where().eq("owner", owner).and().eq("state", state);
		return mDiaryDao.delete(db.prepare());
	}
	
	/**
	 * Deletes every diary of the owner, whatever its page or state.
	 */
	public int del_diary_old(int owner) throws SQLException {
		mDiaryDao = getDiaryDao();
		DeleteBuilder<Diary, String> db = mDiaryDao.deleteBuilder();
		db.where().eq("owner", owner);
		return mDiaryDao.delete(db.prepare());
	}
	/**
	 * Removes covers on this page for all uids; the two-argument overload narrows to one uid.
	 */
	public int del_cover(String page) throws SQLException {
		mCoverDao = getCoverDao();
		DeleteBuilder<Cover, String> db = mCoverDao.deleteBuilder();
		db.where().eq("page", page);
		return mCoverDao.delete(db.prepare());
	}
	public int del_cover_by_state(String state) throws SQLException {
		mCoverDao = getCoverDao();
		DeleteBuilder<Cover, String> db = mCoverDao.deleteBuilder();
		db.where().eq("state", state);
		return mCoverDao.delete(db.prepare());
	}
	public int del_cover(String uid,String page) throws SQLException {
		mCoverDao = getCoverDao();
		DeleteBuilder<Cover, String> db = mCoverDao.deleteBuilder();
		db.where().eq("page", page).and().eq("uid", uid);
		return mCoverDao.delete(db.prepare());
	}
	
	/**
	 * With no where clause, the builder matches every TopicListBean row.
	 */
	public int del_topic_bean() throws SQLException {
		mTopicListDao = getTopicListDao();
		DeleteBuilder<TopicListBean, String> db = mTopicListDao.deleteBuilder();
		db.delete();
		return mTopicListDao.delete(db.prepare());
	}

	/**
	 * Clears the table mapped to clazz only when the UserInfo table exists. Any exception is
	 * printed and swallowed, so callers never see the declared SQLException.
	 */
	public void clearTable(Class clazz) throws SQLException {
		try {
			mUserInfoDao = getUserInfoDao();
			if (mUserInfoDao.isTableExists())
				TableUtils.clearTable(this.getConnectionSource(), clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each DAO getter builds its DAO on first use and keeps it in the field. The public methods
	 * reassign that field from the getter, which changes nothing after the first call.
	 */
	private Dao<Diary, String> getDiaryDao() throws SQLException {
		if (mDiaryDao == null)
			mDiaryDao = getDao(Diary.class);
		return mDiaryDao;
	}

	private Dao<Member, String> getMemberDao() throws SQLException {
		if (mMemberDao == null)
			mMemberDao = getDao(Member.class);
		return mMemberDao;
	}
	
	private Dao<Cover, String> getCoverDao() throws SQLException {
		if (mCoverDao == null)
			mCoverDao = getDao(Cover.class);
		return mCoverDao;
	}

	private Dao<TopicListBean, String> getTopicListDao() throws SQLException {
		if (mTopicListDao == null)
			mTopicListDao = getDao(TopicListBean.class);
		return mTopicListDao;
	}

	private Dao<Card, String> getCardDao() throws SQLException {
		if (mCardDao == null)
			mCardDao = getDao(Card.class);
		return mCardDao;
	}

	private Dao<UserInfo, String> getUserInfoDao() throws SQLException {
		if (mUserInfoDao == null)
			mUserInfoDao = getDao(UserInfo.class);
		return mUserInfoDao;
	}

	private Dao<ConfigData, String> getConfigDao() throws SQLException {
		if (mConfigDao == null)
			mConfigDao = getDao(ConfigData.class);
		return mConfigDao;
	}
	
	private Dao<PagesListItem, String> getDesignDao() throws SQLException {
		if (mDesignDao == null)
			mDesignDao = getDao(PagesListItem.class);
		return mDesignDao;
	}

	/**
	 * Inserts or updates one member; the change status is dropped.
	 */
	public void update_members(Member member) throws SQLException {
		mMemberDao = getMemberDao();
		saveInTransaction(mMemberDao, member);
	}


	/**
	 * Deletes all members whose pid equals id and returns how many went.
	 */
	public int del_members(int id) throws SQLException {
			mMemberDao = getMemberDao();
		DeleteBuilder<Member, String> db = mMemberDao.deleteBuilder();
		db.where().eq("pid", id);
		return mMemberDao.delete(db.prepare());
	}

	/**
	 * Members whose pid equals id; an empty list when none match.
	 */
	public List<Member> get_members(int id) throws SQLException {
		mMemberDao = getMemberDao();
		return mMemberDao.queryBuilder().where().eq("pid", id)
				.query();
	}
	
	private Dao<TopicInfo, String> mTopicInfoDao;
	private Dao<TopicStages, String> mTopicStagesDao;
	private Dao<TopicNodes, String> mTopicNodesDao;
	
	/**
	 * Lazy getters for the three topic DAOs, following the same build-once pattern as getDiaryDao.
	 */
	private Dao<TopicInfo, String> getmTopicInfoDao()
			throws SQLException {
		if (mTopicInfoDao == null)
			mTopicInfoDao = getDao(TopicInfo.class);
		return mTopicInfoDao;
	}
	
	private Dao<TopicStages, String> getmTopicStagesDao()
			throws SQLException {
		if (mTopicStagesDao == null)
			mTopicStagesDao = getDao(TopicStages.class);
		return mTopicStagesDao;
	}
	
	private Dao<TopicNodes, String> getmTopicNodesDao()
			throws SQLException {
		if (mTopicNodesDao == null)
			mTopicNodesDao = getDao(TopicNodes.class);
		return mTopicNodesDao;
	}
	
	/**
	 * Returns the line count from createOrUpdate, typically 1 when a row was written.
	 */
	public int update_TopicInfo(TopicInfo topicInfo) throws SQLException {
		mTopicInfoDao = getmTopicInfoDao();
		return saveInTransaction(mTopicInfoDao, topicInfo).getNumLinesChanged();
	}
	
	/**
	 * Removes every TopicInfo row with this tid.
	 */
	public int delTopicInfo(int tid) throws SQLException {
		mTopicInfoDao = getmTopicInfoDao();
		DeleteBuilder<TopicInfo, String> db = mTopicInfoDao.deleteBuilder();
		db.where().eq("tid", tid);
		return mTopicInfoDao.delete(db.prepare());
	}
	
	/**
	 * First TopicInfo with this tid, or null.
	 */
	public TopicInfo getTopicInfo(int tid) throws SQLException {
		mTopicInfoDao = getmTopicInfoDao();
		List<TopicInfo> list = mTopicInfoDao.queryBuilder().where().eq("tid", tid).query();
		return list.size()>0?list.get(0):null;
	}
	
	public int update_TopicStages(TopicStages ts) throws SQLException {
		mTopicStagesDao = getmTopicStagesDao();
		return saveInTransaction(mTopicStagesDao, ts).getNumLinesChanged();
	}
	
	/**
	 * Deletes all stages of a topic; nodes are removed separately by delTopNode.
	 */
	public int delTopicStages(int tid) throws SQLException {
		mTopicStagesDao = getmTopicStagesDao();
		DeleteBuilder<TopicStages, String> db = mTopicStagesDao.deleteBuilder();
		db.where().eq("tid", tid);
		return mTopicStagesDao.delete(db.prepare());
	}
	
	/**
	 * All stages for a tid, in query order.
	 */
	public List<TopicStages> getTopicStages(int tid) throws SQLException {
		mTopicStagesDao = getmTopicStagesDao();
		return mTopicStagesDao.queryBuilder().where().eq("tid", tid).query();
	}
	
	/**
	 * Deletes nodes matching both tid and sid, which is one stage's nodes.
	 */
	public int delTopNode(int tid,int sid) throws SQLException {
		mTopicNodesDao = getmTopicNodesDao();
		DeleteBuilder<TopicNodes, String> db = mTopicNodesDao.deleteBuilder();
		db.where().eq("tid", tid).and().eq("sid", sid);
		return mTopicNodesDao.delete(db.prepare());
	}
	
	public int update_TopNode(TopicNodes tm) throws SQLException {
		mTopicNodesDao = getmTopicNodesDao();
		return saveInTransaction(mTopicNodesDao, tm).getNumLinesChanged();
	}
	
	/**
	 * Nodes of one stage of one topic, matched on both tid and sid.
	 */
	public List<TopicNodes> getTopicNodes(int tid,int sid) throws SQLException {
		mTopicNodesDao = getmTopicNodesDao();
		return mTopicNodesDao.queryBuilder().where().eq("tid", tid).and().eq("sid", sid).query();
	}
	
	/**
	 * A delete builder with no where clause removes every PagesListItem row; the count is
	 * returned.
	 */
	public int delAllDesign() throws SQLException {
		mDesignDao = getDesignDao();
		DeleteBuilder<PagesListItem, String> db = mDesignDao.deleteBuilder();
		return mDesignDao.delete(db.prepare());
	}
	
	public int update_DesignList(PagesListItem dl) throws SQLException {
		mDesignDao = getDesignDao();
		return saveInTransaction(mDesignDao, dl).getNumLinesChanged();
	}
	
	/**
	 * Every PagesListItem row, unfiltered.
	 */
	public List<PagesListItem> getDesignList() throws SQLException {
		mDesignDao = getDesignDao();
		return mDesignDao.queryBuilder().query();
	}
	
	private Dao<Designer, String> mDesignerDao;
	
	private Dao<Designer, String> getDesignerDao() throws SQLException {
		if (mDesignerDao == null)
			mDesignerDao = getDao(Designer.class);
		return mDesignerDao;
	}
	
	public int update_Designer(Designer dl) throws SQLException {
		mDesignerDao = getDesignerDao();
		return saveInTransaction(mDesignerDao, dl).getNumLinesChanged();
	}
	
	/**
	 * First Designer with this uid, or null.
	 */
	public Designer get_Designer(String uid)throws SQLException{
		mDesignerDao = getDesignerDao();
		List<Designer> list = mDesignerDao.queryBuilder().where().eq("uid", uid).query();
		return list.size()>0?list.get(0):null;
	}
	
	
	private Dao<Gather, String> mGatherDao;
	
	private Dao<Gather, String> getmGatherDao()
			throws SQLException {
		if (mGatherDao == null)
			mGatherDao = getDao(Gather.class);
		return mGatherDao;
	}
	
	/**
	 * Deletes gathers by uid; del_gather_by_owner deletes by owner instead.
	 */
	public int del_gather(String uid) throws SQLException {
		mGatherDao = getmGatherDao();
		DeleteBuilder<Gather, String> db = mGatherDao.deleteBuilder();
		db.where().eq("uid", uid);
		return mGatherDao.delete(db.prepare());
	}
	public int del_gather_by_owner(String owner) throws SQLException {
		mGatherDao = getmGatherDao();
		DeleteBuilder<Gather, String> db = mGatherDao.deleteBuilder();
		db.where().eq("owner", owner);
		return mGatherDao.delete(db.prepare());
	}
	
	/**
	 * Returns the number of lines that createOrUpdate changed for the gather.
	 */
	public int update_Gather(Gather gather) throws SQLException {
		mGatherDao = getmGatherDao();
		return saveInTransaction(mGatherDao, gather).getNumLinesChanged();
	}
	
	/**
	 * Gathers with this uid; the by-owner variant below filters on owner.
	 */
	public List<Gather> get_Gathers(String uid) throws SQLException {
		mGatherDao = getmGatherDao();
		return mGatherDao.queryBuilder().where().eq("uid", uid).query();
	}
	
	public List<Gather> get_Gathers_by_owner(String owner) throws SQLException {
		mGatherDao = getmGatherDao();
		return mGatherDao.queryBuilder().where().eq("owner", owner).query();
	}
	
	public int del_designer(String uid) throws SQLException {
		mDesignerDao = getDesignerDao();
		DeleteBuilder<Designer, String> db = mDesignerDao.deleteBuilder();
		db.where().eq("uid", uid);
		return mDesignerDao.delete(db.prepare());
	}
	
	private Dao<Question, String> mQuestionDao;
	
	private Dao<Question, String> getmQuestionDao()
			throws SQLException {
		if (mQuestionDao == null)
			mQuestionDao = getDao(Question.class);
		return mQuestionDao;
	}
	
	public int update_question(Question question) throws SQLException {
		mQuestionDao = getmQuestionDao();
		return saveInTransaction(mQuestionDao, question).getNumLinesChanged();
	}
	
	/**
	 * Deletes every question stored under this method value.
	 */
	public int del_question(String method) throws SQLException {
		mQuestionDao = getmQuestionDao();
		DeleteBuilder<Question, String> db = mQuestionDao.deleteBuilder();
		db.where().eq("method", method);
		return mQuestionDao.delete(db.prepare());
	}
	
	/**
	 * Questions stored under this method value, in query order.
	 */
	public List<Question> get_Questions(String method) throws SQLException {
		mQuestionDao = getmQuestionDao();
		return mQuestionDao.queryBuilder().where().eq("method", method).query();
	}
	
	/**
	 * First question with this qid, or null.
	 */
	public Question get_QuestionsByQid(String qid) throws SQLException {
		mQuestionDao = getmQuestionDao();
		List<Question> list = mQuestionDao.queryBuilder().where().eq("qid", qid).query();
		return list.size()>0?list.get(0):null;
	}
	
	
	private Dao<QuestionDetailsImg, String> questionDetailsImgDao;
	
	private Dao<QuestionDetailsImg, String> getQuestionDetailsImgDao()
			throws SQLException {
		if (questionDetailsImgDao == null)
			questionDetailsImgDao = getDao(QuestionDetailsImg.class);
		return questionDetailsImgDao;
	}
	
	public int update_QuestionDetailsImg(QuestionDetailsImg img) throws SQLException {
		questionDetailsImgDao = getQuestionDetailsImgDao();
		return saveInTransaction(questionDetailsImgDao, img).getNumLinesChanged();
	}
	
	/**
	 * Removes the images of a question across all its answers; the two-argument overload narrows
	 * to one aid.
	 */
	public int del_QuestionDetailsImg(String qid) throws SQLException {
		questionDetailsImgDao = getQuestionDetailsImgDao();
		DeleteBuilder<QuestionDetailsImg, String> db = questionDetailsImgDao.deleteBuilder();
		db.where().eq("qid", qid);
		return questionDetailsImgDao.delete(db.prepare());
	}
	
	public int del_QuestionDetailsImg(String qid,String aid) throws SQLException {
		questionDetailsImgDao = getQuestionDetailsImgDao();
		DeleteBuilder<QuestionDetailsImg, String> db = questionDetailsImgDao.deleteBuilder();
		db.where().eq("qid", qid).and().eq("aid", aid);
		return questionDetailsImgDao.delete(db.prepare());
	}
	
	/**
	 * Removes an answer's images whatever their qid.
	 */
	public int del_QuestionDetailsImgByAid(String aid) throws SQLException {
		questionDetailsImgDao = getQuestionDetailsImgDao();
		DeleteBuilder<QuestionDetailsImg, String> db = questionDetailsImgDao.deleteBuilder();
		db.where().eq("aid", aid);
		return questionDetailsImgDao.delete(db.prepare());
	}
	
	/**
	 * Removes images matching both iid and aid.
	 */
	public int del_QuestionDetailsImgIId(String iid,String aid) throws SQLException {
		questionDetailsImgDao = getQuestionDetailsImgDao();
		DeleteBuilder<QuestionDetailsImg, String> db = questionDetailsImgDao.deleteBuilder();
		db.where().eq("iid", iid).and().eq("aid", aid);
		return questionDetailsImgDao.delete(db.prepare());
	}
	
	/**
	 * Every image row for the question, across all answers.
	 */
	public List<QuestionDetailsImg> get_questionImgsQid(String qid) throws SQLException {
		questionDetailsImgDao = getQuestionDetailsImgDao();
		return questionDetailsImgDao.queryBuilder().where().eq("qid", qid).query();
	}
	public List<QuestionDetailsImg> get_questionImgs(String qid,String aid) throws SQLException {
		questionDetailsImgDao = getQuestionDetailsImgDao();
		return questionDetailsImgDao.queryBuilder().where().eq("qid", qid).and().eq("aid", aid).query();
	}
	
	public List<QuestionDetailsImg> get_questionImgs(String aid) throws SQLException {
		questionDetailsImgDao = getQuestionDetailsImgDao();
		return questionDetailsImgDao.queryBuilder().where().eq("aid", aid).query();
	}
	/**
	 * The uid argument is matched against the qid column, so this returns the same rows as
	 * get_questionImgs with the same two values.
	 */
	public List<QuestionDetailsImg> get_questionImgsUid(String uid,String aid) throws SQLException {
		questionDetailsImgDao = getQuestionDetailsImgDao();
		return questionDetailsImgDao.queryBuilder().where().eq("qid", uid).and().eq("aid", aid).query();
	}
	
	private Dao<Answer, String> answerDao;
	
	private Dao<Answer, String> getAnswerDao()
			throws SQLException {
		if (answerDao == null)
			answerDao = getDao(Answer.class);
		return answerDao;
	}
	
	/**
	 * Deletes every answer stored under this qid.
	 */
	public int del_Answer(String qid) throws SQLException {
		answerDao = getAnswerDao();
		DeleteBuilder<Answer, String> db = answerDao.deleteBuilder();
		db.where().eq("qid", qid);
		return answerDao.delete(db.prepare());
	}
	
	public List<Answer> get_answers(String qid)throws SQLException {
		answerDao = getAnswerDao();
		return answerDao.queryBuilder().where().eq("qid", qid).query();
	}
	
	/**
	 * Returns the line count from createOrUpdate for the answer.
	 */
	public int update_answer(Answer answer)throws SQLException {
		answerDao = getAnswerDao();
		return saveInTransaction(answerDao, answer).getNumLinesChanged();
	}
	
	private Dao<FollowBean, String> followBeanDao;
	
	/**
	 * Public, unlike the other DAO getters, so code outside this class can use the FollowBean DAO
	 * directly.
	 */
	public Dao<FollowBean, String> getFollowDao() throws SQLException {
		if (followBeanDao == null)
			followBeanDao = getDao(FollowBean.class);
		return followBeanDao;
	}
	
	/**
	 * Inserts or updates the FollowBean; the change status is not returned.
	 */
	public void update_Follow(FollowBean fb) throws SQLException {
		followBeanDao = getFollowDao();
		saveInTransaction(followBeanDao, fb);
	}
	
	/**
	 * Every FollowBean row, unfiltered.
	 */
	public List<FollowBean> getFollowBeans() throws SQLException {
		followBeanDao = getFollowDao();
		return followBeanDao.queryBuilder().query();
	}
	
	private Dao<Good, String> goodDao;
	
	private Dao<Good, String> getGoodDao() throws SQLException {
		if (goodDao == null) 
			goodDao = getDao(Good.class);
		return goodDao;
	}
	
	public int updateGood(Good good)throws SQLException {
		goodDao = getGoodDao();
		return saveInTransaction(goodDao, good).getNumLinesChanged();
	}
	
	/**
	 * Goods whose type column equals the argument.
	 */
	public List<Good> getGood(int type)throws SQLException{
		goodDao = getGoodDao();
		return goodDao.queryBuilder().where().eq("type", type).query();
	}
	
	/**
	 * The open helper calls this when the database is first created, and onUpgrade calls it after
	 * dropping tables. A SQLException stops at the failing table, leaves the earlier tables
	 * created, and is only printed, so the helper carries on with part of the schema.
	 */
	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
			try {
				// Keeps the database and connection source in fields.
				db = database;
				this.connectionSource = connectionSource;
				TableUtils.createTable(connectionSource, TopicListBean.class);
				TableUtils.createTable(connectionSource, Member.class);
				TableUtils.createTable(connectionSource, Cover.class);
				TableUtils.createTable(connectionSource, Diary.class);
				TableUtils.createTable(connectionSource, Card.class);
				TableUtils.createTable(connectionSource, UserInfo.class);
				TableUtils.createTable(connectionSource, ConfigData.class);
				TableUtils.createTable(connectionSource, TopicInfo.class);
				TableUtils.createTable(connectionSource, TopicStages.class);
				TableUtils.createTable(connectionSource, TopicNodes.class);
				TableUtils.createTable(connectionSource, PagesListItem.class);
				TableUtils.createTable(connectionSource, Designer.class);
				TableUtils.createTable(connectionSource, Gather.class);
				TableUtils.createTable(connectionSource, Question.class);
				TableUtils.createTable(connectionSource, Answer.class);
				TableUtils.createTable(connectionSource, QuestionDetailsImg.class);
				TableUtils.createTable(connectionSource, FollowBean.class);
				TableUtils.createTable(connectionSource, Good.class);
			} catch (SQLException e) {
				System.out.println("oncrate :"+e.getLocalizedMessage());
				e.printStackTrace();
			}
	}

	/**
	 * A null cursor factory selects the default; db_version decides whether onUpgrade runs when
	 * the file is opened.
	 */
	public DbHelper(Context context) {
		super(context, db_name, null, db_version);
	}

	/**
	 * Ignores oldVersion and newVersion. Every table is dropped with errors ignored, so a table
	 * that is already missing does not stop the rest, and then all tables are rebuilt. Any version
	 * change therefore wipes all local data.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, TopicListBean.class, true);
			TableUtils.dropTable(connectionSource,Member.class, true);
			TableUtils.dropTable(connectionSource,Cover.class, true);
			TableUtils.dropTable(connectionSource,Diary.class,true);
			TableUtils.dropTable(connectionSource,Card.class, true);
			TableUtils.dropTable(connectionSource,UserInfo.class, true);
			TableUtils.dropTable(connectionSource,ConfigData.class,true);
			TableUtils.dropTable(connectionSource,TopicInfo.class,true);
			TableUtils.dropTable(connectionSource,TopicStages.class,true);
			TableUtils.dropTable(connectionSource,TopicNodes.class,true);
			TableUtils.dropTable(connectionSource,PagesListItem.class,true);
			TableUtils.dropTable(connectionSource,Designer.class,true);
			TableUtils.dropTable(connectionSource,Gather.class,true);
			TableUtils.dropTable(connectionSource,Question.class,true);
			TableUtils.dropTable(connectionSource,Answer.class,true);
			TableUtils.dropTable(connectionSource,QuestionDetailsImg.class,true);
			TableUtils.dropTable(connectionSource,FollowBean.class,true);
			TableUtils.dropTable(connectionSource, Good.class, true);
			// Recreates the now-empty schema through the same path as a first install.
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the helper first, then the connection left from the last save. An IOException from
	 * that close is printed, not thrown.
	 */
	@Override
	public void close() {
		super.close();
		try {
			if (con != null)
				con.close();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}

}
