/*
 * Shows a list of categories and hands the tapped category's name to whatever listener the host
 * has registered, so the fragment never switches content itself. The list is built once the
 * activity exists, and the ad banner is requested again on each resume.
 */
package com.quavivan.playview.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavivan.playview.R;
import com.quavivan.playview.adapters.CategoryListAdapter;
import com.quavivan.playview.core.AdsManager;
import com.quavivan.playview.core.Fragment;
import com.quavivan.playview.model.Category;

import java.util.ArrayList;

public class CategoriesFragment extends Fragment{
	
	private ArrayList<Category> categories=new ArrayList<Category>();
	private ListView list;
	private CategoryListAdapter adapter;
	/**
	 * Public and also set through the setter; while it is null, taps on the list do nothing.
	 */
	public OnNeedChangeMenuListener mOnNeedChangeMenuListener;
	
	public CategoriesFragment(){}
	
	public void setOnNeedChangeMenuListener(OnNeedChangeMenuListener l){
		mOnNeedChangeMenuListener=l;
	}
	
	
	/**
	 * Callback through which the host receives the chosen category name.
	 */
	public interface OnNeedChangeMenuListener{
		public void requestChangeCategory(String categoryName);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_categories, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		
		/*
		 * Te devuelvo las etiquetas con las que quiero trabajar 
		 *  */
		
		categories=Category.getCategories(getSupportActivity(),getString(R.string.home_view_news_title),getString(R.string.home_view_most_title));

		// Views are looked up here because getView() returns the inflated layout only after
		// onCreateView has returned.
		list = (ListView) getView().findViewById(R.id.list);
		adapter = new CategoryListAdapter(getSupportActivity(), categories);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
				// The item is read back from the adapter by position, and only its name is passed
				// on.
				if(mOnNeedChangeMenuListener!=null)mOnNeedChangeMenuListener.requestChangeCategory(adapter.getItem(position).name);	
			}
		});
		
	}
	
	


	@Override
	public void onResume() {
		
		super.onResume();
		
		// Runs on every resume, so the banner is requested again each time the fragment returns to
		// the foreground.
		AdsManager.drawBanner(getSupportActivity(),getView().findViewById(R.id.adsView));
	}
}
