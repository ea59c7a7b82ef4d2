/*
 * Shows a server-supplied HTML article whose id arrives in the intent extra "id". onCreate records
 * the screen width first, because the HtmlImageGetter built in initView takes it along with the
 * text view and a progress dialog. loadData1 posts the id as a form pair. parse renders the
 * reply's "data.con" HTML into the text view through that getter and uses "data.title" as the
 * screen label.
 */
package com.obtabex.marketmanager.repair.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.HtmlImageGetter;
import com.obtabex.marketmanager.utils.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HtmlTextActivity extends Parent {

    private int screenWidth = 0;
    private HtmlImageGetter mGetter;
    private TextView textView;
    private SweetAlertDialog sweet;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html_text_layout);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;// 获取屏幕分辨率宽度
        // Stays null if the intent has no "id" extra, and is sent as-is in the request pair.
        id=getIntent().getStringExtra("id");
        sweet = new SweetAlertDialog(getApplicationContext(), SweetAlertDialog.PROGRESS_TYPE);
        initView();
        loadData1();
    }

    private void initView() {
        textView = (TextView) findViewById(R.id.html_text);
        // Creates the getter only once per activity instance, so a repeated initView call reuses
        // it.
        if (mGetter == null) {
            mGetter = new HtmlImageGetter(getApplicationContext(), textView, screenWidth, sweet);
        }
    }


    public void loadData1() {
        new HandleAsync().excute(new HandleAsync.Listener() {

            @Override
            public void parse(String result) {
                String data = null;
                if (!ValidateUtil.isEmpty(result)) {
                    try {
                        data = new JSONObject(result).getString("data");
                        JSONObject object=new JSONObject(data);
                        String con = object.getString("con");
                        // The image getter resolves img tags in the HTML. The null tag handler
                        // means tags fromHtml does not support are not given custom handling.
                        final Spanned txt = Html.fromHtml(con, mGetter, null);
                        textView.setText(txt);
                        // The title is read after the content is set, so a reply missing "title"
                        // still shows the article but keeps the old label.
                        String  title = object.getString("title");
                        setLabel(title);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public String getResult() {
                List<Pair> paras = new ArrayList<Pair>();
                paras.add(new Pair("id", id));
                return HttpEntity.doPostLocal( "index.php?r=snipe/index/detail", paras);
            }
        });
    }

}
