/*
 * Holds one smart task being edited, shared through a single instance. Its conditions and actions
 * are stored as maps, and each map has a matching JSON string at the same index in a parallel
 * list. saveCondition, saveAction and saveCommandAction append to both lists, or replace the entry
 * at the index given by the map's "position" key. setConditions and setActions take a whole list
 * and rebuild the JSON list from it. reset empties the conditions, actions and extra and clears
 * the dirty flag, but leaves home unchanged.
 */
package com.welnetra.common.control;

import android.text.TextUtils;

import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.bean.TaskType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartTaskCache {

    private static SmartTaskCache instance;
    public Map<String, Object> extra;
    private TaskType home;
    public List<Map<String, Object>> conditions;
    /**
     * Element i is the JSON built from conditions.get(i); every mutator updates both lists
     * together to keep them aligned.
     */
    public List<String> conditionJsons;
    /**
     * Changed only by setDirty and by reset, which sets it to false.
     */
    public boolean dirty = false;
    /**
     * Holds both delay entries (those with a "delay" key) and device command entries; actionJsons
     * follows the same index rules as conditionJsons.
     */
    public List<Map<String, Object>> actions;
    public List<String> actionJsons;

    /**
     * The lists start empty so add and clear work before any setConditions or setActions call.
     */
    private SmartTaskCache() {
        new HashMap<>();
        new HashMap<>();
        actions = new ArrayList();
        actionJsons = new ArrayList();
        new HashMap<>();
        conditions = new ArrayList();
        conditionJsons = new ArrayList();
        extra = new HashMap<>();
    }

    /**
     * device_id and condition are always put; cnd_id and value only when non-empty. For example
     * ("d1","gt","","30") gives an object with device_id, condition and value but no cnd_id. Any
     * JSONException yields "{}".
     */
    private String buildConditionJson(String deviceId, String condition, String cndId, String value) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("device_id", deviceId);
            jSONObject.put("condition", condition);
            if (!TextUtils.isEmpty(cndId)) {
                jSONObject.put("cnd_id", cndId);
            }
            if (!TextUtils.isEmpty(value)) {
                jSONObject.put("value", value);
            }
            return jSONObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "{}";
        }
    }

    public static SmartTaskCache getInstance() {
        if (instance == null) {
            instance = new SmartTaskCache();
        }
        return instance;
    }

    public void clearConditions() {
        this.conditions.clear();
        this.conditionJsons.clear();
    }

    /**
     * The lists and extra are cleared in place, so references obtained earlier from the getters
     * also become empty.
     */
    public void reset() {
        clearActions();
        extra.clear();
        clearConditions();
        dirty = false;
    }

    public void clearActions() {
        this.actions.clear();
        this.actionJsons.clear();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Map<String, Object>> getConditions() {
        return conditions;
    }

    /**
     * For (5,"s","") the result holds delay 5 and unit "s" with no sub_id, because an empty subId
     * is skipped.
     */
    public String buildDelayJson(int delay, String unit, String subId) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("delay", delay);
            jSONObject.put("unit", unit);
            if (!TextUtils.isEmpty(subId)) {
                jSONObject.put("sub_id", subId);
            }
            return jSONObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "{}";
        }
    }

    public TaskType getHome() {
        return home;
    }

    /**
     * sub_id, key_name and value are added only when non-empty, so a plain device command carries
     * just device_id and command.
     */
    public String buildCommandJson(String deviceId, String command, String keyName, String subId, String value) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("device_id", deviceId);
            if (!TextUtils.isEmpty(subId)) {
                jSONObject.put("sub_id", subId);
            }
            jSONObject.put("command", command);
            if (!TextUtils.isEmpty(keyName)) {
                jSONObject.put("key_name", keyName);
            }
            if (!TextUtils.isEmpty(value)) {
                jSONObject.put("value", value);
            }
            return jSONObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "{}";
        }
    }

    public List<Map<String, Object>> getActions() {
        return actions;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    /**
     * Removes index i from both lists to keep them aligned. Each list is checked separately, so an
     * empty list is skipped, while an index past the end of a non-empty list makes List.remove
     * throw.
     */
    public void removeCondition(int i) {
        List conditionList = this.conditions;
        if (conditionList != null && conditionList.size() > 0) {
            this.conditions.remove(i);
        }
        List conditionJsonList = this.conditionJsons;
        if (conditionJsonList != null && conditionJsonList.size() > 0) {
            this.conditionJsons.remove(i);
        }
    }

    public void removeAction(int i) {
        List actionList = this.actions;
        if (actionList != null && actionList.size() > 0) {
            this.actions.remove(i);
        }
        List actionJsonList = this.actionJsons;
        if (actionJsonList != null && actionJsonList.size() > 0) {
            this.actionJsons.remove(i);
        }
    }

    /**
     * "position" must be an Integer that is already a valid index, or set throws. The stored map
     * keeps its "position" key. cnd_id goes through String.valueOf, so a numeric id works; a
     * missing one becomes "" and is left out of the JSON.
     */
    public void saveCondition(Map<String, Object> map) {
        String str = "";
        if (map.containsKey("position")) {
            this.conditions.set(((Integer) map.get("position")).intValue(), map);
            this.conditionJsons.set(((Integer) map.get("position")).intValue(), buildConditionJson((String) map.get("device_id"), (String) map.get("condition"), map.containsKey("cnd_id") ? String.valueOf(map.get("cnd_id")) : str, (String) map.get("value")));
            return;
        }
        this.conditions.add(map);
        this.conditionJsons.add(buildConditionJson((String) map.get("device_id"), (String) map.get("condition"), map.containsKey("cnd_id") ? String.valueOf(map.get("cnd_id")) : str, (String) map.get("value")));
    }

    /**
     * The given list itself becomes conditions, so later changes made through this cache also
     * change the caller's list.
     */
    public void setConditions(List<Map<String, Object>> list) {
        this.conditions = list;
        this.conditionJsons.clear();
        for (Map<String, Object> condition : list) {
            this.conditionJsons.add(buildConditionJson((String) condition.get("device_id"), (String) condition.get("condition"), condition.containsKey("cnd_id") ? String.valueOf(condition.get("cnd_id")) : "", (String) condition.get("value")));
        }
    }

    /**
     * The map must hold an Integer "delay"; the unit is always "s".
     */
    public void saveAction(Map<String, Object> map) {
        String str = "";
        if (map.containsKey("position")) {
            this.actions.set(((Integer) map.get("position")).intValue(), map);
            this.actionJsons.set(((Integer) map.get("position")).intValue(), buildDelayJson(((Integer) map.get("delay")).intValue(), "s", map.containsKey("sub_id") ? String.valueOf(map.get("sub_id")) : str));
            return;
        }
        this.actions.add(map);
        this.actionJsons.add(buildDelayJson(((Integer) map.get("delay")).intValue(), "s", map.containsKey("sub_id") ? String.valueOf(map.get("sub_id")) : str));
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setHome(TaskType taskType) {
        this.home = taskType;
    }

    /**
     * key_name is taken from "brief" only when the device type is an infrared child device;
     * otherwise it is empty and left out. Both lists are logged after each save.
     */
    public void saveCommandAction(Map<String, Object> map) {
        String str = "";
        if (map.containsKey("position")) {
            this.actions.set(((Integer) map.get("position")).intValue(), map);
            this.actionJsons.set(((Integer) map.get("position")).intValue(), buildCommandJson((String) map.get("device_id"), (String) map.get("command"), DeviceType.isInfraredChildDevice(DeviceType.getDeviceType((String) map.get("device_type"))) ? (String) map.get("brief") : str, map.containsKey("sub_id") ? String.valueOf(map.get("sub_id")) : str, (String) map.get("value")));
        } else {
            this.actions.add(map);
            this.actionJsons.add(buildCommandJson((String) map.get("device_id"), (String) map.get("command"), DeviceType.isInfraredChildDevice(DeviceType.getDeviceType((String) map.get("device_type"))) ? (String) map.get("brief") : str, map.containsKey("sub_id") ? String.valueOf(map.get("sub_id")) : str, (String) map.get("value")));
        }
        Logger.info("任务--", actions.toString());
        Logger.info("任务+++", actionJsons.toString());
    }

    /**
     * Each entry's "delay" key decides between delay JSON and command JSON. subId starts as "" on
     * each pass, and keyName is copied from it before sub_id is read, so a non-infrared command
     * always gets an empty key_name.
     */
    public void setActions(List<Map<String, Object>> list) {
        String keyName;
        this.actions = list;
        this.actionJsons.clear();
        for (Map<String, Object> action : list) {
            String subId = "";
            if (action.containsKey("delay")) {
                this.actionJsons.add(buildDelayJson(((Integer) action.get("delay")).intValue(), "s", action.containsKey("sub_id") ? String.valueOf(action.get("sub_id")) : subId));
            } else {
                List actionJsonList = this.actionJsons;
                String deviceId = (String) action.get("device_id");
                String command = MapUtils.getString(action, "command");
                if (DeviceType.isInfraredChildDevice(DeviceType.getDeviceType((String) action.get("device_type")))) {
                    keyName = (String) action.get("brief");
                } else {
                    keyName = subId;
                }
                if (action.containsKey("sub_id")) {
                    subId = String.valueOf(action.get("sub_id"));
                }
                actionJsonList.add(buildCommandJson(deviceId, command, keyName, subId, (String) action.get("value")));
            }
        }
    }

    /**
     * Replaces the map reference; a later reset clears whichever map was set here.
     */
    public void setExtra(Map<String, Object> map) {
        extra = map;
    }
}
