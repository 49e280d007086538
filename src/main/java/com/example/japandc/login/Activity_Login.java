/*
 * Login screen: the account and password are trimmed, the password is passed through
 * MD5Manager.getMd5Code, and both are posted with OkHttpClientManager.postAsyn as e_login and
 * e_password. A loading dialog shows until a callback dismisses it. ResultManager's flag then
 * picks an error toast or, on 1, the success path. That path saves the returned data for
 * MainActivity to read, opens MainActivity and finishes this screen. The exit link asks for
 * confirmation, while Back exits at once.
 */
package com.example.japandc.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.japandc.R;
import com.example.japandc.adapter.MyApplication;
import com.example.japandc.data.manager.LocalDateManager;
import com.example.japandc.home.MainActivity;
import com.example.japandc.net.NetWorkStatus;
import com.example.japandc.net.ResultManager;
import com.example.japandc.net.URLManager;
import com.example.japandc.util.MD5Manager;
import com.example.japandc.util.MyWindowUtil;
import com.example.japandc.util.Mytoast;
import com.example.japandc.util.OkHttpClientManager;
import com.example.japandc.view.LoadDialog;
import com.squareup.okhttp.Request;

public class Activity_Login extends Activity implements View.OnClickListener {
	//定义控件
	private Button bt_login ;	//登录按钮
	private EditText	et_name;	//账号
	private EditText et_pwd ;	//密码
	private LinearLayout ll_login ;
	
	private TextView tv_exit;	//退出

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		MyApplication.getInstance().addActivity(this);
		getActionBar().hide();
		
		ll_login = (LinearLayout) findViewById(R.id.ll_login) ;
		// Pads the form down by the value that MyWindowUtil.getTop returns for this activity.
		int top = MyWindowUtil.getTop(this) ;
		ll_login.setPadding(0, top, 0, 0);
		
		findViews() ;
		init() ;
		listener() ;
	}
	
	private void listener() {
		// Both views share the single onClick below, which tells them apart by view id.
		bt_login.setOnClickListener(this) ;
		tv_exit.setOnClickListener(this) ;
	}

	private void init() {
		
	}

	private void findViews() {
		bt_login 	= (Button) findViewById(R.id.bt_login) ;
		et_name 	= (EditText) findViewById(R.id.et_name) ;
		et_pwd 		= (EditText) findViewById(R.id.et_pwd) ;
		tv_exit 	= (TextView) findViewById(R.id.tv_exit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_exit:
			exit();
			break ;
		case R.id.bt_login:	//登录
			// Trimming makes input of only spaces count as empty. The trimmed password is also the
			// text that gets hashed.
			String name = et_name.getText().toString().trim() ;
			String pwd	= et_pwd.getText().toString().trim() ;
			if(name.equals("") || pwd.equals("") ){
				Toast.makeText(this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show() ;
			}else{
				//加密
				pwd = MD5Manager.getMd5Code(pwd) ;
				Login(name,pwd);	//登录
			}
			
			break;
		default:
			break;
		}
	}
	private void exit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// As on the home screen, the positive button carries the cancel label and only closes the
		// dialog, while the negative button exits.
		builder.setTitle("退出对话框").setMessage("确定要退出吗？")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel() ;
							}
						}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MyApplication.getInstance().exit() ;
							}

						});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	
	void Login( String name,String pwd){
		
		// With no network available, no request is made and only a toast is shown.
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Mytoast.show(this, "无网络连接") ;
		}else{
			// Touches outside do not close the dialog; both onError and onResponse dismiss it
			// before doing anything else.
			final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog) ;
			dialog.setCanceledOnTouchOutside(false);
			dialog.show() ;
			//添加登录的post请求
			OkHttpClientManager.postAsyn(URLManager.Login, new OkHttpClientManager.ResultCallback<String>() {

				@Override
				public void onError(Request request, Exception e) {
					dialog.dismiss() ;
					Toast.makeText(Activity_Login.this, "网络异常", Toast.LENGTH_SHORT).show() ;
				}
				@Override
				public void onResponse(String response) {
					dialog.dismiss() ;
					ResultManager manager = new ResultManager(response) ;
					// A flag other than -1, 0 or 1 leaves the user on the form with no message
					// shown.
					switch (manager.getFlag()) {
					case -1:	//失败
						Toast.makeText(Activity_Login.this, "网络错误", Toast.LENGTH_SHORT).show();
						dialog.dismiss() ;
						break;
					case 0:		//账号或密码错误
						Toast.makeText(Activity_Login.this, "帐号或密码错误", Toast.LENGTH_SHORT).show();
						dialog.dismiss() ;
						break;
					case 1:		//登录成功
						Mytoast.show(Activity_Login.this, "登陆成功") ;
						//存到本地
						LocalDateManager.saveUserInfo(Activity_Login.this, manager.getData() );
						
						Intent intent = new Intent(Activity_Login.this,MainActivity.class);
						startActivity(intent);
						// Finishing keeps the login screen from sitting under the home screen in
						// the back stack.
						finish();
						break;
					default:
						break;
					}
				}
			}, new OkHttpClientManager.Param("e_login",name),
				new OkHttpClientManager.Param("e_password",pwd));
		}
	}
	
	/***
	 * 按返回键时直接退出应用
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls MyApplication's exit directly with no dialog, and the event is still passed
		// to the default handler afterward.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyApplication.getInstance().exit();

		}
		return super.onKeyDown(keyCode, event);

	}
}
