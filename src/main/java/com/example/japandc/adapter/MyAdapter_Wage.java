/*
 * Binds a list of maps to list rows that show a "name" and a "money" amount, both drawn in the
 * colour stored under "color_type". Rows are recycled through a ViewHolder kept in the view tag.
 * All binding runs inside one try block. A missing or wrongly typed value stops binding at that
 * step. The recycled row then keeps whatever text or colour it showed before.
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

public class MyAdapter_Wage extends BaseAdapter {
	LayoutInflater Inflater;
	List<Map<String,Object>> wages;
	public MyAdapter_Wage(Context context, List<Map<String,Object>> wages) {
		Inflater=LayoutInflater.from(context);
		this.wages=wages;
	}

	@Override
	public int getCount() {
		
		return wages.size();
	}

	@Override
	public Object getItem(int position) {
		
		return wages.get(position);
	}

	@Override
	public long getItemId(int position) {
	
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = Inflater.inflate(R.layout.item_wage,  null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_wage = (TextView) convertView.findViewById(R.id.tv_wage);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		Map<String,Object> map = new HashMap<String,Object>();
		try{
		map = wages.get(position);
		// The value must be a boxed Integer in the ARGB colour form taken by setTextColor, such as
		// 0xFFFF0000 for opaque red. A null value throws here and is caught below.
		int type = (int) map.get("color_type");
		holder.tv_name.setTextColor(type);
		holder.tv_wage.setTextColor(type);
		String name = (String) map.get("name");

		holder.tv_name.setText(name);

		// The value must be a boxed Float, and a Double would throw ClassCastException. The amount
		// gets a currency suffix, so 12.5f shows as "12.5元".
		float money = (float) map.get("money");
		holder.tv_wage.setText( money + "元");
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}
	class ViewHolder{
		public TextView tv_name;
		public TextView tv_wage;
	}
	
}
