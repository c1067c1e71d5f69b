/*
 * Builds the ordered option definitions for one option list of one forum from the all-forums JSON,
 * which is read from cache or fetched and then cached. params[0] selects the forum under
 * Variables.allforums, and params[1] selects the entry under that forum's optionlists. Each option
 * becomes a FanBean wrapped in its own one-entry LinkedHashMap keyed by option id. These maps are
 * appended in ascending numeric id order, and the list goes to the listener in onPostExecute.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import app.net.ApiUrls;
import com.wj.bean.FanBean;
import com.wj.interfac.FanMapListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.CacheManager;
import com.bramerel.util.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class ForumOptionsTask extends BaseLoadTask<String,Void,String> {

    private FanMapListener listener16;
    private FanBean fanBean;
    private CacheManager cache;
    /**
     * One single-entry map per option, in ascending id order; created fresh in each
     * doInBackground.
     */
    private List<LinkedHashMap<String,FanBean>> optionList;
    private LinkedHashMap<String,FanBean> itemMap;
    private LinkedHashMap<String,String> choiceMap;

    public ForumOptionsTask(Context context,FanMapListener listener) {
        super(context);
        this.listener16=listener;
        cache=CacheManager.get(context);
    }

    @Override
    protected String doInBackground(String... params) {
        optionList=new ArrayList<>();
        // The cached copy is tried first; an empty or HTML value counts as a miss.
        String result=cache.getAsString(ApiUrls.ALL_FORUMS);
        try {
            if(TextUtils.isEmpty(result)||result.startsWith("<!DOCTYPE")){
                result= HttpUtil.getWithCookie(ApiUrls.ALL_FORUMS,context);
                // A failed fetch stores "", which the empty check above treats as a miss, so the
                // next run fetches again. The lifetime argument is 3600*24 = 86400.
                cache.put(ApiUrls.ALL_FORUMS,TextUtils.isEmpty(result)?"":result,3600*24);
            }
            if(!TextUtils.isEmpty(result)&&!result.startsWith("<!DOCTYPE")){
                JSONObject root=new JSONObject(result);
                JSONObject variables=root.getJSONObject("Variables");
                JSONObject allforums=variables.getJSONObject("allforums");
                // An unknown forum id makes the method return null below, and the listener then
                // receives an empty list.
                JSONObject forum=allforums.isNull(params[0])?null:allforums.getJSONObject(params[0]);
                if(forum!=null){
                    JSONObject optionList=forum.getJSONObject("optionlists");
                    JSONObject options=optionList.getJSONObject(params[1]);
                    List<Integer> keysList=new ArrayList<>();
                    Iterator<String> option=options.keys();
                    while (option.hasNext()) {
                        String optionI = option.next();
                        keysList.add(Integer.parseInt(optionI));
                    }
                    // Keys are sorted as integers because JSONObject key order is not defined and
                    // a string sort would put "10" before "2". For keys {"10","2","7"} the loop
                    // visits 2, 7, 10. A non-numeric key throws NumberFormatException, which is
                    // caught below and leaves the list empty.
                    Collections.sort(keysList);
                    for(int i=0;i<keysList.size();i++){
                        String oi=keysList.get(i).toString();
                        itemMap=new LinkedHashMap<>();
                        fanBean=new FanBean();
                        JSONObject opI=options.getJSONObject(oi);
                        String title=opI.getString("title");
                        String identifier=opI.getString("identifier");
                        String required=opI.getString("required");
                        String type=opI.getString("type");
                        //choices对应的项存在的情况下获取其选项,适用于checkbox和radio
                        if("radio".equals(type)||"checkbox".equals(type)){
                            JSONObject choices=opI.getJSONObject("choices");
                            List<Integer> ckList=new ArrayList<>();
                            Iterator<String> choiceKeys=choices.keys();
                            choiceMap=new LinkedHashMap<>();
                            while (choiceKeys.hasNext()) {
                                String ck= choiceKeys.next().toString();
                                // Empty choice keys are skipped because parseInt would throw on
                                // them.
                                if(!TextUtils.isEmpty(ck)){
                                    ckList.add(Integer.parseInt(ck));
                                }
                            }
                            Collections.sort(ckList);
                            // Choices are stored in ascending numeric key order, and LinkedHashMap
                            // keeps that order for whoever reads the bean.
                            for(int j=0;j<ckList.size();j++){
                                String ckj=ckList.get(j).toString();
                                choiceMap.put(ckj,choices.getString(ckj));
                            }
                            fanBean.setChoicesList(choiceMap);
                        }
                        fanBean.setTitle(title);
                        fanBean.setType(type);
                        fanBean.setIdentifier(identifier);
                        fanBean.setRequired(required);
                        itemMap.put(oi,fanBean);
                        this.optionList.add(itemMap);
                    }
                }else{
                    return null;
                }
            }
        } catch (Exception e) {
            // Any JSON or number-format failure ends parsing; options already added stay in the
            // list handed to the listener.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        listener16.onFanMaps(optionList);
    }
}
