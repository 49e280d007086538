/*
 * Home screen: it shows the signed-in user's avatar, name and staff number from the user JSON that
 * Activity_Login saved through LocalDateManager, above a six-cell grid whose cells open the
 * feature screens. onCreate registers the activity with MyApplication, then calls findViews, init
 * and listener in that order. onResume calls load, so the header is filled again each time the
 * screen comes back to the foreground. Back is intercepted to ask for confirmation before calling
 * MyApplication's exit.
 */
package com.example.japandc.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.japandc.R;
import com.example.japandc.adapter.MyApplication;
import com.example.japandc.data.manager.LocalDateManager;
import com.example.japandc.util.ImageLoaderManager;
import com.example.japandc.view.CircleImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {
	//定义控件
	private GridView gv;
	private CircleImageView iv_head ;	//头像	
	private TextView tv_name ;	//姓名
	private TextView tv_number ;	//工号
	
	//加载图片使用
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Rebuilt on every load call by ImageLoaderManager, with R.drawable.head passed in; it stays
	 * null until the first onResume.
	 */
	private DisplayImageOptions options ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MyApplication.getInstance().addActivity(this);
		getActionBar().hide();
		
		findViews();
		init();
		listener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate means that user data saved while another screen was
		// on top is shown when this one returns.
		load() ;
	}
	
	/**
	 * 加载用户信息和头像
	 */
	private void load() {
		//图片初始化
		options = ImageLoaderManager.setImageLoder(imageLoader, this, R.drawable.head) ;
		Map<String, Object> map = new HashMap<String, Object>() ;
		Map<String, Object> njson = new HashMap<String, Object>() ;
		//解析工具
		String info  = LocalDateManager.getUserInfo(this) ;
		Gson gson = new Gson() ;
		// Gson gives the stored string back as a generic map and nested JSON objects as maps as
		// well, which is what lets the nested info object be cast to a Map.
		njson = gson.fromJson(info, new TypeToken<Map<String, Object>>(){}.getType()) ;
		njson = (Map<String, Object>) njson.get("info");
		
		// Only a non-empty info object updates the header; with an empty one the views keep
		// whatever they showed before.
		if(njson.size() > 0 ){
			//获取头像
			String e_ico	= (String) njson.get("e_ico") ;
			// e_ico holds a path relative to the server's rc root, which is written out here
			// rather than taken from URLManager.
			String picurl	= "http://rc-server.example:8080/rc/" + e_ico;
			imageLoader.displayImage(picurl, iv_head, options);
			
			//获取姓名
			try {
				// Each field has its own try, so a value that is not a string only skips that
				// field. An absent or empty name shows 暂无 instead.
				String name 	= (String) njson.get("e_name");
				if(name != null && !name.equals(""))
					tv_name.setText(name); 
				else
					tv_name.setText("暂无") ;
			} catch (Exception e) {
				e.printStackTrace() ;
			}
			//获取工号
			try {
				// Same handling as the name: a missing or empty e_code shows 暂无.
				String e_code = (String) njson.get("e_code") ;
				if(e_code != null && !e_code.equals(""))
					tv_number.setText(e_code) ;
				else
					tv_number.setText("暂无") ;
			} catch (Exception e) {
				e.printStackTrace() ;
			}
		
			
		}
	}
	
	private void listener() {
		
	}

	private void init() {
		
		//设置数据
		String[] icon_name =getResources().getStringArray(R.array.icon_name) ;
		// The order and count here must match R.array.icon_name, because the loop indexes both
		// arrays by i up to image.length. The click switch below also maps positions to screens in
		// this order.
		int[] image = {R.drawable.chaxun ,R.drawable.tongzhi ,R.drawable.xiujia,
				R.drawable.jiangjin,R.drawable.jiashu,R.drawable.zhezhi}; 
		List<Map<String,Object>> gridItems = new ArrayList<Map<String,Object>>() ;
		for (int i = 0; i < image.length; i++) {
			Map<String,Object> gridItem = new HashMap<String, Object>() ;
			// These keys are the from names that the SimpleAdapter maps onto iv_icon and tv_name,
			// so renaming one needs the other renamed too.
			gridItem.put("image", image[i]) ;
			gridItem.put("icon_name", icon_name[i]) ;
			gridItems.add(gridItem) ;
		}
		//为gridView适配数据
		SimpleAdapter simpleAdapter = 
				new SimpleAdapter(MainActivity.this, gridItems, R.layout.item_gridview
				, new String[]{"image","icon_name"}
				, new int[]{R.id.iv_icon,R.id.tv_name});
		gv.setAdapter(simpleAdapter);
		
		//给GridView设置事件
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener( ) {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position runs from 0 to 5 in the order of the image array. Each case starts its
				// screen without finishing this one, so Back from there returns here.
				switch (position) {
				case 0:		//查询
					Intent intent = new Intent(MainActivity.this,Activity_Wage.class) ;
					startActivity(intent);
					break;
				case 1:		//通知
					Intent intent1 = new Intent(MainActivity.this,Activity_Inform.class) ;
					startActivity(intent1);
					break ;
				case 2:		//休假
					Intent intent2 = new Intent(MainActivity.this,Activity_Rest.class) ;
					startActivity(intent2);
					break;
				case 3:		//奖金
					Intent intent3 = new Intent(MainActivity.this,Activity_Bonus.class) ;
					startActivity(intent3);
					break ;
				case 4:		//家属
					Intent intent4 = new Intent(MainActivity.this,Activity_Relation.class) ;
					startActivity(intent4);
					break ;
				case 5:		//设置
					Intent intent5 = new Intent(MainActivity.this,Activity_Setting.class) ;
					startActivity(intent5);
					break ;
				}
			}
		});
	}

	
	
	
	
	/**
	 * Must run before init and load, since both dereference these fields.
	 */
	private void findViews() {
		gv = (GridView) findViewById(R.id.gv) ;
		iv_head 	= (CircleImageView) findViewById(R.id.iv_head) ;
		tv_name 	= (TextView) findViewById(R.id.tv_name) ;
		tv_number 	= (TextView) findViewById(R.id.tv_number) ;
	}
	/***
	 * 按返回键时弹出退出确认对话框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the activity is not finished by default; every other
		// key goes to the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			// The positive button carries the 取消 label and only closes the dialog. The negative
			// button carries 确定 and calls MyApplication's exit.
			builder.setTitle("退出对话框").setMessage("确定要退出吗？")
					.setPositiveButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							})
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									MyApplication.getInstance().exit();
								}

							});

			AlertDialog dialog = builder.create();
			dialog.show();
			return true;

		}
		return super.onKeyDown(keyCode, event);

	}

}
