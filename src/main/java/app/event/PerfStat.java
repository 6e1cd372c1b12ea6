/*
 * Builds a performance report by extending the base report's JSON with a result code, a count and
 * a latency value.
 */
package app.event;

import app.log.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfStat extends BaseReport {

    public int code;
    /**
     * Both counters start at -1, so a report serialized before they are set carries -1 for each.
     */
    public long perfCounts = -1;
    public long perfLatencies = -1;

    public PerfStat() {
    }

    public static PerfStat create() {
        return new PerfStat();
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject jSONObjectC = super.toJson();
            // A null base object returns null here, and a JSONException also yields null after
            // logging.
            if (jSONObjectC == null) {
                return null;
            }
            jSONObjectC.put("code", this.code);
            jSONObjectC.put("perfCounts", this.perfCounts);
            jSONObjectC.put("perfLatencies", this.perfLatencies);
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
