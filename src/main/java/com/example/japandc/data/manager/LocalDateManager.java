/*
 * Stores the logged-in user's record as one JSON string under "userInfo" in the private "user"
 * preferences. Single fields are read from the record's nested "info" object, which Gson parses
 * again on every call. Login state is only whether that string is non-empty, so saveUserInfo and
 * deleteUserInfo turn it on and off. The class also writes bitmaps into a folder on external
 * storage. One image has a fixed name, and its path is recorded in the "pic" preferences for
 * getPICPath. Other images get timestamp names, and their paths are returned to the caller.
 */
package com.example.japandc.data.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LocalDateManager {
	/**
	 * Every method reassigns this before using it, so no call relies on a value left behind by
	 * another call.
	 */
	private static SharedPreferences sp;
	private static SharedPreferences.Editor editor;

	// 是否登录
	public static boolean ifLogin(Context context) {
		sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		String info = sp.getString("userInfo", "");
		boolean iflogin;
		// The empty default means no record was ever saved or it was removed.
		if (info != null && info.length() >= 1) {
			iflogin = true;
		} else {
			iflogin = false;
		}
		return iflogin;

	}

	// 登录信息保存
	public static void saveUserInfo(Context context, String info) {

		sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		editor = sp.edit();
		editor.putString("userInfo", info);
		// apply writes to disk in the background, but the in-memory preferences change at once, so
		// a following ifLogin call already returns true.
		editor.apply();
	}

	// 退出
	public static void deleteUserInfo(Context context) {

		sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		editor = sp.edit();
		editor.remove("userInfo");
		editor.apply();

	}

	// 获取登录信息
	public static String getUserInfo(Context context) {

		sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		return sp.getString("userInfo", "");
	}

	// 获取用户ID
	public static int getUserID(Context context) {
		sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		String infos = sp.getString("userInfo", "");
		// Stays 0 when nothing is stored or the record cannot be read.
		int id = 0;
		if (!"".equals(infos)) {
			Map<String, Object> info = new HashMap<String, Object>();
			Map<String, Object> result = new HashMap<String, Object>();
			Gson gson = new Gson();
			try {
				// If parsing throws, info stays the empty map. Then get("info") returns null, the
				// next block throws, the catch handles it and id stays 0.
				info = (Map<String, Object>) gson.fromJson(infos,
						new TypeToken<Map<String, Object>>() {
						}.getType());
			} catch (JsonSyntaxException e1) {
				e1.printStackTrace();
			}
			try {
				result = (Map<String, Object>) info.get("info");
				// Gson parses JSON numbers into an Object map as Double. A stored 42 arrives as
				// 42.0 and is truncated to 42.
				double b = (double) result.get("e_id");
				id = (int) b;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return id;
	}

	public static String getUser(Context context) {
		sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		String infos = sp.getString("userInfo", "");
		String e_login = "";
		if (!"".equals(infos)) {
			Map<String, Object> info = new HashMap<String, Object>();
			Map<String, Object> result = new HashMap<String, Object>();
			Gson gson = new Gson();
			try {
				info = (Map<String, Object>) gson.fromJson(infos,
						new TypeToken<Map<String, Object>>() {
						}.getType());
			} catch (JsonSyntaxException e1) {
				e1.printStackTrace();
			}
			try {
				result = (Map<String, Object>) info.get("info");
				e_login = (String) result.get("e_login");

			} catch (Exception e) {
				e.printStackTrace();
			}
			// A missing "e_login" key gives "", the same result as an unreadable record.
			if (e_login == null) {
				e_login = "";
			}
		}
		return e_login;
	}

	
	public static String getPassword(Context context) {
		sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		String infos = sp.getString("userInfo", "");
		String e_password = "";
		if (!"".equals(infos)) {
			Map<String, Object> info = new HashMap<String, Object>();
			Map<String, Object> result = new HashMap<String, Object>();
			Gson gson = new Gson();
			try {
				info = (Map<String, Object>) gson.fromJson(infos,
						new TypeToken<Map<String, Object>>() {
						}.getType());
			} catch (JsonSyntaxException e1) {
				e1.printStackTrace();
			}
			try {
				result = (Map<String, Object>) info.get("info");
				e_password = (String) result.get("e_password");

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (e_password == null) {
				e_password = "";
			}
		}
		return e_password;
	}

	
	public static String getUserCode(Context context) {
		sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		String infos = sp.getString("userInfo", "");
		String e_code = "";
		if (!"".equals(infos)) {
			Map<String, Object> info = new HashMap<String, Object>();
			Map<String, Object> result = new HashMap<String, Object>();
			Gson gson = new Gson();
			try {
				info = (Map<String, Object>) gson.fromJson(infos,
						new TypeToken<Map<String, Object>>() {
						}.getType());
			} catch (JsonSyntaxException e1) {
				e1.printStackTrace();
			}
			try {
				result = (Map<String, Object>) info.get("info");
				e_code = (String) result.get("e_code");

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Unlike the other getters, a missing "e_code" key yields "0". If the "info" object is
			// absent, the exception leaves e_code at "", so that case yields "".
			if (e_code == null) {
				e_code = "0";
			}
		}
		return e_code;
	}

	
	
	public static String getUserIcon(Context context) {
		sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		String infos = sp.getString("userInfo", "");
		// "0" signals that no record is stored at all. With a record present, a missing photo or a
		// failed read gives "".
		String pic = "0";
		if (!"".equals(infos)) {
			pic = "";
			Map<String, Object> info = new HashMap<String, Object>();
			Map<String, Object> result = new HashMap<String, Object>();
			Gson gson = new Gson();
			try {
				info = (Map<String, Object>) gson.fromJson(infos,
						new TypeToken<Map<String, Object>>() {
						}.getType());
			} catch (JsonSyntaxException e1) {
				e1.printStackTrace();
			}
			try {
				result = (Map<String, Object>) info.get("info");
				pic = (String) result.get("member_photo");

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (pic == null) {
				pic = "";
			}
		}
		return pic;

	}

	// 保存图片路径至本地
	public static void saveIconPath(Context context, Bitmap bitmap) {
		// Shares its folder with savePicPath. The fixed file name means each call replaces the
		// previous image.
		String pathURL = Environment.getExternalStorageDirectory().getPath()
				+ "/zhaoge/";
		String picName = "pic.jpg";
		File imgFile = new File(pathURL, picName);
		imgFile.mkdirs();
		if (imgFile.exists()) {
			imgFile.delete();
		}
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(imgFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			Log.i("TEST", "已经保存到:" + pathURL + picName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		// 将本地路径写入shareperference
		sp = context.getSharedPreferences("pic", Context.MODE_PRIVATE);
		// The path is recorded even when writing failed, because the catch blocks above do not
		// return.
		editor = sp.edit();
		editor.putString("pic", pathURL + picName);
		editor.apply();

	}
	public static String savePicPath(Context context, Bitmap bitmap) {
		String pathURL = Environment.getExternalStorageDirectory().getPath()
				+ "/zhaoge/";
		// The millisecond timestamp gives calls made at different milliseconds different file
		// names.
		String s=System.currentTimeMillis()+"";
		String picName = "PIC"+s+".png";
		File imgFile = new File(pathURL, picName);
		imgFile.mkdirs();
		if (imgFile.exists()) {
			imgFile.delete();
		}
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(imgFile);
			// Bitmap.compress ignores the quality setting for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
			fos.flush();
			fos.close();
			Log.i("TEST", "已经保存到:" + pathURL + picName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		// The path is returned even if the write failed, so the file may not exist.
		return pathURL + picName;

	}

	public static String getPICPath(Context context) {
		sp = context.getSharedPreferences("pic", Context.MODE_PRIVATE);

		// Returns "" until saveIconPath has run at least once.
		return sp.getString("pic", "");
	}


}
