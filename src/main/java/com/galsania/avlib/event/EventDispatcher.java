/*
 * Base for event sources: postEvent may be called from any thread and wraps an Envelope in a
 * Message for a Handler bound to the main looper. Every listener callback therefore runs on the
 * main thread, after the post has returned. The handler passes each message back to dispatch,
 * which calls the registered listeners in registration order. Subclasses also get findValue for
 * pulling single tag values out of XML headers.
 */
package com.galsania.avlib.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galsania.avlib.model.Envelope;
import com.galsania.avlib.util.Logger;
import com.galsania.avlib.util.XmlReader;

import org.xmlpull.v1.XmlPullParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class EventDispatcher {

    public interface EventListener {
        void onEventMessage(Envelope envelope);
    }

    private static class DispatchHandler extends Handler {
        WeakReference<EventDispatcher> outerRef;
        EventDispatcher dispatcher;

        DispatchHandler(Looper mainLooper, EventDispatcher outer) {
            super(mainLooper);
            outerRef = new WeakReference<>(outer);
            dispatcher = outerRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages with what set to 1 and a non-null envelope, as built by postEvent,
            // reach dispatch.
            if (msg.what == 1 && msg.obj != null && dispatcher != null) {
                dispatcher.dispatch((Envelope) msg.obj);
            }
        }
    }

    private final List<EventListener> listeners = new ArrayList<>();
    private final DispatchHandler handler = new DispatchHandler(Looper.getMainLooper(), this);

    public EventDispatcher() {
    }

    public void addListener(EventListener listener) {
        // Null and already-registered listeners (compared with equals) are ignored, so each
        // listener is called at most once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }

    }

    /**
     * Returns the text of the first element named find, e.g. find "type" on <h><type>5</type></h>
     * gives "5". Later elements with the same name are ignored, and a missing tag or any parse
     * error gives an empty string.
     */
    String findValue(String xml, String find) {

        String value = "";
        try {
            XmlReader parser = new XmlReader();
            parser.setInput(xml);
            int eventCode = parser.getEventType();

            while (eventCode != XmlPullParser.END_DOCUMENT) {
                if (eventCode == XmlPullParser.START_TAG) {
                    if (find.equals(parser.getName())) {

                        value = parser.nextText();
                        break;
                    }
                }
                eventCode = parser.next();
            }
        } catch (Exception e) {
            Logger.printException(e);
            value = "";
        }
        return value;
    }

    public void clearListeners() {
        if (!listeners.isEmpty())
            listeners.clear();
    }

    public void removeListener(EventListener listener) {
        if (!listeners.isEmpty() && listener != null)
            listeners.remove(listener);

    }

    public void postEvent(Envelope envelope) {
        // Message.obtain takes a message from the shared pool instead of allocating a new one.
        Message message = Message.obtain();
        message.what = 1;
        message.obj = envelope;
        handler.sendMessage(message);
    }

    private void dispatch(Envelope envelope) {

        EventListener listener;
        // Iterating over a copy lets a listener add or remove listeners during its own callback
        // without breaking the loop; such changes take effect from the next event.
        List<EventListener> snapshot = new ArrayList<>(listeners);
        for (int i = 0; i < snapshot.size(); ++i) {
            listener = snapshot.get(i);
            if (null != listener) {
                listener.onEventMessage(envelope);
            }
        }
    }

}
