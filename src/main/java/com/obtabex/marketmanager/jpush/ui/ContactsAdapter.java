/*
 * Adapter for a flat list of phone contacts. Tapping a row asks the server how the signed-in user
 * relates to that contact, then acts on the reply. getView binds each row and sets a click that
 * calls checkFriend. checkFriend's reply code leads to a friend-request dialog, a notice, an SMS
 * invitation dialog or ChatActivity. Confirming the request dialog calls addFriend, and confirming
 * the invitation calls doSendSMSTo.
 */
package com.obtabex.marketmanager.jpush.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.UserInfo;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.view.CircleImageView;
import com.obtabex.marketmanager.view.Custom_dialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageloader;
	/**
	 * May be null, and getCount then reports zero rows; getItem and getView index it directly.
	 */
	private ArrayList<SectionListItem> contactsList;

	/**
	 * One progress dialog, made in the constructor and shared by checkFriend and addFriend; it is
	 * shown before each request and dismissed when the reply is parsed.
	 */
	private SweetAlertDialog sweet;


	public ContactsAdapter(Context context,
			ArrayList<SectionListItem> contactsList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.imageloader = TyhcApplication.getImageLoader();
		this.sweet=new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
		this.contactsList = contactsList;
	}

	@Override
	public int getCount() {
		return contactsList == null ? 0 : contactsList.size();
	}

	@Override
	public Object getItem(int position) {
		return contactsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final SectionListItem recordEntiry = contactsList.get(position);
		recordEntiry.getSection();
		recordEntiry.getState();

		final ViewHolder vh;
		// A new row is inflated and its ViewHolder stored as the tag only when no recycled view is
		// passed in; otherwise the cached holder is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_phone_contact, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The avatar and, further down, the agree button are hidden in every row here; the same
		// layout is used by FriendExpandAdapter, which shows them.
		vh.iv_avator.setVisibility(View.GONE);
		// With a nickname, it is shown and the id appears beside it as "(tel:id)". Without one,
		// for example id 12345, the nickname field shows 12345 and the id field is made invisible,
		// so it still keeps its space.
		if (vh.tv_nickname != null
				&& !TextUtils.isEmpty(recordEntiry.getNickname())) {
			vh.tv_nickname.setText(recordEntiry.getNickname().toString());
			vh.tv_userId.setVisibility(View.VISIBLE);
			vh.tv_userId.setText("(tel:" + recordEntiry.getUserId() + ")");
		} else {
			vh.tv_userId.setVisibility(View.INVISIBLE);
			vh.tv_nickname.setText(recordEntiry.getUserId());
		}

		// The listener is replaced on every bind, so a recycled row always checks the contact it
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkFriend(recordEntiry.getUserId());
			}
		});

		vh.bt_agree.setVisibility(View.GONE);

		return convertView;

	}

	/**
	 * Opens the messaging app addressed to phoneNumber with message prefilled as the body; nothing
	 * happens when PhoneNumberUtils does not accept the number as a global phone number.
	 */
	public void doSendSMSTo(String phoneNumber, String message) {
		if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
					.parse("smsto:" + phoneNumber));
			intent.putExtra("sms_body", message);
			context.startActivity(intent);
		}
	}

	/**
	 * 此方法在添加好友前调用 判断两人的关系
	 * @param friend
	 */
	protected void checkFriend(final String friend) {
		if(!sweet.isShowing()&& sweet!=null){
			sweet.show();
		}
		// The request posts the signed-in user's phone from TyhcApplication.userbean and the
		// tapped contact's id to the nfriend/isfri endpoint.
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				// Dismissed first, so the spinner closes whatever the reply is, including an empty
				// or malformed one.
				if(sweet.isShowing()){
					sweet.dismiss();
				}
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(context, "服务端返回数据为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					JSONObject json;
					try {
						json = new JSONObject(result);
						int code = json.getInt("code");
						// Reply codes: 200 offers a friend request, 201 means a request already
						// exists, 202 offers an SMS invitation and 203 opens a chat. Any other
						// code shows nothing, and a reply that is not JSON or has no integer code
						// is only logged.
						if (code == 200) {
							pumpAddFriendDialog(friend);
						} else if (code == 201) {
							Toast.makeText(context, "你们之间已经存在好友申请，不能重复申请", Toast.LENGTH_LONG).show();
						} else if (code == 202) {
							pumpSendSmsDialog(friend);
						} else if (code == 203) {
							// For 203 a single conversation with the contact is created, and its
							// target user name, app key and nickname go to ChatActivity as a
							// one-to-one chat with an empty draft.
							Conversation conv = Conversation
									.createSingleConversation(friend);
							String targetId = ((UserInfo) (conv.getTargetInfo()))
									.getUserName();
							Intent intent = new Intent();
							intent.putExtra("targetId", targetId);
							intent.putExtra("targetAppKey",
									conv.getTargetAppKey());
							intent.putExtra("isGroup", false);
							intent.putExtra("draft", "");
							intent.putExtra("nick", ((UserInfo) (conv
									.getTargetInfo())).getNickname());
							intent.setClass(context, ChatActivity.class);
							context.startActivity(intent);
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
				return HttpEntity.doPostLocal("index.php?r=nfriend/isfri",paras);
			}
		});

	}

	/**
	 * 还未注册
	 */
	private void pumpSendSmsDialog(final String friend) {
		final Dialog dialog = Custom_dialog.pumpDialog(context, "邀请好友", "对方暂时没有注册阻击兽，是否邀请对方注册", "取消", "确定");
		// Cancel only closes the dialog; confirm closes it and opens the SMS composer for the same
		// contact with a fixed invitation text.
		Custom_dialog.setCancleListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Custom_dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				doSendSMSTo(friend, "我发现了一款很好用的App,阻击兽，赶紧使用吧");
			}
		});
	}

	/**
	 * 添加好友
	 */
	private void pumpAddFriendDialog(final String friend) {
		final Dialog dialog = Custom_dialog.pumpDialog(context, "添加好友", "您暂时还不是对方的好友，是否发送好友申请", "取消", "确定");
		// Cancel only closes the dialog; confirm closes it and sends the request through
		// addFriend.
		Custom_dialog.setCancleListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Custom_dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				addFriend(friend);
			}
		});
	}

	/**
	 * Posts a friend request for targetPhone to nfriend/pal; the sender's phone here is
	 * JMessageClient's current user name, not TyhcApplication.userbean as in checkFriend.
	 */
	public void addFriend(final String targetPhone) {
		if(!sweet.isShowing()&& sweet!=null){
			sweet.show();
		}
		
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if(sweet.isShowing()){
					sweet.dismiss();
				}
				// No empty check here: an empty reply fails JSON parsing and is only logged. A
				// non-200 code shows the server's "message" text, and if that key is missing the
				// JSONException is likewise only logged.
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 200) {
						Toast.makeText(context, "您的好友请求已提交成功",Toast.LENGTH_SHORT).show();
					} else {
						String msg = jsonObject.getString("message");
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("phone", JMessageClient.getMyInfo()
						.getUserName()));
				paras.add(new Pair("friend", targetPhone));
				return HttpEntity.doPostLocal("index.php?r=nfriend/pal", paras);
			}
		});

	}

	/**
	 * Caches the row's view lookups and is kept as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {

		TextView tv_nickname, tv_userId;

		CircleImageView iv_avator;

		Button bt_agree;

		public ViewHolder(View rootView) {
			this.tv_nickname = (TextView) rootView
					.findViewById(R.id.tv_nickname);
			this.tv_userId = (TextView) rootView.findViewById(R.id.tv_userId);
			this.iv_avator = (CircleImageView) rootView
					.findViewById(R.id.iv_avator);
			this.bt_agree = (Button) rootView.findViewById(R.id.bt_agree);
		}

	}

}
