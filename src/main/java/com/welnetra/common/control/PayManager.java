/*
 * Runs an in-app purchase from order creation to the result shown to the user. pay checks login,
 * stores the activity and callback on the single shared instance, and asks ControlApi to create an
 * order. The reply goes through dispatchResult: on SUCCESS the server's result map is handed to
 * WeChat (a PayReq built from its fields) or to Alipay (payV2 on a worker thread, with the result
 * posted back to the UI thread), and on FAIL onPayFail runs. The outcome methods dismiss loading
 * and show a toast, and only success and fail also notify the stored callback. Since activity and
 * resultCallback are single fields, a second pay call replaces them for any payment still in
 * flight.
 */
package com.welnetra.common.control;

import com.alipay.sdk.app.PayTask;
import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welnetra.common.R;
import com.welnetra.common.ui.activity.BaseActivity;

import java.util.Map;
import java.util.Objects;

public class PayManager {
    /**
     * Passed as the request tag to createPayOrder.
     */
    public static final String TAG = "com.welnetra.common.ctrl.l0";

    /**
     * Set by pay and dereferenced by every outcome method, so pay must have run before any of
     * them.
     */
    private BaseActivity activity;

    private FrameConfig.ResultCallback resultCallback;

    private static PayManager instance;

    private PayManager() {
    }

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    //请求服务端获取支付相关参数，并最终回调请求支付
    private void requestPayResult(PayType type, ApiResponse response) {
        // dispatchResult turns the raw response into a ResultCode, and that code picks the branch
        // in onPayResult.
        ControlApi.getInstance().dispatchResult(response, code -> {
            onPayResult(type, response, code);
        });
    }

    private void onPayResult(PayType type, ApiResponse response, FrameConfig.ResultCode code) {
        //支付参数获取成功
        switch (code) {
            case SUCCESS:
                //提交支付
                dispatchPay(type, response);
                break;
            case FAIL:
                onPayFail();
                break;
        }
    }

    /**
     * 使用微信支付
     */
    private void payWechat(BaseActivity activity, Map<String, Object> resMap) {
        // The API is created and registered with the configured app id before sending. Each PayReq
        // field is copied from the server map key of the same meaning, for example "prepayid" into
        // prepayId, while extData is a fixed string.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, AppSettings.wechatAppId());
        api.registerApp(AppSettings.wechatAppId());
        PayReq payRequest = new PayReq();
        payRequest.appId = MapUtils.getString(resMap, "appid");
        payRequest.partnerId = MapUtils.getString(resMap, "partnerid");
        payRequest.prepayId = MapUtils.getString(resMap, "prepayid");
        payRequest.nonceStr = MapUtils.getString(resMap, "noncestr");
        payRequest.timeStamp = MapUtils.getString(resMap, "timestamp");
        payRequest.packageValue = MapUtils.getString(resMap, "package");
        payRequest.sign = MapUtils.getString(resMap, "sign");
        payRequest.extData = "app data";
        api.sendReq(payRequest);
    }

    //支付宝支付
    private void startAliPay(BaseActivity activity, Map<String, Object> resMap){
        // payV2 blocks until the user finishes, so it runs off the UI thread, with one new thread
        // per payment.
        Runnable payRun = () -> runAliPay(activity, resMap);
        Thread payThread = new Thread(payRun);
        payThread.start();
    }

    private void runAliPay(BaseActivity activity, Map resMap){
        PayTask alipay = new PayTask(activity);
        Map<String, String> result = alipay.payV2(MapUtils.getString(resMap, "order_info"), true);
        // A null or empty result returns silently: loading is not dismissed and the callback is
        // not called.
        if (result == null || result.isEmpty()){
            return;
        }
        // handleAliResult shows toasts and touches the activity, so it is posted back to the UI
        // thread.
        activity.runOnUiThread(()->{
            handleAliResult(result);
        });
    }

    /**
     * 分发支付
     *
     * @param type     支付类型
     * @param response 后台接口返回的信息
     */
    private void dispatchPay(PayType type, ApiResponse response) {
        //根据支付类型掉起支付
        if (response.getResultMap() != null) {
            switch (type) {
                case WECHAT:
                    payWechat(activity, response.getResultMap());
                    break;
                case ALI:
                    startAliPay(activity, response.getResultMap());
                    break;
            }
        }
    }


    /**
     * 开始支付
     *
     * @param activity     BaseActivity
     * @param productId    商品id
     * @param productType  商品类型
     * @param type         支付类型
     * @param resultCallback 支付结果监听
     */
    public void pay(BaseActivity activity, String productId, String productType, PayType type, FrameConfig.ResultCallback resultCallback) {
        // When login is required, this returns before any field changes, so the callback is never
        // called.
        if (!AccountManager.getInstance().requireLogin(activity)) {
            return;
        }
        // The activity and callback are stored before the request so that the asynchronous
        // response can use them.
        this.activity = Objects.requireNonNull(activity, "activity can not be null");
        this.resultCallback = resultCallback;
        ControlApi.getInstance().createPayOrder(TAG, productId, productType, type, response -> requestPayResult(type, response));
    }

    /**
     * Cancel only dismisses loading and shows a toast. It does not notify resultCallback.
     */
    public void onPayCancel() {
        activity.dismissLoading();
        activity.showToast(ProjectContext.appContext.getString(R.string.pay_cancel));
    }

    public void onPayFail(){
        activity.dismissLoading();
        activity.showToast(ProjectContext.appContext.getString(R.string.pay_fail));
        if (resultCallback != null) {
            resultCallback.onResult(FrameConfig.ResultCode.FAIL);
        }
    }
    /**
     * Pending shows a toast but leaves resultCallback without a result.
     */
    public void onPayPending(){
        activity.dismissLoading();
        activity.showToast(ProjectContext.appContext.getString(R.string.pay_result_lod));
    }
    public void onPaySuccess(){
        activity.dismissLoading();
        activity.showToast(ProjectContext.appContext.getString(R.string.pay_success));
        if (resultCallback != null) {
            resultCallback.onResult(FrameConfig.ResultCode.SUCCESS);
        }
    }

    /**
     * 支付类型
     */
    public enum PayType {
        //微信
        WECHAT("wechat"),
        //支付宝
        ALI("alipay");

        /**
         * The wire name of each payment kind, for example "alipay" for ALI.
         */
        public String type;

        PayType(String type) {
            this.type = type;
        }
    }

    //支付宝支付回调信息校验
    private void handleAliResult(Map<String, String> result) {
        // "9000" maps to success and "8000" to pending. Any other status, including a missing one,
        // is treated as failure.
        String resultStatus = result.get("resultStatus");
        if( "9000".equals(resultStatus)){
            onPaySuccess();
        }else if ("8000".equals(resultStatus)){
            onPayPending();
        }else {
            onPayFail();
        }
    }

}
