package com.quavivan.playview.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavivan.playview.R;

import java.util.HashMap;

/**
 * Opciones del menu lateral de MenuFragment. The keys are the row positions (MenuFragment.FAVORITES
 * to HELP), so each option shows at the position that MenuFragment matches on tap.
 */
public class MenuFragmentAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private HashMap<Integer, String> options;

	public MenuFragmentAdapter(Context context, HashMap<Integer, String> options) {
		this.options = options;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return options.size();
	}

	public String getItem(int position) {
		return options.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_menu, parent, false);
		}
		((TextView) convertView).setText(getItem(position));
		return convertView;
	}
}
