/*
 * Shows a lock password from the Intent, split by dashes into groups of four, with its validity
 * details, and lets the user send that text to a WeChat chat or copy it to the clipboard. initView
 * reads the extras, fills the views and builds validTimeText according to ACTION_TYPE. onClick
 * later joins the displayed password with validTimeText, so initView must have set both before any
 * click.
 */
package com.welnetra.common.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norbenia.projectframe.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welnetra.common.R;
import com.welnetra.common.control.AppSettings;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 临时密码
 */
public class TemporaryPasswordActivity extends BaseActivity {

    private CommonNavBar navBar;
    //微信
    private IWXAPI wxApi;
    private ClipboardManager clipboardManager;
    //密码显示
    private TextView pwdView;
    private TextView dateTimeView;
    /**
     * Validity text appended to the shared or copied message. It starts as the time_str extra with
     * a label prefix, and some action types in initView replace it.
     */
    private String validTimeText;
    /**
     * Chooses the branch in initView: 2, 3, 4, 5 and 6 each have their own handling. Any other
     * value, including the default 0, keeps the time_str text.
     */
    private int actionType;
    private String sum;
    private String dateRange;
    private String date;
    /**
     * Weekday list for action type 2. Its first and last characters are stripped, and its
     * comma-separated entries are then read as indexes into weekNames.
     */
    private String cycle;
    private String[] weekNames;

    /**
     * Makes each WeChat request id distinct by appending the current time in milliseconds to the
     * type, or by using the time alone when type is null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Wraps the text in a WeChat text message and sends it to a single chat (session scene)
     * through wxApi, which initView must have created first.
     */
    private void shareInfoToFriend(String info) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = info;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = info;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * Keeps hours and minutes and always writes 00 as the seconds, so 14:05:37 becomes 14:05:00.
     * SimpleDateFormat uses the device's default time zone.
     */
    private String formatTime(long time) {
       return new SimpleDateFormat("HH:mm:00").format(new Date(time));
    }
    private void initNavBar() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.temporary_password_info));
        navBar.setOnNavBarClick(position -> onNavBarClick(position));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        initNavBar();
        getIntent().getExtras();

        Intent it = getIntent();
        actionType = it.getIntExtra("ACTION_TYPE", 0);
        String user = it.getStringExtra("user");
        String pwd = it.getStringExtra("pwd");//用于密码
        sum = it.getStringExtra("sum");
        cycle = it.getStringExtra("cycle");
        validTimeText = it.getStringExtra("time_str");//有效期
        wxApi = WXAPIFactory.createWXAPI(this, AppSettings.wechatAppId());
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        pwdView = (TextView) viewHelper.getView(R.id.temporary_pwd);
        dateTimeView = (TextView) viewHelper.getView(R.id.tv_date_time);
        viewHelper.setOnClickListener(R.id.icon_wechat,this);
        viewHelper.setOnClickListener(R.id.icon_copy,this);
        if (StringUtils.isEmpty(user)) {
            viewHelper.setVisible(R.id.tv_user, false);
            viewHelper.setVisible(R.id.tv_use_name, false);
        } else {
            viewHelper.setVisible(R.id.tv_user, true);
            viewHelper.setVisible(R.id.tv_use_name, true);
            viewHelper.setText(R.id.tv_use_name, user);
        }
        // The raw time_str is shown on screen, while validTimeText gets a label prefix for the
        // message. The branches below may overwrite either one.
        dateTimeView.setText(validTimeText);
        validTimeText = getString(R.string.valid_time) + " " + validTimeText;

        // Splits the password into groups of four with dashes. Offsets 9 and 14 allow for the
        // dashes already inserted, so 1234567890 becomes 1234-5678-90 and a 14-character password
        // gets three dashes. The first insert needs the password to have at least four characters.
        if (!TextUtils.isEmpty(pwd)) {
            StringBuilder builder = new StringBuilder(pwd);
            builder.insert(4, "-");
            if (8 < pwd.length()) {
                builder.insert(9, "-");
            }
            if (12 < pwd.length()) {
                builder.insert(14, "-");
            }
            pwdView.setText(builder.toString());
        }

        // One-time password, valid for ten minutes from the time extra. A time of 09:30:20 gives
        // the range 09:30:00 — 09:40:00 on that date. If the extra is missing, 0 is formatted
        // instead.
        if (4 == actionType) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.once_password));
            long time = getIntent().getLongExtra("time", 0);
            date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
            dateRange = formatTime(time) + " — " + formatTime(time+10*60*1000);

            dateTimeView.setText(date + "   " + dateRange);
            validTimeText = getString(R.string.valid_time) + " " + date + "   " + dateRange;
        } else if (5 == actionType) {
            viewHelper.setVisible(R.id.tv_times, true);
            viewHelper.setText(R.id.tv_times, getString(R.string.valid_date));
            viewHelper.setVisible(R.id.tv_date_time, true);
            viewHelper.setText(R.id.tv_date_time, it.getStringExtra("BEGIN_TIME") + " - " + it.getStringExtra("END_TIME"));

            viewHelper.setVisible(R.id.tv_password_style, true);
            viewHelper.setText(R.id.tv_password_style, getString(R.string.valid_time_s));
            viewHelper.setVisible(R.id.tv_password_style_tips, true);
            viewHelper.setText(R.id.tv_password_style_tips, it.getStringExtra("PER_TIME"));
            validTimeText = getString(R.string.valid_date) + ": " + it.getStringExtra("BEGIN_TIME") + " - " + it.getStringExtra("END_TIME") + getString(R.string.valid_time_s) + ": " + it.getStringExtra("PER_TIME");

        } else if (6 == actionType) {
            viewHelper.setVisible(R.id.tv_times, false);
            viewHelper.setText(R.id.tv_password_style, getString(R.string.valid_sum));
            viewHelper.setText(R.id.tv_password_style_tips, String.valueOf(sum));
            validTimeText = getString(R.string.valid_sum) + " " + sum + getString(R.string.unit_times);
        } else if (2 == actionType) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.title_r_password));
            viewHelper.setText(R.id.tv_password_tips, getString(R.string.temporary_password_r_tips));
            weekNames = getResources().getStringArray(R.array.week);
            viewHelper.setText(R.id.tv_password_style, getString(R.string.valid_date));
            if (!cycle.isEmpty()) {
                // Drops the enclosing first and last characters, so [1,2,3,4,5] becomes 1,2,3,4,5.
                cycle = cycle.substring(1, cycle.length() - 1);
                // If only 0 and 6 are present, the weekend label is shown. If 1 through 5 are
                // present without 0 or 6, the working-day label is shown. Any other set lists each
                // day by name.
                if (cycle.contains("0") && cycle.contains("6") && !cycle.contains("1") && !cycle.contains("2") && !cycle.contains("3") && !cycle.contains("4") && !cycle.contains("5")) {
                    viewHelper.setText(R.id.tv_password_style_tips, getString(R.string.valid_date_z, getString(R.string.weekend)));
                } else if (cycle.contains("1") && cycle.contains("2") && cycle.contains("3") && cycle.contains("4") && cycle.contains("5") && !cycle.contains("0") && !cycle.contains("6")) {
                    viewHelper.setText(R.id.tv_password_style_tips, getString(R.string.valid_date_z, getString(R.string.work_day)));
                } else {
                    String[] split = cycle.split(",");
                    StringBuilder builder = new StringBuilder();
                    for (String value : split) {
                        if (!StringUtils.isEmpty(value)) {
                            // An entry longer than one character loses its first character before
                            // parsing, so the leading space in [0, 3] still gives index 3. Each
                            // index must fall within the week array.
                            if (value.length() == 1) {
                                builder.append(weekNames[Integer.valueOf(value)]);
                                builder.append(" ");
                            } else {
                                builder.append(weekNames[Integer.valueOf(value.substring(1))]);
                                builder.append(" ");
                            }
                        }
                    }
                    viewHelper.setText(R.id.tv_password_style_tips, getString(R.string.valid_date_z, builder.toString()));
                }
            }
        } else if (3 == actionType) {
            viewHelper.setVisible(R.id.tv_password_style, false);
            viewHelper.setVisible(R.id.tv_password_style_tips, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_temporary_password;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Rebuilt on every click from the displayed, dash-formatted password and the current
        // validTimeText.
        String info = "开锁密码：" + pwdView.getText().toString() + " ," + validTimeText;

        if (id == R.id.icon_wechat) {
            // shareApi comes from BaseActivity. If WeChat is not installed, only a toast is shown
            // and nothing is sent.
            if (!shareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                ToastUtils.show(getResources().getString(R.string.uninstall_wechat));
                return;
            }
            shareInfoToFriend(info);
        } else if (id == R.id.icon_copy) {
            ClipData textCd = ClipData.newPlainText("text", info);
            clipboardManager.setPrimaryClip(textCd);
            ToastUtils.show("复制成功！");
        }
    }
}
