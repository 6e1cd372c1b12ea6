/*
 * Base for report records: each instance stamps its creation time in epoch milliseconds, and
 * subclasses extend toJson to add their own fields.
 */
package app.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报记录的公共部分：生成时间
 */
public abstract class BaseReport {

    public long reportTime = System.currentTimeMillis();

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("reportTime", this.reportTime);
        return json;
    }

    public String toJsonString() {
        try {
            JSONObject json = toJson();
            // A null result from toJson and a thrown JSONException both give an empty string.
            return json == null ? "" : json.toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
