/*
 * Turns NewForum lists into JSON with one shared Gson and reads them back. Empty, null or
 * malformed input becomes an empty list, so callers never get null.
 */
package com.bramerel.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.wj.bean.NewForum;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the user's forum list into JSON for the cache and back.
 */
public class ForumJsonUtil {

	private static final ForumJsonUtil INSTANCE = new ForumJsonUtil();

	private final Gson gson = new Gson();

	private ForumJsonUtil() {
	}

	public static ForumJsonUtil getInstance() {
		return INSTANCE;
	}

	public String toJson(List<NewForum> forums) {
		return gson.toJson(forums);
	}

	/**
	 * The forums in json; an empty list when json is empty or not a forum list.
	 */
	public ArrayList<NewForum> parseForums(String json) {
		if (TextUtils.isEmpty(json)) {
			return new ArrayList<NewForum>();
		}
		try {
			// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
			// NewForum objects rather than maps.
			ArrayList<NewForum> forums = gson.fromJson(json, new TypeToken<ArrayList<NewForum>>() {
			}.getType());
			// fromJson returns null when the JSON is the literal null.
			return forums == null ? new ArrayList<NewForum>() : forums;
		} catch (JsonParseException e) {
			return new ArrayList<NewForum>();
		}
	}
}
