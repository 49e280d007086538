/*
 * Shows the signed-in user's holiday balances for two years. On creation the screen binds its
 * views, records today's date, reads the stored user code and posts it as e_code. The asynchronous
 * reply is judged by ResultManager's flag, and only flag 1 fills the views from the nested "info"
 * map of the returned data. A loading dialog covers the screen from the start of the request until
 * a reply or an error arrives, and the back arrow finishes the activity.
 */
package com.example.japandc.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.japandc.R;
import com.example.japandc.adapter.MyApplication;
import com.example.japandc.data.manager.LocalDateManager;
import com.example.japandc.net.NetWorkStatus;
import com.example.japandc.net.ResultManager;
import com.example.japandc.util.MyWindowUtil;
import com.example.japandc.util.Mytoast;
import com.example.japandc.util.OkHttpClientManager;
import com.example.japandc.view.LoadDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Activity_Rest extends Activity implements View.OnClickListener {
	private LinearLayout ll_rest;
	private TextView tv_jzrq;// 截止日期
	private TextView tv_syts1;// 剩余天数1
	private TextView tv_syts2;// 剩余天数2
	private TextView tv_yxq;// 有效期
	private ImageView iv_back;
	private String newDate;
	private String userCode;
	private TextView tv_date1;// 年度1
	private TextView tv_date2;// 年度2

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rest);
		MyApplication.getInstance().addActivity(this);
		this.getActionBar().hide();
		// 状态栏透明化解决
		ll_rest = (LinearLayout) findViewById(R.id.ll_rest);
		int top = MyWindowUtil.getTop(this);
		ll_rest.setPadding(0, top, 0, 0);
		// findViews must run before init and listener, because init starts the request whose
		// callback writes into the text views, and listener needs iv_back.
		findViews();
		init();
		listener();
	}

	private void listener() {
		iv_back.setOnClickListener(this);
	}

	private void init() {
		// The pattern gives a zero-padded year, month and day joined by hyphens; it is taken once
		// here, so the shown date is when the screen opened, not when the reply arrived.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		newDate = sdf.format(date);
		userCode = LocalDateManager.getUserCode(this);
		Rest();
	}

	private void Rest() {
		// With no network only a toast appears and no dialog or request is created, so every view
		// keeps its layout default.
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Mytoast.show(this, "无网络连接");
		} else {
			final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
			// Touches outside do not close the dialog, so it stays up until onError or onResponse
			// dismisses it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			OkHttpClientManager.postAsyn("http://server.example:8080/rc/holiday/mobileGetHolidayInfo.shtml", new OkHttpClientManager.ResultCallback<String>() {

				@Override
				public void onError(Request request, Exception e) {
					dialog.dismiss();
					Toast.makeText(Activity_Rest.this, "网络异常", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(String response) {
					dialog.dismiss();
					ResultManager resultManager = new ResultManager(response);
					// Flags -2, -1 and 0 each only show a message; a value other than these and 1
					// matches no case and shows nothing.
					int result = resultManager.getFlag();
					switch (result) {
					case -2:
						dialog.dismiss();
						Toast.makeText(Activity_Rest.this, "网络错误", Toast.LENGTH_SHORT).show();
						break;

					case -1:
						dialog.dismiss();
						Toast.makeText(Activity_Rest.this, "查询出错", Toast.LENGTH_SHORT).show();
						break;
					case 0:
						dialog.dismiss();
						Toast.makeText(Activity_Rest.this, "暂无休假信息", Toast.LENGTH_SHORT).show();
						break;
					case 1:
						dialog.dismiss();
						Map<String, Object> infoMap1 = new HashMap<String, Object>();
						Map<String, Object> infoMap = new HashMap<String, Object>();
						Gson gson1 = new Gson();
						// Gson turns a JSON object into Map<String, Object> with nested objects as
						// maps and every JSON number as Double, which is why the year and
						// remaining-day values below are cast to Double.
						infoMap1 = gson1.fromJson(resultManager.getData(), new TypeToken<Map<String, Object>>() {
						}.getType());
						infoMap = (Map<String, Object>) infoMap1.get("info");
						if (infoMap.size() > 0) {
							// 截止日期
							try {
								tv_jzrq.setText(newDate);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// 年度1
							try {
								double h_year1 = (Double) infoMap.get("h_year1");
								// Casting to int drops the fraction, so 2.0 is shown as 2 and 4.5
								// as 4.
								int year1 = (int) h_year1;
								String strYear1 = year1 + "";
								if (strYear1 != null && strYear1 != "") {
									tv_date1.setText(strYear1);
								} else {
									tv_date1.setText("");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// 剩余天数1
							try {
								double h_remain1 = (Double) infoMap.get("h_remain1");
								int swt1 = (int) h_remain1;
								String strSWT1 = swt1 + "";
								if (strSWT1 != null && strSWT1 != "") {
									tv_syts1.setText(strSWT1);
								} else {
									tv_syts1.setText("");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// 有效期
							try {
								// The validity text is used as the string sent, not converted from
								// a number like the other fields.
								String h_date1_str = (String) infoMap.get("h_date1_str");
								if (h_date1_str != null && h_date1_str != "") {
									tv_yxq.setText(h_date1_str);
								} else {
									tv_yxq.setText("");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// 年度2
							try {
								double h_year2 = (Double) infoMap.get("h_year2");
								int year2 = (int) h_year2;
								String strYear2 = year2 + "";
								if (strYear2 != null && strYear2 != "") {
									tv_date2.setText(strYear2);
								} else {
									tv_date2.setText("");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// 剩余天数2
							try {
								double h_remain2 = (Double) infoMap.get("h_remain2");
								int swt2 = (int) h_remain2;
								String strSWT2 = swt2 + "";
								if (strSWT2 != null && strSWT2 != "") {
									tv_syts2.setText(strSWT2);
								} else {
									tv_syts2.setText("");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
					}

				}
			}, new OkHttpClientManager.Param("e_code", userCode));
		}
	}

	private void findViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_jzrq = (TextView) findViewById(R.id.tv_jzrq);
		tv_syts1 = (TextView) findViewById(R.id.tv_syts1);
		tv_syts2 = (TextView) findViewById(R.id.tv_syts2);
		tv_yxq = (TextView) findViewById(R.id.tv_yxq);
		tv_date1 = (TextView) findViewById(R.id.tv_date1);
		tv_date2 = (TextView) findViewById(R.id.tv_date2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

}
