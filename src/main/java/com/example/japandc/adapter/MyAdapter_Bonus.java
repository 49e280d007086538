/*
 * Binds a list of maps to list rows, one row per map, showing the "s_date_str" entry as text and
 * the "s_sfhj" entry as a number. getView reuses recycled rows through a ViewHolder kept in the
 * row's tag, so the findViewById lookups run only when a row is first inflated. The list is held
 * by reference, so the caller's later changes to it are seen by the next getCount and getView
 * calls.
 */
package com.example.japandc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.japandc.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAdapter_Bonus extends BaseAdapter {
	List<Map<String,Object>> bonus;
	LayoutInflater inflater;
	
	public MyAdapter_Bonus(Context context,List<Map<String,Object>> bonus) {
		inflater=LayoutInflater.from(context);
		this.bonus=bonus;
	}

	@Override
	public int getCount() {
		
		return bonus.size();
	}

	@Override
	public Object getItem(int position) {
	
		return bonus.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a brand-new row needs inflating and lookups; a recycled row already carries its
		// holder in its tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_bonus, null);            
			holder.tv_date=(TextView) convertView.findViewById(R.id.tv_date);         
			holder.tv_bonus=(TextView) convertView.findViewById(R.id.tv_bonus);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		Map<String,Object> map = new HashMap<String,Object>();
		map = bonus.get(position);
		String date = (String) map.get("s_date_str");
		if(date!=null&&date!=""){
			holder.tv_date.setText(date);
		}else{
			holder.tv_date.setText("");
		}
		// This value must be a boxed Double; a missing key or another type throws here, and
		// nothing catches it. It is narrowed to float for display, so 1234.5 prints as "1234.5".
		double bonus = (double) map.get("s_sfhj");
		float f = (float)bonus;
		holder.tv_bonus.setText(f+"");
		return convertView;
	}
	class ViewHolder{
		public TextView tv_date;
		public TextView tv_bonus;
	}
}
