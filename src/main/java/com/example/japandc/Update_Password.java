/*
 * Screen where the signed-in user changes their password. onCreate sets up the layout and views
 * and wires listeners, and init reads the stored user id. Tapping the update button hashes all
 * three fields with MD5Manager and checks that none is empty and that both new entries match; only
 * then does Update_Password post the id, new hash and old hash to the server. A success flag
 * clears the stored user info and opens the login screen.
 */
package com.example.japandc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.japandc.adapter.MyApplication;
import com.example.japandc.data.manager.LocalDateManager;
import com.example.japandc.login.Activity_Login;
import com.example.japandc.net.NetWorkStatus;
import com.example.japandc.net.ResultManager;
import com.example.japandc.util.MD5Manager;
import com.example.japandc.util.MyWindowUtil;
import com.example.japandc.util.Mytoast;
import com.example.japandc.util.OkHttpClientManager;
import com.example.japandc.view.LoadDialog;
import com.squareup.okhttp.Request;

//修改密码页面
public class Update_Password extends Activity implements View.OnClickListener {

	// 原密码
	private EditText et_pwd1;
	// 新密码
	private EditText et_pwd2;
	// 新密码确认
	private EditText et_pwd3;

	private ImageView iv_back;
	private Button bt_update;
	private LinearLayout ll_update_password;
	// 加密后的密码
	private String pwd1;
	/**
	 * Set in onClick just before Update_Password runs, so the request always carries the hashes
	 * from the latest tap.
	 */
	private String pwd2;
	private String pwd3;
	private String userId;
	private String old_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password);
		MyApplication.getInstance().addActivity(this);
		this.getActionBar().hide();
		ll_update_password = (LinearLayout) findViewById(R.id.ll_update_password);
		// 顶部留出的偏移
		int top = MyWindowUtil.getTop(this);
		// Top padding pushes the content below the offset that MyWindowUtil reports, so it is not
		// drawn under the status area.
		ll_update_password.setPadding(0, top, 0, 0);
		// findViews must run before listener, or the listener calls would hit null views.
		findViews();
		init();
		listener();

	}

	// 绑定监听器
	private void listener() {
		iv_back.setOnClickListener(this);
		bt_update.setOnClickListener(this);

	}

	// 初始化
	private void init() {
		int id = LocalDateManager.getUserID(this);
		// The numeric id becomes a string for the form parameter, e.g. 42 becomes "42".
		userId = id + "";
		old_password = LocalDateManager.getPassword(this);
	}

	// 更改密码联网操作
	private void Update_Password() {
		// When offline, only a toast is shown and no dialog is opened, so there is nothing to
		// dismiss.
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Mytoast.show(this, "无网络连接");
		} else {
			final LoadDialog dialog = new LoadDialog(Update_Password.this,
					R.style.FullHeightDialog);
			// The dialog stays up and blocks touches outside it until one of the callbacks
			// dismisses it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			OkHttpClientManager
					.postAsyn(
							"http://server.example:8080/rc/emp/mobileUpdatepassword.shtml",
							new OkHttpClientManager.ResultCallback<String>() {
								@Override
								public void onError(Request request,
										Exception e) {
									dialog.dismiss();
									Toast.makeText(Update_Password.this, "网络异常",
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onResponse(String response) {
									dialog.dismiss();
									ResultManager resultManager = new ResultManager(
											response);
									// The server flag maps as follows: -2 is a network error, -1
									// is a wrong original password, 0 is missing parameters and 1
									// is success. Any other value just closes the dialog without a
									// message.
									switch (resultManager.getFlag()) {
									case -2:
										dialog.dismiss();
										Toast.makeText(Update_Password.this,
												"网络错误", Toast.LENGTH_SHORT)
												.show();
										break;
									case -1:
										dialog.dismiss();
										Toast.makeText(Update_Password.this,
												"原密码错误", Toast.LENGTH_SHORT)
												.show();
										break;
									case 0:
										dialog.dismiss();
										Toast.makeText(Update_Password.this,
												"参数丢失", Toast.LENGTH_SHORT)
												.show();
										break;
									case 1:
										dialog.dismiss();
										Toast.makeText(Update_Password.this,
												"修改成功", Toast.LENGTH_SHORT)
												.show();

										// On success the login screen opens and the stored user
										// info is deleted, so the user has to sign in again with
										// the new password.
										Intent intent = new Intent(
												Update_Password.this,
												Activity_Login.class);
										startActivity(intent);
										LocalDateManager
												.deleteUserInfo(Update_Password.this);
										finish();
										break;

									default:
										break;
									}

								}
							},
							new OkHttpClientManager.Param("e_id", userId),
							new OkHttpClientManager.Param("e_password", pwd2),
							new OkHttpClientManager.Param("old_password", pwd1));
		}
	}

	private void findViews() {
		et_pwd1 = (EditText) findViewById(R.id.et_pwd1);
		et_pwd2 = (EditText) findViewById(R.id.et_pwd2);
		et_pwd3 = (EditText) findViewById(R.id.et_pwd3);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		bt_update = (Button) findViewById(R.id.bt_update);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_update:
			// The hashes are computed before the emptiness check. Emptiness and matching are
			// tested on the trimmed plain text, so "abc " and "abc" count as the same password.
			String pwd = et_pwd1.getText().toString().trim();
			pwd1 = MD5Manager.getMd5Code(pwd);
			String pwd_2 = et_pwd2.getText().toString().trim();
			pwd2 = MD5Manager.getMd5Code(pwd_2);
			String pwd_3 = et_pwd3.getText().toString().trim();
			pwd3 = MD5Manager.getMd5Code(pwd_3);
			if (pwd.equals("") || pwd_2.equals("") || pwd_3.equals("") ) {
				Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
			} else {
				if (pwd_2.equals(pwd_3)) {// 密码是否一致
					Update_Password();
				} else {
					Toast.makeText(this, "输入密码不一致", Toast.LENGTH_SHORT).show();
					// Only the confirmation field is cleared; the other two keep their text for a
					// retry.
					et_pwd3.setText("");
				}
			}

			break;

		}

	}

}
