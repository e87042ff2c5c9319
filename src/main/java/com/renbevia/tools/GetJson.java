/*
 * Fetches a URL and keeps one parsed JSON page for later lookups, so getNetData must succeed
 * before the getters return anything but null or 0. A failed fetch keeps the previous page.
 */
package com.renbevia.tools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.Iterator;

/**
 * One page of the API's list answer {"total":n,"pagesize":m,"items":[{...}]}. An answer without
 * items is its own item 0. Item indexes may be list-wide; they are taken modulo the page size.
 */
public class GetJson {
	private JSONObject root;
	private JSONArray items;
	private int pagesize = 0;
	private int total = 0;

	public boolean getNetData(String url) {
		return getNetData(url, "UTF-8");
	}

	public boolean getNetData(String url, String charset) {
		try {
			byte[] data = NetUtils.downloadURL(url);
			if (data == null)
				return false;
			// A bare top-level array is accepted too: then root is an empty object, so getStr(key)
			// returns null, and pagesize and total fall back to the array length.
			Object json = new JSONTokener(new String(data, charset).trim()).nextValue();
			JSONObject obj = json instanceof JSONObject ? (JSONObject) json : new JSONObject();
			JSONArray list = json instanceof JSONArray ? (JSONArray) json : obj.optJSONArray("items");
			if (list == null)
				list = new JSONArray().put(obj);
			root = obj;
			items = list;
			// A missing pagesize or total defaults to the number of items received.
			pagesize = obj.optInt("pagesize", list.length());
			total = obj.optInt("total", list.length());
			return true;
		} catch (Exception e) {
			PrintUtils.printError(e);
			return false;
		}
	}

	public int getPagesize() {
		return pagesize;
	}

	public int getTotal() {
		return total;
	}

	private JSONObject item(int i) {
		if (items == null || pagesize <= 0)
			return null;
		// e.g. with pagesize 20, list-wide index 45 reads item 5 of this page; an index past a
		// short page's end gives null.
		return items.optJSONObject(i % pagesize);
	}

	public HashMap<String, String> getItem(int i) {
		JSONObject obj = item(i);
		if (obj == null)
			return null;
		HashMap<String, String> map = new HashMap<String, String>();
		for (Iterator<String> keys = obj.keys(); keys.hasNext();) {
			String key = keys.next();
			// JSON null becomes Java null; any other value, nested objects and numbers included,
			// becomes its string form.
			map.put(key, obj.isNull(key) ? null : obj.optString(key));
		}
		return map;
	}

	public String getStr(int i, String key) {
		JSONObject obj = item(i);
		return obj == null || obj.isNull(key) ? null : obj.optString(key);
	}

	public String getStr(String key) {
		return root == null || root.isNull(key) ? null : root.optString(key);
	}
}
