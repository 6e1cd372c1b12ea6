/*
 * Keeps the signed-in user's session in ProjectContext.security and drives the login, logout and
 * sign-out flows. login sends either a password or an SMS-code request through ControlApi. Each
 * response goes through ControlApi.dispatchResult, and on SUCCESS saveLoginSession stores the
 * response fields and the default home before the callback's onSuccess runs. Logout follows the
 * same path, then clearSession wipes storage except a few kept keys, push and notification links
 * are closed, and PersonalCenterActivity is finished. showSignOutDialog asks the user first, and
 * signOut wraps logout with a loading dialog and a jump to LoginActivity.
 */
package com.welnetra.common.control;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.listener.ResultCallback2;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.LoginActivity;
import com.welnetra.common.ui.activity.PersonalCenterActivity;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.DialogManager.ButtonPosition;
import com.welnetra.common.util.StringUtils;

public class AccountManager {

    private static AccountManager instance;

    private AccountManager() {}

    /**
     * str is the mobile number the caller passed to login, not a response field; every other value
     * is copied by key from the response's result map.
     */
    private void saveLoginSession(String str, ApiResponse apiResponse) {
        ProjectContext.security.putString("mobile", str);
        ProjectContext.security.putString("token", MapUtils.getString(apiResponse.getResultMap(), "token"));
        ProjectContext.security.putString("auth_token", MapUtils.getString(apiResponse.getResultMap(), "auth_token"));
        ProjectContext.security.putString("user_id", MapUtils.getString(apiResponse.getResultMap(), "user_id"));
        ProjectContext.security.putString("username", MapUtils.getString(apiResponse.getResultMap(), "username"));
        ProjectContext.security.putString("nickname", MapUtils.getString(apiResponse.getResultMap(), "nickname"));
        ProjectContext.security.putString("profile", MapUtils.getString(apiResponse.getResultMap(), "profile"));
        ProjectContext.security.putString("zone", MapUtils.getString(apiResponse.getResultMap(), "zone"));
        ProjectContext.security.putString("set_password", MapUtils.getString(apiResponse.getResultMap(), "set_password"));
        ProjectContext.security.putString("topic", MapUtils.getString(apiResponse.getResultMap(), "topic"));
        // The home fields are stored under different keys by saveDefaultHome: home_id becomes
        // default_home_id, areaid becomes default_city_id and countyname becomes
        // default_city_name. The share flag is true only for the exact string "1", so "0", "true"
        // or a missing key all give false.
        saveDefaultHome(MapUtils.getString(apiResponse.getResultMap(), "home_id"), MapUtils.getString(apiResponse.getResultMap(), "home_name"), MapUtils.getString(apiResponse.getResultMap(), "areaid"), MapUtils.getString(apiResponse.getResultMap(), "countyname"), "1".equals(MapUtils.getString(apiResponse.getResultMap(), "share_home")));
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Handles the password login; mobile is captured so the number the user typed is what gets
     * stored on success.
     */
    private void handleLoginResponse(final String str, final ResultCallback2 callback, ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, rsCode -> processLoginResult(str, apiResponse, callback, rsCode));
    }

    /**
     * Handles the SMS-code login in the same way as handleLoginResponse.
     */
    private void handleAltLoginResponse(final String str, final ResultCallback2 callback, ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, rsCode -> processAltLoginResult(str, apiResponse, callback, rsCode));
    }

    /**
     * Only the RIGHT button starts signOut; any other position leaves the session untouched.
     */
    private void onSignOutChoice(final Activity activity, ButtonPosition position) {
        if (position == ButtonPosition.RIGHT) {
            signOut(activity);
        }

    }

    private void handleLogoutResponse(final ResultCallback2 callback, ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, rsCode -> processLogoutResult(callback, rsCode));
    }

    /**
     * The session is saved before onSuccess so the callback already sees isLoggedIn() as true.
     * Every failure reports code 0 with the ResultCode's message.
     */
    private void processLoginResult(String str, ApiResponse apiResponse, ResultCallback2 callback, ResultCode rsCode) {
        if (rsCode == ResultCode.SUCCESS) {
            saveLoginSession(str, apiResponse);
            callback.onSuccess(rsCode.getMessage());
            return;
        }
        callback.onError(0, rsCode.getMessage());
    }

    /**
     * Same steps and error handling as processLoginResult, used for the SMS-code path.
     */
    private void processAltLoginResult(String str, ApiResponse apiResponse, ResultCallback2 callback, ResultCode rsCode) {
        if (rsCode == ResultCode.SUCCESS) {
            saveLoginSession(str, apiResponse);
            callback.onSuccess(rsCode.getMessage());
            return;
        }
        callback.onError(0, rsCode.getMessage());
    }

    /**
     * clearSession runs first, so the token is gone before the push and notification links are
     * closed. onSuccess receives null rather than a message.
     */
    private void processLogoutResult(ResultCallback2 callback, ResultCode rsCode) {
        if (rsCode == ResultCode.SUCCESS) {
            clearSession(true);
            BaseContext.instance.unbindNotifyService();
            BaseContext.instance.closePushChannel();
            ActivityStack.getInstance().finishActivity(PersonalCenterActivity.class);
            callback.onSuccess(null);
            return;
        }
        callback.onError(0, rsCode.getMessage());
    }

    /**
     * The flag is ignored, so this always clears the session.
     */
    public void resetSession(boolean b) {
        clearSession(true);
    }

    /**
     * The loading dialog is dismissed on both outcomes; an error is shown as a toast, and success
     * opens LoginActivity and finishes PersonalCenterActivity.
     */
    public void signOut(final Activity activity) {
        DialogManager.getInstance().showLoading(activity);
        logout(new ResultCallback2<String>() {
            @Override
            public void onError(int resultCode, String message) {
                DialogManager.getInstance().dismissDialog();
                ToastUtils.show(message);
            }

            @Override
            public void onSuccess(String data) {
                DialogManager.getInstance().dismissDialog();
                activity.startActivity(new Intent(activity, LoginActivity.class));
                ActivityStack.getInstance().finishActivity(PersonalCenterActivity.class);
            }
        });
    }

    /**
     * Does nothing when b is false. mobile and regid must be read before clear() so that they
     * survive the wipe; NOT_FIRST and ISAUTHORIZATION are then set back to true. Because token is
     * gone afterwards, isLoggedIn() returns false.
     */
    public void clearSession(boolean b) {
        if (b) {
            BaseContext.instance.onAppError(2, "0_logout");
            BaseContext.instance.clearCache();
            String mobile = ProjectContext.security.getString("mobile");
            String regid = ProjectContext.security.getString("regid");
            ProjectContext.security.clear();
            ProjectContext.security.putBoolean("NOT_FIRST", true);
            ProjectContext.security.putBoolean("ISAUTHORIZATION", true);
            ProjectContext.security.putString("regid", regid);
            ProjectContext.security.putString("mobile", mobile);
        }
    }

    public void saveSetting(String key, String value) {
        ProjectContext.security.putString(key, value);
    }

    public void saveDefaultHome(String id, String home_name, String city_id, String city_name, boolean shareHome) {
        ProjectContext.security.putString("default_home_id", id);
        ProjectContext.security.putString("default_home_name", home_name);
        ProjectContext.security.putString("default_city_id", city_id);
        ProjectContext.security.putString("default_city_name", city_name);
        ProjectContext.security.putBoolean("IS_SHARE_HOME", shareHome);
        ProjectContext.security.putBoolean("IS_SHARE_HOME", shareHome);

    }

    /**
     * Returns true when a token exists. Otherwise it opens LoginActivity and returns false, which
     * tells the caller to stop its action.
     */
    public boolean requireLogin(BaseActivity baseActivity) {
        if (!isLoggedIn()) {
            baseActivity.viewHelper.startActivity(baseActivity, LoginActivity.class);
            return false;
        }
        return true;
    }

    public String getDefaultHomeId() {
        return ProjectContext.security.getString("default_home_id");
    }

    public String getToken() {
        return ProjectContext.security.getString("token");
    }

    public String getUserId() {
        return ProjectContext.security.getString("user_id");
    }

    public String getSetting(String key) {
        return ProjectContext.security.getString(key);
    }

    /**
     * An empty or null id gives false even if no user_id is stored; otherwise the id is compared
     * with the stored user_id.
     */
    public boolean isCurrentUser(String userId) {
        return !StringUtils.isEmpty(userId) && userId.equals(getUserId());
    }

    /**
     * A user counts as logged in exactly when the stored token is non-empty.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(ProjectContext.security.getString("token"));
    }

    public boolean isShareHome() {
        return ProjectContext.security.getBoolean("IS_SHARE_HOME");
    }

    /**
     * byPassword picks the password request and ignores verifyCode; otherwise the SMS request is
     * used and password is ignored.
     */
    public void login(boolean byPassword, String mobile, String password, String zone, String verifyCode, String regid, final ResultCallback2<String> callback) {
        if (byPassword) {
            ControlApi.getInstance().loginByPassword("Login", mobile, password, zone, regid, apiResponse -> handleLoginResponse(mobile,callback, apiResponse));
            return;
        }
        ControlApi.getInstance().loginBySmsCode("Login", mobile, verifyCode, zone, regid, apiResponse -> handleAltLoginResponse(mobile, callback, apiResponse));
    }

    /**
     * The three resource strings are the message, the cancel label and the confirm label; cancel
     * is passed straight to DialogManager.
     */
    public void showSignOutDialog(final Activity activity, Boolean cancel) {
        DialogManager.getInstance().showMessage(activity, activity.getResources().getString(R.string.setting_sign_out_tv), activity.getResources().getString(R.string.setting_sign_out_cancel), activity.getResources().getString(R.string.setting_sign_out_sure), cancel, choice -> onSignOutChoice(activity, choice));
    }

    /**
     * The response goes to handleLogoutResponse, which clears the session only on SUCCESS.
     */
    public void logout(final ResultCallback2<String> callback) {
        ControlApi.getInstance().loginOut("loginOut", apiResponse -> handleLogoutResponse(callback,apiResponse));
    }
}
