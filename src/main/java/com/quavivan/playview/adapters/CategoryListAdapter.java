/*
 * Adapter that shows each Category of the given list as one text row, looked up by position.
 */
package com.quavivan.playview.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavivan.playview.R;
import com.quavivan.playview.model.Category;

import java.util.ArrayList;

/**
 * Lista de categorias de CategoriesFragment: una fila con el nombre de cada una.
 */
public class CategoryListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Kept as passed in, so the rows follow whatever the caller's list holds.
	 */
	private ArrayList<Category> categories;

	public CategoryListAdapter(Context context, ArrayList<Category> categories) {
		this.categories = categories;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return categories.size();
	}

	public Category getItem(int position) {
		return categories.get(position);
	}

	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row layout's root is cast to TextView below, so item_menu must be a single
			// TextView; a recycled row is reused and only its text is reset.
			convertView = inflater.inflate(R.layout.item_menu, parent, false);
		}
		((TextView) convertView).setText(getItem(position).name);
		return convertView;
	}
}
