/*
 * Shows an incoming call screen for a device, with vibration and an animation, until the user
 * hangs up or connects through IntercomActivity. The device type extra picks the icon. The
 * "intent_string" extra picks the behaviour: "DOORBELL" shows the connect button, and "CALL"
 * connects automatically three seconds after each resume unless the user hangs up first. onPause
 * stops the vibration and cancels any pending auto-connect.
 */
package com.welnetra.common.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.widget.CallView;

public class CallActivity extends BaseActivity {
    private CallView callView;
    private Vibrator vibrator;
    /**
     * Set to null when a CALL is hung up, which is why later uses check it first.
     */
    private Handler handler = new Handler();
    private String callType;
    private TextView deviceNameView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_call;
    }

    @Override
    protected void initParams() {
        super.initParams();
        setStatusBarColor(R.color.black);
        callType = getIntent().getStringExtra("intent_string");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        callView = (CallView) viewHelper.getView(R.id.call_view);
        deviceNameView = (TextView) viewHelper.getView(R.id.tv_device_name);
        // The checks run in order: doorbell, QT2, then OneKey, which also shows the device name.
        // Any other type gets the lock icon.
        if (DeviceType.isDoorbell(DeviceType.getDeviceType(getIntent().getStringExtra("DEVICE_TYPE")))) {
            callView.setImageRes(R.drawable.call_icon_doorbell);
        } else if (DeviceType.isQT2(DeviceType.getDeviceType(getIntent().getStringExtra("DEVICE_TYPE")))) {
            callView.setImageRes(R.drawable.call_icon_q2);
        } else if (DeviceType.OneKey == DeviceType.getDeviceType(getIntent().getStringExtra("DEVICE_TYPE"))) {
            callView.setImageRes(R.drawable.call_icon_onekey);
            deviceNameView.setText(getIntent().getStringExtra("intent_device_name"));
            deviceNameView.setVisibility(View.VISIBLE);
        } else {
            callView.setImageRes(R.drawable.call_icon_lock);
        }
        viewHelper.setOnClickListener(R.id.tv_call_disconnect, this);
        viewHelper.setOnClickListener(R.id.tv_call_connect, this);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The first value is an 800 ms delay before vibrating. Repeat index 1 loops the pattern
        // from its second entry until onPause calls cancel().
        vibrator.vibrate(new long[]{800, 1000, 800, 1000, 800, 1000}, 1);
        if ("DOORBELL".equals(callType)) {
            viewHelper.setVisible(R.id.tv_call_connect, true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_call_disconnect == id) {
            // For CALL, hanging up removes the pending auto-connect before finishing, so the
            // intercom does not open afterwards.
            if ("CALL".equals(callType)) {
                if (null != handler) {
                    handler.removeCallbacks(autoConnectTask);
                }
                handler = null;
            }
            finish();
        } else if (R.id.tv_call_connect == id) {
            // Builds a minimal CameraInfo from the id, name and type extras, passes the call type
            // on, and finishes this screen.
            Intent intent = new Intent(this, IntercomActivity.class);
            CameraInfo cameraInfo = new CameraInfo();
            cameraInfo.setCameraId(this.getIntent().getStringExtra("intent_device_Id"));
            cameraInfo.setCameraName(this.getIntent().getStringExtra("intent_device_name"));
            cameraInfo.setTypeId(this.getIntent().getStringExtra("DEVICE_TYPE"));
            intent.putExtra("intent_bean", cameraInfo);
            intent.putExtra("intent_string", callType);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        vibrator.cancel();
        if (null != handler) {
            handler.removeCallbacks(autoConnectTask);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ring animation starts one second after each resume.
        callView.postDelayed(() -> startCallAnimation(), 1000);
        if ("CALL".equals(callType)) {
            // Posted on every resume and removed in onPause, so leaving and coming back restarts
            // the three-second countdown.
            handler.postDelayed(autoConnectTask, 3000);
        }
    }

    private void startCallAnimation() {
        callView.start();
    }

    /**
     * Does the same hand-off as the connect button, building the same CameraInfo from the intent
     * extras.
     */
    private Runnable autoConnectTask = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(CallActivity.this, IntercomActivity.class);
            CameraInfo cameraInfo = new CameraInfo();
            cameraInfo.setCameraId(CallActivity.this.getIntent().getStringExtra("intent_device_Id"));
            cameraInfo.setCameraName(CallActivity.this.getIntent().getStringExtra("intent_device_name"));
            cameraInfo.setTypeId(CallActivity.this.getIntent().getStringExtra("DEVICE_TYPE"));
            intent.putExtra("intent_bean", cameraInfo);
            intent.putExtra("intent_string", callType);
            startActivity(intent);
            finish();
        }
    };
}
