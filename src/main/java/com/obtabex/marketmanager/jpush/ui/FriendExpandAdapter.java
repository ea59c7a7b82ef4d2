/*
 * Expandable adapter with two fixed groups titled by tagList, whose children come from the list of
 * lists passed in: inner list 0 feeds the first group and inner list 1 the second. Items with
 * state 0 get an accept button that calls acceptFriend; tapping any other item opens ChatActivity.
 * acceptFriend posts to the nfriend/accept endpoint. On code 200 it broadcasts an accept action,
 * creates a conversation with the friend and sends a fixed greeting through JMessageClient. One
 * progress dialog covers that request.
 */
package com.obtabex.marketmanager.jpush.ui;

import com.obtabex.marketmanager.net.MyConfig;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.view.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendExpandAdapter extends BaseExpandableListAdapter {
	private ArrayList<ArrayList<SectionListItem>> friendsList;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageloader;
	private SweetAlertDialog sweet;

	/**
	 * The group titles; their count fixes getGroupCount at two, so friendsList must hold at least
	 * two inner lists.
	 */
	private String[] tagList = { "新的好友", "我的好友" };

	public FriendExpandAdapter(
			ArrayList<ArrayList<SectionListItem>> list, Context context) {
		this.friendsList = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.imageloader = TyhcApplication.getImageLoader();
		sweet = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public int getGroupCount() {
		return tagList.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Indexes friendsList directly, so a group with no inner list throws
		// IndexOutOfBoundsException.
		return friendsList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return tagList[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return friendsList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	// 创建父布局
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A header is inflated fresh on every call, ignoring convertView; the arrow icon on its
		// left shows whether the group is expanded.
		View view = inflater.inflate(R.layout.list_section, null);
		TextView tv_label = (TextView) view.findViewById(R.id.header_text);
		tv_label.setText(tagList[groupPosition]);

		if (isExpanded) {
			tv_label.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.solid_arrow_expand, 0, 0, 0);
		} else {
			tv_label.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.solid_arrow_nomal, 0, 0, 0);
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final SectionListItem item = friendsList.get(groupPosition).get(
				childPosition);
		int state = item.getState();

		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_phone_contact, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// 加载网络头像

		String url = MyConfig.ImgUrl
				+ item.getAvator_url();

		// The avatar URL is MyConfig.ImgUrl followed by the item's avatar path; head_icon is shown
		// while loading and again if loading fails.
		imageloader.get(url, ImageLoader.getImageListener(vh.iv_avator, R.drawable.head_icon, R.drawable.head_icon));

		// Same rule as ContactsAdapter: the nickname with "(tel:id)" beside it, or the id alone in
		// the nickname slot with the id field invisible.
		if (vh.tv_nickname != null
				&& !TextUtils.isEmpty(item.getNickname())) {
			vh.tv_nickname.setText(item.getNickname().toString());
			vh.tv_userId.setVisibility(View.VISIBLE);
			vh.tv_userId.setText("(tel:" + item.getUserId() + ")");
		} else {
			vh.tv_userId.setVisibility(View.INVISIBLE);
			vh.tv_nickname.setText(item.getUserId());
		}

		// State 0 is a pending request: the orange accept button is shown and the row click is
		// cleared, because a recycled row may still carry a chat listener from a friend row.
		if (state == 0) {
			vh.bt_agree.setVisibility(View.VISIBLE);
			vh.bt_agree.setBackground(context.getResources().getDrawable(
					R.drawable.btn_orange_background));
			vh.bt_agree.setText("接受");
			vh.bt_agree.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					acceptFriend(item.getUserId());
				}
			});
			convertView.setOnClickListener(null);
		} else {
			vh.bt_agree.setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Conversation conv = Conversation
							.createSingleConversation(item.getUserId());
					String targetId = ((UserInfo) (conv
							.getTargetInfo())).getUserName();

					Intent intent = new Intent();
					intent.putExtra("targetId", targetId);
					intent.putExtra("targetAppKey",
							conv.getTargetAppKey());
					intent.putExtra("isGroup", false);
					intent.putExtra("draft", "");
					intent.putExtra("nick", item.getNickname()
							.toString());
					intent.setClass(context, ChatActivity.class);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return 0;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return 0;
	}

	/**
	 * Holds the row's views and is stored as the row tag, so recycled rows reuse them.
	 */
	class ViewHolder {

		TextView tv_nickname, tv_userId;

		Button bt_agree;

		CircleImageView iv_avator;

		public ViewHolder(View rootView) {
			this.tv_nickname = (TextView) rootView
					.findViewById(R.id.tv_nickname);

			this.tv_userId = (TextView) rootView.findViewById(R.id.tv_userId);

			this.bt_agree = (Button) rootView.findViewById(R.id.bt_agree);
			this.iv_avator = (CircleImageView) rootView
					.findViewById(R.id.iv_avator);

		}

	}

	/**
	 * Accepts friend's request by posting the signed-in user's phone and the friend id.
	 */
	protected void acceptFriend(final String friend) {
		if (!sweet.isShowing() && sweet != null) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}

				// An empty reply shows a notice and stops; a non-200 code shows the server's
				// message, and parse errors are only logged.
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(context, "服务端返回数据为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (code == 200) {
							// The broadcast goes out before the conversation is created, stored on
							// the application object and sent the greeting.
							Intent intent = new Intent();
							intent.setAction("com.action.accept.friend");
							context.sendBroadcast(intent);
							Conversation conv = Conversation
									.createSingleConversation(friend);
							Message message = conv
									.createSendTextMessage("我通过了你的好友验证请求，现在我们可以开始聊天了");
							TyhcApplication.getInstance().setConversation(conv);
							JMessageClient.sendMessage(message);
						}else{
							Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("phone",TyhcApplication.userbean.getPhoneNum()));
				paras.add(new Pair("friend", friend));
				return HttpEntity.doPostLocal("index.php?r=nfriend/accept",paras);
			}
		});
	}

}
