/*
 * Shows notification-center entries as child_notify_center rows; each entry is a map with keys for
 * icon, title, news text, time and read flag. getView inflates a fresh row on every call and fills
 * it from the entry. For three known titles it also attaches a click handler that hides the unread
 * flag and opens NotifyConfirmActivity with a tag naming the message group.
 */
package com.obtabex.marketmanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtabex.marketmanager.NotifyConfirmActivity;
import com.obtabex.marketmanager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息中心的List适配器
 */
public class NotifyCenterAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<Map<String, Object>> Notify_actionList = new ArrayList<Map<String, Object>>();


	public NotifyCenterAdapter(List<Map<String, Object>> actionList,
                               Context context) {
		this.Notify_actionList = actionList;
		this.context = context;
		inflater = LayoutInflater.from(context);
		System.out.println(Notify_actionList);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows rather than failing.
		return Notify_actionList != null ? Notify_actionList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return Notify_actionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so each call inflates the layout and looks up its views
		// again.
		View view = inflater.inflate(R.layout.child_notify_center, null);
		ImageView notify_image = (ImageView) view.findViewById(R.id.notify_center_image);
		TextView notify_title = (TextView) view.findViewById(R.id.notify_center_confirm_news);
		TextView notify_news = (TextView) view.findViewById(R.id.notify_confirm_detail_news);
		TextView notify_times = (TextView) view.findViewById(R.id.notify_time);
		final TextView tv_tag = (TextView) view.findViewById(R.id.confirm_flag);

		// notifyCenterImage must hold an Integer drawable resource ID; the cast fails on any other
		// type.
		notify_image.setImageResource((Integer) Notify_actionList.get(position).get("notifyCenterImage"));
		notify_title.setText((CharSequence) Notify_actionList.get(position).get("notifyCenterNewsTitle"));
		// An empty news string hides both the preview and the time view, so the time is set only
		// when there is news.
		if ("".equals((CharSequence)Notify_actionList.get(position).get("notifyCenterNews"))) {
			notify_news.setVisibility(View.GONE);
			notify_times.setVisibility(View.GONE);
		} else {
			String s = (String) (Notify_actionList.get(position).get("notifyCenterNews"));
			// Previews longer than 18 characters are cut to the first 18 plus "...": a
			// 25-character message shows 18 characters and the ellipsis, and 18 or fewer show
			// unchanged.
			if (s.length() > 18) {
				s = s.substring(0,18) + "...";
				notify_news.setText(s);
			} else {
				notify_news.setText(s);
			}
			notify_times.setText((CharSequence) Notify_actionList.get(position).get("notifyCenterTime"));
		}
		// An isReading of "0" hides the flag; any other value, including a missing key, shows it.
		if ("0".equals((CharSequence)Notify_actionList.get(position).get("isReading"))) {
			tv_tag.setVisibility(View.GONE);
		} else {
			tv_tag.setVisibility(View.VISIBLE);
		}
		// The title chooses the tag extra, one of confirm, gift or feedback; a row with any other
		// title gets no click handler.
		if("认证消息".equals(Notify_actionList.get(position).get("notifyCenterNewsTitle"))){
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {		
					// Hides the flag on this row view before the detail screen opens.
					tv_tag.setVisibility(View.GONE);
					Intent intent = new Intent(context,NotifyConfirmActivity.class);
					intent.putExtra("tag","confirm");
					intent.putExtra("title","认证消息");
					context.startActivity(intent);
				}
			});
		}
		if("礼品消息".equals(Notify_actionList.get(position).get("notifyCenterNewsTitle"))){
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					tv_tag.setVisibility(View.GONE);
					Intent intent = new Intent(context,NotifyConfirmActivity.class);
					intent.putExtra("tag","gift");
					intent.putExtra("title","礼品消息");
					context.startActivity(intent);
				}
			});
		}
		if("意见回复".equals(Notify_actionList.get(position).get("notifyCenterNewsTitle"))){
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					tv_tag.setVisibility(View.GONE);
					Intent intent = new Intent(context,NotifyConfirmActivity.class);
					intent.putExtra("tag","feedback");
					intent.putExtra("title","意见回复");
					context.startActivity(intent);
				}
			});
		}
		return view;
	}

}
