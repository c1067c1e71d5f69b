package com.bramerel.util;

import com.wj.adapter.SearchUserAdapter;
import com.wj.bean.ActivityBean;
import com.wj.bean.AnnounceBean;
import com.wj.bean.ClassRoomClassificationBean;
import com.wj.bean.CommentBean;
import com.wj.bean.CourseBean;
import com.wj.bean.CreditHistoryBean;
import com.wj.bean.DynamicSupportBean;
import com.wj.bean.Emotion;
import com.wj.bean.ExchangeCreditBean;
import com.wj.bean.HomeBean;
import com.wj.bean.HouseBean;
import com.wj.bean.InfosBean;
import com.wj.bean.JoinActivity;
import com.wj.bean.LectureHallBean;
import com.wj.bean.LectureHallBtnBean;
import com.wj.bean.LectureHallFolderBean;
import com.wj.bean.MedalBean;
import com.wj.bean.MyCollectBean;
import com.wj.bean.MyQuestionExamBean;
import com.wj.bean.MyQuestionListBean;
import com.wj.bean.OrderBean;
import com.wj.bean.PlayBean;
import com.wj.bean.PostsList;
import com.wj.bean.QuestionIntroduceBean;
import com.wj.bean.QuestionList;
import com.wj.bean.RewardBean;
import com.wj.bean.TitleBean;
import com.wj.bean.TitlelistBean;
import com.wj.bean.UserCenterBean;
import com.wj.bean.VideoAuthBean;
import com.wj.bean.VideoDynamicTopicBean;
import com.wj.bean.VideoSeriesNameBean;
import com.wj.bean.VideoTypeBean;
import com.wj.bean.ViewPagerBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import json.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the app's list and status replies. Every reply is read through JsonUtil.parseObject, so a
 * key may sit at the root, in "Message" or in "Variables" (the comments write them in Variables).
 * A status reply carries "status" ("ok" on success, else a code such as "-4") and its text in
 * Message.messagestr. Lists are empty, never null, when the key is missing or the reply is bad.
 */
public class JsonParser2 {

	private JsonParser2() {
	}

	// ---- status replies

	// {"status":"ok","Message":{"messagestr":"..."}}
	public static String getStatus(String json) {
		return JsonUtil.getString("status", JsonUtil.parseObject(json));
	}

	// {"status":"ok"|"-4"|"0"|"-1",...}
	public static String getCode(String json) {
		return getStatus(json);
	}

	// {"status":"ok"|"-4",...}
	public static String parseCode(String json) {
		return getStatus(json);
	}

	// {"status":"ok",...}
	public static String getResultCode(String json) {
		return getStatus(json);
	}

	// {"Message":{"messagestr":"..."}}
	public static String getMessage(String json) {
		return JsonUtil.getString("messagestr", JsonUtil.parseObject(json));
	}

	// {"Message":{"messagestr":"..."}}
	public static String parseMessage(String json) {
		return getMessage(json);
	}

	// {"Message":{"messagestr":"..."}} (e.g. "repeat")
	public static String getResultMessage(String json) {
		return getMessage(json);
	}

	// {"Message":{"messagestr":"..."}}
	public static String getMessageText(String json) {
		return getMessage(json);
	}

	// {"Message":{"messagestr":"..."}}
	public static String parseErrorMessage(String json) {
		return getMessage(json);
	}

	// {"Message":{"messagestr":"..."}}
	public static String extractErrorMessage(String json) {
		return getMessage(json);
	}

	// {"Message":{...},"Variables":{"order":{"orderid":"123","needpay":1}}} -> "123" when needpay is 1, else ""
	public static String extractPayUrl(String json) {
		JSONObject order = JsonUtil.getJSONObject("order", JsonUtil.parseObject(json));
		if (JsonUtil.getInt("needpay", order) == 1) {
			return JsonUtil.getString("orderid", order);
		}
		return "";
	}

	// ---- single values

	// {"<key>":"text"} -> "text" ("" when missing)
	public static String getValue(String key, JSONObject obj) {
		return JsonUtil.getString(key, obj);
	}

	// {"<key>":12} -> 12 (0 when missing)
	public static Long getLongValue(String key, JSONObject obj) {
		if (obj == null) {
			return 0L;
		}
		return obj.optLong(key, 0L);
	}

	// {"title":"...","credit":"5"} (a rewardInfo object)
	public static RewardBean parseReward(JSONObject rewardInfo) {
		RewardBean bean = new RewardBean();
		bean.setTitle(JsonUtil.getString("title", rewardInfo));
		bean.setCredit(JsonUtil.getString("credit", rewardInfo));
		return bean;
	}

	// {"title":"...","credit":"5"} (a rewardInfo object)
	public static RewardBean parseRewardBean(JSONObject rewardInfo) {
		return parseReward(rewardInfo);
	}

	// {"Variables":{"extcredits":{"<creditid>":"120"}}} -> the amount of credit's id
	public static String parseCreditValue(String json, ExchangeCreditBean credit) {
		JSONObject amounts = JsonUtil.getJSONObject("extcredits", JsonUtil.parseObject(json));
		return JsonUtil.getString(credit.getCreditid(), amounts);
	}

	// {"Variables":{"grids":[{"title":"积分","value":"10"}]}} -> the grids array as text
	public static String parseInfoGrid(String json) {
		return JsonUtil.getArray("grids", JsonUtil.parseObject(json)).toString();
	}

	// {"Variables":{"smiley":"3","allforums":"5",...}} -> every plain (not object or array) value as text
	public static HashMap<String, String> parseStringMap(String json) {
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject obj = JsonUtil.parseObject(json);
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = obj.opt(key);
			if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
				map.put(key, JsonUtil.getString(key, obj));
			}
		}
		return map;
	}

	// {"Variables":{"list":["55","12"]}}
	public static List<String> parseStringList(String json) {
		return strings(JsonUtil.getArray("list", JsonUtil.parseObject(json)));
	}

	// {"Variables":{"list":["2","36"]}} (fids)
	public static List<String> parseFidList(String json) {
		return strings(JsonUtil.getArray("list", JsonUtil.parseObject(json)));
	}

	private static ArrayList<String> strings(JSONArray array) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

	private static ArrayList<JSONObject> items(String key, JSONObject obj) {
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray array = JsonUtil.getArray(key, obj);
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				list.add(item);
			}
		}
		return list;
	}

	// ---- home and forum lists

	// {"Variables":{"list":[{"tid","fid","url","subject","author","dateline","replies","views","thumb","thumbs":["url"],"style","highlight","digest"}]}}
	public static ArrayList<HomeBean> parseHomeList(String json) {
		return homeBeans("list", JsonUtil.parseObject(json));
	}

	private static ArrayList<HomeBean> homeBeans(String key, JSONObject obj) {
		ArrayList<HomeBean> list = new ArrayList<HomeBean>();
		for (JSONObject item : items(key, obj)) {
			HomeBean bean = new HomeBean();
			bean.setTid(JsonUtil.getString("tid", item));
			bean.setFid(JsonUtil.getString("fid", item));
			bean.setUrl(JsonUtil.getString("url", item));
			bean.setSubject(JsonUtil.getString("subject", item));
			bean.setAuthor(JsonUtil.getString("author", item));
			bean.setDateline(JsonUtil.getString("dateline", item));
			bean.setReplies(JsonUtil.getString("replies", item));
			bean.setViews(JsonUtil.getString("views", item));
			bean.setThumb(JsonUtil.getString("thumb", item));
			bean.setThumbs(strings(JsonUtil.getArray("thumbs", item)));
			bean.setStyle(JsonUtil.getString("style", item));
			bean.setHighlight(JsonUtil.getString("highlight", item));
			bean.setDigest(JsonUtil.getString("digest", item));
			list.add(bean);
		}
		return list;
	}

	// {"Variables":{"sticklist":[{post, as in parsePostList}]}}
	public static List<PostsList> parseStickPosts(String json) {
		return posts("sticklist", JsonUtil.parseObject(json));
	}

	// {"Variables":{"sticklist":[{post}]}}
	public static List<PostsList> parseTopPostList(String json) {
		return parseStickPosts(json);
	}

	// {"Variables":{"sticklist":[{post}]}}
	public static List<PostsList> parseTopPosts(String json) {
		return parseStickPosts(json);
	}

	// {"Variables":{"list":[{"tid","fid","subject","author","authorid","views","replies","thumb","dateline":"<unix seconds>","digest","highlight","attachment","special"}]}}
	public static List<PostsList> parsePostList(String json) {
		return posts("list", JsonUtil.parseObject(json));
	}

	// {"Variables":{"list":[{post}]}}
	public static List<PostsList> parsePostsList(String json) {
		return parsePostList(json);
	}

	// {"Variables":{"list":[{post}]}}
	public static List<PostsList> parsePosts(String json) {
		return parsePostList(json);
	}

	// The list shows the dateline as "MM-dd HH:mm".
	private static List<PostsList> posts(String key, JSONObject obj) {
		List<PostsList> list = new ArrayList<PostsList>();
		for (JSONObject item : items(key, obj)) {
			PostsList bean = new PostsList();
			bean.setTid(JsonUtil.getString("tid", item));
			bean.setFid(JsonUtil.getString("fid", item));
			bean.setSubject(JsonUtil.getString("subject", item));
			bean.setAuthor(JsonUtil.getString("author", item));
			bean.setAuthorid(JsonUtil.getString("authorid", item));
			bean.setViews(JsonUtil.getString("views", item));
			bean.setReplies(JsonUtil.getString("replies", item));
			bean.setThumb(JsonUtil.getString("thumb", item));
			bean.setDateLine(DateUtil2.format(JsonUtil.getString("dateline", item), "MM-dd HH:mm"));
			bean.setDigest(JsonUtil.getString("digest", item));
			bean.setHighlight(JsonUtil.getString("highlight", item));
			bean.setAttachment(JsonUtil.getString("attachment", item));
			bean.setSpecial(JsonUtil.getString("special", item));
			list.add(bean);
		}
		return list;
	}

	// {"Variables":{"titlelist":[{"list":[{"name":"typeid","title":"全部","value":""}]}]}}
	public static ArrayList<TitlelistBean> parseTitleList(String json) {
		ArrayList<TitlelistBean> list = new ArrayList<TitlelistBean>();
		for (JSONObject group : items("titlelist", JsonUtil.parseObject(json))) {
			ArrayList<TitleBean> titles = new ArrayList<TitleBean>();
			for (JSONObject item : items("list", group)) {
				TitleBean title = new TitleBean();
				title.setName(JsonUtil.getString("name", item));
				title.setTitle(JsonUtil.getString("title", item));
				title.setValue(JsonUtil.getString("value", item));
				titles.add(title);
			}
			TitlelistBean bean = new TitlelistBean();
			bean.setTitleList(titles);
			list.add(bean);
		}
		return list;
	}

	// {"Variables":{"titlelist":[{"list":[{"name","title","value"}]}]}}
	public static ArrayList<TitlelistBean> parseTitleLists(String json) {
		return parseTitleList(json);
	}

	// {"Variables":{"ads":[{"placementId":1,"title","thumb","tid","url"}]}}
	public static ArrayList<ViewPagerBean> parseViewPagerBeans(String json) {
		return parseViewPagerBeans(json, "ads");
	}

	// {"Variables":{"<key>":[{"placementId":1,"title","thumb","tid","url"}]}}
	public static ArrayList<ViewPagerBean> parseViewPagerBeans(String json, String key) {
		ArrayList<ViewPagerBean> list = new ArrayList<ViewPagerBean>();
		for (JSONObject item : items(key, JsonUtil.parseObject(json))) {
			ViewPagerBean bean = new ViewPagerBean();
			bean.setPlacementId(getLongValue("placementId", item));
			bean.setTitle(JsonUtil.getString("title", item));
			bean.setThumb(JsonUtil.getString("thumb", item));
			bean.setTid(JsonUtil.getString("tid", item));
			bean.setUrl(JsonUtil.getString("url", item));
			list.add(bean);
		}
		return list;
	}

	// {"Variables":{"list":[{"tid","fid","subject","title","price","thumb","views","phone","address","flag":0,"displayorder":0}],"titlelist":[...]}}
	public static ArrayList<HouseBean> parseHouses(String json) {
		ArrayList<HouseBean> list = new ArrayList<HouseBean>();
		for (JSONObject item : items("list", JsonUtil.parseObject(json))) {
			HouseBean bean = new HouseBean();
			bean.setTid(JsonUtil.getString("tid", item));
			bean.setFid(JsonUtil.getString("fid", item));
			bean.setSubject(JsonUtil.getString("subject", item));
			bean.setTitle(JsonUtil.getString("title", item));
			bean.setPrice(JsonUtil.getString("price", item));
			bean.setThumb(JsonUtil.getString("thumb", item));
			bean.setViews(JsonUtil.getString("views", item));
			bean.setPhone(JsonUtil.getString("phone", item));
			bean.setAddress(JsonUtil.getString("address", item));
			bean.setFlag(JsonUtil.getInt("flag", item));
			bean.setDisplayorder(JsonUtil.getInt("displayorder", item));
			list.add(bean);
		}
		return list;
	}

	// ---- messages, announcements, activities

	// {"Variables":{"list":[{"id","subject","message","type","starttime"}]}}
	public static List<AnnounceBean> parseAnnouncements(String json) {
		List<AnnounceBean> list = new ArrayList<AnnounceBean>();
		for (JSONObject item : items("list", JsonUtil.parseObject(json))) {
			AnnounceBean bean = new AnnounceBean();
			bean.setId(JsonUtil.getString("id", item));
			bean.setSubject(JsonUtil.getString("subject", item));
			bean.setMessage(JsonUtil.getString("message", item));
			bean.setType(JsonUtil.getString("type", item));
			bean.setStarttime(JsonUtil.getString("starttime", item));
			list.add(bean);
		}
		return list;
	}

	// {"Variables":{"list":[{"type","uid","touId","title","message","ico","num","dateline","formhash"}]}}
	public static List<InfosBean> parseMessages(String json) {
		List<InfosBean> list = new ArrayList<InfosBean>();
		for (JSONObject item : items("list", JsonUtil.parseObject(json))) {
			InfosBean bean = new InfosBean();
			bean.setType(JsonUtil.getString("type", item));
			bean.setUid(JsonUtil.getString("uid", item));
			bean.setTouId(JsonUtil.getString("touId", item));
			bean.setTitle(JsonUtil.getString("title", item));
			bean.setMessage(JsonUtil.getString("message", item));
			bean.setIco(JsonUtil.getString("ico", item));
			bean.setNum(JsonUtil.getString("num", item));
			bean.setDateline(JsonUtil.getString("dateline", item));
			bean.setFormhash(JsonUtil.getString("formhash", item));
			list.add(bean);
		}
		return list;
	}

	// {"Variables":{"list":[{"tid","aid","fid","subject","author","authorid","views","replies","forum","thumb","dateline","highlight","startTimeFrom"}]}}
	public static List<ActivityBean> parseActivityList(String json) {
		List<ActivityBean> list = new ArrayList<ActivityBean>();
		for (JSONObject item : items("list", JsonUtil.parseObject(json))) {
			ActivityBean bean = new ActivityBean();
			bean.setTid(JsonUtil.getString("tid", item));
			bean.setAid(JsonUtil.getString("aid", item));
			bean.setFid(JsonUtil.getString("fid", item));
			bean.setSubject(JsonUtil.getString("subject", item));
			bean.setAuthor(JsonUtil.getString("author", item));
			bean.setAuthorid(JsonUtil.getString("authorid", item));
			bean.setViews(JsonUtil.getString("views", item));
			bean.setReplies(JsonUtil.getString("replies", item));
			bean.setForum(JsonUtil.getString("forum", item));
			bean.setThumb(JsonUtil.getString("thumb", item));
			bean.setDateline(JsonUtil.getString("dateline", item));
			bean.setHighlight(JsonUtil.getString("highlight", item));
			bean.setStartTimeFrom(JsonUtil.getString("startTimeFrom", item));
			list.add(bean);
		}
		return list;
	}

	// {"Variables":{"list":[{"tid","author","ico","dateline","subject","highlight","status"}]}}
	public static List<JoinActivity> parseJoinActivities(String json) {
		List<JoinActivity> list = new ArrayList<JoinActivity>();
		for (JSONObject item : items("list", JsonUtil.parseObject(json))) {
			JoinActivity bean = new JoinActivity();
			bean.setTid(JsonUtil.getString("tid", item));
			bean.setAuthor(JsonUtil.getString("author", item));
			bean.setIco(JsonUtil.getString("ico", item));
			bean.setDateline(JsonUtil.getString("dateline", item));
			bean.setSubject(JsonUtil.getString("subject", item));
			bean.setHighlight(JsonUtil.getString("highlight", item));
			bean.setStatus(JsonUtil.getString("status", item));
			list.add(bean);
		}
		return list;
	}

	// ---- user

	// {"Variables":{"list":[{"uid","name","gender","mobile","avatar_small","avatar_big","weixinId","touid","message","inviteUrl","inviteText","groupexpiry":0}],"cer_status":1,"grids":[...]}}
	public static List<UserCenterBean> parseUserCenterList(String json) {
		List<UserCenterBean> list = new ArrayList<UserCenterBean>();
		for (JSONObject item : items("list", JsonUtil.parseObject(json))) {
			UserCenterBean bean = new UserCenterBean();
			bean.setUid(JsonUtil.getString("uid", item));
			bean.setName(JsonUtil.getString("name", item));
			bean.setGender(JsonUtil.getString("gender", item));
			bean.setMobile(JsonUtil.getString("mobile", item));
			bean.setAvatar_small(JsonUtil.getString("avatar_small", item));
			bean.setAvatar_big(JsonUtil.getString("avatar_big", item));
			bean.setWeixinId(JsonUtil.getString("weixinId", item));
			bean.setTouid(JsonUtil.getString("touid", item));
			bean.setMessage(JsonUtil.getString("message", item));
			bean.setInviteUrl(JsonUtil.getString("inviteUrl", item));
			bean.setInviteText(JsonUtil.getString("inviteText", item));
			bean.setGroupexpiry(getLongValue("groupexpiry", item));
			list.add(bean);
		}
		return list;
	}

	// {"Variables":{"list":[{user, as in parseUserCenterList}]}}
	public static List<UserCenterBean> parseUserCenter(String json) {
		return parseUserCenterList(json);
	}

	// {"Variables":{"list":[{"id","name","avatarUrl"}]}}
	public static ArrayList<SearchUserAdapter.SearchUser> parseSearchUsers(String json) {
		ArrayList<SearchUserAdapter.SearchUser> list = new ArrayList<SearchUserAdapter.SearchUser>();
		for (JSONObject item : items("list", JsonUtil.parseObject(json))) {
			SearchUserAdapter.SearchUser bean = new SearchUserAdapter.SearchUser();
			bean.setId(JsonUtil.getString("id", item));
			bean.setName(JsonUtil.getString("name", item));
			bean.setAvatarUrl(JsonUtil.getString("avatarUrl", item));
			list.add(bean);
		}
		return list;
	}

	// {"Variables":{"list":[{"id","fid","favid","idType","title","author","dateline","replies"}]}}
	public static List<MyCollectBean> parseCollectList(String json) {
		List<MyCollectBean> list = new ArrayList<MyCollectBean>();
		for (JSONObject item : items("list", JsonUtil.parseObject(json))) {
			MyCollectBean bean = new MyCollectBean();
			bean.setId(JsonUtil.getString("id", item));
			bean.setFid(JsonUtil.getString("fid", item));
			bean.setFavid(JsonUtil.getString("favid", item));
			bean.setIdType(JsonUtil.getString("idType", item));
			bean.setTitle(JsonUtil.getString("title", item));
			bean.setAuthor(JsonUtil.getString("author", item));
			bean.setDateline(JsonUtil.getString("dateline", item));
			bean.setReplies(JsonUtil.getString("replies", item));
			list.add(bean);
		}
		return list;
	}

	// {"Variables":{"list":[{"title","credit","dateline":<unix seconds>}]}}
	public static ArrayList<CreditHistoryBean> parseCreditHistory(String json) {
		ArrayList<CreditHistoryBean> list = new ArrayList<CreditHistoryBean>();
		for (JSONObject item : items("list", JsonUtil.parseObject(json))) {
			CreditHistoryBean bean = new CreditHistoryBean();
			bean.setTitle(JsonUtil.getString("title", item));
			bean.setCredit(JsonUtil.getString("credit", item));
			bean.setDateline(getLongValue("dateline", item));
			list.add(bean);
		}
		return list;
	}

	// {"Variables":{"order":{"order_id","order_title","tid","thumb","total_fee","quantity","state","dateline","paytime","account":"0.00"}}}
	public static OrderBean parseOrder(String json) {
		return parseOrderItem(JsonUtil.getJSONObject("order", JsonUtil.parseObject(json)));
	}

	// {"order_id","order_title","tid","thumb","total_fee","quantity","state","dateline","paytime","account"} (one order)
	public static OrderBean parseOrderItem(JSONObject item) {
		OrderBean bean = new OrderBean();
		bean.setOrder_id(JsonUtil.getString("order_id", item));
		bean.setOrder_title(JsonUtil.getString("order_title", item));
		bean.setTid(JsonUtil.getString("tid", item));
		bean.setThumb(JsonUtil.getString("thumb", item));
		bean.setTotal_fee(JsonUtil.getString("total_fee", item));
		bean.setQuantity(JsonUtil.getString("quantity", item));
		bean.setState(JsonUtil.getString("state", item));
		bean.setDateline(JsonUtil.getString("dateline", item));
		bean.setPaytime(JsonUtil.getString("paytime", item));
		bean.setAccount(JsonUtil.getString("account", item));
		return bean;
	}

	// {"Variables":{"list":[{"reward_uid","reward_username","avatar"}]}}
	public static ArrayList<PlayBean> parsePlayList(String json) {
		ArrayList<PlayBean> list = new ArrayList<PlayBean>();
		for (JSONObject item : items("list", JsonUtil.parseObject(json))) {
			PlayBean bean = new PlayBean();
			bean.setReward_uid(JsonUtil.getString("reward_uid", item));
			bean.setReward_username(JsonUtil.getString("reward_username", item));
			bean.setAvatar(JsonUtil.getString("avatar", item));
			list.add(bean);
		}
		return list;
	}

	// {"Variables":{"list":[{"name","description","image"}]}}
	public static List<MedalBean> parseMedalList(String json) {
		List<MedalBean> list = new ArrayList<MedalBean>();
		for (JSONObject item : items("list", JsonUtil.parseObject(json))) {
			MedalBean bean = new MedalBean();
			bean.setName(JsonUtil.getString("name", item));
			bean.setDescription(JsonUtil.getString("description", item));
			bean.setImage(JsonUtil.getString("image", item));
			list.add(bean);
		}
		return list;
	}

	// {"Variables":{"list":[{"code","url"}]}} (one smiley per entry)
	public static List<Emotion> parseEmotions(String json) {
		List<Emotion> list = new ArrayList<Emotion>();
		for (JSONObject item : items("list", JsonUtil.parseObject(json))) {
			Emotion emotion = new Emotion();
			emotion.setCode(JsonUtil.getString("code", item));
			emotion.setUrl(JsonUtil.getString("url", item));
			list.add(emotion);
		}
		return list;
	}

	// ---- exams

	// {"Variables":{"list":[{"examId","authorId","title","thumb","creditNum","number","description","status","hide":0,"medals_id"}],"datas":{"examRule":"..."}}}
	public static ArrayList<QuestionList> parseQuestionList(String json) {
		ArrayList<QuestionList> list = new ArrayList<QuestionList>();
		for (JSONObject item : items("list", JsonUtil.parseObject(json))) {
			QuestionList bean = new QuestionList();
			bean.setExamId(JsonUtil.getString("examId", item));
			bean.setAuthorId(JsonUtil.getString("authorId", item));
			bean.setTitle(JsonUtil.getString("title", item));
			bean.setThumb(JsonUtil.getString("thumb", item));
			bean.setCreditNum(JsonUtil.getString("creditNum", item));
			bean.setNumber(JsonUtil.getString("number", item));
			bean.setDescription(JsonUtil.getString("description", item));
			bean.setStatus(JsonUtil.getString("status", item));
			bean.setHide(JsonUtil.getInt("hide", item));
			bean.setMedals_id(JsonUtil.getString("medals_id", item));
			list.add(bean);
		}
		return list;
	}

	// {"Variables":{"list":[{exam, as in parseQuestionList}]}}
	public static ArrayList<QuestionList> parseMedalQuestionList(String json) {
		return parseQuestionList(json);
	}

	// {"Variables":{"list":[{"userExamId","examId","isCommit","rightNum","wrongNum","dateline","exam":{"title","status","authorId","creditNum","number","description","hide":0,"medals_id"}}]}}
	public static ArrayList<MyQuestionListBean> parseMyQuestionList(String json) {
		ArrayList<MyQuestionListBean> list = new ArrayList<MyQuestionListBean>();
		for (JSONObject item : items("list", JsonUtil.parseObject(json))) {
			MyQuestionListBean bean = new MyQuestionListBean();
			bean.setUserExamId(JsonUtil.getString("userExamId", item));
			bean.setExamId(JsonUtil.getString("examId", item));
			bean.setIsCommit(JsonUtil.getString("isCommit", item));
			bean.setRightNum(JsonUtil.getString("rightNum", item));
			bean.setWrongNum(JsonUtil.getString("wrongNum", item));
			bean.setDateline(JsonUtil.getString("dateline", item));
			JSONObject examJson = JsonUtil.getJSONObject("exam", item);
			MyQuestionExamBean exam = new MyQuestionExamBean();
			exam.setTitle(JsonUtil.getString("title", examJson));
			exam.setStatus(JsonUtil.getString("status", examJson));
			exam.setAuthorId(JsonUtil.getString("authorId", examJson));
			exam.setCreditNum(JsonUtil.getString("creditNum", examJson));
			exam.setNumber(JsonUtil.getString("number", examJson));
			exam.setDescription(JsonUtil.getString("description", examJson));
			exam.setHide(JsonUtil.getInt("hide", examJson));
			exam.setMedals_id(JsonUtil.getString("medals_id", examJson));
			bean.setExam(exam);
			list.add(bean);
		}
		return list;
	}

	// {"Message":{"messageval":"success"},"Variables":{"exam":{"examId","authorId","title","creditNum","number","description","status","userExamId","pwd","tagid"}}}
	public static QuestionIntroduceBean parseQuestionIntroduce(String json) {
		JSONObject item = JsonUtil.getJSONObject("exam", JsonUtil.parseObject(json));
		QuestionIntroduceBean bean = new QuestionIntroduceBean();
		bean.setExamId(JsonUtil.getString("examId", item));
		bean.setAuthorId(JsonUtil.getString("authorId", item));
		bean.setTitle(JsonUtil.getString("title", item));
		bean.setCreditNum(JsonUtil.getString("creditNum", item));
		bean.setNumber(JsonUtil.getString("number", item));
		bean.setDescription(JsonUtil.getString("description", item));
		bean.setStatus(JsonUtil.getString("status", item));
		bean.setUserExamId(JsonUtil.getString("userExamId", item));
		bean.setPwd(JsonUtil.getString("pwd", item));
		bean.setTagid(JsonUtil.getString("tagid", item));
		return bean;
	}

	// ---- classroom and videos

	// {"Variables":{"historys":[{home item}],"hottest":[{home item}],"parents":[{"id","name"}],"types":[{"typeid","parentid"}]}} -> null when the reply is not JSON
	public static LectureHallBean parseLectureHallBean(String json) {
		JSONObject obj = JsonUtil.parseObject(json);
		if (obj.length() == 0) {
			return null;
		}
		LectureHallBean bean = new LectureHallBean();
		bean.setHistorys(homeBeans("historys", obj));
		bean.setHottest(homeBeans("hottest", obj));
		ArrayList<LectureHallBtnBean> parents = new ArrayList<LectureHallBtnBean>();
		for (JSONObject item : items("parents", obj)) {
			LectureHallBtnBean parent = new LectureHallBtnBean();
			parent.setId(JsonUtil.getString("id", item));
			parent.setName(JsonUtil.getString("name", item));
			parents.add(parent);
		}
		bean.setParents(parents);
		ArrayList<LectureHallFolderBean> types = new ArrayList<LectureHallFolderBean>();
		for (JSONObject item : items("types", obj)) {
			LectureHallFolderBean type = new LectureHallFolderBean();
			type.setTypeid(JsonUtil.getString("typeid", item));
			type.setParentid(JsonUtil.getString("parentid", item));
			type.setName(JsonUtil.getString("name", item));
			type.setThumb(JsonUtil.getString("thumb", item));
			types.add(type);
		}
		bean.setTypes(types);
		return bean;
	}

	// {"Variables":{"list":[{"typeid","typeName"}]}}
	public static ArrayList<ClassRoomClassificationBean> parseClassificationList(String json) {
		ArrayList<ClassRoomClassificationBean> list = new ArrayList<ClassRoomClassificationBean>();
		for (JSONObject item : items("list", JsonUtil.parseObject(json))) {
			ClassRoomClassificationBean bean = new ClassRoomClassificationBean();
			bean.setTypeid(JsonUtil.getString("typeid", item));
			bean.setTypeName(JsonUtil.getString("typeName", item));
			list.add(bean);
		}
		return list;
	}

	// {"Variables":{"<key>":[{"type":0,"typeid","typeName","info","thumb","num","dateline":<unix seconds>,"display":0}]}} (key "unfinished" / "finished")
	public static ArrayList<CourseBean> parseCourseBeans(String json, String key) {
		ArrayList<CourseBean> list = new ArrayList<CourseBean>();
		for (JSONObject item : items(key, JsonUtil.parseObject(json))) {
			CourseBean bean = new CourseBean();
			bean.setType(JsonUtil.getInt("type", item));
			bean.setTypeid(JsonUtil.getString("typeid", item));
			bean.setTypeName(JsonUtil.getString("typeName", item));
			bean.setInfo(JsonUtil.getString("info", item));
			bean.setThumb(JsonUtil.getString("thumb", item));
			bean.setNum(JsonUtil.getString("num", item));
			bean.setDateline(getLongValue("dateline", item));
			bean.setDisplay(JsonUtil.getInt("display", item));
			list.add(bean);
		}
		return list;
	}

	// {"Variables":{"list":[{"tid","subject","thumb","views","price":0,"use_credit":0}]}}
	public static ArrayList<VideoSeriesNameBean> parseVideoSeriesNames(String json) {
		ArrayList<VideoSeriesNameBean> list = new ArrayList<VideoSeriesNameBean>();
		for (JSONObject item : items("list", JsonUtil.parseObject(json))) {
			VideoSeriesNameBean bean = new VideoSeriesNameBean();
			bean.setTid(JsonUtil.getString("tid", item));
			bean.setSubject(JsonUtil.getString("subject", item));
			bean.setThumb(JsonUtil.getString("thumb", item));
			bean.setViews(JsonUtil.getString("views", item));
			bean.setPrice(JsonUtil.getInt("price", item));
			bean.setUse_credit(JsonUtil.getInt("use_credit", item));
			list.add(bean);
		}
		return list;
	}

	// {"status":"ok","Variables":{"auth":{"videoId","uploadAddress","uploadAuth",...}}} -> the video upload grant
	public static VideoAuthBean parseVideoAuth(String json) {
		JSONObject auth = JsonUtil.getJSONObject("auth", JsonUtil.parseObject(json));
		VideoAuthBean bean = new VideoAuthBean();
		bean.setVideoId(JsonUtil.getString("videoId", auth));
		bean.setUploadAddress(JsonUtil.getString("uploadAddress", auth));
		bean.setUploadAuth(JsonUtil.getString("uploadAuth", auth));
		return bean;
	}

	// ---- video circle

	// {"status":"ok","Variables":{"list":[{"tid","fid","openId","author","avatar","formHash","dateline","vodMessage","shareLink","level","groupName","sex":0,"makeFriends":0,"isSupport":0,"isAttention":0,"isFavid":0,"isBlack":0,"supports":0,"replies":0,"imageW":0,"imageH":0,"thumbs":["url"],"video":{"videoId","url","thumb","width":0,"height":0},"comments":[{"pid","openId","author","message","replyOpenId","replyUsername"}],"supportsUsers":[{supporter}]}],"ads":[...]}}
	public static List<VideoDynamicTopicBean> parseDynamicList(String json) {
		List<VideoDynamicTopicBean> list = new ArrayList<VideoDynamicTopicBean>();
		for (JSONObject item : items("list", JsonUtil.parseObject(json))) {
			VideoDynamicTopicBean bean = new VideoDynamicTopicBean();
			bean.setTid(JsonUtil.getString("tid", item));
			bean.setFid(JsonUtil.getString("fid", item));
			bean.setOpenId(JsonUtil.getString("openId", item));
			bean.setAuthor(JsonUtil.getString("author", item));
			bean.setAvatar(JsonUtil.getString("avatar", item));
			bean.setFormHash(JsonUtil.getString("formHash", item));
			bean.setDateline(JsonUtil.getString("dateline", item));
			bean.setVodMessage(JsonUtil.getString("vodMessage", item));
			bean.setShareLink(JsonUtil.getString("shareLink", item));
			bean.setLevel(JsonUtil.getString("level", item));
			bean.setGroupName(JsonUtil.getString("groupName", item));
			bean.setSex(JsonUtil.getInt("sex", item));
			bean.setMakeFriends(JsonUtil.getInt("makeFriends", item));
			bean.setIsSupport(JsonUtil.getInt("isSupport", item));
			bean.setIsAttention(JsonUtil.getInt("isAttention", item));
			bean.setIsFavid(JsonUtil.getInt("isFavid", item));
			bean.setIsBlack(JsonUtil.getInt("isBlack", item));
			bean.setSupports(JsonUtil.getInt("supports", item));
			bean.setReplies(JsonUtil.getInt("replies", item));
			bean.setImageW(JsonUtil.getInt("imageW", item));
			bean.setImageH(JsonUtil.getInt("imageH", item));
			bean.setThumbs(strings(JsonUtil.getArray("thumbs", item)));
			if (item.optJSONObject("video") != null) {
				JSONObject videoJson = item.optJSONObject("video");
				VideoTypeBean video = new VideoTypeBean();
				video.setVideoId(JsonUtil.getString("videoId", videoJson));
				video.setUrl(JsonUtil.getString("url", videoJson));
				video.setThumb(JsonUtil.getString("thumb", videoJson));
				video.setWidth(JsonUtil.getInt("width", videoJson));
				video.setHeight(JsonUtil.getInt("height", videoJson));
				bean.setVideo(video);
			}
			List<CommentBean> comments = new ArrayList<CommentBean>();
			for (JSONObject commentJson : items("comments", item)) {
				CommentBean comment = new CommentBean();
				comment.setPid(JsonUtil.getString("pid", commentJson));
				comment.setOpenId(JsonUtil.getString("openId", commentJson));
				comment.setAuthor(JsonUtil.getString("author", commentJson));
				comment.setMessage(JsonUtil.getString("message", commentJson));
				comment.setReplyOpenId(JsonUtil.getString("replyOpenId", commentJson));
				comment.setReplyUsername(JsonUtil.getString("replyUsername", commentJson));
				comments.add(comment);
			}
			bean.setComments(comments);
			bean.setSupportsUsers(supporters("supportsUsers", item));
			list.add(bean);
		}
		return list;
	}

	// {"Variables":{"list":[{"openId","username","avatar","isAttention":0}]}}
	public static ArrayList<DynamicSupportBean> parseDynamicSupportList(String json) {
		return supporters("list", JsonUtil.parseObject(json));
	}

	private static ArrayList<DynamicSupportBean> supporters(String key, JSONObject obj) {
		ArrayList<DynamicSupportBean> list = new ArrayList<DynamicSupportBean>();
		for (JSONObject item : items(key, obj)) {
			DynamicSupportBean bean = new DynamicSupportBean();
			bean.setOpenId(JsonUtil.getString("openId", item));
			bean.setUsername(JsonUtil.getString("username", item));
			bean.setAvatar(JsonUtil.getString("avatar", item));
			bean.setIsAttention(JsonUtil.getInt("isAttention", item));
			list.add(bean);
		}
		return list;
	}
}
