/*
 * Binds menu entries to rows of icon and title, highlighting each entry whose isSelect is true.
 */
package com.lorlenor.quick.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenor.quick.R;
import com.lorlenor.quick.object.MenuObj;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
	private final Activity act;
	private final ArrayList<MenuObj> arrMenu;

	public MenuAdapter(Activity act, ArrayList<MenuObj> arrMenu) {
		this.act = act;
		this.arrMenu = arrMenu;
	}

	@Override
	public int getCount() {
		return arrMenu.size();
	}

	@Override
	public MenuObj getItem(int position) {
		return arrMenu.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = act.getLayoutInflater().inflate(R.layout.row_menu, parent, false);
		}
		MenuObj menu = arrMenu.get(position);
		((ImageView) convertView.findViewById(R.id.imgMenuIcon)).setImageResource(menu.getIcon());
		((TextView) convertView.findViewById(R.id.lblMenuTitle)).setText(menu.getTitle());
		// Unselected rows are reset to transparent so recycled views lose an earlier highlight;
		// several rows are highlighted if several entries are selected.
		convertView.setBackgroundColor(menu.isSelect() ? act.getResources().getColor(R.color.selected_row)
				: Color.TRANSPARENT);
		return convertView;
	}
}
