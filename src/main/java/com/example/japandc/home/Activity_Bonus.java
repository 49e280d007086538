/*
 * Shows the signed-in user's bonus list. onCreate looks up the views, reads the stored user code
 * and posts it as e_code to the bonus endpoint without blocking. The callback closes the loading
 * dialog and acts on the ResultManager flag. A flag of 1 parses the data JSON, takes its "list"
 * array into the list field and binds that array to MyAdapter_Bonus on the ListView. The back
 * image finishes the activity.
 */
package com.example.japandc.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.japandc.R;
import com.example.japandc.adapter.MyAdapter_Bonus;
import com.example.japandc.adapter.MyApplication;
import com.example.japandc.data.manager.LocalDateManager;
import com.example.japandc.net.NetWorkStatus;
import com.example.japandc.net.ResultManager;
import com.example.japandc.util.MyWindowUtil;
import com.example.japandc.util.Mytoast;
import com.example.japandc.util.OkHttpClientManager;
import com.example.japandc.util.OkHttpClientManager.Param;
import com.example.japandc.util.OkHttpClientManager.ResultCallback;
import com.example.japandc.view.LoadDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_Bonus extends Activity implements OnClickListener {
	private LinearLayout ll_bonus;
	private ImageView iv_back;
	private ListView listview;
	/**
	 * Rows from the latest flag-1 response. The field is replaced on each such response and handed
	 * by reference to a new adapter.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Stored user code, read once in init and sent as the e_code form parameter of the bonus
	 * request.
	 */
	private String userCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bonus);
		MyApplication.getInstance().addActivity(this);
		getActionBar().hide();
		ll_bonus = (LinearLayout) findViewById(R.id.ll_bonus);
		// The root layout gets a top padding equal to the offset MyWindowUtil.getTop reports for
		// this activity. Left, right and bottom padding are set to 0.
		int top = MyWindowUtil.getTop(Activity_Bonus.this);
		ll_bonus.setPadding(0, top, 0, 0);
		// findViews has to come before init, because the request callback later fills listview,
		// and before listener, which attaches to iv_back.
		findViews();
		init();
		listener();
	}

	private void listener() {
		iv_back.setOnClickListener(this);
	}

	private void init() {
		userCode = LocalDateManager.getUserCode(this);
		bonus();
	}

	private void bonus() {
		// With no network only a toast appears. No dialog is shown and no request is sent, so the
		// list stays empty until the activity is created again.
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Mytoast.show(Activity_Bonus.this, "无网络连接");
		} else {
			final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
			// The loading dialog can't be closed by touching outside it. Every branch of both
			// callbacks dismisses it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			String url = "http://rc-server.example:8080/rc/salary/mobileGetBonusList.shtml";
			OkHttpClientManager.postAsyn(url, new ResultCallback<String>() {

				@Override
				public void onError(Request request, Exception e) {
					dialog.dismiss();
					Toast.makeText(Activity_Bonus.this, "网络异常", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(String response) {
					dialog.dismiss();
					ResultManager rm = new ResultManager(response);
					// The ResultManager flag picks the outcome. -2, -1 and 0 each show a toast and
					// leave the list as it was, and 1 fills it. Any other value only closes the
					// dialog.
					switch (rm.getFlag()) {
					case -2:
						dialog.dismiss();
						Toast.makeText(Activity_Bonus.this, "网络错误", Toast.LENGTH_SHORT).show();
						break;
					case -1:
						dialog.dismiss();
						Toast.makeText(Activity_Bonus.this, "查询出错", Toast.LENGTH_SHORT).show();
						break;
					case 0:
						dialog.dismiss();
						Toast.makeText(Activity_Bonus.this, "无奖金信息", Toast.LENGTH_SHORT).show();
						break;
					case 1:
						dialog.dismiss();
						list = new ArrayList<Map<String, Object>>();
						Map<String, Object> map = new HashMap<String, Object>();
						Gson gson = new Gson();
						// Gson turns a JSON object read as Map<String, Object> into nested maps
						// and lists, so a "list" array of objects becomes a List of Map rows. If
						// "list" is absent, list becomes null.
						map = gson.fromJson(rm.getData(), new TypeToken<Map<String, Object>>() {
						}.getType());
						list = (List<Map<String, Object>>) map.get("list");
						loadlistView();
					default:
						break;
					}
				}
			}, new Param("e_code", userCode));
		}
	}

	private void findViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		listview = (ListView) findViewById(R.id.list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void loadlistView() {
		// A new adapter is built on each load, so the ListView shows the rows of the current list.
		MyAdapter_Bonus adapter = new MyAdapter_Bonus(Activity_Bonus.this, list);
		listview.setAdapter(adapter);
	}
}
