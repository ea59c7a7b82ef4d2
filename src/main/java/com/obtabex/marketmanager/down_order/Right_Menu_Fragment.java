/*
 * Shows the goods style types from good_styles as a list and, when a row is tapped, hands that
 * style's id to the owner object ct so it can reload its goods list. The fragment lifecycle sets
 * the order: onCreateView inflates rootView, then onActivityCreated finds the ListView in it and
 * attaches the adapter and click listener. The host activity's type decides how ct is cast, so ct
 * must be a Down_order_online under that activity or a GoodPager under MainActivity.
 */
package com.obtabex.marketmanager.down_order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obtabex.marketmanager.MainActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.home.GoodPager;
import com.obtabex.marketmanager.home.GoodStyles;

import java.util.ArrayList;
import java.util.List;

public class Right_Menu_Fragment extends Fragment {

	private View rootView;

	private List<GoodStyles> good_styles;
	/**
	 * Callback target for row taps; left null by the no-argument constructor.
	 */
	private Object ct;

	public Right_Menu_Fragment(List<GoodStyles> good_styles,Object ct) {
		this.good_styles = good_styles;
		this.ct=ct;
	}

	/**
	 * With an empty list, getCount returns 0 and the list shows no rows.
	 */
	public Right_Menu_Fragment() {
		this.good_styles = new ArrayList<GoodStyles>();

	}

	/**
	 * Reads good_styles directly, so the rows follow the list given at construction.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return good_styles.size();
		}

		// adapter中所代表的每一个条目
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(getActivity(), R.layout.good_style_item, null);
			TextView good_style_name = (TextView) view
					.findViewById(R.id.good_style_name);
			good_style_name.setText(good_styles.get(position).getType());
			return view;
		}

		/**
		 * Click handling works from the position alone, so the item and id values here are never
		 * read.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		System.out.println("onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// rootView was set in onCreateView, which the fragment lifecycle runs before this method.
		ListView list_view = (ListView) rootView.findViewById(R.id.list_view);
		list_view.setAdapter(new MyAdapter());
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				change_good_list(position);
				System.out.println("被点击了");
			}
		});
		
	}
	/**
	 * The two checks are separate ifs on the host activity. Either way, the id of the GoodStyles
	 * at the tapped position is passed on.
	 */
	public void change_good_list(int position) {
		if(getActivity() instanceof Down_order_online){
			Down_order_online down_order_online=(Down_order_online)ct;
			down_order_online.change_good_list(good_styles.get(position).getId());
		}
		if(getActivity() instanceof MainActivity){
			GoodPager goodPager=(GoodPager)ct;
			goodPager.change_good_list(good_styles.get(position).getId());
		}
		System.out.println("第 "+position+"项被选中");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("onCreateView");
		rootView = View.inflate(getActivity(), R.layout.right_list, null);
		return rootView;
	}

}
