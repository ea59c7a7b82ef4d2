/*
 * Shows the invite-a-friend reward screen. initView picks reward wording and an image from the
 * stored "isEngineer" flag: cash for engineers, coins otherwise. It also wires the invite button
 * to a share panel. setUpView then fills a table with a header row and fixed placeholder rows. No
 * network data is loaded, so every figure shown comes from constants in this file.
 */
package com.obtabex.marketmanager.repair.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.base.PreferencesManager;
import com.obtabex.marketmanager.utils.ShareUtils;

public class InviteActivity extends Parent {
    private ImageView invite_img;
    private TextView one_txt;
    private TextView two_txt;
    private Button invite_btn;
    private TableLayout tablelayout;
    /**
     * Replaced with a new instance on every button press, so no share state carries over between
     * taps.
     */
    ShareUtils shareUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_layout);
        setLabel("邀请有礼");
        initView();
        setUpView();

    }

    private void initView() {
        tablelayout = (TableLayout) findViewById(R.id.invite_tablelayout);
        invite_btn = (Button) findViewById(R.id.invite_btn);
        invite_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share helper is set up in the order written: SDK with the share text, then
                // the platform map, then the custom panel.
                shareUtil = new ShareUtils(InviteActivity.this);
                shareUtil.initSocialSDK("邀请好友成功领金币");
                shareUtil.initPlatformMap();
                shareUtil.showCustomUI();
            }
        });
        invite_img = (ImageView) findViewById(R.id.invite_img);
        one_txt = (TextView) findViewById(R.id.invite_text);
        two_txt = (TextView) findViewById(R.id.invite_textds);

        // The invite count and reward amounts are fixed strings; only the unit, cash or coins, and
        // the image depend on the flag.
        if (PreferencesManager.getInstance().getBoolean("isEngineer")) {
            one_txt.setText("您获得50元\n现金红包");
            two_txt.setText("您已邀请2人，已获得50元现金");
            invite_img.setImageResource(R.drawable.yqyltp);
        } else {
            one_txt.setText("您获得50个\n金币红包");
            two_txt.setText("您已邀请2人，已获得50个金币");
            invite_img.setImageResource(R.drawable.tupiank);
        }
    }

    private void setUpView() {
        // Clearing first keeps a repeated call from stacking extra rows; stretching lets the four
        // columns share the table width.
        tablelayout.removeAllViews();
        tablelayout.setStretchAllColumns(true);
        // first row is the header, the rest hold placeholder cells
        for (int i = 1; i <= 3; i++) {
            TableRow tableRow = new TableRow(this);
            for (int j = 1; j <= 4; j++) {
                TextView tv = new TextView(this);
                tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                if (i == 1) {
                    if (j == 1) {
                        tv.setText("姓名");
                    }
                    if (j == 2) {
                        tv.setText("电话");
                    }
                    if (j == 3) {
                        tv.setText("状态");
                    }
                    if (j == 4) {
                        tv.setText("奖励");
                    }
                } else {
                    // Placeholder cells show their own row and column, for example row 2, column 3
                    // reads "2,3".
                    tv.setText(i + "," + j);
                }
                tableRow.addView(tv);
            }
            // Each row gets full width, wrapped height and weight 1, so the three rows divide any
            // extra height equally.
            tablelayout.addView(tableRow, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, 1.0f));
        }
    }
}
