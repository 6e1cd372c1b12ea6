package com.galsania.avlib.callback;

import i.b.a.a.a.o;

import org.json.JSONException;

public interface MessageListener {
    void messageArrived(String topic, o message) throws JSONException;
}
