/*
 * Shows and edits the signed-in user's profile. On creation it logs in again with the stored user
 * name and password, saves the returned data through LocalDateManager, reads it back and fills the
 * avatar and text fields. Tapping the avatar row opens a popup that starts a camera or gallery
 * pick through Photoget; its result reaches onActivityResult, which hands it with the handler to
 * Photoget.toPhotoZoom. A message with what 0 then shows the stored picture and uploads it, and on
 * success init runs again to refresh the profile. Other controls go back, open the password screen
 * or confirm logging out.
 */
package com.example.japandc.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.japandc.R;
import com.example.japandc.Update_Password;
import com.example.japandc.adapter.MyApplication;
import com.example.japandc.data.manager.LocalDateManager;
import com.example.japandc.login.Activity_Login;
import com.example.japandc.net.ResultManager;
import com.example.japandc.util.ImageLoaderManager;
import com.example.japandc.util.MyWindowUtil;
import com.example.japandc.util.OkHttpClientManager;
import com.example.japandc.view.CircleImageView;
import com.example.japandc.view.LoadDialog;
import com.example.japandc.view.Photoget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Activity_Setting extends Activity implements View.OnClickListener {

	private LinearLayout ll_setting;
	private TextView tv_date;// 出生日期
	private ImageView iv_back;
	private RelativeLayout rl_update;
	private RelativeLayout rl_head;
	private Button bt_exit;

	private TextView tv_name;// 姓名
	private TextView tv_department;// 部门
	private TextView tv_number;// 工号
	private TextView tv_tel;// 电话
	private TextView tv_address;// 地址

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * options stays null until the first successful login reply in init; the handler shows the
	 * local picture without it.
	 */
	private DisplayImageOptions options;
	private CircleImageView iv_head;// 头像

	private String e_ico;
	private String e_name;
	private String e_birth;
	private String e_dpt;
	private String e_code;
	private String e_tel;
	private String e_address;

	// 裁剪完成后显示并上传新头像
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// The picture path and user id both come from local storage; the file is shown in
				// the avatar view at once, before the upload, so the new picture appears even if
				// the upload then fails.
				String imagePath = LocalDateManager.getPICPath(Activity_Setting.this);
				int member_id = LocalDateManager.getUserID(Activity_Setting.this);
				final String e_id = member_id + "";
				File imgFile = new File(imagePath);
				imageLoader.displayImage("file://" + imgFile.getAbsolutePath(), iv_head);
				// The file and key arrays are paired by index, so the single picture is sent under
				// the form key e_ico, with e_id as a plain parameter.
				File[] files = { imgFile };
				String[] fileKeys = new String[] { "e_ico" };
				try {
					final LoadDialog dialog = new LoadDialog(Activity_Setting.this, R.style.FullHeightDialog);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					OkHttpClientManager okHttpClientManager = OkHttpClientManager.getInstance();
					okHttpClientManager._postAsyn("http://server.example:8080/rc/emp/mobileUpdateIco.shtml", new OkHttpClientManager.ResultCallback<String>() {

						@Override
						public void onError(Request request, Exception e) {
							dialog.dismiss();
							Toast.makeText(Activity_Setting.this, "网络异常", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onResponse(String response) {
							dialog.dismiss();
							ResultManager resultManager = new ResultManager(response);
							int result = resultManager.getFlag();
							// Only flag 1 goes further: init() logs in again so the profile and
							// avatar address are reloaded from the server; flags -2, -1 and 0 each
							// show an error toast and leave the local preview in place.
							switch (result) {
							case -2:
								dialog.dismiss();
								Toast.makeText(Activity_Setting.this, "网络错误", Toast.LENGTH_SHORT).show();
								break;
							case -1:
								dialog.dismiss();
								Toast.makeText(Activity_Setting.this, "修改出错", Toast.LENGTH_SHORT).show();
								break;
							case 0:
								dialog.dismiss();
								Toast.makeText(Activity_Setting.this, "修改失败", Toast.LENGTH_SHORT).show();
								break;
							case 1:
								dialog.dismiss();
								init();
								break;
							}

						}
					}, files, fileKeys, new OkHttpClientManager.Param("e_id", e_id));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		MyApplication.getInstance().addActivity(this);
		this.getActionBar().hide();
		// 状态栏透明化解决
		ll_setting = (LinearLayout) findViewById(R.id.ll_setting);
		int top = MyWindowUtil.getTop(this);
		ll_setting.setPadding(0, top, 0, 0);
		inits();
		// findViews must precede init and listener: init's callback writes to the views and
		// listener registers clicks on them.
		findViews();
		init();
		listener();
	}

	private void inits() {

	}

	private void listener() {
		iv_back.setOnClickListener(this);
		tv_date.setOnClickListener(this);
		rl_update.setOnClickListener(this);
		rl_head.setOnClickListener(this);
		bt_exit.setOnClickListener(this);
	}

	private void init() {
		// Credentials come from local storage and are posted as e_login and e_password; this
		// repeated login is how the screen gets fresh profile data.
		String user = LocalDateManager.getUser(this);
		String password = LocalDateManager.getPassword(this);
		OkHttpClientManager.postAsyn("http://server.example:8080/rc/emp/mobileLogin.shtml", new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(Activity_Setting.this, "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				ResultManager resultManager = new ResultManager(response);
				if (resultManager.getFlag() != 1) {// 登录信息未通过，保留本地信息
					return;
				}
				// The reply data is saved first and then read back through getUserInfo, so the
				// views show what was stored locally.
				LocalDateManager.saveUserInfo(Activity_Setting.this, resultManager.getData());
				// 头像显示配置
				options = ImageLoaderManager.setImageLoder(imageLoader,
						Activity_Setting.this, R.drawable.headnoimage);
				Map<String, Object> infoMap1 = new HashMap<String, Object>();
				Map<String, Object> infoMap = new HashMap<String, Object>();
				String userInfo = LocalDateManager.getUserInfo(Activity_Setting.this);
				Gson gson1 = new Gson();
				infoMap1 = gson1.fromJson(userInfo, new TypeToken<Map<String, Object>>() {
				}.getType());
				infoMap = (Map<String, Object>) infoMap1.get("info");
				// An empty info map leaves every view and field unchanged.
				if (infoMap.size() > 0) {
					e_ico = (String) infoMap.get("e_ico");
					// e_ico is appended to the server's base path to form the avatar address.
					String url = "http://server.example:8080/rc/" + e_ico;
					imageLoader.displayImage(url, iv_head, options);
					// 姓名
					e_name = (String) infoMap.get("e_name");
					// Each text field shows 暂无 (none yet) when its value is missing or empty; the
					// name is set outside the try block while the rest share one, so a non-string
					// value stops the fields after it.
					if (e_name != null && !e_name.isEmpty()) {
						tv_name.setText(e_name);
					} else {
						tv_name.setText("暂无");
					}

					try {
						// 出生时间
						e_birth = (String) infoMap.get("e_birth_str");
						if (e_birth != null && !e_birth.isEmpty()) {
							tv_date.setText(e_birth);
						} else {
							tv_date.setText("暂无");
						}
						// 部门
						e_dpt = (String) infoMap.get("e_dpt");
						if (e_dpt != null && !e_dpt.isEmpty()) {
							tv_department.setText(e_dpt);
						} else {
							tv_department.setText("暂无");
						}

						// 工号
						e_code = (String) infoMap.get("e_code");
						if (e_code != null && !e_code.isEmpty()) {
							tv_number.setText(e_code);
						} else {
							tv_number.setText("暂无");
						}
						// 地址
						e_address = (String) infoMap.get("e_address");
						if (e_address != null && !e_address.isEmpty()) {
							tv_address.setText(e_address);
						} else {
							tv_address.setText("暂无");
						}
						// 联系电话
						e_tel = (String) infoMap.get("e_tel");
						if (e_tel != null && !e_tel.isEmpty()) {
							tv_tel.setText(e_tel);
						} else {
							tv_tel.setText("暂无");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, new OkHttpClientManager.Param("e_login", user), new OkHttpClientManager.Param("e_password", password));
	}

	private void findViews() {
		iv_head = (CircleImageView) findViewById(R.id.iv_head);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_department = (TextView) findViewById(R.id.tv_tepartment);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_address = (TextView) findViewById(R.id.tv_address);
		rl_update = (RelativeLayout) findViewById(R.id.rl_update);
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		bt_exit = (Button) findViewById(R.id.bt_exit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_head:
			// 选择头像弹窗
			PopupWindow pop = new PopupWindow(this);
			View view = getLayoutInflater().inflate(R.layout.my_pop, null);
			Button btn_tack_photo = (Button) view.findViewById(R.id.btn_tack_photos);
			Button btn_select_photo = (Button) view.findViewById(R.id.btn_select_photos);

			Button btn_cancle = (Button) view.findViewById(R.id.btn_cancel);

			btn_tack_photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View button) {
					Photoget.takephoto(Activity_Setting.this);
					pop.dismiss();
				}
			});
			btn_select_photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View button) {
					Photoget.getphoto(Activity_Setting.this);
					pop.dismiss();
				}
			});

			btn_cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View button) {
					pop.dismiss();
				}
			});

			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.MATCH_PARENT);
			pop.setContentView(view);
			// Being focusable and outside-touchable lets a back press or a touch outside its
			// content close the popup.
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.setAnimationStyle(-1);
			pop.setBackgroundDrawable(new ColorDrawable(0x88000000));
			pop.showAtLocation(iv_head, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.rl_update:
			Intent intent_update = new Intent(Activity_Setting.this, Update_Password.class);
			startActivity(intent_update);
			break;
		case R.id.bt_exit:
			AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Setting.this);
			// The button labelled 取消 (cancel) is the positive button and only closes the dialog;
			// the one labelled 确定 (confirm) is the negative button and performs the logout.
			builder.setTitle("退出对话框").setMessage("确定要退出吗？").setPositiveButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Logging out starts the login screen and then deletes the stored user info;
					// this activity itself is not finished here.
					Intent intent = new Intent(Activity_Setting.this, Activity_Login.class);
					startActivity(intent);
					LocalDateManager.deleteUserInfo(Activity_Setting.this);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, whatever its request code, is passed to Photoget.toPhotoZoom with the
		// handler, which acts only on messages whose what is 0.
		Photoget.toPhotoZoom(requestCode, data, this, handler);
	}
}
