/*
 * Loads and saves up to three family contacts, each with a name, relation and phone, for the
 * signed-in user. onCreate looks up the nine EditTexts and the save button, reads the stored user
 * id and code, and posts e_code to fetch the current record. On a flag of 1 the "info" map fills
 * each field with its value, or with a hint when the value is empty. Pressing save reads all nine
 * fields, trims them and posts them with e_code and f_id to a create endpoint, then shows a toast
 * for the result. The fields are not reloaded after a save.
 */
package com.example.japandc.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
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
import com.example.japandc.util.OkHttpClientManager.Param;
import com.example.japandc.util.OkHttpClientManager.ResultCallback;
import com.example.japandc.view.LoadDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class Activity_Relation extends Activity implements OnClickListener {
	private LinearLayout ll_relation;
	private ImageView iv_back;
	private EditText et_name1;
	private EditText et_name2;
	private EditText et_name3;
	private EditText et_relation1;
	private EditText et_relation2;
	private EditText et_relation3;
	private EditText et_tel1;
	private EditText et_tel2;
	private EditText et_tel3;
	/**
	 * Text form of the stored numeric user id. It is sent as f_id when saving.
	 */
	private String userId;
	/**
	 * Stored user code, sent as e_code with both the load and the save request.
	 */
	private String userCode;
	private TextView tv_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relation);
		MyApplication.getInstance().addActivity(this);
		getActionBar().hide();
		ll_relation = (LinearLayout) findViewById(R.id.ll_relation);
		int top = MyWindowUtil.getTop(Activity_Relation.this);
		// The root layout is padded at the top by the offset MyWindowUtil.getTop reports. The
		// other sides are set to 0.
		ll_relation.setPadding(0, top, 0, 0);
		// The nine EditTexts must be found before init starts the load, because the callback
		// writes into them.
		findViews();
		init();
		listener();
	}

	private void listener() {
		iv_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}

	private void init() {
		int ID = LocalDateManager.getUserID(this);
		// Concatenation with an empty string turns the int into text, for example 42 becomes "42".
		userId = ID + "";
		userCode = LocalDateManager.getUserCode(this);
		Relation();
	}

	private void Relation() {
		// Without a network only a toast appears. No request is sent, and the fields stay as laid
		// out.
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Mytoast.show(Activity_Relation.this, "无网络连接");
		} else {
			final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
			// The dialog can't be closed by an outside touch. Each callback branch dismisses it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			String url = "http://rc-server.example:8080/rc/family/mobileGetFamilyInfo.shtml";
			OkHttpClientManager.postAsyn(url, new ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					dialog.dismiss();
					Toast.makeText(Activity_Relation.this, "网络异常", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(String response) {
					dialog.dismiss();
					ResultManager rm = new ResultManager(response);
					// -2, -1 and 0 show a toast and leave the fields unchanged. 1 fills them, and
					// any other flag only closes the dialog.
					switch (rm.getFlag()) {
					case -2:
						dialog.dismiss();
						Toast.makeText(Activity_Relation.this, "网络错误", Toast.LENGTH_SHORT).show();
						break;
					case -1:
						dialog.dismiss();
						Toast.makeText(Activity_Relation.this, "不好！查询出错了", Toast.LENGTH_SHORT).show();
						break;
					case 0:
						dialog.dismiss();
						Toast.makeText(Activity_Relation.this, "无家属信息", Toast.LENGTH_SHORT).show();
						break;
					case 1:
						dialog.dismiss();
						Map<String, Object> map = new HashMap<String, Object>();
						Map<String, Object> map1 = new HashMap<String, Object>();
						Gson gson = new Gson();
						map = gson.fromJson(rm.getData(), new TypeToken<Map<String, Object>>() {
						}.getType());
						// The data JSON holds the record under "info", parsed by Gson into a
						// nested map keyed f_name1..3, f_tel1..3 and f_relation1..3. These are the
						// same keys used as Param names on save.
						map1 = (Map<String, Object>) map.get("info");
						// Each of the nine fields follows one rule. A non-null, non-empty string
						// is set as the text. Otherwise only the hint is set, and the text stays
						// as it was.
						String f_name1 = (String) map1.get("f_name1");
						// An exception inside this block is printed, and the fields after it are
						// still filled.
						try {
							if (f_name1 != null && !f_name1.isEmpty()) {
								et_name1.setText(f_name1);

							} else {
								// A hint is not part of the text, so a field showing only this
								// hint reads back as an empty string when saved.
								et_name1.setHint("暂未填写");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						String f_tel1 = (String) map1.get("f_tel1");
						try {
							if (f_tel1 != null && !f_tel1.isEmpty()) {
								et_tel1.setText(f_tel1);

							} else {
								et_tel1.setHint("暂未填写");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						String f_relation1 = (String) map1.get("f_relation1");
						try {
							if (f_relation1 != null && !f_relation1.isEmpty()) {
								et_relation1.setText(f_relation1);
							} else {
								et_relation1.setHint("暂未填写");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						String f_name2 = (String) map1.get("f_name2");
						try {
							if (f_name2 != null && !f_name2.isEmpty()) {
								et_name2.setText(f_name2);
							} else {
								et_name2.setHint("暂未填写");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						String f_tel2 = (String) map1.get("f_tel2");
						try {
							if (f_tel2 != null && !f_tel2.isEmpty()) {
								et_tel2.setText(f_tel2);
							} else {
								et_tel2.setHint("暂未填写");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						String f_relation2 = (String) map1.get("f_relation2");
						try {
							if (f_relation2 != null && !f_relation2.isEmpty()) {
								et_relation2.setText(f_relation2);
							} else {
								et_relation2.setHint("暂未填写");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						String f_name3 = (String) map1.get("f_name3");
						try {
							if (f_name3 != null && !f_name3.isEmpty()) {
								et_name3.setText(f_name3);
							} else {
								et_name3.setHint("暂未填写");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						String f_tel3 = (String) map1.get("f_tel3");
						try {
							if (f_tel3 != null && !f_tel3.isEmpty()) {
								et_tel3.setText(f_tel3);
							} else {
								et_tel3.setHint("暂未填写");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						String f_relation3 = (String) map1.get("f_relation3");
						try {
							if (f_relation3 != null && !f_relation3.isEmpty()) {
								et_relation3.setText(f_relation3);
							} else {
								et_relation3.setHint("暂未填写");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					// A flag outside -2..1 changes no field.
					default:
						break;
					}

				}
			}, new Param("e_code", userCode));
		}
	}

	private void findViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_save = (TextView) findViewById(R.id.tv_save);
		et_name1 = (EditText) findViewById(R.id.et_name1);
		et_name2 = (EditText) findViewById(R.id.et_name2);
		et_name3 = (EditText) findViewById(R.id.et_name3);
		et_tel1 = (EditText) findViewById(R.id.et_tel1);
		et_tel2 = (EditText) findViewById(R.id.et_tel2);
		et_tel3 = (EditText) findViewById(R.id.et_tel3);
		et_relation1 = (EditText) findViewById(R.id.et_relation1);
		et_relation2 = (EditText) findViewById(R.id.et_relation2);
		et_relation3 = (EditText) findViewById(R.id.et_relation3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_save:
			String name1;
			String name2;
			String name3;
			String tel1;
			String tel2;
			String tel3;
			String relation1;
			String relation2;
			String relation3;
			// Values are trimmed before sending, for example "  Tom " becomes "Tom". A field left
			// blank sends an empty string, even if its hint is visible.
			name1 = et_name1.getText().toString().trim();
			name2 = et_name2.getText().toString().trim();
			name3 = et_name3.getText().toString().trim();
			tel1 = et_tel1.getText().toString().trim();
			tel2 = et_tel2.getText().toString().trim();
			tel3 = et_tel3.getText().toString().trim();
			relation1 = et_relation1.getText().toString().trim();
			relation2 = et_relation2.getText().toString().trim();
			relation3 = et_relation3.getText().toString().trim();
			// Without a network only a toast appears. What the user typed stays in the fields, so
			// save can be pressed again later.
			if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
				Mytoast.show(Activity_Relation.this, "无网络连接");
			} else {
				// A fresh non-cancelable loading dialog is created for each save.
				final LoadDialog dialog = new LoadDialog(Activity_Relation.this, R.style.FullHeightDialog);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				String url = "http://rc-server.example:8080/rc/family/familyCreate.shtml";
				// The request carries e_code, f_id and the nine trimmed values under the same keys
				// the load reads. The response only drives a toast, and the fields keep what was
				// typed.
				OkHttpClientManager.postAsyn(url, new ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						dialog.dismiss();
						Toast.makeText(Activity_Relation.this, "网络异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						dialog.dismiss();
						ResultManager rm = new ResultManager(response);
						// 1 reports success. -1 and 0 report a save error or failure, and -2 a
						// network error. Other flags only close the dialog.
						switch (rm.getFlag()) {
						case -2:
							dialog.dismiss();
							Toast.makeText(Activity_Relation.this, "网络错误", Toast.LENGTH_SHORT).show();
							break;
						case -1:
							dialog.dismiss();
							Toast.makeText(Activity_Relation.this, "保存出错", Toast.LENGTH_SHORT).show();
							break;
						case 0:
							dialog.dismiss();
							Toast.makeText(Activity_Relation.this, "保存失败", Toast.LENGTH_SHORT).show();
							break;
						case 1:
							dialog.dismiss();
							Toast.makeText(Activity_Relation.this, "保存成功", Toast.LENGTH_SHORT).show();
						default:
							break;
						}
					}
				}, new Param("e_code", userCode), new Param("f_id", userId), new Param("f_name1", name1),
						new Param("f_name2", name2), new Param("f_name3", name3), new Param("f_tel1", tel1),
						new Param("f_tel2", tel2), new Param("f_tel3", tel3), new Param("f_relation1", relation1),
						new Param("f_relation2", relation2), new Param("f_relation3", relation3));
			}
			break;
		default:
			break;
		}
	}
}
