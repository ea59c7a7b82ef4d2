/*
 * Backs a sectioned contact list. Each SectionListItem becomes either a header row, when its
 * section equals one of two label strings, or a contact row whose state chooses between a pending
 * request (0) and an existing friend (1). Tapping a header swaps its arrow drawable and asks the
 * hosting JChatActivity's contacts view to reload, so the context passed in must be that activity.
 * Contact rows reuse a recycled view only when its ViewHolder was built for the same state. A
 * pending row's accept button calls acceptFriend, which shows the shared dialog, posts through
 * HandleAsync, then dismisses the dialog and broadcasts on success.
 */
package com.obtabex.marketmanager.jpush.ui;

import com.obtabex.marketmanager.net.MyConfig;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.model.Conversation;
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

public class FriendBaseAdapter extends BaseAdapter{
    /**
     * getCount tolerates null here, but getItem and getView index this list directly, so it must
     * be non-null before rows are requested.
     */
    public ArrayList<SectionListItem> items = null;
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageloader;
    /**
     * A single dialog per adapter, shared by every acceptFriend call; it stays visible while a
     * request is pending.
     */
    private SweetAlertDialog sweet;

    public FriendBaseAdapter(ArrayList<SectionListItem> panel, Context context) {
        this.items = panel;
        this.context= context;
        inflater = LayoutInflater.from(context);
        sweet = new SweetAlertDialog(context,5);
        // The application-wide Volley loader, so avatar requests from every row share one cache.
        imageloader = TyhcApplication.getImageLoader();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The section test runs before state, so a header item's state value is never read.
        final SectionListItem recordEntiry = items.get(position);
        String section = recordEntiry.getSection();
        int state = recordEntiry.getState();
        if("新的好友标签".equals(section)){// 设置标题栏数据
            // Header rows are inflated fresh on every call and get no tag, which is why contact
            // rows check for a missing ViewHolder below.
            convertView = inflater.inflate(R.layout.list_section, null);
            final TextView tv_label = (TextView) convertView.findViewById(R.id.header_text);
            tv_label.setText("新的好友");
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Drawable[] drawables = tv_label.getCompoundDrawables();
                    // Index 0 is the left compound drawable, so the header layout must supply one.
                    // Either way both branches then call getData to rebuild the list.
                    if(drawables[0].equals(context.getResources().getDrawable(R.drawable.solid_arrow_nomal))){
                        tv_label.setCompoundDrawablesWithIntrinsicBounds(R.drawable.solid_arrow_expand,0,0,0);
                        ((JChatActivity)context).jChatController.contact_fragment.mContactsView.getData();
                    }else{
                        tv_label.setCompoundDrawablesWithIntrinsicBounds(R.drawable.solid_arrow_nomal,0,0,0);
                        ((JChatActivity)context).jChatController.contact_fragment.mContactsView.getData();
                    }
                }
            });
        }else if("我的好友标签".equals(section)){
            convertView = inflater.inflate(R.layout.list_section, null);
            final TextView lable = (TextView) convertView.findViewById(R.id.header_text);
            lable.setText("我的好友");
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Drawable[] drawables = lable.getCompoundDrawables();
                    if(drawables[0].equals(context.getResources().getDrawable(R.drawable.solid_arrow_nomal))){
                        lable.setCompoundDrawablesWithIntrinsicBounds(R.drawable.solid_arrow_expand,0,0,0);
                        ((JChatActivity)context).jChatController.contact_fragment.mContactsView.getData();
                    }else{
                        lable.setCompoundDrawablesWithIntrinsicBounds(R.drawable.solid_arrow_nomal,0,0,0);
                        ((JChatActivity)context).jChatController.contact_fragment.mContactsView.getData();
                    }
                }
            });
            
        }else {// 设置数据内容，
            // Any state other than 0 or 1 returns convertView as it was passed in.
            if(state == 0){
                //新的好友
                
                ViewHolder vh;
                if(null == convertView){
                    convertView = inflater.inflate(R.layout.item_phone_contact, null);
                    vh = new ViewHolder(convertView,0);
                    convertView.setTag(vh);
                }else{
                    vh = (ViewHolder) convertView.getTag();
                    // A null tag means the recycled view was a header row, so a contact row is
                    // inflated instead.
                    if(null == vh){
                        convertView = inflater.inflate(R.layout.item_phone_contact, null);
                        vh = new ViewHolder(convertView,0);
                        convertView.setTag(vh);
                    }else if(vh != null && vh.type != 0){
                        convertView = inflater.inflate(R.layout.item_phone_contact, null);
                        vh = new ViewHolder(convertView,0);
                        convertView.setTag(vh);
                    }
                    
                }
                
                // The URL is MyConfig.ImgUrl followed by the item's relative path; for a path
                // "a.png" the request is ImgUrl + "a.png". head_icon shows while loading and on
                // failure.
                imageloader.get(MyConfig.ImgUrl+recordEntiry.getAvator_url(), ImageLoader.getImageListener(vh.iv_avator, R.drawable.head_icon, R.drawable.head_icon));
                // With a nickname, the main text shows it and the second line reads "(tel:123)"
                // for user id 123; without one, the user id takes the main text.
                if(null != vh.tv_nickname && !TextUtils.isEmpty(recordEntiry.getNickname())){
                    vh.tv_nickname.setText(recordEntiry.getNickname()
                            .toString());
                    vh.tv_userId.setVisibility(View.VISIBLE);
                    vh.tv_userId.setText("(tel:"+recordEntiry.getUserId()+")");
                }else{
                    // INVISIBLE rather than GONE keeps the row height the same as rows that show
                    // the id.
                    vh.tv_userId.setVisibility(View.INVISIBLE);
                    vh.tv_nickname.setText(recordEntiry.getUserId());
                }
                
                vh.bt_agree.setVisibility(View.VISIBLE);
                
                // Background and text are set on every bind, since the holder may come from a
                // recycled row.
                vh.bt_agree.setBackground(context.getResources().getDrawable(R.drawable.btn_orange_background));
                vh.bt_agree.setText("接受");
                // The listener captures this row's item, so it is replaced on each bind and always
                // accepts the currently shown user.
                vh.bt_agree.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        acceptFriend(recordEntiry.getUserId());
                    }
                });
            }else if(state == 1){
                //我的好友
                ViewHolder vh;
                if(null == convertView){
                    convertView = inflater.inflate(R.layout.item_phone_contact, null);
                    vh = new ViewHolder(convertView,1);
                    convertView.setTag(vh);
                }else{
                    vh = (ViewHolder) convertView.getTag();
                    if(null == vh){
                        convertView = inflater.inflate(R.layout.item_phone_contact, null);
                        vh = new ViewHolder(convertView,1);
                        convertView.setTag(vh);
                    }else if(vh != null && vh.type != 1){
                        convertView = inflater.inflate(R.layout.item_phone_contact, null);
                        vh = new ViewHolder(convertView,1);
                        convertView.setTag(vh);
                    }
                }
                
                imageloader.get(MyConfig.ImgUrl+recordEntiry.getAvator_url(), ImageLoader.getImageListener(vh.iv_avator, R.drawable.head_icon, R.drawable.head_icon));
                if(null != vh.tv_nickname && !TextUtils.isEmpty(recordEntiry.getNickname())){
                    vh.tv_nickname.setText(recordEntiry.getNickname()
                            .toString());
                    vh.tv_userId.setVisibility(View.VISIBLE);
                    vh.tv_userId.setText("(tel:"+recordEntiry.getUserId()+")");
                }else{
                    vh.tv_userId.setVisibility(View.INVISIBLE);
                    vh.tv_nickname.setText(recordEntiry.getUserId());
                }
                // Friends need no accept button; GONE also frees its space.
                vh.bt_agree.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
    
    /**
     * Caches the row's child views so findViewById runs only when a row is inflated; type records
     * the state the row was built for.
     */
    class ViewHolder{
        TextView tv_nickname;
        TextView tv_userId;
        Button bt_agree;
        CircleImageView iv_avator;
        
        int type; // 0-新朋友  1-我的好友
        
        public ViewHolder(View rootView,int type) {
            this.tv_nickname = (TextView) rootView.findViewById(R.id.tv_nickname);
            this.tv_userId = (TextView) rootView.findViewById(R.id.tv_userId);
            this.bt_agree = (Button) rootView.findViewById(R.id.bt_agree);
            this.iv_avator = (CircleImageView) rootView.findViewById(R.id.iv_avator);
            this.type = type;
        }
    }
    
    /**
     * friend is the user id sent to the server and also used to open the local conversation.
     */
    protected void acceptFriend(final String  friend) {
        if(!sweet.isShowing() && sweet !=null){
            sweet.show();
        }
        // The listener's getResult performs the POST, and parse handles a response string.
        HandleAsync async = new HandleAsync();
        async.excute(new HandleAsync.Listener() {

            @Override
            public void parse(String result) {
                // Dismissing first means empty, error and malformed responses all close the
                // dialog.
                if(sweet.isShowing())
                    sweet.dismiss();
                if(TextUtils.isEmpty(result)){
                    Toast.makeText(context, "服务端返回数据为空", Toast.LENGTH_SHORT).show();
                }else{
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only code 200 counts as accepted; any other code shows the server's
                        // message field, and a JSON parse failure is only printed.
                        if(jsonObject.getInt("code") == 200){
                            //广播好友已接受
                            Intent intent = new Intent();
                            // Sent without extras, so receivers can only react to the action
                            // itself.
                            intent.setAction("com.action.accept.friend");
                            context.sendBroadcast(intent);
                            //在本地创建会话
                            Conversation conv = Conversation.createSingleConversation(friend);
                            TyhcApplication.getInstance().setConversation(conv);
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
                // The request carries the logged-in user's phone number and the friend id to the
                // accept endpoint path.
                paras.add(new Pair("phone",TyhcApplication.userbean.getPhoneNum()));
                paras.add(new Pair("friend",friend));
                return HttpEntity.doPostLocal("index.php?r=nfriend/accept", paras);
            }
        });
    }
    
}
