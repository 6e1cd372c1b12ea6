/*
 * Turns native-layer callbacks into Envelope events and hands them to the inherited postEvent,
 * which delivers them on the main thread. XML headers are read tag by tag through findValue, while
 * the answering-status and TF-card callbacks parse JSON into maps instead. The single shared
 * instance keeps one FpsInfo and one PlaybackProgress that are overwritten and reposted on each
 * matching callback. The two XML handlers synchronize on the class so those writes do not
 * interleave across threads.
 */
package com.galsania.avlib.event;

import android.text.TextUtils;

import com.galsania.avlib.model.Envelope;
import com.galsania.avlib.model.FpsInfo;
import com.galsania.avlib.model.NamePair;
import com.galsania.avlib.model.PlaybackProgress;
import com.galsania.avlib.model.RecordFile;
import com.galsania.avlib.model.StreamProtocol;
import com.galsania.avlib.model.StreamSession;
import com.galsania.avlib.model.TfCardInfo;
import com.galsania.avlib.util.JsonMapUtil;
import com.galsania.avlib.util.Logger;
import com.galsania.avlib.util.MapObjectMapper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class AvEventCenter extends EventDispatcher {

    private AvEventCenter() {
        super();
    }

    /**
     * Created eagerly when the class loads; with the private constructor this is the only
     * instance.
     */
    private static final AvEventCenter instance = new AvEventCenter();

    public static AvEventCenter getInstance() {
        return instance;
    }

    /**
     * Reused for every frame-rate event: the same object is updated and posted each time, so a
     * listener that holds on to it later sees newer values.
     */
    private FpsInfo fpsInfo = new FpsInfo();
    /**
     * Reused the same way by postPlayState; fields that a given protocol does not set keep their
     * values from earlier calls.
     */
    private PlaybackProgress progressInfo = new PlaybackProgress();

    /**
     * Parses an event header XML from the native layer and posts it to the listeners.
     */
    public boolean dispatchHeader(String header, int length, String param1, int param2, int param3, int param4) {

        synchronized (AvEventCenter.class) {
            Logger.debug("szHeader:  " + header);
            String szDvrId = findValue(header, "device_id");
            String szPlayId = findValue(header, "play_id");

            // findValue yields an empty string when a tag is missing or the XML fails to parse, so
            // a header without an event tag makes parseInt throw NumberFormatException out of this
            // method; the same holds for each numeric field read below.
            int iEvent = Integer.parseInt(findValue(header, "event"));

            Envelope<Object> envelope = new Envelope<>();

            // Only these codes get a payload; any other code is still posted with its code, device
            // id and play id, but with the payload unset.
            if (iEvent == 12290) {
                long totalTime = Long.parseLong(findValue(header, "totalTime"));
                envelope.setPayload(totalTime);
            } else if (iEvent == 8193) {
                int iStatus = Integer.parseInt(findValue(header, "type"));
                envelope.setPayload(iStatus);
            } else if (iEvent == 12305) {
                int origin_fps = Integer.parseInt((findValue(header, "orgin_fps")));
                int current_fps = Integer.parseInt((findValue(header, "current_fps")));
                fpsInfo.setOrginFps(origin_fps);
                fpsInfo.setCurrentFps(current_fps);
                envelope.setPayload(fpsInfo);
            } else if (iEvent == 12308) {
                // Both file-list codes carry their data as JSON text inside a JSON tag and differ
                // only in which RecordFile method builds the payload.
                String json = findValue(header, "JSON");
                RecordFile crtl = new RecordFile();
                envelope.setPayload(crtl.getTFFileList(json));
            } else if (iEvent == 12309) {
                String json = findValue(header, "JSON");
                RecordFile crtl = new RecordFile();
                envelope.setPayload(crtl.getWhichDayFileList(json));

            } else if (iEvent == 12312) {
                String msg = findValue(header, "ListenTopic");
                envelope.setPayload(msg);

            } else if (iEvent == 12313) {
                String msg = findValue(header, "CancelTopic");
                envelope.setPayload(msg);

            } else if (iEvent == 8195) {
                String nLinkHandle = findValue(header, "link_handle");
                String nType = findValue(header, "type");
                String deviceId = findValue(header, "device_id");


                // The link handle is parsed as a long, so a missing link_handle tag throws before
                // anything is posted; the session status is then set from the type tag.
                StreamSession session = new StreamSession(deviceId, Long.parseLong(nLinkHandle), null);

                session.updateStatus(Integer.parseInt(nType));
                envelope.setPayload(session);

            }

            // For every code the title carries the device id and the message carries the play id,
            // so listeners can tell sessions apart.
            envelope.setCode(iEvent);
            envelope.setTitle(szDvrId);
            envelope.setMessage(szPlayId);
            postEvent(envelope);
            return true;
        }
    }

    /**
     * Takes no lock because it touches no shared fields; the device id and message travel together
     * as a NamePair.
     */
    public void postLinkEvent(String deviceId, String msg) {

        Envelope<Object> envelope = new Envelope<>();
        envelope.setCode(882);
        envelope.setPayload(new NamePair(deviceId, msg));
        postEvent(envelope);
    }

    /**
     * The raw header text is posted unparsed as the payload.
     */
    public void postPadCallback(String header, int length, int param1, int param2) {
        Logger.debug("padCallBack : " + header);
        Envelope<Object> envelope = new Envelope<>();
        envelope.setCode(881);
        envelope.setPayload(header);
        postEvent(envelope);
    }

    public void postPlayState(String header, int length, int protocolType, int param2) {
        synchronized (AvEventCenter.class) {
            String szPlayId;
            String szDvrId = findValue(header, "device_id");
            szPlayId = findValue(header, "play_id");
            int position = 0;
            long duration = 0;
            long playTime = 0;
            // For protocol 0, duration and playTime are multiplied by 1000, e.g. a duration tag of
            // 90 becomes 90000, while position is copied unscaled. An empty header gives zeros,
            // but a non-empty header missing one of these tags throws NumberFormatException.
            if (protocolType == 0) {
                position = TextUtils.isEmpty(header) ? 0 : Integer.parseInt(findValue(header, "position"));
                duration = TextUtils.isEmpty(header) ? 0 : Long.parseLong(findValue(header, "duration")) * 1000;
                playTime = TextUtils.isEmpty(header) ? 0 : Long.parseLong(findValue(header, "playTime")) * 1000;


                progressInfo.setDuration(duration);
                progressInfo.setPosition(position);
                progressInfo.setAgreementType(StreamProtocol.RTMP);
            } else if (1 == protocolType) {
                playTime = TextUtils.isEmpty(header) ? 0 : Long.parseLong(findValue(header, "playTime"));
                progressInfo.setAgreementType(StreamProtocol.P2P);
            }

            // Any other protocol type posts a playTime of 0 and leaves the agreement type
            // unchanged.
            progressInfo.setPlayTime(playTime);
            Envelope<Object> envelope = new Envelope<>();
            envelope.setCode(330);
            envelope.setPayload(progressInfo);
            envelope.setTitle(szDvrId);
            envelope.setMessage(szPlayId);
            postEvent(envelope);
        }
    }

    /**
     * Posts only when ACTION matches; the state goes into the envelope's value rather than its
     * payload, and the title comes from the JSON's device_id field. Any parse or conversion
     * failure is logged and nothing is posted.
     */
    public void postAnsweringStatus(String deviceId, String header) {
        try {
            HashMap<String, Object> result = JsonMapUtil.parseToMap(header);
            if ("REPLY_TO_ANSWERING_STATUS".equals(MapObjectMapper.getString(result, "ACTION"))) {
                int state = Integer.parseInt(MapObjectMapper.getString(result, "state"));

                Envelope<Object> envelope = new Envelope<Object>();
                envelope.setTitle(MapObjectMapper.getString(result, "device_id"));
                envelope.setCode(883);
                envelope.setValue(state);
                postEvent(envelope);
            }
        } catch (Exception e) {
            Logger.printException(e);
        }

    }

    public void postTfList(String cardInfoJson, int length, int param1, int param2) {

        try {
            HashMap<String, Object> result = JsonMapUtil.parseToMap(cardInfoJson);
            List<TfCardInfo> infoList = MapObjectMapper.getObjectList(result, "tf_list", TfCardInfo.class);
            String deviceId = MapObjectMapper.getString(result, "device_id");

            // Each card is stamped with the device id taken from the top level of the JSON before
            // the list is posted.
            for (TfCardInfo cardInfo : infoList) {
                cardInfo.setDeviceId(deviceId);
            }

            Envelope<Object> envelope = new Envelope<Object>();
            envelope.setCode(770);
            envelope.setPayload(infoList);
            postEvent(envelope);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
