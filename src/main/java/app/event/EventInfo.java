/*
 * Serializes an event report by adding the event id, type, time and content to the JSON object
 * built by the base report. Any JSONException is logged and makes the method return null.
 */
package app.event;

import app.log.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EventInfo extends BaseReport {

    public String eventId;
    public int eventType;
    public String eventContent;
    public long eventTime;

    public EventInfo() {
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject jSONObjectC = super.toJson();
            // A null from the base serialization is passed straight through, so callers must
            // handle null.
            if (jSONObjectC == null) {
                return null;
            }
            jSONObjectC.put("eventId", this.eventId);
            jSONObjectC.put("eventType", this.eventType);
            jSONObjectC.put("eventTime", this.eventTime);
            String str = this.eventContent;
            // Null content is written as an empty string, so the eventContent key is always
            // present.
            if (str == null) {
                str = "";
            }
            jSONObjectC.put("eventContent", str);
            return jSONObjectC;
        } catch (JSONException e) {
            LogUtils.logException(e);
            return null;
        }
    }

    @Override
    public String toJsonString() {
        return super.toJsonString();
    }
}
