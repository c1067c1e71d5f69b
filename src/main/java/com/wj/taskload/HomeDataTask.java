/*
 * Loads the home screen data: keywords, shortcut buttons, local-life forums, marquee items and hot
 * services. It reuses a cached response unless that response is empty, equals the text "网络不给力", or
 * a refresh is forced. doInBackground fetches or reuses the response and parses everything into
 * the task's fields. onPostExecute hands those fields to the five callback methods on the UI
 * thread. Parsing stops at the first JSON error, so sections parsed before the error are delivered
 * filled and later sections empty or null.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import com.elvishew.xlog.XLog;
import com.wj.bean.Btns;
import com.wj.bean.CommKeyWords;
import com.wj.bean.HotService;
import com.wj.bean.KeyAndValue;
import com.wj.bean.LocaLife;
import com.wj.bean.Marquee;
import com.wj.interfac.HomeDataListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.CacheManager;
import com.bramerel.util.HttpUtil;

import json.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页数据加载任务
 */
public class HomeDataTask extends BaseLoadTask<String, Void, String> {
    /**
     * The three lists declared here start empty, but buttons and marquees are only created during
     * parsing. Those two reach the callbacks as null when parsing never gets to their sections.
     */
    private List<LocaLife> localLifeList = new ArrayList<>();
    private List<HotService> hotServices = new ArrayList<>();
    private List<CommKeyWords> keyWordsList = new ArrayList<>();
    private List<Btns> buttons;
    private List<Marquee> marquees;
    /**
     * The keyword entry currently being built, replaced on each iteration of the keywords loop.
     */
    private CommKeyWords currentKeyWords;
    private HomeDataListener callback;
    /**
     * Stays an empty string unless the Variables object is parsed.
     */
    private String service = "";
    /**
     * A value of 1 always triggers a network request. Any other value lets a usable cached
     * response be reused.
     */
    private int forceRefresh;
    private CacheManager cache;

    public HomeDataTask(Context context, HomeDataListener callback, int forceRefresh) {
        super(context);
        this.callback = callback;
        this.forceRefresh = forceRefresh;
        parsed = false;
        // Home data is kept in the cache instance named no_clear_cache, keyed by the request URL.
        cache = CacheManager.getInstance(context, "no_clear_cache");
    }

    @Override
    protected String doInBackground(String... strings) {
        String url = strings[0];
        String response = cache.get(url);
        try {
            // Example: a cached entry of "" or "网络不给力" with forceRefresh 0 still triggers a fetch.
            // A non-empty cached JSON string with forceRefresh 0 is parsed with no request at all.
            if (TextUtils.isEmpty(response) ||
                    response.equals("网络不给力") || forceRefresh == 1) {
                response = HttpUtil.getWithCookie(strings[0], context);
                // A null or empty response is cached as "", which the check above treats as
                // needing a fetch on the next run. The value 86400 is passed to the cache along
                // with the entry.
                cache.put(url, TextUtils.isEmpty(response) ? "" : response, 86400);
            }

            // Text that is not JSON makes the JSONObject constructor throw, so none of the
            // sections below are filled.
            if (!TextUtils.isEmpty(response) || "网络不给力".equals(response)) {
                JSONObject variables = JsonUtil.getObject("Variables", new JSONObject(response));
                service = JsonUtil.getString("service", variables);
                JSONObject datas = JsonUtil.getObject("datas", variables);
                JSONArray keyWords = JsonUtil.getArray("keywords", datas);
                for (int i = 0; i < keyWords.length(); i++) {
                    currentKeyWords = new CommKeyWords();
                    Map<String, String> temp_map = new HashMap<>();
                    JSONObject temp_keyWords = keyWords.getJSONObject(i);
                    currentKeyWords.setTitle(JsonUtil.getString("title", temp_keyWords));
                    currentKeyWords.setType(JsonUtil.getString("type", temp_keyWords));
                    // setParams is called only when the params object has at least one key. Each
                    // value is copied into a string map under its own key.
                    JSONObject params = JsonUtil.getObject("params", temp_keyWords);
                    if (params.length() > 0) {
                        Iterator it = params.keys();
                        while (it.hasNext()) {
                            String key = it.next().toString();
                            temp_map.put(key, params.getString(key));
                        }
                        currentKeyWords.setParams(temp_map);
                    }
                    keyWordsList.add(currentKeyWords);
                }

                JSONArray tempButtons = JsonUtil.getArray("btns", datas);
                buttons = new ArrayList<>();
                for (int i = 0; i < tempButtons.length(); i++) {
                    Btns button = new Btns();
                    JSONObject btn = tempButtons.getJSONObject(i);
                    button.setName(JsonUtil.getString("name", btn));
                    button.setInfo(JsonUtil.getString("info", btn));
                    button.setFid(JsonUtil.getString("fid", btn));
                    button.setIco(JsonUtil.getString("ico", btn));
                    button.setStatus(JsonUtil.getString("status", btn));
                    button.setUrl(JsonUtil.getString("url", btn));
                    button.setTid(JsonUtil.getString("tid",btn));
                    buttons.add(button);
                }

                JSONArray temp_locallife = JsonUtil.getArray("forumlist", datas);
                JSONArray temp_hotservice = JsonUtil.getArray("services", datas);

                for (int i = 0; i < temp_locallife.length(); i++) {
                    LocaLife localLife = new LocaLife();
                    JSONObject temp_local = temp_locallife.getJSONObject(i);
                    localLife.setName(JsonUtil.getString("name", temp_local));
                    localLife.setFid(JsonUtil.getString("fid", temp_local));
                    localLife.setIco(JsonUtil.getString("ico", temp_local));
                    localLife.setSortId(JsonUtil.getString("sortid", temp_local));
                    localLife.setStatus(JsonUtil.getString("status", temp_local));
                    localLife.setType(JsonUtil.getString("type", temp_local));

                    // The category's raw JSON text is checked first, so an empty array or an empty
                    // object under category is skipped before being read as an object. For
                    // example, {"category":[]} leaves the identifier and the item list unset.
                    if (!temp_local.toString().contains("\"category\":[]")
                            && !temp_local.toString().contains("\"category\":{}")) {
                        JSONObject category = JsonUtil.getObject("category", temp_local);
                        if (category.length() > 0) {
                            localLife.setIdentifier(JsonUtil.getString("identifier", category));
                            JSONArray category_items = JsonUtil.getArray("items", category);
                            List<KeyAndValue> items = new ArrayList<>();
                            for (int j = 0; j < category_items.length(); j++) {
                                KeyAndValue keyAndValue = new KeyAndValue();
                                JSONObject temp_itmes = category_items.getJSONObject(j);
                                keyAndValue.setK(temp_itmes.getString("k"));
                                keyAndValue.setV(temp_itmes.getString("v"));
                                items.add(keyAndValue);
                                // The same list is set on every iteration, so after the loop the
                                // bean holds every item. When items is empty, setList is never
                                // called.
                                localLife.setList(items);
                            }
                        }
                    }
                    localLifeList.add(localLife);
                }
                JSONArray temp_marquees = JsonUtil.getArray("marquee", datas);
                marquees = new ArrayList<>();
                for (int i = 0; i < temp_marquees.length(); i++) {
                    JSONObject mar = temp_marquees.getJSONObject(i);
                    String fid = JsonUtil.getString("fid", mar);
                    String name = JsonUtil.getString("name", mar);
                    String subject = JsonUtil.getString("subject", mar);
                    String tid = JsonUtil.getString("tid", mar);
                    String marqueeUrl = JsonUtil.getString("url", mar);
                    // Marquee is built through its constructor, with the fields passed in the
                    // order fid, name, subject, tid, url.
                    Marquee marquee = new Marquee(fid, name, subject, tid, marqueeUrl);
                    marquees.add(marquee);
                }

                // Hot services are parsed last, although their array was read together with
                // forumlist above. A JSON error in any earlier section therefore leaves this list
                // empty.
                for (int i = 0; i < temp_hotservice.length(); i++) {
                    HotService hotService = new HotService();
                    JSONObject temp_hot = temp_hotservice.getJSONObject(i);
                    hotService.setName(JsonUtil.getString("name", temp_hot));
                    hotService.setIcon(JsonUtil.getString("ico", temp_hot));
                    hotService.setUrl(JsonUtil.getString("url", temp_hot));
                    hotService.setInfo(JsonUtil.getString("info", temp_hot));
                    hotServices.add(hotService);
                }
            }
        } catch (JSONException e) {
            // The error is logged and printed, and the raw response is still returned.
            XLog.d(e.getMessage());
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The service string is passed along with the local-life list. buttons and marquees may be
        // null here, as noted on the fields.
        callback.onLocalLife(localLifeList, service);
        callback.onHotServices(hotServices);
        callback.onKeyWords(keyWordsList);
        callback.onButtons(buttons);
        callback.onMarquees(marquees);
    }
}
