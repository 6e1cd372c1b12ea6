/*
 * Shows nearby Wi-Fi networks from a WifiManager scan and hands the one the user taps to a
 * caller-supplied callback. The constructor builds the view, list and adapter, but the list stays
 * empty until refresh() runs, and the refresh icon runs it again. refresh replaces and sorts
 * scanResults, and onItemClicked indexes into it by list position, so the adapter must show the
 * same list in the same order. For any device type other than Q2P, only 2.4 GHz networks can be
 * chosen.
 */
package com.welnetra.common.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.ProjectContext;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.WifiListAdapter;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.WifiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiListDialog extends Dialog {
    private Activity activity;
    private ValueCallback<ScanResult> callback;
    private List<ScanResult> scanResults = new ArrayList<>();
    private ViewFinder dialogView;
    private WifiListAdapter adapter;

    /**
     * Sorts by frequency ascending, then by signal level descending; for example, two 2412 MHz
     * entries at -40 and -70 dBm put -40 first, and 2.4 GHz channels come before 5 GHz ones.
     */
    private Comparator<ScanResult>  comparator = (sc1, sc2) ->{
        int result = Integer.compare(sc1.frequency, sc2.frequency);
        if(result == 0){
            return -Integer.compare(sc1.level, sc2.level);
        }
        return result;
    };


    public WifiListDialog(Activity activity, DeviceType deviceType) {
        super(activity, R.style.BaseDialog);
        this.activity = activity;
        dialogView = ViewFinder.create(activity, R.layout.dialog_wifi_list);
        setContentView(dialogView.getRootView());
        setCanceledOnTouchOutside(false);
        // The width comes from DialogManager, and the height is 400dp converted to pixels for this
        // screen.
        DialogManager.getInstance().setDialogSize(this, DialogManager.getInstance().getDialogWidth(activity), ScreenUtils.dpToPx(activity,400));
        ListView listView = (ListView) dialogView.getView(R.id.lv_camera);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            onItemClicked(deviceType, parent, view, position, id);
        });
        dialogView.setOnClickListener(R.id.iv_wifi_refresh,(v)->{
            onRefreshClicked(v);
        });

        dialogView.setOnClickListener(R.id.tv_dialog_cancel,(view)->{
            onCancelClicked(view);
        });
        adapter = new WifiListAdapter(activity,deviceType);
        listView.setAdapter(adapter);

    }
    @SuppressLint("MissingPermission")
    private List<ScanResult> scanWifi(){
        WifiManager wifiManager = (WifiManager) ProjectContext.appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
        return wifiManager.getScanResults();
    }

    /**
     * If no callback is set, a tap does nothing. For non-Q2P devices, a tap on a network that is
     * not 2.4 GHz is ignored and the dialog stays open.
     */
    private void onItemClicked(DeviceType deviceType, AdapterView<?> parent, View view, int position, long id) {
        if(callback != null){
            if(DeviceType.Q2P == deviceType){
                callback.onReceiveValue(scanResults.get(position));
                dismiss();
            }else if(WifiUtils.is24GHz(scanResults.get(position).frequency)){
                callback.onReceiveValue(scanResults.get(position));
                dismiss();
            }
        }
    }


    private void onRefreshClicked(View view) {
        refresh();
    }

    private void onCancelClicked(View view) {
        dismiss();
    }


    public void refresh(){
        scanResults.clear();
        ImageView imageView = (ImageView) dialogView.getView(R.id.iv_wifi_refresh);
        scanResults = scanWifi();
        // A null or empty scan is taken as missing location permission: the adapter gets an empty
        // list so indexes stay valid, and a permission dialog is shown.
        if(scanResults == null || scanResults.isEmpty()){
            scanResults = new ArrayList<>();
            adapter.setData(scanResults);
            DialogManager.getInstance().showPermissionsDialog(activity,activity.getResources().getString(R.string.no_permission_loaction), null);
            return;
        }

        Collections.sort(scanResults, comparator);
        // The refresh icon is set to 270 degrees only after a scan returns results.
        imageView.setRotation(270);
        if(scanResults != null && scanResults.size() > 0){
            adapter.setData(scanResults);
        }
    }


    /**
     * Set this before the user taps a network, or the selection is dropped.
     */
    public void setCallback(ValueCallback<ScanResult> callback) {
        this.callback = callback;
    }
}
