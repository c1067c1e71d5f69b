/*
 * Loads the thread-category settings of one forum from the all-forums JSON, which is read from
 * cache or fetched and cached for later runs. params[0] is the forum id under Variables.allforums.
 * The threadsorts and threadtypes sections are each parsed by parseSortTypes into a SecondHandBean
 * holding the required flag and the ids with their names in ascending numeric order. When the
 * preselected id appears, its name is written into the given TextView. The bean goes to the
 * callback after the task finishes.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import app.net.ApiUrls;
import com.wj.bean.SecondHandBean;
import com.wj.interfac.SecondHandListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.CacheManager;
import com.bramerel.util.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondHandTypesTask extends BaseLoadTask<String,Void,String> {

    private TextView textView;
    private Context callerContext;
    private SecondHandListener callback;
    /**
     * Id whose name, when found, is placed in textView; empty means no preselection.
     */
    private String selectedId;
    private LinkedHashMap<String,String> typeMap;
    private List<LinkedHashMap<String,String>> typesList;
    /**
     * Reusable buffer for numeric keys, cleared at the start of each parseSortTypes call.
     */
    private List<Integer> sortIds;
    private SecondHandBean secondHandBean;
    private CacheManager cache;

    public SecondHandTypesTask(Context context,TextView textView,String id,SecondHandListener callback) {
        super(context);
        this.textView=textView;
        this.callerContext=context;
        this.callback=callback;
        this.selectedId=id;
        cache=CacheManager.get(context);
        sortIds=new ArrayList<>();
    }

    /**
     * 解析分类：
     * "required"：是否必填，
     * "types"：该论坛下的分类项（按编号排序）
     */
    private void parseSortTypes(JSONObject object) throws JSONException {
        // The required value is stored as is. When both sections are parsed, the second call's
        // value replaces the first.
        String id=object.getString("required");
        secondHandBean.setIdRequired(id);
        JSONObject typesObject=object.getJSONObject("types");
        Iterator<String> sortKeys=typesObject.keys();
        sortIds.clear();
        while (sortKeys.hasNext()) {
            String sortKey = sortKeys.next().toString();
            // Keys are compared as integers so "10" sorts after "9"; a non-numeric key throws and
            // ends this call.
            sortIds.add(Integer.parseInt(sortKey));
        }
        Collections.sort(sortIds);
        for (int j = 0; j < sortIds.size(); j++) {
            typeMap=new LinkedHashMap<>();
            String sortI= sortIds.get(j).toString();
            String sortName=typesObject.getString(sortI);
            if(!TextUtils.isEmpty(selectedId)){
                if(textView!=null&&selectedId.equals(sortI)){
                    textView.setText(sortName);
                }
            }

            typeMap.put(sortI,sortName);
            // Entries are appended to the shared typesList, so with both sections present the
            // threadtypes entries follow the threadsorts entries in one list.
            typesList.add(typeMap);
        }
        secondHandBean.setTypesList(typesList);
    }

    @Override
    protected String doInBackground(String... params) {
        // The cache is tried first; empty or HTML content counts as a miss.
        String result=cache.getAsString(ApiUrls.ALL_FORUMS);
        try {
            // A fresh list and bean are made on each run, before anything that can throw, so the
            // callback always receives a bean.
            typesList=new ArrayList<>();
            secondHandBean=new SecondHandBean();
            if(TextUtils.isEmpty(result)||result.startsWith("<!DOCTYPE")){
                result= HttpUtil.getWithCookie(ApiUrls.ALL_FORUMS,callerContext);
                // A failed fetch caches "", which is treated as a miss next time. The lifetime
                // argument is 3600*24 = 86400.
                cache.put(ApiUrls.ALL_FORUMS,TextUtils.isEmpty(result)?"":result,3600*24);
            }
            if(!TextUtils.isEmpty(result)&&!result.startsWith("<!DOCTYPE")){
                JSONObject root=new JSONObject(result);
                JSONObject variables=root.getJSONObject("Variables");
                JSONObject allforums=variables.getJSONObject("allforums");
                JSONObject fid=allforums.isNull(params[0])?null:allforums.getJSONObject(params[0]);
                if(fid!=null){
                    if(!fid.isNull("threadsorts")) {
                        // Each section has its own try, so a malformed threadsorts does not stop
                        // threadtypes from being read.
                        try {
                            JSONObject sortTypes=fid.getJSONObject("threadsorts");
                            if(sortTypes!=null&&sortTypes.length()>0){
                                parseSortTypes(fid.getJSONObject("threadsorts"));
                            }
                        }catch (Exception e){

                        }
                    }
                    if(!fid.isNull("threadtypes")){
                        try {
                            JSONObject threadTypes=fid.getJSONObject("threadtypes");
                            if(threadTypes!=null&&threadTypes.length()>0){
                                parseSortTypes(fid.getJSONObject("threadtypes"));
                            }
                        }catch (Exception e){

                        }
                    }
                    // The sort id is set only for a forum that was found.
                    secondHandBean.setSortId(params[0]);
                }else{
                    secondHandBean.setIdRequired("-1000");//标记位：未找到该版块
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // When the response was empty or HTML, the bean arrives with no fields set.
        callback.onSecondHandLoaded(secondHandBean);
    }
}
