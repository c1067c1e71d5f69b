/*
 * Fetches weather JSON with cookies and returns it unparsed. The static parseWeather turns such
 * text into a WeatherBean holding a daily list, a 24-hour list, a current-conditions map and a
 * PM2.5 string. Every list entry and the current entry are maps that putWeatherFields fills with
 * the same fixed keys.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import com.wj.bean.WeatherBean;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherTask extends BaseLoadTask<String, Void, String> {

    @Override
    protected String doInBackground(String... strings) {
        // strings[0] is the URL; the reply string is returned as received.
        return HttpUtil.getWithCookie(strings[0], context);
    }

    //解析天气数据
    public static WeatherBean parseWeather(String result){
        WeatherBean bean =new WeatherBean();

        try {
            // An empty or null result yields an empty bean rather than null.
            if(!TextUtils.isEmpty(result)){
                JSONObject jsonObj = new JSONObject(result);
                // Sections are read in the order data, data24, datanow, pm25. A missing or
                // malformed section throws and is caught below, so earlier sections are already on
                // the bean while later ones stay unset.
                JSONArray dataArr = jsonObj.getJSONArray("data");
                // Raw List type; each element is a HashMap of the fixed weather keys.
                List dataList = new ArrayList<HashMap<String,String>>();
                for (int i = 0; i < dataArr.length(); i++) {
                    JSONObject itemObj = dataArr.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    putWeatherFields(itemObj, map);
                    dataList.add(map);
                }

                bean.setDataList(dataList);

                //data24
                List<Map<String, String>> data24List = new ArrayList<Map<String,String>>();
                JSONArray data24Arr = jsonObj.getJSONArray("data24");
                for (int i = 0; i < data24Arr.length(); i++) {
                    JSONObject itemObj = data24Arr.getJSONObject(i);
                    Map<String, String> map = new HashMap<String, String>();
                    putWeatherFields(itemObj, map);
                    data24List.add(map);
                }

                bean.setData24List(data24List);

                //datanow
                JSONObject mapObj = jsonObj.getJSONObject("datanow");
                HashMap<String, String> map = new HashMap<String, String>();
                putWeatherFields(mapObj, map);
                bean.setDataNow(map);

                // isNull is true for a missing or null key, so either case gives "".
                String pm = jsonObj.isNull("pm25") ? "" : jsonObj.getString("pm25");
                bean.setPm2Dot5(pm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bean;
    }

    /**
     * Copies sixteen keys from one JSON object into the map as strings, using "" for missing or
     * null values; {"TempMax":30} gives TempMax "30" because getString converts numbers. An
     * exception stops the copying and keeps the keys already put.
     */
    private static void putWeatherFields(JSONObject itemObj, Map<String, String> map){
        try {
            map.put("AreaID", itemObj.isNull("AreaID")? "" : itemObj.getString("AreaID"));
            map.put("Year", itemObj.isNull("Year")? "" : itemObj.getString("Year"));
            map.put("Month", itemObj.isNull("Month")? "" : itemObj.getString("Month"));
            map.put("Day", itemObj.isNull("Day")? "" : itemObj.getString("Day"));
            map.put("Weather", itemObj.isNull("Weather")? "" : itemObj.getString("Weather"));
            map.put("WeatherICON", itemObj.isNull("WeatherICON")? "" : itemObj.getString("WeatherICON"));
            map.put("TempMax", itemObj.isNull("TempMax")? "" : itemObj.getString("TempMax"));
            map.put("TempMin", itemObj.isNull("TempMin")? "" : itemObj.getString("TempMin"));
            map.put("WindA", itemObj.isNull("WindA")? "" : itemObj.getString("WindA"));
            map.put("WindB", itemObj.isNull("WindB")? "" : itemObj.getString("WindB"));
            map.put("WindC", itemObj.isNull("WindC")? "" : itemObj.getString("WindC"));
            map.put("WindD", itemObj.isNull("WindD")? "" : itemObj.getString("WindD"));
            map.put("Wind", itemObj.isNull("Wind")? "" : itemObj.getString("Wind"));
            map.put("Date", itemObj.isNull("Date")? "" : itemObj.getString("Date"));
            map.put("BeginHour", itemObj.isNull("BeginHour")? "" : itemObj.getString("BeginHour"));
            map.put("EndHour", itemObj.isNull("EndHour")? "" : itemObj.getString("EndHour"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener goes to the base constructor; this class keeps no reference to it.
     */
    public WeatherTask(Context context, BeginSuccessListener callback) {
        super(context, callback);
    }


}
