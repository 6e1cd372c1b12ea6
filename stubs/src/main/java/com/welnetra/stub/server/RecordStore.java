// Stand-in for the vendor's cloud API: its plain create/list/update/delete data, kept in memory per user and resource.
package com.welnetra.stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RecordStore {

    /** Resource name part -> the key that names one of its records (first match wins). */
    private static final String[][] KEYS = {
            {"timer", "timer_key"}, {"tmp-user", "tmp_user_key"}, {"preset", "preset_id"}, {"music", "music_id"}, {"device-video", "video_id"}, {"screen-shot", "shot_id"},
            {"lock-user", "lock_inside_user_id"}, {"home-member", "home_member_id"}, {"share", "share_uid"},
            {"ir-", "keyid"}, {"group", "group_id"}, {"home", "home_id"}, {"device", "device_id"}};
    /** Fields that callers cast to int whatever form they were posted in. */
    private static final List<String> INT_FIELDS = Arrays.asList("preset_id", "weight");
    private static final List<String> NOT_FILTERS = Arrays.asList("page", "size", "page_size", "limit", "token");

    private final Map<String, List<Map<String, Object>>> collections = new HashMap<>();
    private int nextId = 1;

    int newId() {
        return nextId++;
    }

    List<Map<String, Object>> records(int user, String resource) {
        return collections.computeIfAbsent(user + "/" + resource, k -> new ArrayList<>());
    }

    /** The key of the resource's records other than "id" (home -> home_id), or null. */
    static String recordKey(String resource) {
        for (String[] key : KEYS) {
            if (resource.contains(key[0])) {
                return key[1];
            }
        }
        return null;
    }

    /**
     * Merges the params into the record they name (by the resource's key, else by id), or adds a new record.
     */
    Map<String, Object> upsert(int user, String resource, Map<String, Object> params) {
        List<Map<String, Object>> records = records(user, resource);
        Map<String, Object> match = new HashMap<>();
        String key = recordKey(resource);
        boolean byKey = key != null && !isEmpty(params.get(key));
        if (byKey) {
            match.put(key, params.get(key));
            for (String extra : new String[]{"device_id", "sub_id", "kfid"}) {
                if (!extra.equals(key) && !isEmpty(params.get(extra))) {
                    match.put(extra, params.get(extra));
                }
            }
        } else if (!isEmpty(params.get("id"))) {
            match.put("id", params.get("id"));
        }
        Map<String, Object> record = null;
        if (!match.isEmpty()) {
            List<Map<String, Object>> found = find(records, resource, match);
            record = found.isEmpty() ? null : found.get(found.size() - 1);
        }
        if (record == null) {
            record = new LinkedHashMap<>();
            Object id = params.get("id");
            record.put("id", byKey || isEmpty(id) ? newId() : toInt(id));
            if (key != null && isEmpty(params.get(key))) {
                record.put(key, record.get("id"));
            }
            record.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            record.put("created_at", record.get("create_time"));
            record.put("status", 0);
            records.add(record);
        }
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (!"id".equals(e.getKey()) && !(e.getKey().equals(key) && isEmpty(e.getValue()))) {
                record.put(e.getKey(), INT_FIELDS.contains(e.getKey()) ? toInt(e.getValue()) : e.getValue());
            }
        }
        return record;
    }

    /** Puts the records of the given ids first, in that order (the others keep theirs after them). */
    void sort(int user, String resource, List<?> ids) {
        List<Map<String, Object>> records = records(user, resource);
        List<Map<String, Object>> sorted = new ArrayList<>();
        for (Object id : ids) {
            for (Map<String, Object> record : records) {
                if (String.valueOf(id).equals(String.valueOf(record.get("id"))) && !sorted.contains(record)) {
                    sorted.add(record);
                }
            }
        }
        records.removeAll(sorted);
        records.addAll(0, sorted);
    }

    List<Map<String, Object>> find(int user, String resource, Map<String, Object> filter) {
        return find(records(user, resource), resource, filter);
    }

    int delete(int user, String resource, Map<String, Object> filter) {
        List<Map<String, Object>> records = records(user, resource);
        List<Map<String, Object>> found = find(records, resource, filter);
        if (found.size() == records.size() && !hasFilter(filter)) {
            return 0;
        }
        records.removeAll(found);
        return found.size();
    }

    /** Records that carry every given (non-empty) param with the same value; the resource's key also matches "id". */
    static List<Map<String, Object>> find(List<Map<String, Object>> records, String resource, Map<String, Object> filter) {
        String key = recordKey(resource);
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> record : records) {
            boolean ok = true;
            for (Iterator<Map.Entry<String, Object>> it = filter.entrySet().iterator(); ok && it.hasNext(); ) {
                Map.Entry<String, Object> e = it.next();
                if (isEmpty(e.getValue()) || NOT_FILTERS.contains(e.getKey())) {
                    continue;
                }
                String want = String.valueOf(e.getValue());
                if (record.containsKey(e.getKey())) {
                    ok = want.equals(String.valueOf(record.get(e.getKey())));
                } else if (e.getKey().matches("(start|end)_time") && want.matches("\\d{9,10}") && filter.containsKey("start_time")
                        && filter.containsKey("end_time") && record.containsKey("create_time")) {
                    // a time range (s) over records that carry none: their create_time within it
                    long at = seconds(String.valueOf(record.get("create_time")));
                    ok = e.getKey().startsWith("start") ? at >= Long.parseLong(want) : at <= Long.parseLong(want);
                } else if (e.getKey().equals(key)) {
                    ok = want.equals(String.valueOf(record.get("id")));
                }
            }
            if (ok) {
                result.add(record);
            }
        }
        return result;
    }

    private static boolean hasFilter(Map<String, Object> filter) {
        for (Map.Entry<String, Object> e : filter.entrySet()) {
            if (!isEmpty(e.getValue()) && !NOT_FILTERS.contains(e.getKey())) {
                return true;
            }
        }
        return false;
    }

    private static long seconds(String dateTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime).getTime() / 1000;
        } catch (java.text.ParseException e) {
            return -1;
        }
    }

    static boolean isEmpty(Object value) {
        return value == null || String.valueOf(value).isEmpty();
    }

    static Object toInt(Object value) {
        String s = String.valueOf(value);
        return s.matches("-?\\d{1,9}") ? (Object) Integer.parseInt(s) : value;
    }
}
