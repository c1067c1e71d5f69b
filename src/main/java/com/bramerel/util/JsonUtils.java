/*
 * Wraps one shared Gson to turn JSON into beans, lists, maps or ApiResponse wrappers and back.
 * Generic targets are built at run time with ParameterizedTypeImpl or TypeToken because T is
 * erased. Some methods catch exceptions and return null, while fromJsonResultList, fromJsonList,
 * fromJsonMapList and fromJsonMap let Gson's parse errors reach the caller.
 */
package com.bramerel.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * json转换工具类
 *
 */
public class JsonUtils {

	private JsonUtils(){
	}
	
	/**
	 * Set once and never reassigned, so the gson != null checks below always pass.
	 */
	private static Gson gson = new Gson();
	
	/**
	 * 把json解析成带result的封装对象 并且result的值为一个list对象
	 * @return ApiResponse<List<T>> 封装对象
	 */
	public static <T> ApiResponse<List<T>> fromJsonResultList(String json,Class<T> clazz){
		// For clazz User.class this builds ApiResponse<List<User>>, which Gson needs to fill the
		// nested list with User objects rather than maps.
		@SuppressWarnings("unchecked")
		Type objectType = new ParameterizedTypeImpl(ApiResponse.class, new Type[] { new ParameterizedTypeImpl(List.class, new Class[] { clazz }) });
		return gson != null ? gson.<ApiResponse<List<T>>> fromJson(json, objectType) : null;
	}

	/**
	 * 转换json为指定类型对象
	 * @return T 对象
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		T result = null;
		try {
			result = gson != null ? gson.fromJson(json, clazz) : null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 转换JSon为list
	 */
	public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
		Type objectType = new ParameterizedTypeImpl(List.class, new Class[] { clazz });
		return gson != null ? gson.<List<T>>fromJson(json, objectType) : null;
	}
	
	/**
	 * 转换JSon为map的List
	 */
	public static List<Map<String, Object>> fromJsonMapList(String json) {
		// Gson reads untyped JSON numbers into Object as Double, so an id of 5 comes back as 5.0.
		return gson != null ? gson.<List<Map<String, Object>>>fromJson(json, new TypeToken<List<Map<String, Object>>>(){}.getType()) : null;
	}
	
	/**
	 * 转换JSon为map
	 * @return map
	 */
	public static Map<String, Object> fromJsonMap(String json) {
		return gson != null ? gson.<Map<String, Object>>fromJson(json, new TypeToken<Map<String, Object>>(){}.getType()) : null;
	}
	
	/**
	 * 把json解析成带result的封装对象 并且result的值为一个javabean
	 */
	public static <T> ApiResponse<T> fromJsonResult(String json,Class<T> clazz){
		Type objectType = new ParameterizedTypeImpl(ApiResponse.class, new Class[] { clazz });
		ApiResponse<T> result = null;
		try {
			result = gson != null ? gson.<ApiResponse<T>> fromJson(json, objectType) : null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 转换JSon为java bean的List
	 */
	public static <T> List<T> fromJsonArray(String json, Class<T> clazz) {
		// This local Gson shadows the shared field.
		Gson gson = new Gson();
		List<T> list = new ArrayList<T>();
		try {
			JsonParser parser = new JsonParser();
			// A non-array root throws and yields an empty list; if element three of five fails,
			// the first two are kept and the rest dropped.
			JsonArray array = parser.parse(json).getAsJsonArray();
			for (final JsonElement elem : array) {
			    list.add(gson.fromJson(elem, clazz));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * 把list转成json
	 */
	public static <T> String toJsonList(List<T> list){
		String result = null;
		try {
			result = gson != null ? gson.toJson(list) : null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 转换Java Bean为JSon
	 */
	public static String toJson(Object bean) {
		String json = null;
		try {
			json = gson != null ? gson.toJson(bean) : null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

}
