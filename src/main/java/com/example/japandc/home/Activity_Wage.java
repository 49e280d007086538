/*
 * Salary lookup screen for one month. onCreate binds the views, init sets the current month and
 * fetches it, and picking another month in a date dialog fetches again. Each fetch posts the
 * stored user code and the month to the wage URL. On success it turns the returned rows into maps
 * of name, amount and colour for MyAdapter_Wage. The date field holds the month being shown, and
 * the list field is replaced on every fetch and bound through a new adapter.
 */
package com.example.japandc.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.japandc.R;
import com.example.japandc.adapter.MyAdapter_Wage;
import com.example.japandc.adapter.MyApplication;
import com.example.japandc.data.manager.LocalDateManager;
import com.example.japandc.net.NetWorkStatus;
import com.example.japandc.net.ResultManager;
import com.example.japandc.net.URLManager;
import com.example.japandc.util.MyWindowUtil;
import com.example.japandc.util.Mytoast;
import com.example.japandc.util.OkHttpClientManager;
import com.example.japandc.util.OkHttpClientManager.Param;
import com.example.japandc.util.OkHttpClientManager.ResultCallback;
import com.example.japandc.view.LoadDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//工资查询页面
public class Activity_Wage extends Activity implements OnClickListener {
	private LinearLayout ll_wage;
	private ImageView iv_back;
	private LinearLayout ll_choose_date;
	private TextView tv_choose_date1;// 查询月份
	private ListView listview;
	private List<Map<String, Object>> list;
	private String userCode;
	private String date;// yyyy-MM

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wage);
		MyApplication.getInstance().addActivity(this);
		getActionBar().hide();
		ll_wage = (LinearLayout) findViewById(R.id.ll_wage);
		int top = MyWindowUtil.getTop(Activity_Wage.this);
		ll_wage.setPadding(0, top, 0, 0);
		findViews();
		init();
		listener();
	}

	private void listener() {
		iv_back.setOnClickListener(this);
		ll_choose_date.setOnClickListener(this);
	}

	/**
	 * This must run after findViews, since it writes to tv_choose_date1 and wage() binds the list
	 * view.
	 */
	private void init() {
		userCode = LocalDateManager.getUserCode(this);
		// The month starts as the current one, which is also what the request sends as s_date.
		date = new SimpleDateFormat("yyyy-MM").format(new Date());
		tv_choose_date1.setText(date);
		wage();
	}

	private void wage() {
		// 先清空，避免显示其他月份的工资
		list = new ArrayList<Map<String, Object>>();
		// Replacing the field alone would not change the screen, because the bound adapter still
		// holds the old list, so the empty list is bound here.
		loadlistView();
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Mytoast.show(Activity_Wage.this, "无网络连接");
		} else {
			final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
			// Touching outside does not close the dialog; both callbacks dismiss it before doing
			// anything else.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// OkHttpClientManager delivers these callbacks on the main thread, so they can touch
			// views and show toasts directly.
			OkHttpClientManager.postAsyn(URLManager.Wage, new ResultCallback<String>() {

				@Override
				public void onError(Request request, Exception e) {
					dialog.dismiss();
					Toast.makeText(Activity_Wage.this, "网络异常", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(String response) {
					dialog.dismiss();
					ResultManager rm = new ResultManager(response);
					// -2 means the body was not the server's JSON, -1 a query error and 0 no
					// salary for that month; in those cases the list stays empty.
					switch (rm.getFlag()) {
					case -2:
						Toast.makeText(Activity_Wage.this, "网络错误", Toast.LENGTH_SHORT).show();
						break;
					case -1:
						Toast.makeText(Activity_Wage.this, "查询出错", Toast.LENGTH_SHORT).show();
						break;
					case 0:
						Toast.makeText(Activity_Wage.this, "暂无工资信息", Toast.LENGTH_SHORT).show();
						break;
					case 1:
						// Gson maps JSON numbers inside an Object map to Double, hence the Double
						// casts below.
						Map<String, Object> map = new Gson().fromJson(rm.getData(),
								new TypeToken<Map<String, Object>>() {
								}.getType());
						list = new ArrayList<Map<String, Object>>();
						for (Map<String, Object> row : (List<Map<String, Object>>) map.get("list")) {
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("name", row.get("name"));
							// An amount of 8000 becomes the float 8000.0.
							item.put("money", ((Double) row.get("money")).floatValue());
							// The colour resource is resolved to an ARGB int here, so the adapter
							// gets a ready colour value.
							item.put("color_type", getResources().getColor(color((Double) row.get("type"))));
							list.add(item);
						}
						loadlistView();
						break;
					default:
						break;
					}
				}
			}, new Param("e_code", userCode), new Param("s_date", date));
		}
	}

	// 1 应发：红色，2 扣款：黄色，3 实发合计：紫色
	private int color(double type) {
		switch ((int) type) {
		case 1:
			return R.color.wage_red;
		case 2:
			return R.color.wage_yellow;
		default:
			return R.color.wage_purple;
		}
	}

	// 选择月份
	private void chooseDate() {
		View view = getLayoutInflater().inflate(R.layout.common_datetime, null);
		final DatePicker datepicker = (DatePicker) view.findViewById(R.id.datepicker);
		new AlertDialog.Builder(this).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// DatePicker months run from 0, so index 0 becomes "01". %04d and %02d
						// keep the yyyy-MM shape the server receives, and the picked day is
						// ignored.
						date = String.format("%04d-%02d", datepicker.getYear(), datepicker.getMonth() + 1);
						tv_choose_date1.setText(date);
						wage();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	private void findViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ll_choose_date = (LinearLayout) findViewById(R.id.ll_choose_date);
		tv_choose_date1 = (TextView) findViewById(R.id.tv_choose_date1);
		listview = (ListView) findViewById(R.id.list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_choose_date:
			chooseDate();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a fresh adapter over the current list each time instead of notifying the old one.
	 */
	private void loadlistView() {
		MyAdapter_Wage adapter = new MyAdapter_Wage(Activity_Wage.this, list);
		listview.setAdapter(adapter);
	}
}
