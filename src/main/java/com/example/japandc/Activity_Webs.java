/*
 * Shows one notice's page in a WebView. The notice id arrives as the "n_id" intent extra and is
 * appended to the notice URL, and the back icon closes the screen. The screen registers itself
 * with MyApplication, so a global exit can finish it.
 */
package com.example.japandc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.japandc.adapter.MyApplication;
import com.example.japandc.net.URLManager;
import com.example.japandc.util.MyWindowUtil;

//通知内容页面
public class Activity_Webs extends Activity implements View.OnClickListener {
	private LinearLayout ll_webview;
	private ImageView iv_back;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		MyApplication.getInstance().addActivity(this);
		getActionBar().hide();
		ll_webview = (LinearLayout) findViewById(R.id.ll_webview);
		// getTop makes the status bar translucent and returns its height, so this padding keeps
		// the content below the status bar.
		int top = MyWindowUtil.getTop(this);
		ll_webview.setPadding(0, top, 0, 0);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		webview = (WebView) findViewById(R.id.webview);
		iv_back.setOnClickListener(this);
		// 链接在本页面内打开
		webview.setWebViewClient(new WebViewClient());
		// A missing extra gives 0, and an id of 3 loads Inform_context followed by "3".
		int n_id = getIntent().getIntExtra("n_id", 0);
		webview.loadUrl(URLManager.Inform_context + n_id);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}
}
