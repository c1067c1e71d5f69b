/*
 * Loads the forum list, caching the raw response per URL for a day, and offers a static parser
 * that turns it into ForumList entries sorted by ForumListSorter. As a side effect, the parser
 * records the forum flagged as default in CacheManager under defid and defName. doInBackground
 * serves the cached body when it is usable and fetches over the network otherwise.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import com.bramerel.util.CacheManager;
import com.bramerel.util.ForumListSorter;
import com.bramerel.util.HttpUtil;
import com.wj.bean.ForumList;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.base.BaseLoadTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumListTask extends BaseLoadTask<String, String, String> {
    private Context callerContext;
    private CacheManager cache;

    public ForumListTask(Context context, BeginSuccessListener listener) {
        super(context, listener);
        this.callerContext = context;
        // Turns off the base-class saveAttachInfo flag for this task.
        saveAttachInfo = false;
        this.cache = CacheManager.getInstance(callerContext);

    }


    /**
     * Expects Variables.allforums to be an object keyed by numeric fid strings. A non-numeric key
     * throws NumberFormatException, which is not caught here, and JSON errors go to the caller.
     */
    public static List<ForumList> parseForumList(String json, Context contexts) throws JSONException {
        JSONObject jo = new JSONObject(json);
        JSONObject Variables = jo.getJSONObject("Variables");
        JSONObject forumInfo = Variables.getJSONObject("allforums");
        ArrayList fidKeyValue = new ArrayList();
        List<String> jsonKeys = new ArrayList<String>();
        String defName = "";
        String defid = "";
        // Keys are converted to Integer and later back to strings for the lookup. A key such as
        // "007" therefore becomes "7"; isNull finds no such key and the entry is skipped.
        for (Iterator it = forumInfo.keys(); it.hasNext(); ) {
            jsonKeys.add(it.next().toString());
        }
        for (int i = 0; i < jsonKeys.size(); i++) {
            String exam = jsonKeys.get(i);
            fidKeyValue.add((Integer.parseInt(exam)));
        }

        List<ForumList> lstForumList = new ArrayList<ForumList>();
        if (fidKeyValue.size() > 0) {
            for (int i = 0; i < fidKeyValue.size(); i++) {
                ForumList fl = new ForumList();
                String defaultFidKey = String.valueOf(fidKeyValue.get(i));
                if (!forumInfo.isNull("" + defaultFidKey)) {
                    JSONObject subForumInfoJO = forumInfo.getJSONObject(fidKeyValue.get(i) + "");
                    String fid = subForumInfoJO.isNull("fid") ? "" : subForumInfoJO.getString("fid");
                    String sname = subForumInfoJO.isNull("sname") ? "" : subForumInfoJO.getString("sname");

                    // A missing displayorder defaults to 0.
                    int displayOrder = subForumInfoJO.isNull("displayorder") ? 0 : subForumInfoJO.getInt("displayorder");

                    fl.setFid(fid);
                    fl.setName(sname);
                    fl.setDisplayorder(displayOrder);
                    String d = subForumInfoJO.isNull("default") ? "" : subForumInfoJO.getString("default");
                    // Any default value other than "0" marks the forum as default, including the
                    // empty string used when the key is missing. When several qualify, the last
                    // one visited is what remains cached.
                    if (!d.equals("0")) {
                        defName = subForumInfoJO.isNull("sname") ? "" : subForumInfoJO.getString("sname");
                        CacheManager cacheManager = CacheManager.getInstance(contexts);
                        defid = subForumInfoJO.isNull("fid") ? "" : subForumInfoJO.getString("fid");
                        cacheManager.put("defid", defid);
                        cacheManager.put("defName", defName);
                    }
                    lstForumList.add(fl);
                }
            }
            // Bounds are inclusive. If every key was skipped, the call gets 0 and -1.
            ForumListSorter.sort(lstForumList, 0, lstForumList.size() - 1);
        }
        return lstForumList;
    }

    @Override
    protected String doInBackground(String... params) {
        String url = params[0];
        String result = cache.get(url);
        // A cache miss, or a cached HTML page, triggers a fetch. An empty fetch is cached as ""
        // for 86400 seconds (24 hours), but the empty check fails again next time, so it is
        // fetched anew.
        if (TextUtils.isEmpty(result) || result.startsWith("<!DOCTYPE")) {
            String doPost = HttpUtil.getWithCookie(url, callerContext);
            result = doPost;
            cache.putWithExpiry(url, TextUtils.isEmpty(doPost) ? "" : doPost, 86400);
        }
        return result;
    }

}
