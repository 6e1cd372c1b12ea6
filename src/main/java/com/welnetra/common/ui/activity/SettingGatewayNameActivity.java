/*
 * Collects a gateway name and passes it on to ConnectedGatewayActivity together with the gateway's
 * mac_id. The id arrives as an extra when this screen is launched. The nav bar's left action
 * closes the screen. Its right text action checks the typed name and then starts the next screen.
 * The click handler reads nameEditText and macId, so it depends on initView having assigned them
 * first.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

public class SettingGatewayNameActivity extends BaseActivity {

    private String macId;
    private EditText nameEditText;

    @Override
    protected void initView() {
        initNavBar();

        // This can be null if the launching intent has no "mac_id" extra; it is forwarded
        // unchanged at the extra of the same key.
        macId = getIntent().getStringExtra("mac_id");
        nameEditText = (EditText) viewHelper.getView(R.id.et_name);
    }

    private void initNavBar() {
        CommonNavBar commonNavBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        commonNavBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name),
                getString(R.string.setting_nickName));
        commonNavBar.setOnNavBarClick(position -> {
            handleNavClick(position);
        });
    }

    private void handleNavClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {// 返回
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {//保存名称
            // Because of trim, a name made only of spaces counts as empty and shows the toast. The
            // same trimmed text is what gets sent as "username".
            if (TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
                showToast("请设置网关名称");
                return;
            }
            Intent intent = new Intent(this, ConnectedGatewayActivity.class);
            intent.putExtra("mac_id", macId);
            intent.putExtra("username", nameEditText.getText().toString().trim());
            // finish() is not called here, so this activity stays on the back stack behind
            // ConnectedGatewayActivity.
            startActivity(intent);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_gateway_name;
    }

    @Override
    public void onClick(View v) {

    }
}
