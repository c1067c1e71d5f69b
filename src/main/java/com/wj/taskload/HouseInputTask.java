/*
 * Fetches the house-listing input form description with a cookie-bearing GET and passes the raw
 * text to a BeginSuccessListener, while two static methods turn that text into model objects.
 * parseHouseTypes lists each entry of the top-level "house" array as an fid/name pair.
 * parseHouseOptions takes an fid chosen from those and builds the option tree for the matching
 * entries from their "optionlist". Neither parser touches the task's state, so callers can run
 * them on any thread once they hold the response text. Both return null instead of a partial list
 * when the JSON does not fit the expected shape.
 */
package com.wj.taskload;

import android.content.Context;
import android.os.AsyncTask;

import com.wj.bean.HouseInputOption;
import com.wj.bean.HouseInputType;
import com.wj.interfac.BeginSuccessListener;
import com.bramerel.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AsyncTask directly rather than BaseLoadTask, so none of BaseLoadTask's behaviour
 * applies; only the listener callback runs when the request finishes.
 */
public class HouseInputTask extends AsyncTask<String, Void, String> {
    private BeginSuccessListener listener;
    /**
     * Used only to make the request through HttpUtil.
     */
    private Context context;

    public HouseInputTask(Context context, BeginSuccessListener listener) {
        this.context = context;
        this.listener = listener;
    }


    /**
     * params[0] is handed to HttpUtil.getWithCookie and the response text is returned untouched;
     * parsing is left to callers through the static methods.
     */
    @Override
    protected String doInBackground(String... params) {

        String result = HttpUtil.getWithCookie(params[0], context);

        // A null here means no response text came back, which onPostExecute reports through
        // onBegin rather than onSuccess.
        return result;
    }


    /**
     * Reads every element of the "house" array in order into a HouseInputType, setting a missing
     * or JSON-null fid or name to an empty string.
     */
    public static List<HouseInputType> parseHouseTypes(String jsonFormat) {

        List<HouseInputType> types = new ArrayList<>();
        try {

            JSONObject rootJson = new JSONObject(jsonFormat);

            // A missing "house" key or a non-object element throws here, and the catch below turns
            // that into a null result.
            JSONArray jsonArray = rootJson.getJSONArray("house");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                HouseInputType type = new HouseInputType();
                // isNull is true both for an absent key and for an explicit JSON null, so either
                // case yields "". getString coerces other values to text, so a numeric fid of 7
                // comes back as "7".
                String output = (obj.isNull("fid") ? "" : obj.getString("fid"));
                type.setFid(output);
                output = (obj.isNull("name") ? "" : obj.getString("name"));
                type.setName(output);
                types.add(type);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return types;
    }

    /**
     * Builds the option list for the form entry whose fid equals the given fid, reading each
     * object of that entry's "optionlist" array into a HouseInputOption. If several entries share
     * that fid, their options are appended in array order; if none match, the result is an empty
     * list rather than null.
     */
    public static List<HouseInputOption> parseHouseOptions(String jsonFormat, String fid) {

        List<HouseInputOption> options = new ArrayList<>();
        try {
            JSONObject rootJson = new JSONObject(jsonFormat);

            JSONArray jsonArray = rootJson.getJSONArray("house");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // Compared as text, so an entry without an fid matches only when the given fid is
                // the empty string.
                String fidString = obj.isNull("fid") ? "" : obj.getString("fid");

                // fid must not be null: it is dereferenced here and only JSONException is caught,
                // so a null would escape as a NullPointerException.
                if (fid.equals(fidString)) {

                    // A matching entry without an "optionlist" array throws here, and the whole
                    // method then returns null, discarding options already built.
                    JSONArray array = obj.getJSONArray("optionlist");

                    for (int k = 0; k < array.length(); k++) {
                        JSONObject json = array.getJSONObject(k);
                        // value and output are scratch variables reused across all levels; each
                        // field is written to its object right after it is read, so nothing
                        // carries over between items.
                        String value = null;
                        String output = null;
                        HouseInputOption houseOption = new HouseInputOption();

                        // The option's id is its index in optionlist, e.g. the third option gets
                        // "2"; it is an index, not a key from the server.
                        houseOption.setId(String.valueOf(k));
                        // Each of the eight text fields follows the same rule: an absent or
                        // JSON-null value becomes "", anything else is read as text. The server
                        // key for the data type is "datatype".
                        houseOption.setIdentifier((json.isNull("identifier") ? "" : json.getString("identifier")));
                        houseOption.setRequired((json.isNull("required") ? "" : json.getString("required")));
                        houseOption.setTitle((json.isNull("title") ? "" : json.getString("title")));
                        houseOption.setValue((json.isNull("value") ? "" : json.getString("value")));
                        houseOption.setType((json.isNull("type") ? "" : json.getString("type")));
                        houseOption.setName((json.isNull("name") ? "" : json.getString("name")));
                        houseOption.setUnit((json.isNull("unit") ? "" : json.getString("unit")));
                        houseOption.setDataType((json.isNull("datatype") ? "" : json.getString("datatype")));

                        // Sub-options are read one level deep only; their own "subs" or "choices"
                        // keys are not looked at.
                        if (!json.isNull("subs")) {
                            JSONArray jsonarray21 = json.getJSONArray("subs");
                            ArrayList<HouseInputOption> list21 = new ArrayList();
                            for (int k1 = 0; k1 < jsonarray21.length(); k1++) {
                                JSONObject json1 = jsonarray21.getJSONObject(k1);
                                HouseInputOption houseoptionItem2 = new HouseInputOption();
                                houseoptionItem2.setId(String.valueOf(k));
                                value = (json1.isNull("identifier") ? "" : json1.getString("identifier"));
                                houseoptionItem2.setIdentifier(value);
                                value = (json1.isNull("required") ? "" : json1.getString("required"));
                                houseoptionItem2.setRequired(value);
                                value = (json1.isNull("title") ? "" : json1.getString("title"));
                                houseoptionItem2.setTitle(value);
                                value = (json1.isNull("value") ? "" : json1.getString("value"));
                                houseoptionItem2.setValue(value);
                                value = (json1.isNull("type") ? "" : json1.getString("type"));
                                houseoptionItem2.setType(value);
                                value = (json1.isNull("name") ? "" : json1.getString("name"));
                                houseoptionItem2.setName(value);
                                value = (json1.isNull("unit") ? "" : json1.getString("unit"));
                                houseoptionItem2.setUnit(value);
                                value = (json1.isNull("datatype") ? "" : json1.getString("datatype"));
                                houseoptionItem2.setDataType(value);

                                list21.add(houseoptionItem2);
                            }

                            // subs is set only when the key is present and not null, so options
                            // without it keep whatever default HouseInputOption has.
                            houseOption.setSubs(list21);
                        }

                        // Choices nest four levels: this "choices" array, then a "choise" array
                        // inside each choice, repeated twice more. Entries at the fourth level are
                        // read without looking further down.
                        if (!json.isNull("choices")) {
                            JSONArray jsonarray31 = json.getJSONArray("choices");

                            ArrayList<HouseInputOption> list31 = new ArrayList();
                            for (int k2 = 0; k2 < jsonarray31.length(); k2++) {
                                JSONObject json2 = jsonarray31.getJSONObject(k2);

                                HouseInputOption houseOptionItem3 = new HouseInputOption();
                                // A choice's id is its index within its own array, so ids repeat
                                // across siblings under different parents, e.g. the first choice
                                // of every option is "0".
                                houseOptionItem3.setId(String.valueOf(k2));
                                value = (json2.isNull("identifier") ? "" : json2.getString("identifier"));
                                houseOptionItem3.setIdentifier(value);
                                value = (json2.isNull("required") ? "" : json2.getString("required"));
                                houseOptionItem3.setRequired(value);
                                value = (json2.isNull("title") ? "" : json2.getString("title"));
                                houseOptionItem3.setTitle(value);
                                value = (json2.isNull("value") ? "" : json2.getString("value"));
                                houseOptionItem3.setValue(value);
                                value = (json2.isNull("type") ? "" : json2.getString("type"));
                                houseOptionItem3.setType(value);
                                value = (json2.isNull("name") ? "" : json2.getString("name"));
                                houseOptionItem3.setName(value);
                                value = (json2.isNull("unit") ? "" : json2.getString("unit"));
                                houseOptionItem3.setUnit(value);
                                value = (json2.isNull("datatype") ? "" : json2.getString("datatype"));
                                houseOptionItem3.setDataType(value);
                                // Below the first level the key read is "choise"; an array under
                                // "choices" at these levels is not read.
                                if (!json2.isNull("choise")) {
                                    JSONArray jsonarray32 = json2.getJSONArray("choise");

                                    ArrayList<HouseInputOption> list32 = new ArrayList();
                                    for (int k3 = 0; k3 < jsonarray32.length(); k3++) {
                                        JSONObject json3 = jsonarray32.getJSONObject(k3);

                                        HouseInputOption houseOptionItem4 = new HouseInputOption();
                                        houseOptionItem4.setId(String.valueOf(k3));
                                        output = (json3.isNull("identifier") ? "" : json3.getString("identifier"));
                                        houseOptionItem4.setIdentifier(output);
                                        output = (json3.isNull("required") ? "" : json3.getString("required"));
                                        houseOptionItem4.setRequired(output);
                                        output = (json3.isNull("title") ? "" : json3.getString("title"));
                                        houseOptionItem4.setTitle(output);
                                        output = (json3.isNull("value") ? "" : json3.getString("value"));
                                        houseOptionItem4.setValue(output);
                                        output = (json3.isNull("type") ? "" : json3.getString("type"));
                                        houseOptionItem4.setType(output);
                                        output = (json3.isNull("name") ? "" : json3.getString("name"));
                                        houseOptionItem4.setName(output);
                                        output = (json3.isNull("unit") ? "" : json3.getString("unit"));
                                        houseOptionItem4.setUnit(output);
                                        output = (json3.isNull("datatype") ? "" : json3.getString("datatype"));
                                        houseOptionItem4.setDataType(output);
                                        // Same pattern as the level above: each choice's nested
                                        // array becomes its own choices list, built completely
                                        // before the choice is added to its parent's list.
                                        if (!json3.isNull("choise")) {
                                            JSONArray jsonarray33 = json3.getJSONArray("choise");

                                            ArrayList<HouseInputOption> list33 = new ArrayList();
                                            for (int k4 = 0; k4 < jsonarray33.length(); k4++) {
                                                JSONObject json4 = jsonarray33.getJSONObject(k4);

                                                HouseInputOption houseOptionItem5 = new HouseInputOption();
                                                houseOptionItem5.setId(String.valueOf(k4));
                                                output = (json4.isNull("identifier") ? "" : json4.getString("identifier"));
                                                houseOptionItem5.setIdentifier(output);
                                                output = (json4.isNull("required") ? "" : json4.getString("required"));
                                                houseOptionItem5.setRequired(output);
                                                output = (json4.isNull("title") ? "" : json4.getString("title"));
                                                houseOptionItem5.setTitle(output);
                                                output = (json4.isNull("value") ? "" : json4.getString("value"));
                                                houseOptionItem5.setValue(output);
                                                output = (json4.isNull("type") ? "" : json4.getString("type"));
                                                houseOptionItem5.setType(output);
                                                output = (json4.isNull("name") ? "" : json4.getString("name"));
                                                houseOptionItem5.setName(output);
                                                output = (json4.isNull("unit") ? "" : json4.getString("unit"));
                                                houseOptionItem5.setUnit(output);
                                                output = (json4.isNull("datatype") ? "" : json4.getString("datatype"));
                                                houseOptionItem5.setDataType(output);
                                                // Deepest level read; any "choise" inside these
                                                // entries is not followed.
                                                if (!json4.isNull("choise")) {
                                                    JSONArray jsonarray34 = json4.getJSONArray("choise");

                                                    ArrayList<HouseInputOption> list34 = new ArrayList();
                                                    for (int k5 = 0; k5 < jsonarray34.length(); k5++) {
                                                        JSONObject json5 = jsonarray34.getJSONObject(k5);

                                                        HouseInputOption houseOptionItem6 = new HouseInputOption();
                                                        houseOptionItem6.setId(String.valueOf(k5));
                                                        output = (json5.isNull("identifier") ? "" : json5.getString("identifier"));
                                                        houseOptionItem6.setIdentifier(output);
                                                        output = (json5.isNull("required") ? "" : json5.getString("required"));
                                                        houseOptionItem6.setRequired(output);
                                                        output = (json5.isNull("title") ? "" : json5.getString("title"));
                                                        houseOptionItem6.setTitle(output);
                                                        output = (json5.isNull("value") ? "" : json5.getString("value"));
                                                        houseOptionItem6.setValue(output);
                                                        output = (json5.isNull("type") ? "" : json5.getString("type"));
                                                        houseOptionItem6.setType(output);
                                                        output = (json5.isNull("name") ? "" : json5.getString("name"));
                                                        houseOptionItem6.setName(output);
                                                        output = (json5.isNull("unit") ? "" : json5.getString("unit"));
                                                        houseOptionItem6.setUnit(output);
                                                        output = (json5.isNull("datatype") ? "" : json5.getString("datatype"));
                                                        houseOptionItem6.setDataType(output);
                                                        list34.add(houseOptionItem6);
                                                    }

                                                    // Each list is attached to its parent only after it
                                                    // is fully built. Because of that, a JSONException
                                                    // at any depth discards the whole tree rather than
                                                    // leaving a half-filled option.
                                                    houseOptionItem5.setChoices(list34);
                                                }

                                                list33.add(houseOptionItem5);
                                            }

                                            houseOptionItem4.setChoices(list33);
                                        }

                                        list32.add(houseOptionItem4);
                                    }

                                    houseOptionItem3.setChoices(list32);
                                }

                                list31.add(houseOptionItem3);
                            }

                            houseOption.setChoices(list31);
                        }

                        // One option is added per optionlist element, whether or not it had subs
                        // or choices.
                        options.add(houseOption);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return options;
    }

    /**
     * Runs on the main thread. A non-null response goes to onSuccess even if it is empty or an
     * HTML page; only a null response triggers onBegin.
     */
    @Override
    protected void onPostExecute(String s) {
        if (s != null) {
            listener.onSuccess(s);
        } else {
            listener.onBegin();
        }
    }

}
