/*
 * Turns two cached server replies into beans for the posting and payment screens. Every board
 * lookup re-reads the cached allforums text through forums(), which parses it, drops entries that
 * are not objects and sorts by displayorder. toPostBean, toServiceBean and getPostHouseBean then
 * build a board's form with formOptions, which nests sortOptions under each sort type via
 * typeChoices, while sortedKeys fixes the order of every JSON key set. The payment getters re-read
 * the "setting" object on each call, and nothing is kept between calls, so every result follows
 * the current cache.
 */
package data;

import android.content.Context;
import android.text.TextUtils;

import com.bramerel.util.CacheManager;
import com.wj.app.AppApplication;
import com.wj.bean.ChoiceBean;
import com.wj.bean.PostBean;
import com.wj.bean.PostChoiceBean;
import com.wj.bean.PostHouseBean;
import com.wj.bean.PostOptionBean;
import com.wj.bean.PostServiceBean;
import com.wj.bean.RangeBean;
import com.wj.bean.SignUpViewBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import app.net.ApiUrls;
import json.JsonUtil;

/**
 * The posting forms and payment settings the app keeps from the server, read from the cache
 * CheckResourceService fills:
 * <ul>
 * <li>the board list under ApiUrls.baseUrl + "allForum", the allforums reply:
 * {"Variables":{"allforums":{"fid":{"fid","sname","ico","displayorder","default",
 * "threadtypes":{"required","types":{"id":"name"}},"threadsorts":{"required","types":{"sortid":"name"}},
 * "optionlists":{"sortid":{"optionid":{"title","identifier","type","required","choices":{"key":"name"}}}}}}}}</li>
 * <li>the site settings under "setting": {"ratio", "creditstrans", "extcredits":[{"creditid","title","unit"}],
 * "vip":{"price","ranges":[{"title","value","total"}]}}</li>
 * </ul>
 * A board's form holds a subject, its thread types (typeid) and sort types (sortid, each with the
 * sort's own fields), and the message.
 */
public class PostBeanStore {

    // ---- boards and their post forms

    /** The cached allforums reply, or "" when none is stored yet. */
    public static String getAllForums(Context context) {
        // The cache key is the board-list URL; a null from the cache becomes "" so callers can
        // test the result with TextUtils.isEmpty.
        String forums = CacheManager.getInstance(context).getString(ApiUrls.baseUrl + "allForum");
        return forums == null ? "" : forums;
    }

    /** The cached board list the resource check provides; "" until it has run. */
    public static String getCachedResource(Context context) {
        // Returns the same text as getAllForums; nothing is fetched here.
        return getAllForums(context);
    }

    /**
     * The cached text is parsed anew on every call, with no memo, so each board lookup costs a
     * full parse and sort.
     */
    private static List<JSONObject> forums(Context context) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        String text = getAllForums(context);
        if (TextUtils.isEmpty(text)) {
            return list;
        }
        // parseObject lifts the Variables keys to the top level, which is why allforums is read
        // directly; a missing allforums gives {} and so an empty list.
        JSONObject all = JsonUtil.getJsonObject("allforums", JsonUtil.parseObject(text));
        Iterator<String> keys = all.keys();
        while (keys.hasNext()) {
            // Entries whose value is not an object are skipped.
            JSONObject forum = all.optJSONObject(keys.next());
            if (forum != null) {
                list.add(forum);
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                // A board without a numeric displayorder counts as 0; Collections.sort is stable,
                // so ties keep the order the keys were read in.
                return Integer.compare(JsonUtil.getInt("displayorder", a), JsonUtil.getInt("displayorder", b));
            }
        });
        return list;
    }

    private static JSONObject forum(Context context, String fid) {
        for (JSONObject forum : forums(context)) {
            // fids are compared as text: getString turns a numeric 12 into "12", and a board with
            // no fid matches "".
            if (TextUtils.equals(fid, JsonUtil.getString("fid", forum))) {
                return forum;
            }
        }
        return null;
    }

    /**
     * Carries the fid, name and form but not the icon, unlike toServiceBean.
     */
    private static PostBean toPostBean(JSONObject forum) {
        PostBean bean = new PostBean();
        bean.setFid(JsonUtil.getString("fid", forum));
        bean.setSname(JsonUtil.getString("sname", forum));
        bean.setOptions(formOptions(forum));
        return bean;
    }

    /** Every board, in display order, with its post form. */
    public static ArrayList<PostBean> loadPostBeans(Context context) {
        ArrayList<PostBean> beans = new ArrayList<PostBean>();
        for (JSONObject forum : forums(context)) {
            beans.add(toPostBean(forum));
        }
        return beans;
    }

    /**
     * The board fid with its post form. An unknown board gives a bean with that fid, no name and
     * an empty form.
     */
    public static PostBean getByFid(String fid, Context context) {
        JSONObject forum = forum(context, fid);
        if (forum != null) {
            return toPostBean(forum);
        }
        // The fallback form is empty, without even the subject and message fields that formOptions
        // always adds.
        PostBean bean = new PostBean();
        bean.setFid(fid);
        bean.setSname("");
        bean.setOptions(new ArrayList<PostOptionBean>());
        return bean;
    }

    /**
     * The default board: the last one whose "default" is not "0", else the first board, else an
     * empty bean.
     */
    public static PostBean getDefault(Context context) {
        List<JSONObject> list = forums(context);
        JSONObject chosen = null;
        for (JSONObject forum : list) {
            // A missing default key reads as "" and counts as default too, and each later match
            // overwrites chosen; with boards A (default 1) then B (no key), B is picked.
            if (!"0".equals(JsonUtil.getString("default", forum))) {
                chosen = forum;
            }
        }
        if (chosen == null && !list.isEmpty()) {
            chosen = list.get(0);
        }
        // With no boards at all, getByFid("") finds nothing and returns its empty fallback bean.
        return chosen != null ? toPostBean(chosen) : getByFid("", context);
    }

    private static PostServiceBean toServiceBean(JSONObject forum) {
        PostServiceBean bean = new PostServiceBean();
        bean.setName(JsonUtil.getString("sname", forum));
        bean.setIco(JsonUtil.getString("ico", forum));
        bean.setOptions(formOptions(forum));
        return bean;
    }

    /** Every board as a service to publish in, with name, icon and form. */
    public static ArrayList<PostServiceBean> getPostServices(Context context) {
        ArrayList<PostServiceBean> beans = new ArrayList<PostServiceBean>();
        for (JSONObject forum : forums(context)) {
            beans.add(toServiceBean(forum));
        }
        return beans;
    }

    /** The service form of board fid; an empty one for an unknown board. */
    public static PostServiceBean getPostServiceBean(String fid, Context context) {
        JSONObject forum = forum(context, fid);
        if (forum != null) {
            return toServiceBean(forum);
        }
        PostServiceBean bean = new PostServiceBean();
        bean.setName("");
        bean.setOptions(new ArrayList<PostOptionBean>());
        return bean;
    }

    /** The house-listing form of board fid; an empty one for an unknown board. */
    public static PostHouseBean getPostHouseBean(Context context, String fid) {
        JSONObject forum = forum(context, fid);
        PostHouseBean bean = new PostHouseBean();
        // Built the same way whether or not the board exists, instead of returning early like the
        // two getters above.
        bean.setName(forum == null ? "" : JsonUtil.getString("sname", forum));
        bean.setOptionList(forum == null ? new ArrayList<PostOptionBean>() : formOptions(forum));
        return bean;
    }

    private static PostOptionBean option(String identifier, String title, String type) {
        PostOptionBean option = new PostOptionBean();
        option.setIdentifier(identifier);
        option.setTitle(title);
        option.setType(type);
        return option;
    }

    private static PostChoiceBean choice(String identifier, String name, String value) {
        PostChoiceBean choice = new PostChoiceBean();
        choice.setIdentifier(identifier);
        choice.setName(name);
        choice.setValue(value);
        return choice;
    }

    /** Keys of a JSON object, numeric ones first in numeric order, then the rest. */
    private static List<String> sortedKeys(JSONObject obj) {
        List<String> keys = new ArrayList<String>();
        Iterator<String> it = obj.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Example: keys "10", "2", "a" sort to "2", "10", "a"; plain string order would
                // put "10" before "2".
                boolean na = a.matches("\\d+");
                boolean nb = b.matches("\\d+");
                if (na && nb) {
                    // A digit run outside the long range makes parseLong throw
                    // NumberFormatException out of the sort.
                    return Long.compare(Long.parseLong(a), Long.parseLong(b));
                }
                return na ? -1 : nb ? 1 : a.compareTo(b);
            }
        });
        return keys;
    }

    /**
     * Each key of types becomes a choice whose value is the key and whose name is its label; with
     * optionLists given, the choice gets the fields of the sort type with that id as subs, an
     * empty list when optionlists has no entry for it.
     */
    private static ArrayList<PostChoiceBean> typeChoices(String identifier, JSONObject types, JSONObject optionLists) {
        ArrayList<PostChoiceBean> choices = new ArrayList<PostChoiceBean>();
        for (String id : sortedKeys(types)) {
            PostChoiceBean choice = choice(identifier, JsonUtil.getString(id, types), id);
            // Thread types pass null, so setSubs is never called on their choices.
            if (optionLists != null) {
                choice.setSubs(sortOptions(JsonUtil.getJsonObject(id, optionLists)));
            }
            choices.add(choice);
        }
        return choices;
    }

    /**
     * The fields of one sort type: {"optionid":{"title","identifier","required","type","choices":{"key":"name"}}}
     * in option id order. Choices of select, radio and checkbox fields keep their keys as values.
     */
    private static ArrayList<PostOptionBean> sortOptions(JSONObject options) {
        ArrayList<PostOptionBean> list = new ArrayList<PostOptionBean>();
        for (String key : sortedKeys(options)) {
            JSONObject item = options.optJSONObject(key);
            // Entries whose value is not an object are skipped.
            if (item == null) {
                continue;
            }
            // Each choice carries its field's identifier, the same way typeChoices tags choices
            // with typeid or sortid.
            String identifier = JsonUtil.getString("identifier", item);
            PostOptionBean option = option(identifier, JsonUtil.getString("title", item),
                    JsonUtil.getString("type", item));
            option.setRequired(JsonUtil.getString("required", item));
            // A field without a choices object never gets setChoices; one with an empty object
            // gets an empty list.
            JSONObject choiceObj = item.optJSONObject("choices");
            if (choiceObj != null) {
                ArrayList<PostChoiceBean> choices = new ArrayList<PostChoiceBean>();
                for (String value : sortedKeys(choiceObj)) {
                    choices.add(choice(identifier, JsonUtil.getString(value, choiceObj), value));
                }
                option.setChoices(choices);
            }
            list.add(option);
        }
        return list;
    }

    private static ArrayList<PostOptionBean> formOptions(JSONObject forum) {
        ArrayList<PostOptionBean> options = new ArrayList<PostOptionBean>();
        // Every form starts with subject and ends with message; the type and sort selects sit
        // between them only when the board defines at least one of each, so thread types without
        // sort types give subject, typeid, message.
        options.add(option("subject", "标题", "text"));
        JSONObject threadTypeData = JsonUtil.getJsonObject("threadtypes", forum);
        // A board without threadtypes gives {} at both levels, so length() is 0 and no select is
        // added.
        JSONObject threadTypes = JsonUtil.getJsonObject("types", threadTypeData);
        if (threadTypes.length() > 0) {
            PostOptionBean typeOption = option("typeid", "主题分类", "select");
            typeOption.setRequired(JsonUtil.getString("required", threadTypeData));
            typeOption.setChoices(typeChoices("typeid", threadTypes, null));
            options.add(typeOption);
        }
        JSONObject sortTypeData = JsonUtil.getJsonObject("threadsorts", forum);
        JSONObject sortTypes = JsonUtil.getJsonObject("types", sortTypeData);
        if (sortTypes.length() > 0) {
            PostOptionBean sortOption = option("sortid", "分类信息", "select");
            sortOption.setRequired(JsonUtil.getString("required", sortTypeData));
            // optionlists is keyed by sortid, the same keys sortTypes uses, which is how each sort
            // choice finds its fields.
            sortOption.setChoices(typeChoices("sortid", sortTypes, JsonUtil.getJsonObject("optionlists", forum)));
            options.add(sortOption);
        }
        options.add(option("message", "内容", "textarea"));
        return options;
    }

    // ---- sign-up forms of events

    /**
     * The fields of an event's sign-up form, from the page's JSON array
     * [{"name","title","value","formtype","choices":[{"name","value"}] or {"value":"name"}}].
     * A field without "choices" is free text (choices null). Unreadable text gives no fields.
     */
    public static ArrayList<SignUpViewBean> parseSignUpViewBeans(String json) {
        ArrayList<SignUpViewBean> beans = new ArrayList<SignUpViewBean>();
        if (TextUtils.isEmpty(json)) {
            return beans;
        }
        JSONArray array;
        try {
            array = new JSONArray(json);
        } catch (JSONException e) {
            return beans;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            SignUpViewBean bean = new SignUpViewBean();
            bean.setName(JsonUtil.getString("name", item));
            bean.setTitle(JsonUtil.getString("title", item));
            bean.setValue(JsonUtil.getString("value", item));
            bean.setFormtype(JsonUtil.getString("formtype", item));
            // choices comes in two shapes: an array of {name, value} objects kept in array order,
            // or an object of value-to-name pairs ordered by sortedKeys; any other type, or no
            // key, leaves choices unset.
            Object choices = item.opt("choices");
            if (choices instanceof JSONArray) {
                ArrayList<ChoiceBean> list = new ArrayList<ChoiceBean>();
                JSONArray choiceArray = (JSONArray) choices;
                for (int j = 0; j < choiceArray.length(); j++) {
                    JSONObject c = choiceArray.optJSONObject(j);
                    // Array entries that are not objects are dropped.
                    if (c != null) {
                        ChoiceBean choice = new ChoiceBean();
                        choice.setName(JsonUtil.getString("name", c));
                        choice.setValue(JsonUtil.getString("value", c));
                        list.add(choice);
                    }
                }
                bean.setChoices(list);
            } else if (choices instanceof JSONObject) {
                ArrayList<ChoiceBean> list = new ArrayList<ChoiceBean>();
                JSONObject choiceObj = (JSONObject) choices;
                for (String value : sortedKeys(choiceObj)) {
                    ChoiceBean choice = new ChoiceBean();
                    choice.setName(JsonUtil.getString(value, choiceObj));
                    choice.setValue(value);
                    list.add(choice);
                }
                bean.setChoices(list);
            }
            beans.add(bean);
        }
        return beans;
    }

    // ---- payment settings

    private static JSONObject settings() {
        // Uses AppApplication.appContext so these static getters need no Context argument; a
        // missing setting becomes {}, which makes every getter fall back to 0, "" or an empty
        // list.
        JSONObject setting = CacheManager.getInstance(AppApplication.appContext).getJsonObject("setting");
        return setting == null ? new JSONObject() : setting;
    }

    /** Credits per yuan ("ratio"); 0 until the settings are cached. */
    public static double getExchangeRate() {
        // optDouble also parses a numeric string, so "10" gives 10.0; anything non-numeric gives
        // 0.
        return JsonUtil.getDouble("ratio", settings());
    }

    /**
     * The unit of the credit used for payments ("creditstrans" in "extcredits"), or its title
     * when it has no unit; "" when unknown.
     */
    public static String getCreditUnit() {
        JSONObject setting = settings();
        // creditstrans and creditid are compared as strings, so 2 and "2" match; with no
        // creditstrans, "" matches only a credit whose creditid is missing or null.
        String creditId = JsonUtil.getString("creditstrans", setting);
        JSONArray credits = JsonUtil.getArray("extcredits", setting);
        for (int i = 0; i < credits.length(); i++) {
            JSONObject credit = credits.optJSONObject(i);
            if (credit != null && creditId.equals(JsonUtil.getString("creditid", credit))) {
                String unit = JsonUtil.getString("unit", credit);
                // Example: {creditid 2, title "X", unit ""} gives "X".
                return TextUtils.isEmpty(unit) ? JsonUtil.getString("title", credit) : unit;
            }
        }
        return "";
    }

    /** The VIP periods on sale ("vip" "ranges"); empty until the settings are cached. */
    public static ArrayList<RangeBean> getRanges() {
        ArrayList<RangeBean> ranges = new ArrayList<RangeBean>();
        JSONArray array = JsonUtil.getArray("ranges", JsonUtil.getJsonObject("vip", settings()));
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                RangeBean range = new RangeBean();
                range.setTitle(JsonUtil.getString("title", item));
                range.setValue(JsonUtil.getString("value", item));
                // A missing or non-numeric total reads as 0.
                range.setTotal(JsonUtil.getInt("total", item));
                ranges.add(range);
            }
        }
        return ranges;
    }

    /** How many credits one unit of a VIP range costs ("vip" "price"); 0 when unknown. */
    public static double getPricePerUnit() {
        // Reads the same vip object getRanges reads, so it is also 0 until the settings are
        // cached.
        return JsonUtil.getDouble("price", JsonUtil.getJsonObject("vip", settings()));
    }
}
