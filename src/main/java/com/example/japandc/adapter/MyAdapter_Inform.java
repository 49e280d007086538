/*
 * Binds a list of maps to list rows that show the "n_title" and "n_date_str" entries. Rows are
 * recycled through a ViewHolder kept in the view tag, so the lookups run only when a row is first
 * inflated. A missing title shows fixed placeholder text and a missing date shows an empty string.
 * Each setText call sits in its own try block, so a failure while setting the title still lets the
 * date be set.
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

public class MyAdapter_Inform extends BaseAdapter {
	LayoutInflater inflater;
	List<Map<String,Object>> inform;
	public MyAdapter_Inform(Context context,List<Map<String,Object>> inform){
		this.inflater=LayoutInflater.from(context);
		this.inform=inform;
	}

	@Override
	public int getCount() {
		
		return inform.size();
	}

	@Override
	public Object getItem(int position) {
		
		return inform.get(position);
	}

	@Override
	public long getItemId(int position) {
	
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its holder in its tag, so only a fresh row is inflated and looked
		// up.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_inform,null);
			holder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_date=(TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		Map<String,Object> i=new HashMap<String,Object>();
		i=inform.get(position);
		
			// The cast happens before the try block below, so a non-String value throws
			// ClassCastException out of getView.
			String s=(String) i.get("n_title");
				try{
					if(s!=null){
						
						holder.tv_title.setText(s);
					}else{
						
						// A null title shows fixed text instead of leaving the row blank.
						holder.tv_title.setText("无标题");
					}
				}catch(Exception e){
					holder.tv_title.setText("");
					e.printStackTrace();
				}
				String s2=(String) i.get("n_date_str");
					try{
						if(s2!=null){
							holder.tv_date.setText(s2);
						}else{
							
							holder.tv_date.setText("");
						}
					}catch(Exception e){
						holder.tv_date.setText("");
						e.printStackTrace();
					}
					
		return convertView;
	}
	class ViewHolder{
		public TextView tv_title;
		public TextView tv_date;
	}
	
}
