/*
 * Describes one recorded file on a device's storage card and parses device JSON replies about
 * recordings. getTFFileList builds file entries from the "tf_file_list" array and copies
 * reply-level device, page and channel values onto each entry. getWhichDayFileList returns the raw
 * "have_file_list" entries. Neither parser reads instance fields, so any instance can call them.
 * Times are stored as strings and converted to long only when read.
 */
package com.galsania.avlib.model;

import android.text.TextUtils;

import com.galsania.avlib.callback.FieldAlias;
import com.galsania.avlib.util.JsonMapUtil;
import com.galsania.avlib.util.MapObjectMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 视频回放文件实体
 */
public class RecordFile implements Serializable {

    /**
     * The FieldAlias values name the JSON keys that MapObjectMapper reads into these four fields.
     */
    @FieldAlias(value = "file_start_time")
    private String startTime;

    @FieldAlias(value = "file_end_time")
    private String endTime;

    @FieldAlias(value = "file_name")
    private String fileName;

    @FieldAlias(value = "file_type")
    private String recordType;

    /**
     * deviceId, channel and page have no alias; getTFFileList fills them from keys at the top
     * level of the reply.
     */
    private String deviceId;

    private String channel;

    private int page;



    public String getChannel() {
        return channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * A null or empty string gives 0; a non-numeric string makes Long.parseLong throw an unchecked
     * NumberFormatException, which is not caught here.
     */
    public long getEndTime() {
        return !TextUtils.isEmpty(endTime) ? Long.parseLong(endTime) : 0;
    }

    public String getFileName() {
        return fileName;
    }

    public int getPage() {
        return page;
    }

    public String getRecordType() {
        return recordType;
    }

    public long getStartTime() {
        return !TextUtils.isEmpty(startTime) ? Long.parseLong(startTime) : 0;
    }

    /**
     * A null or empty result returns an empty list. On a JSONException the trace is printed and
     * the list is returned as it stood when the exception was thrown.
     */
    public List<RecordFile> getTFFileList(String result){
        List<RecordFile> recordFiles = new ArrayList<>();
        if (!TextUtils.isEmpty(result)){
            try {
                HashMap<String, Object> value = JsonMapUtil.parseToMap(result);
                recordFiles = MapObjectMapper.getObjectListDeep(value,"tf_file_list",RecordFile.class);
                //populate other info
                String deviceId = MapObjectMapper.getString(value,"device_id");
                String page = MapObjectMapper.getString(value,"current_page");
                String channel = MapObjectMapper.getString(value,"channel");

                for (RecordFile file:recordFiles) {
                    file.setChannel(channel);
                    file.setDeviceId(deviceId);
                    // The same page string is parsed once for every file. If "current_page" is
                    // missing or not numeric, Integer.parseInt throws NumberFormatException, which
                    // the JSONException handler does not catch.
                    file.setPage(Integer.parseInt(page));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return recordFiles;
    }

    /**
     * Returns the "have_file_list" entries as they appear in the reply, or an empty list for empty
     * input.
     */
    public List<String >getWhichDayFileList(String result){
        List<String> days = new ArrayList();
        if (!TextUtils.isEmpty(result)){
            try {
                HashMap<String, Object> value = JsonMapUtil.parseToMap(result);
                days = MapObjectMapper.getRawList(value,"have_file_list");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return days;
    }


    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

}
