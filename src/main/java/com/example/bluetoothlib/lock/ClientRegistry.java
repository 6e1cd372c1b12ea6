/*
 * Keeps one BluetoothClient per address in a lazily created process-wide instance. connect either
 * reports the state of an existing client or creates a new one. A new client is stored only if its
 * connect started, and it gets a listener that forwards events without the address and drops the
 * entry on a failed state. disconnect and send look the client up by address and do nothing, or
 * return false, when none is registered.
 */
package com.example.bluetoothlib.lock;

import android.content.Context;
import android.text.TextUtils;

import com.example.bluetoothlib.client.BluetoothClient;
import com.example.bluetoothlib.core.ConnectionConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ClientRegistry {

    private Map<String, BluetoothClient> clients = new HashMap<>();

    private ClientRegistry() {
    }

    private static ClientRegistry instance;

    public static ClientRegistry getInstance() {
        if (instance == null) {
            instance = new ClientRegistry();
        }
        return instance;
    }

    public void connect(Context context, String address, ConnectionConfig config, RegistryListener listener) {
        // For an address already present, the stored client's current state is reported at once
        // and nothing reconnects, so a different config on a repeat call has no effect.
        if (!clients.containsKey(address)) {
            if(TextUtils.isEmpty(address)){
                listener.onState(-1);
            }
            BluetoothClient client = new BluetoothClient(context, config);
            // A client whose connect returns false is not stored, so the next call for that
            // address builds a fresh one.
            if (client.connect(address)) {
                clients.put(address,client);
                client.setListener(new BluetoothClient.ClientListener() {
                    @Override
                    public void onState(String address, int state) {
                        // -1 means the connection failed
                        if(state == -1){
                            // Dropping the entry lets a later connect create a new client. The
                            // dropped client is not disconnected here.
                            clients.remove(address);
                        }
                        listener.onState(state);
                    }

                    @Override
                    public void onError(String address, int errorState) {
                        listener.onError(errorState);
                    }

                    @Override
                    public void onData(String address, String uuid, byte[] data) {
                        listener.onData(uuid, data);
                    }
                });
            }
        } else {
            BluetoothClient client = clients.get(address);
            if(client != null){
                // Reports the state without waiting for a new event, for example 1 if the earlier
                // client is already connected.
                listener.onState(client.getState());
            }
        }
    }

    public void disconnect(String address) {
        BluetoothClient client = clients.get(address);
        if (client != null) {
            // Exceptions from disconnect are swallowed so that the entry is still removed.
            try {
                client.disconnect();
            } catch (Exception e) {
            }
            clients.remove(address);
        }
    }

    /**
     * A null UUID leads to a plain transport write. False means no client is registered or the
     * write threw IOException.
     */
    public boolean send(String address, byte[] data, UUID charactithak){
        BluetoothClient client = clients.get(address);
        if(client != null){
            return client.send(data,charactithak);
        }
        return false;
    }

    public interface RegistryListener {
        void onState(int state);
        void onError(int errorState);
        void onData(String uuid, byte[] data);
    }
}
