/*
 * Parses a server answer into an integer flag and the JSON text of its "data" member. Any parsing
 * failure, such as an HTML page, a JSON array or a missing flag, yields flag -2 and empty data.
 */
package com.example.japandc.net;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

// 服务器返回 {"flag": int, "data": {...}}
public class ResultManager {
	private int flag;
	private String data;

	public ResultManager(String response) {
		try {
			JsonObject json = JsonParser.parseString(response).getAsJsonObject();
			flag = json.get("flag").getAsInt();
			// toString gives compact JSON, so {"flag":1,"data":{"list":[]}} yields the data
			// {"list":[]}; without a data member the data is an empty string.
			data = json.has("data") ? json.get("data").toString() : "";
		} catch (Exception e) {
			// 不是服务器的JSON
			flag = -2;
			data = "";
		}
	}

	public int getFlag() {
		return flag;
	}

	public String getData() {
		return data;
	}
}
