/*
 * Fetches a post list page with the session cookie and returns the raw body without parsing it.
 * Parsing is a separate static step: parsePostsList turns Variables.list into PostsList objects,
 * so the caller runs it on the response.
 */
package com.wj.taskload;

import android.content.Context;

import com.wj.bean.PostsList;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.DateUtil2;
import com.bramerel.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostsListTask extends BaseLoadTask<String, Void, String> {

	private int page;
	
	public PostsListTask(BeginSuccessListener listener, int page,
			Context context) {
		super(context, listener);
		this.page = page;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = HttpUtil.getWithCookie(params[0], context);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Returns null for null input or malformed JSON; otherwise it returns one PostsList per
	 * element of Variables.list. Absent or null fields become "", so callers can show them without
	 * null checks.
	 */
	public static List<PostsList> parsePostsList(String json) {
		try {
			List<PostsList> plist = new ArrayList<PostsList>();
			if(json != null) {
				JSONObject obj = new JSONObject(json);
				// obj is reused, first for Variables and then for each list element.
				obj = obj.getJSONObject("Variables");
				JSONArray array = obj.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					PostsList po = new PostsList();
					obj = array.getJSONObject(i);
					po.setTid(obj.isNull("tid") ? "" : obj.getString("tid"));
					po.setSubject(obj.isNull("subject") ? ""
							: obj.getString("subject"));
					po.setFid(obj.isNull("fid") ? "" : obj.getString("fid"));
					// A missing dateline falls back to a fixed timestamp string. The value is
					// formatted as month-day hour:minute, for example "07-03 09:45".
					po.setDateLine(DateUtil2.format(obj.isNull("dateline") ? "1429165002" : obj.getString("dateline"),
							"MM-dd HH:mm"));
					po.setViews(obj.isNull("views") ? "" : obj
							.getString("views"));
					po.setReplies(obj.isNull("replies") ? "" : obj
							.getString("replies"));
					po.setAuthor(obj.isNull("author") ? "" : obj
							.getString("author"));
				    po.setAttachment(obj.isNull("attachment") ? "" : obj
				    		.getString("attachment"));
					plist.add(po);
				}
				return plist;
			} else {
				return null;
			}
		} catch (JSONException e) {
			// One malformed element discards the whole list, and the method returns null.
			e.printStackTrace();
		}
		return null;
	}
}
