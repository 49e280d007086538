/*
 * Shows a list of notices and opens one when it is tapped. onCreate looks up the views and posts a
 * request with no parameters to the notice endpoint. On a flag of 1 the callback parses the data
 * JSON and binds its "list" array to MyAdapter_Inform. The same list field then serves the
 * item-click listener: the tapped row's n_id is read and passed as an int extra to Activity_Webs.
 * The back image finishes the activity.
 */
package com.example.japandc.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.japandc.Activity_Webs;
import com.example.japandc.R;
import com.example.japandc.adapter.MyAdapter_Inform;
import com.example.japandc.adapter.MyApplication;
import com.example.japandc.net.NetWorkStatus;
import com.example.japandc.net.ResultManager;
import com.example.japandc.util.MyWindowUtil;
import com.example.japandc.util.Mytoast;
import com.example.japandc.util.OkHttpClientManager;
import com.example.japandc.util.OkHttpClientManager.ResultCallback;
import com.example.japandc.view.LoadDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_Inform extends Activity implements OnClickListener {

	private LinearLayout ll_inform;
	private ListView listview;
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inform);
		MyApplication.getInstance().addActivity(this);
		getActionBar().hide();
		ll_inform = (LinearLayout) findViewById(R.id.ll_inform);
		int top = MyWindowUtil.getTop(Activity_Inform.this);
		// The root layout is padded at the top by the offset MyWindowUtil.getTop gives. The other
		// sides are set to 0.
		ll_inform.setPadding(0, top, 0, 0);
		// Views are looked up before init starts the request, because the callback uses listview.
		findViews();
		init();
		listener();
	}

	private void listener() {
		iv_back.setOnClickListener(this);
	}

	private void init() {
		// The notice request needs no stored user value, so init only starts the load.
		Inform();
	}

	private void findViews() {
		listview = (ListView) findViewById(R.id.list);
		iv_back = (ImageView) findViewById(R.id.iv_back);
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

	void Inform() {
		// Without a network a toast is shown and nothing is requested. No dialog appears and the
		// list stays empty.
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Mytoast.show(Activity_Inform.this, "无网络连接");
		} else {
			final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
			// The dialog ignores touches outside it. Each callback branch dismisses it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			String url = "http://rc-server.example:8080/rc/notice/mobileGetNoticeList.shtml";
			OkHttpClientManager.postAsyn(url, new ResultCallback<String>() {

				@Override
				public void onError(Request request, Exception e) {
					dialog.dismiss();
					Toast.makeText(Activity_Inform.this, "网络异常", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(String response) {
					dialog.dismiss();
					ResultManager rm = new ResultManager(response);
					// -2, -1 and 0 only show a toast, leaving any earlier list and adapter in
					// place. 1 replaces the list and rebinds the view. Other flags just close the
					// dialog.
					switch (rm.getFlag()) {
					case -2:
						dialog.dismiss();
						Toast.makeText(Activity_Inform.this, "网络错误", Toast.LENGTH_SHORT).show();
						break;
					case -1:
						dialog.dismiss();
						Toast.makeText(Activity_Inform.this, "查询出错", Toast.LENGTH_SHORT).show();
						break;
					case 0:
						dialog.dismiss();
						Toast.makeText(Activity_Inform.this, "暂无公告信息", Toast.LENGTH_SHORT).show();
						break;
					case 1:
						dialog.dismiss();
						list = new ArrayList<Map<String, Object>>();
						Map<String, Object> map = new HashMap<String, Object>();
						Gson gson = new Gson();
						// Nested JSON objects come back as maps and arrays as lists, so "list"
						// casts to a List of Map rows. A missing key leaves list null.
						map = gson.fromJson(rm.getData(), new TypeToken<Map<String, Object>>() {
						}.getType());
						list = (List<Map<String, Object>>) map.get("list");
						loadlistView();

					default:
						break;
					}
				}
			});
		}
	}

	/**
	 * Shared by the response callback, which replaces it, and the item listener, which reads it at
	 * click time. Both see the list that was last bound, since loadlistView binds the field
	 * itself.
	 */
	private List<Map<String, Object>> list;

	void loadlistView() {
		MyAdapter_Inform adapter = new MyAdapter_Inform(Activity_Inform.this, list);
		listview.setAdapter(adapter);
		// The listener indexes the same list the adapter was built from, so position matches the
		// tapped row.
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Activity_Inform.this, Activity_Webs.class);
				// Gson parses JSON numbers into Double
				double nid = (Double) list.get(position).get("n_id");
				// The cast truncates toward zero, so an n_id of 12.0 gives 12. The Double cast
				// above needs n_id to be a JSON number.
				int n_id = (int) nid;
				// Activity_Webs receives the notice id as an int extra under "n_id".
				intent.putExtra("n_id", n_id);
				startActivity(intent);
			}
		});
	}
}
