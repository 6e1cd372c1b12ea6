/*
 * Wraps a single Bluetooth connection to one remote address on top of a BleTransport that
 * ClientFactory builds. The transport is given a callback tied to the internal handler. connect
 * records the address and starts the transport, and send writes either raw bytes or bytes to a
 * given characteristic. Messages that reach the handler are logged and turned into ClientListener
 * calls, and connected, connecting and failed messages also update state. The listener is set
 * separately, so messages handled while it is null are only logged.
 */
package com.example.bluetoothlib.client;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.example.bluetoothlib.core.BleTransport;
import com.example.bluetoothlib.core.ConnectionConfig;
import com.example.bluetoothlib.common.BlueLog;

import java.io.IOException;
import java.util.UUID;

public class BluetoothClient {
    private String tag = BluetoothClient.class.getSimpleName();

    private Context context;

    private BluetoothAdapter adapter;

    private BleTransport transport = null;

    private ClientListener listener;

    private String address ;

    /**
     * Set only by the handler: 1 after a connected message, 0 after a connecting message, -1 after
     * a failed message. It starts at 0 before any message arrives.
     */
    private int state;

    public BluetoothClient(Context context, ConnectionConfig connectionConfig){
        this.context = context;
        BlueLog.logError("BluetoothClient");

        this.adapter = BluetoothAdapter.getDefaultAdapter();
        // handler is already assigned here because instance field initializers run before the
        // constructor body.
        transport = ClientFactory.createTransport(context,connectionConfig, new HandlerClientCallback(handler));
    }


    /**
     * Returns true only when an adapter exists and transport.connect did not throw. It does not
     * mean the link is up; that arrives later as handler messages.
     */
    public boolean connect(String address) {
        this.address = address;
        if(!checkAdapter())return false;
        try{
            transport.connect(address);
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Produces two lowercase hex digits plus a space per byte, so {0x0A, (byte)0xFF} gives "0a ff
     * " with a trailing space.
     */
    public String bytesToHex(byte[] data){
        StringBuilder sb = new StringBuilder();
        for(byte item : data){
            // Masking with 0xFF maps negative bytes to 0..255, so -1 prints as ff rather than
            // ffffffff.
            String hex = Integer.toHexString(item & 0xFF);
            if(hex.length() == 1){
                // Pads single digits, so 0x0A becomes 0a.
                hex = '0' + hex;
            }
            sb.append(hex+" ");
        }
        return sb.toString();
    }

    public void disconnect() {
        if(transport!=null){
            transport.disconnect();
        }
    }

    public int getState(){
        return state;
    }

    /**
     * Shows a short toast and returns false when the device has no default adapter.
     */
    public boolean checkAdapter(){
        if (this.adapter == null){
            Toast.makeText(context,"该设备不支持蓝牙", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public interface ClientListener{
        void onState(String address,int state);
        void onError(String address,int errorState);
        void onData(String address, String uuid, byte[] data);
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * client, so handleMessage runs on that thread. Constructing the client on a thread without a
     * Looper throws.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // state change
                    BlueLog.logErrorWithTag(tag, "## 消息状态发生改变: " + msg.arg1);
                    // These arg1 values are only logged; they change neither state nor the
                    // listener.
                    switch (msg.arg1) {
                        case 3:
                            BlueLog.logErrorWithTag(tag, "连接到");
                            break;
                        case 2:
                            BlueLog.logErrorWithTag(tag, "连接中....");
                            break;
                        case 1:
                        case 0:
                            BlueLog.logErrorWithTag(tag, "未连接");

                            break;
                    }
                    break;
                case 2: // data received
                    // Uuid and payload come from the message bundle under these two keys.
                    String uuid = msg.getData().getString("uuid_key");
                    byte[] data  = msg.getData().getByteArray("data");

                    BlueLog.logErrorDetail(tag, "接收:" + "uuid " + uuid + "     data:  "+bytesToHex(data));
                    if(listener != null){
                        listener.onData(address,uuid, data);
                    }
                    break;
                case 3: // data written
                    byte[] datas = (byte[]) msg.obj;
                    BlueLog.logErrorDetail(tag, "发送:  " + bytesToHex(datas));
                    break;
                case 4: // connected
                    BlueLog.logErrorWithTag(tag, "已连接到:  " + msg.getData().getString("device_name"));
                    state = 1;

                    if(listener != null){
                        listener.onState(address,1);
                    }
                    break;
                case 8: // connecting
                    BlueLog.logErrorWithTag(tag, "开始连接:  " + msg.obj);
                    state = 0;

                    if(listener != null){
                        listener.onState(address,0);
                    }
                    break;
                case 6: // connection failed
                    BlueLog.logErrorWithTag(tag, "连接失败:  " + msg.getData().getString("toast"));
                    state = -1;
                    if(listener != null){
                        listener.onState(address,-1);
                    }
                    break;
                case 7: // error
                    if(listener != null){
                        // arg1 is passed through unchanged as the error code.
                        listener.onError(address,msg.arg1);
                    }
                    break;
            }
        }
    };

    /**
     * Synchronized so that concurrent sends on one client reach the transport one at a time. A
     * null uuid selects a plain write, otherwise the bytes go to that characteristic. Only
     * IOException yields false; other exceptions propagate.
     */
    public synchronized boolean send(byte[] data,UUID uuid) {
        try {
            if(uuid == null){
                transport.write(data);
            } else {
                transport.writeCharacteristic(data,uuid);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void setListener(ClientListener clientListener) {
        this.listener= clientListener;
    }
}
