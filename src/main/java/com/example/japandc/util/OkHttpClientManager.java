/*
 * Wraps an OkHttpClient, shared through getInstance, to send form or multipart POSTs
 * asynchronously and hand the body string, or an error, to a ResultCallback on the main thread.
 * Both post methods build a request and pass it to deliver, which enqueues it and posts each
 * outcome through the main-looper Handler. A non-2xx status is turned into an IOException, so
 * callers see it through onError rather than onResponse.
 */
package com.example.japandc.util;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

public class OkHttpClientManager {
	private static OkHttpClientManager instance;
	private OkHttpClient client = new OkHttpClient();
	// 回调在主线程执行
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Creates the instance lazily; the method is synchronized so two threads cannot each create
	 * one.
	 */
	public static synchronized OkHttpClientManager getInstance() {
		if (instance == null) {
			instance = new OkHttpClientManager();
		}
		return instance;
	}

	// 表单post
	public static void postAsyn(String url, ResultCallback<String> callback, Param... params) {
		FormEncodingBuilder builder = new FormEncodingBuilder();
		for (Param param : params) {
			builder.add(param.key, param.value);
		}
		// Each Param becomes one URL-encoded form field; with no params the form body is empty.
		getInstance().deliver(new Request.Builder().url(url).post(builder.build()).build(), callback);
	}

	// 上传文件：files[i]的字段名为fileKeys[i]
	public void _postAsyn(String url, ResultCallback<String> callback, File[] files, String[] fileKeys,
			Param... params) throws IOException {
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		for (Param param : params) {
			builder.addFormDataPart(param.key, param.value);
		}
		// fileKeys must have at least files.length entries, and every file is sent with its own
		// name and a generic binary type.
		for (int i = 0; i < files.length; i++) {
			builder.addFormDataPart(fileKeys[i], files[i].getName(),
					RequestBody.create(MediaType.parse("application/octet-stream"), files[i]));
		}
		deliver(new Request.Builder().url(url).post(builder.build()).build(), callback);
	}

	private void deliver(final Request request, final ResultCallback<String> callback) {
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(final Request req, final IOException e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onError(req, e);
					}
				});
			}

			@Override
			public void onResponse(Response response) {
				try {
					// The body is read before the status check; a bad status then throws, and the
					// catch below routes it to onFailure.
					final String body = response.body().string();
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(body);
						}
					});
				} catch (IOException e) {
					// This reuses the failure path, so network errors and bad statuses both reach
					// callback.onError on the main thread.
					onFailure(request, e);
				}
			}
		});
	}

	public static class Param {
		String key;
		String value;

		public Param(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	public static abstract class ResultCallback<T> {
		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}
}
