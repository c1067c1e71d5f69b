/*
 * Loads the forum home page with the session cookie and caches the raw response under its URL. On
 * the UI thread it parses the response into carousel items, forum sections, a thread list and the
 * titles of the newest and hottest threads. doInBackground only fetches and caches, and
 * parseForumData does all the parsing. parseForumData then calls the callback's five methods, so
 * the screen is updated even when the response is empty or parsing stops part way. Because
 * parseForumData is public, a cached string can be fed to it directly without running the task.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import com.elvishew.xlog.XLog;
import com.wj.bean.NewForum;
import com.wj.bean.PostsList;
import com.wj.bean.ViewPagerBean;
import com.wj.interfac.HomePageDataListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.CacheManager;
import com.bramerel.util.HttpUtil;

import json.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载论坛首页.
 */
public class ForumHomeTask extends BaseLoadTask<String, Void, String> {
    private HomePageDataListener callback;
    /**
     * Holds the forum being built. It is replaced for every element of forumlist and is only read
     * inside parseForumData.
     */
    private NewForum currentForum;
    private CacheManager cache;

    public ForumHomeTask(Context context, HomePageDataListener callback) {
        super(context);
        this.callback = callback;
        this.cache = CacheManager.getInstance(context);
    }

    @Override
    protected String doInBackground(String... strings) {
        String s1 = HttpUtil.getWithCookie(strings[0], context);
        XLog.d("社区：" + s1);
        // A null or empty response is stored as an empty string rather than null, keyed by the
        // request URL.
        cache.put(strings[0], TextUtils.isEmpty(s1) ? "" : s1);
        return s1;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Parsing happens here, on the UI thread, rather than in doInBackground.
        parseForumData(s);

    }

    /**
     * Creates fresh result collections on every call, so a second call never adds to an earlier
     * call's results.
     */
    public void parseForumData(String json) {
        List<NewForum> forums = new ArrayList<>();
        ArrayList<ViewPagerBean> vps = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        List<PostsList> ps = new ArrayList<>();
        ArrayList<ViewPagerBean> viewPagerList = new ArrayList<>();

        try {
            // For an empty string nothing is parsed, and every callback receives an empty list or
            // an empty map.
            if(!TextUtils.isEmpty(json)){
                JSONObject obj = JsonUtil.parseObject(json);
                JSONObject datas = JsonUtil.getObject("datas", obj);
                JSONArray piclist = JsonUtil.getArray("piclist", datas);
                for (int i = 0; i < piclist.length(); i++) {
                    ViewPagerBean vp = new ViewPagerBean();
                    JSONObject temp_vp = piclist.getJSONObject(i);
                    vp.setTitle(JsonUtil.getString("subject", temp_vp));
                    vp.setThumb(JsonUtil.getString("thumb", temp_vp));
                    vp.setTid(JsonUtil.getString("tid", temp_vp));
                    vp.setUrl(JsonUtil.getString("url", temp_vp));
                    viewPagerList.add(vp);
                }
                // getJSONArray throws JSONException when forumlist is missing or is not an array.
                // The catch below then skips the forum and thread sections, while the carousel
                // items parsed earlier are kept.
                JSONArray forumlist = datas.getJSONArray("forumlist");
                for (int i = 0; i < forumlist.length(); i++) {
                    currentForum = new NewForum();
                    JSONObject temp_forums = forumlist.getJSONObject(i);
                    currentForum.setFid(JsonUtil.getString("fid", temp_forums));
                    currentForum.setFixed(JsonUtil.getString("fixed", temp_forums));
                    currentForum.setName(JsonUtil.getString("name", temp_forums));
                    currentForum.setIco(JsonUtil.getString("ico", temp_forums));
                    currentForum.setPosts(JsonUtil.getString("posts", temp_forums));
                    currentForum.setSubject(JsonUtil.getString("subject", temp_forums));
                    currentForum.setThreads(JsonUtil.getString("threads", temp_forums));
                    currentForum.setLastpost(JsonUtil.getString("lastpost", temp_forums));
                    currentForum.setListtid(JsonUtil.getString("listtid", temp_forums));
                    currentForum.setType(JsonUtil.getString("type", temp_forums));
                    currentForum.setParams(JsonUtil.getString("params", temp_forums));
                    forums.add(currentForum);
                }
                JSONArray threadlist = JsonUtil.getArray("threadlist", datas);
                for (int i = 0; i < threadlist.length(); i++) {
                    JSONObject temp_thread = threadlist.getJSONObject(i);
                    PostsList list = new PostsList();
                    list.setTid(JsonUtil.getString("tid", temp_thread));
                    list.setAuthor(JsonUtil.getString("author", temp_thread));
                    list.setSubject(JsonUtil.getString("subject", temp_thread));
                    list.setAuthorid(JsonUtil.getString("authorid", temp_thread));
                    list.setViews(JsonUtil.getString("views", temp_thread));
                    list.setThumb(JsonUtil.getString("thumb", temp_thread));
                    list.setDateLine(JsonUtil.getString("dateline", temp_thread));
                    list.setDigest(JsonUtil.getString("digest", temp_thread));
                    list.setHighlight(JsonUtil.getString("highlight", temp_thread));
                    ps.add(list);
                }
                // Only the subject of the newthread and hotthread objects is kept, stored under
                // the map keys newPosts and hotPosts.
                String newthread = JsonUtil.getString("subject", JsonUtil.getObject("newthread", datas));
                map.put("newPosts", newthread);
                String hotthread = JsonUtil.getString("subject", JsonUtil.getObject("hotthread", datas));
                map.put("hotPosts", hotthread);
            }
        } catch (JSONException e) {
            // A parse error is only printed, and whatever was collected before it is still
            // delivered below.
            e.printStackTrace();
        }

        // The callbacks run in this fixed order after every parse attempt, whether or not it
        // succeeded.
        callback.onNewForums(forums);
        callback.onViewPagers(vps);
        callback.onMapLoaded(map);
        callback.onPostsLoaded(ps);
        callback.onViewPagerList(viewPagerList);

    }
}
