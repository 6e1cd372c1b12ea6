/*
 * Builds the JSON command strings sent to a device, each from plain arguments. Most builders fill
 * a HashMap and hand it to buildAction, which wraps it as {"ACTION": name, "VALUE": map}; a few
 * skip that wrapper and pass a top-level map straight to toJson. The class keeps no state, so
 * calls can be made in any order. Because the maps are HashMaps, key order in the output JSON is
 * not insertion order.
 */
package com.welnetra.common.control;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ControlCommands {

	/**
	 * Sends the URL under "play_url", while buildVoiceBroadcast uses "p_url" inside a top-level
	 * "voice_broadcast" object with no ACTION.
	 */
	public static String startVoiceBroadcast( String url, String priority, String playId) {
		Map<String, Object> valueMap = new HashMap<>();
		valueMap.put("play_url",url);
		valueMap.put("priority",priority);
		valueMap.put("play_id",playId);
		return buildAction("SET_VOICE_PLAY", valueMap);
	}

	public static String buildPdzStop() {
		return buildAction("SET_PDZ_STOP", null);
	}

	public static String buildVoiceControl(String type) {
		Map<String, Object> valueMap = new HashMap<>();
		valueMap.put("type",type);
		return buildAction("SET_VOICE_CTRL", valueMap);
	}

	public static String voiceQueryAudioPlay() {
		return buildAction("GET_VOICE_STATUS", null);
	}

	/**
	 * Pairs keys[i] with values[i]. values needs at least as many entries as keys, or the loop
	 * throws ArrayIndexOutOfBoundsException; extra values are ignored. With a repeated key, the
	 * later value wins.
	 */
	public static String buildActionWithFields(String actionName, String[] keys, Object... values) {
		Map<String, Object> valueMap = new HashMap<>();
		for (int i = 0; i < keys.length; i ++) {
			valueMap.put(keys[i], values[i]);
		}
		return buildAction(actionName, valueMap);
	}

	public static String buildSimpleFields(String[] keys, Object... values) {
		Map<String, Object> valueMap = new HashMap<>();
		for (int i = 0; i < keys.length; i ++) {
			valueMap.put(keys[i], values[i]);
		}
		return buildAction("SET_SIMPLE_FIELD", valueMap);
	}

	/**
	 * Produces a two-level VALUE, e.g. ("a","b","1") gives
	 * {"ACTION":"SET_SIMPLE_FIELD","VALUE":{"a":{"b":"1"}}}.
	 */
	public static String buildNestedSimpleField(String outerKey,String innerKey, String value) {
		Map<String, Object> valueMap = new HashMap<>();
		Map<String, Object> innerMap = new HashMap<>();
		innerMap.put(innerKey,value);
		valueMap.put(outerKey, innerMap);
		return buildAction("SET_SIMPLE_FIELD", valueMap);
	}

	/**
	 * Top-level object with no ACTION key, the same shape as buildBindSubdev, buildPairModule and
	 * buildVoiceBroadcast.
	 */
	public static String buildWifiConfig(String ssid, String psw) {
		Map<String, Object> topMap = new HashMap<>();
		Map<String, Object> valueMap = new HashMap<>();
		valueMap.put("ssid",ssid);
		valueMap.put("password",psw);
		topMap.put("wifi_cfg", valueMap);
		return toJson(topMap);
	}

	public static String buildBindSubdev(int action, String... subdevIds) {
		Map<String, Object> topMap = new HashMap<>();
		Map<String, Object> valueMap = new HashMap<>();
		// With no ids the varargs array is empty, so "subdev_list" is an empty JSON array rather
		// than being left out.
		List<String> subdevList = Arrays.asList(subdevIds);
		valueMap.put("action", action);
		valueMap.put("subdev_list", subdevList);
		topMap.put("bind_subdev", valueMap);
		return toJson(topMap);
	}


	/**
	 * subdev_id sits beside topKey at the top level; if topKey is itself "subdev_id", the nested
	 * map replaces the id.
	 */
	public static String buildSubdevField(String topKey, String subdevId, String key, Object value) {
		Map<String, Object> topMap = new HashMap<>();
		topMap.put("subdev_id",subdevId);
		Map<String, Object> valueMap = new HashMap<>();
		valueMap.put(key, value);
		topMap.put(topKey, valueMap);
		return toJson(topMap);
	}

	public static String buildSubdevGdc(String subdevId, String[] gdc_params) {
		Map<String,Object> topMap = new HashMap<>();
		List<String> subdevList = Arrays.asList(gdc_params);
		topMap.put("subdev_id", subdevId);
		topMap.put("GDC", subdevList);
		return toJson(topMap);
	}

	public static String buildDelCountdownTask(String taskId) {
		Map<String, Object> topMap = new HashMap<>();
		topMap.put("id",taskId);
		return buildAction("SET_DEL_COUNTDOWN_TASK", topMap);
	}

	public static String buildActionOnly(String actionName) {
		return buildAction(actionName, null);
	}

	/**
	 * Builds the text by hand, so it matches buildActionOnly(actionName) only when the name needs
	 * no JSON escaping.
	 */
	public static String buildActionJson(String actionName) {
		return "{\"ACTION\":\"" + actionName + "\"}";
	}
	public static String buildKeepWakeup() {
		return "{\"ACTION\":\"SET_KEEP_WAKEUP\"}";
	}

	/**
	 * Each coordinate is stored as a string, e.g. 0.5f becomes "0.5", inside a one-element
	 * "detection_area" list.
	 */
	public static String buildDetectionArea(float sx, float sy, float ex, float ey) {
		Map<String, Object> topMap = new HashMap<>();
		List<Map<String, String>> detectionArea = new ArrayList<>();

		Map<String, String> area = new HashMap<>();
		area.put("sx", String.valueOf(sx));
		area.put("sy", String.valueOf(sy));
		area.put("ex", String.valueOf(ex));
		area.put("ey", String.valueOf(ey));
		detectionArea.add(area);

		topMap.put("detection_area", detectionArea);

		return buildAction("SET_SIMPLE_FIELD", topMap);
	}

	// Gateway sub device
	public static String buildGatewayDeviceStatus(String deviceId, List valueList) {
		Map<String, Object> topMap = new HashMap<>();
		topMap.put("device_id", deviceId);
		topMap.put("key", valueList);
		return buildAction("GET_GATEWAY_DEVICE_STATUS", topMap);
	}

	public static String buildActionField(String action, String key, Object value) {
		Map<String, Object> baseMap = new HashMap<>();
		baseMap.put(key,value);
		return buildAction(action, baseMap);
	}

	public static String buildSimpleField(String key, Object value) {
		Map<String, Object> valueMap = new HashMap<>();
		valueMap.put(key, value);
		return buildAction("SET_SIMPLE_FIELD", valueMap);
	}

	public static String buildXwQqLogin(String account, String token, String appId) {
		Map<String, Object> valueMap = new HashMap<>();
		valueMap.put("xw_qq_account", account);
		valueMap.put("xw_qq_token", token);
		valueMap.put("xw_qq_appid", appId);
		return buildAction("SET_XW_QQ_LOGIN", valueMap);
	}

	public static String buildPdzStart(int direction, int type) {
		Map<String, Object> valueMap = new HashMap<>();
		valueMap.put("type", type);
		valueMap.put("direction", direction);
		return buildAction("SET_PDZ_START", valueMap);
	}

	public static String buildVoiceBroadcast(int status, String playUrl, int priority) {
		Map<String, Object> topMap = new HashMap<>();
		Map<String, Object> valueMap = new HashMap<>();
		valueMap.put("p_status", status);
		valueMap.put("p_url", playUrl);
		valueMap.put("priority", priority);
		topMap.put("voice_broadcast",valueMap);
		return toJson(topMap);
	}


	/**
	 * firstOrder is the ACTION name, not a field. execute_time is a one-element list holding one
	 * start/end pair.
	 */
	public static String buildScheduleTask(String firstOrder, String switchValue, List<String> repeatList, String startDate, String end) {
		Map<String, Object> valueMap = new HashMap<>();
		valueMap.put("switch",switchValue);
		valueMap.put("repeat", repeatList);
		List<Map> timeList = new ArrayList<>();
		Map<String, String> timeMap = new HashMap<>();
		timeMap.put("start",startDate);
		timeMap.put("end",end);
		timeList.add(timeMap);
		valueMap.put("execute_time", timeList);
		return buildAction(firstOrder, valueMap);
	}

	/**
	 * "before" is added only when beforeKey is neither null nor empty, since TextUtils.isEmpty
	 * covers both cases.
	 */
	public static String buildGatewayAddCountdownTask(String deviceId, String countdown, String todoKey, String todoValue,String beforeKey, String beforeValue) {
		Map<String, Object> topMap = new HashMap<>();
		topMap.put("device_id", deviceId);
		topMap.put("countdown", countdown);
		Map<String, Object> valueMap = new HashMap<>();
		valueMap.put(todoKey,todoValue);
		topMap.put("todo",valueMap);
		if(!TextUtils.isEmpty(beforeKey)){
			Map<String, Object> beforeValueMap = new HashMap<>();
			beforeValueMap.put(beforeKey,beforeValue);
			topMap.put("before",beforeValueMap);
		}
		return buildAction("SET_GATEWAY_ADD_COUNTDOWN_TASK", topMap);
	}


	/**
	 * Unlike the gateway variant, "before" is always present, even when beforeKey is empty.
	 */
	public static String buildAddCountdownTask(String countdown, String todoKey, String todoValue,String beforeKey, String beforeValue) {
		Map<String, Object> topMap = new HashMap<>();
		topMap.put("countdown", countdown);
		Map<String, Object> valueMap = new HashMap<>();
		valueMap.put(todoKey,todoValue);
		topMap.put("todo",valueMap);
		Map<String, Object> beforeValueMap = new HashMap<>();
		beforeValueMap.put(beforeKey,beforeValue);
		topMap.put("before",beforeValueMap);
		return buildAction("SET_ADD_COUNTDOWN_TASK", topMap);
	}


	public static String buildPairModule(int action,int exitTime,int keyType){
		Map<String, Object> topMap = new HashMap<>();
		Map<String, Object> valueMap = new HashMap<>();
		valueMap.put("action", action);
		// Only action 1 carries exit_time and key_type. Any other action sends just
		// {"pair_module":{"action":n}}.
		if (1 == action){
			valueMap.put("exit_time",exitTime);
			valueMap.put("key_type",keyType);
		}
		topMap.put("pair_module", valueMap);
		return toJson(topMap);
	}


	public static String buildBodyTBc(String atV, String bcType, String nUrl,String eUrl){
		Map<String, Object> topMap = new HashMap<>();
		topMap.put("at_v",atV);
		topMap.put("bc_type", bcType);
		topMap.put("n_url",nUrl);
		topMap.put("e_url", eUrl);
		return buildAction("SET_BODY_T_BC", topMap);
	}

	/**
	 * Same as buildSubdevGdc except that subdev_id is left out when null or empty.
	 */
	public static String buildOptionalSubdevGdc(String subdevId, String[] gdc_params) {
		Map<String,Object> topMap = new HashMap<>();
		List<String> subdevList = Arrays.asList(gdc_params);
		if (!TextUtils.isEmpty(subdevId)) {
			topMap.put("subdev_id", subdevId);
		}
		topMap.put("GDC", subdevList);
		return toJson(topMap);
	}

	/**
	 * Joins the field names into one comma-separated string, e.g. ("a","b") gives VALUE "a,b".
	 */
	public static String buildGetSimpleFields(String... value) {
		StringBuilder sb = new StringBuilder();
		// A null array sends the action without VALUE. A call with no arguments passes an empty
		// array instead, which reaches the null return below.
		if (value != null) {
			for (String s : value) {
				sb.append(s);
				sb.append(",");
			}
			// This is reached only with zero names, because every name adds at least a comma.
			if (sb.length() == 0) {
				return null;
			}
			// Drops the trailing comma. A single "" argument therefore yields VALUE "".
			sb.deleteCharAt(sb.length() - 1);
			return buildAction("GET_SIMPLE_FIELD", sb.toString());
		}
		return  buildAction("GET_SIMPLE_FIELD", null);
	}

	/**
	 * deviceId is never written into the command.
	 */
	public static String buildSendInfrared(String deviceId, String type, String code) {
		Map<String, Object> topMap = new HashMap<>();
		Map<String, Object> valueMap = new HashMap<>();
		valueMap.put("type", type);
		valueMap.put("code", code);
		topMap.put("send_infrared", valueMap);
		return buildAction("SET_SIMPLE_FIELD", topMap);
	}

	/**
	 * Same pairing rule as buildActionWithFields but with no ACTION wrapper. Zero keys leave the
	 * map empty, so the result is "".
	 */
	public static String buildFromStringPairs(String[] allKeys, String... values) {
		Map<String, Object> paramsMap = new HashMap<>();
		for (int i = 0; i < allKeys.length; i++) {
			paramsMap.put(allKeys[i], values[i]);
		}
		return toJson(paramsMap);
	}

	public static String buildFromPairs(String[] allKeys, Object... values) {
		Map<String, Object> paramsMap = new HashMap<>();
		for (int i = 0; i < allKeys.length; i++) {
			paramsMap.put(allKeys[i], values[i]);
		}
		return toJson(paramsMap);
	}

	/**
	 * VALUE is omitted when value is null. The map always holds ACTION, so toJson never returns ""
	 * from here.
	 */
	private static String buildAction(String actionName, Object value) {
		Map<String, Object> paramsMap = new HashMap<>();
		paramsMap.put("ACTION", actionName);
		if (value != null) {
			paramsMap.put("VALUE", value);
		}
		return toJson(paramsMap);
	}

	private static String toJson(Map<String, Object> paramsMap) {
		// Returns "" rather than "{}" for a missing or empty map. This only matters for callers
		// that build the top-level map themselves.
		if (paramsMap == null || paramsMap.isEmpty()) {
			return "";
		}
		return new JSONObject(paramsMap).toString();
	}


}
