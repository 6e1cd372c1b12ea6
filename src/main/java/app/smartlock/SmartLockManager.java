/*
 * Produces lock key strings through a native library. One method combines an admin password with a
 * timestamp. Three others build a limit map holding the password, an encry_mode value and either
 * dates or a use count. They serialize that map to JSON with JsonMapUtil and pass the string to
 * the native limit-key call. A single shared instance is created lazily on the first getInstance
 * call.
 */
package app.smartlock;

import com.galsania.avlib.util.JsonMapUtil;
import com.galsania.avlib.util.Logger;
import com.galsania.locklib.smartlock.SmartLockNative;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class SmartLockManager {
    private static SmartLockManager instance;

    public static SmartLockManager getInstance() {
        if (instance == null) {
            instance = new SmartLockManager();
        }
        return instance;
    }

    public String encryptKey(String password, long time) {
        Logger.debug("AdminPwd:*** timeStamp" + time);
        // The password length is passed alongside the password, so a null password throws here
        // before the native call is reached.
        return SmartLockNative.SmartLock_CRYPTkey(password, password.length(), time);
    }

    public String createTimeRangeKey(String password, int lockAction, int beginYear, int beginMon, int beginDay, int endYear, int endMon, int endDay) throws JSONException {
        Map<String, Object> limitMap = new HashMap<>();
        limitMap.put("admin", password);
        // Mode 2 carries both a begin date and an end date, plus lockAction under time_per; the
        // other two builders use modes 1 and 0.
        limitMap.put("encry_mode", 2);

        Map<String, Integer> beginTimeMap = new HashMap<>();
        beginTimeMap.put("year", beginYear);
        beginTimeMap.put("mon", beginMon);
        beginTimeMap.put("day", beginDay);
        limitMap.put("time_begin", beginTimeMap);

        Map<String, Integer> endTimeMap = new HashMap<>();
        endTimeMap.put("year", endYear);
        endTimeMap.put("mon", endMon);
        endTimeMap.put("day", endDay);
        limitMap.put("time_end", endTimeMap);
        limitMap.put("time_per", lockAction);

        // Conversion can throw JSONException, which propagates to the caller rather than being
        // caught.
        String limitJsonString = JsonMapUtil.mapToJsonString(limitMap);
        return SmartLockNative.SmartLock_CRYPTkey_Limit(limitJsonString);
    }

    public String createCountKey(String password, int count) throws JSONException {
        Map<String, Object> limitMap = new HashMap<>();
        limitMap.put("admin", password);
        limitMap.put("encry_mode", 1);
        // Mode 1 limits the key by use count alone and adds no date fields.
        limitMap.put("use_count", count);
        String limitJsonString = JsonMapUtil.mapToJsonString(limitMap);
        return SmartLockNative.SmartLock_CRYPTkey_Limit(limitJsonString);
    }

    public String createValidFromKey(String password, int year, int mon, int day) throws JSONException {
        Map<String, Object> limitMap = new HashMap<>();
        limitMap.put("admin", password);
        limitMap.put("encry_mode", 0);
        // Mode 0 fixes use_count at 1 and sets only a begin date, with no time_end entry.
        limitMap.put("use_count", 1);

        Map<String, Integer> beginTimeMap = new HashMap<>();
        beginTimeMap.put("year", year);
        beginTimeMap.put("mon", mon);
        beginTimeMap.put("day", day);
        limitMap.put("time_begin", beginTimeMap);

        String limitJsonString = JsonMapUtil.mapToJsonString(limitMap);
        return SmartLockNative.SmartLock_CRYPTkey_Limit(limitJsonString);
    }
}
