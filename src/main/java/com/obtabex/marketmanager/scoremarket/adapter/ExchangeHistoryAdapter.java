/*
 * Fills each row of a participation-history list from a HistoryRecordEntiry: title, period, entry
 * count and product image. A row also shows draw progress, or once the draw is done (residue "0")
 * the winner's nickname, masked phone and code. Each row's underlined link calls findDrawNum,
 * which posts the record's id and period and pads the returned code list. The padded list goes to
 * pumDialog through the querydrawnumlists field. One progress dialog per adapter covers every
 * request, and the tapped link stays disabled from the tap until the reply is parsed.
 */
package com.obtabex.marketmanager.scoremarket.adapter;

import com.obtabex.marketmanager.net.MyConfig;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.scoremarket.bean.HistoryRecordEntiry;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.Custom_dialog;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 历史参与记录的适配器
 * 
 * @FileName ExchangeHistoryAdapter.java
 */
public class ExchangeHistoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<HistoryRecordEntiry> historyList;
    private ImageLoader imageloader;
    private SweetAlertDialog sweet;
    private Context context;
    /**
     * Latest code list from findDrawNum: replaced on each successful reply and read by pumDialog
     * straight after, so it holds only the most recent row's codes.
     */
    private ArrayList<String> querydrawnumlists = new ArrayList<String>();

    /**
     * 构造方法
     * 
     * @param context
     * @param historyList
     */
    public ExchangeHistoryAdapter(Context context, ArrayList<HistoryRecordEntiry> historyList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageloader = TyhcApplication.getImageLoader();
        this.historyList = historyList;
        // A single spinner shared by every row's request.
        sweet = new SweetAlertDialog(context,SweetAlertDialog.PROGRESS_TYPE);
    }
    
    @Override
    public int getCount() {
        return historyList.size();
    }
    
    @Override
    public Object getItem(int position) {
        return historyList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The id is just the position; rows have no stable id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Rows are recycled: a view is inflated and its holder stored as the tag only when
        // convertView is null.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_draw_record, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }else {
            vh = (ViewHolder) convertView.getTag();
        }
        // All winner fields are hidden first because a recycled row may still show them from a
        // drawn record.
        vh.the_lotorry_qcode_text.setVisibility(View.GONE);
        vh.the_lotorry_qcode.setVisibility(View.GONE);
        vh.the_lotorry_nickname_text.setVisibility(View.GONE);
        vh.the_lotorry_nickname.setVisibility(View.GONE);
        vh.the_lotorry_phone.setVisibility(View.GONE);
        vh.the_lotorry_phone_text.setVisibility(View.GONE);
        vh.draw_record_title.setText(historyList.get(position).getTitle() + "");
        vh.draw_record_part_num.setText(historyList.get(position).getNum());
        vh.draw_record_periods.setText("第"+ historyList.get(position).getPeriods() + "期");
        // Residue is compared as the string "0"; any other value goes to the progress branch.
        if ("0".equals(historyList.get(position).getResidue())) {
            //对手机号进行处理,隐藏4位
            String phonePrefix = historyList.get(position).getPhone().substring(0, 3);
            // Keeps the first three characters and everything from index 7 on, so "13812345678"
            // shows as "138****5678". The phone needs at least seven characters or substring
            // throws.
            String phoneSuffix = historyList.get(position).getPhone().substring(7);

            vh.the_lotorry_qcode_text.setVisibility(View.VISIBLE);
            vh.the_lotorry_qcode.setVisibility(View.VISIBLE);
            vh.the_lotorry_nickname_text.setVisibility(View.VISIBLE);
            vh.the_lotorry_nickname.setVisibility(View.VISIBLE);
            vh.the_lotorry_phone.setVisibility(View.VISIBLE);
            vh.the_lotorry_phone_text.setVisibility(View.VISIBLE);
            vh.the_lotorry_nickname.setText(historyList.get(position).getNickname());
            vh.the_lotorry_phone.setText(phonePrefix + "****" + phoneSuffix);
            vh.the_lotorry_qcode.setText(historyList.get(position).getQ_code());
            vh.part_record_process.setText("抽奖进度：  已开奖");
        }else {
            //计算进度
            int w = Integer.valueOf(historyList.get(position).getTotal()) - Integer.valueOf(historyList.get(position).getResidue());
            // w is the entries already taken, total minus residue: total "100" and residue "40"
            // give "60/100". Both values must be integer strings or Integer.valueOf throws.
            vh.part_record_process.setText("抽奖进度:  "+ w +  "/" + historyList.get(position).getTotal());
        }
        
        // No image request is made for an empty path; the loader shows product_loading both while
        // loading and on error.
        if (!StringUtil.isEmpty(historyList.get(position).getImage())) {
            imageloader.get(MyConfig.ImgUrl + historyList.get(position).getImage(),ImageLoader.getImageListener(vh.draw_record_img,R.drawable.product_loading,R.drawable.product_loading));
        }
        // holder is a final copy so the click listener can re-enable this row's own link.
        final ViewHolder holder = vh;
        vh.find_draw_num.setOnClickListener(new View.OnClickListener() {    
            @Override
            public void onClick(View v) {
                // The link stays unclickable until findDrawNum's parse turns it back on, so repeat
                // taps do not start parallel requests.
                holder.find_draw_num.setClickable(false);
                //如果为null，需要添加
                if (historyList.get(position).getQ_code() == null) {
                    // A null code is replaced by "" in the record itself, so the code logged and
                    // passed to the dialog is never null.
                    historyList.get(position).setQ_code("");
                }
                findDrawNum(holder,position, historyList.get(position).getQ_code());
            }
        });
        return convertView;
    }
    
    /**
     * 查询抽奖码并显示对话框
     * @param position 
     * 
     * @param Qcode 
     */
    private void findDrawNum(final ViewHolder vh,final int position, final String Qcode) {
        // Shows the shared spinner unless a request already has it showing.
        if (!sweet.isShowing() && sweet != null) {
            sweet.show();
        }
        new HandleAsync().excute(new HandleAsync.Listener() {        
            @Override
            public void parse(String result) {
                if (sweet.isShowing()) {
                    sweet.dismiss();
                }
                
                // Re-enabled on every reply, including empty or failed ones, before the result is
                // checked.
                vh.find_draw_num.setClickable(true);
                if (StringUtil.isNullOrEmpty(result)) {
                    Toast.makeText(context, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
                }else {
                    try {
                        JSONObject goodsjson = new JSONObject(result);
                        if (goodsjson.getInt("code") == 200) {
                            Gson gson = new Gson();
                            // data must be a JSON array of strings, and it replaces the list as a
                            // whole.
                            querydrawnumlists = gson.fromJson(goodsjson.getString("data"),new TypeToken<ArrayList<String>>() {}.getType());
                            // 补足为4的倍数
                            for(int i = 1;i <=3; i++) {
                                // Only remainders 1 to 3 add padding: 6 codes leave 2, so two "  "
                                // blanks bring the list to 8. Lists of 0 or 8 codes get nothing.
                                if (querydrawnumlists.size() % 4 == i) {
                                    for(int j = 0;j < (4-i);j++) {
                                        querydrawnumlists.add("  ");
                                    }
                                    break;
                                }
                            }
                            Log.i("qcode", Qcode);
                            pumDialog(Qcode);
                        }else {
                            Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            
            @Override
            public String getResult() {
                ArrayList<Pair> paras = new ArrayList<Pair>();
                // Sends the form fields uid, id and periods. userbean must be set or getUserId
                // throws here.
                paras.add(new Pair("uid", TyhcApplication.userbean.getUserId() + ""));
                paras.add(new Pair("id",historyList.get(position).getId()));
                paras.add(new Pair("periods",historyList.get(position).getPeriods()));
                return HttpEntity.doPostLocal("index.php?r=plottery/codes", paras);
            }
        });
    }
    
    /**
     * 展示抽奖码的实现
     * 
     * @param qcode
     */
    private void pumDialog(String qcode){
        // The dialog is built from querydrawnumlists as it stands now, with qcode passed
        // alongside.
        final Dialog dialog = Custom_dialog.pumpDrawNumDialog(context, querydrawnumlists,qcode);
        
        // Both listeners only dismiss: the cancel listener closes the dialog handed to it, and the
        // confirm listener closes the one built above.
        Custom_dialog.setOnCancleListener(new DialogInterface.OnCancelListener() {    
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        
        Custom_dialog.setConfirmListener(new View.OnClickListener() {    
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    
    /**
     * Looks up each row's views once so a recycled row skips findViewById.
     */
    class ViewHolder {
        private TextView draw_record_title;
        private TextView draw_record_periods;
        private ImageView draw_record_img;
        private TextView draw_record_part_num;
        private TextView find_draw_num ;
        private TextView part_record_process;
        private TextView the_lotorry_qcode_text;
        private TextView the_lotorry_qcode;
        private TextView the_lotorry_nickname_text;
        private TextView the_lotorry_nickname;
        private TextView the_lotorry_phone_text;
        private TextView the_lotorry_phone;
        
        
        public ViewHolder(View v) {
            draw_record_title = (TextView) v.findViewById(R.id.draw_record_title);
            draw_record_periods = (TextView) v.findViewById(R.id.draw_record_periods);
            draw_record_img = (ImageView) v.findViewById(R.id.draw_record_img);
            draw_record_part_num = (TextView) v.findViewById(R.id.draw_record_part_num);
            find_draw_num = (TextView) v.findViewById(R.id.find_draw_num);
            // setFlags replaces all paint flags with the underline flag alone, which is why
            // anti-aliasing has to be switched back on right after.
            find_draw_num.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            find_draw_num.getPaint().setAntiAlias(true);// 抗锯齿  
            part_record_process = (TextView) v.findViewById(R.id.part_record_process);
            the_lotorry_qcode = (TextView) v.findViewById(R.id.the_lotorry_qcode);
            draw_record_img = (ImageView) v.findViewById(R.id.draw_record_img);
            the_lotorry_nickname_text = (TextView) v.findViewById(R.id.the_lotorry_nickname_text);
            the_lotorry_qcode_text = (TextView) v.findViewById(R.id.the_lotorry_qcode_text);
            the_lotorry_qcode = (TextView) v.findViewById(R.id.the_lotorry_qcode);
            the_lotorry_nickname = (TextView) v.findViewById(R.id.the_lotorry_nickname);
            the_lotorry_phone_text = (TextView) v.findViewById(R.id.the_lotorry_phone_text);
            the_lotorry_phone = (TextView) v.findViewById(R.id.the_lotorry_phone);
        }

    }
}
