/*
 * Holds storage-card status for a device: free, total and used size, status and file system. These
 * are kept as the strings received and are never parsed into numbers here. The aliased fields are
 * filled from JSON keys by the mapping utility, while deviceId and tfId are set separately. The
 * class is Serializable, so it can be passed as a whole.
 */
package com.galsania.avlib.model;

import com.galsania.avlib.callback.FieldAlias;

import java.io.Serializable;

/**
 * sd card info
 */
public class TfCardInfo implements Serializable {

    /**
     * Each FieldAlias names the JSON key the mapper reads into the field below it.
     */
    @FieldAlias(value = "tf_free_size")
    private String tfFreeSize;

    @FieldAlias(value = "tf_total_size")
    private String tfTotalSize;

    @FieldAlias(value = "tf_use_size")
    private String tfUseSize;

    @FieldAlias(value = "tf_status")
    private String tfStatus;

    @FieldAlias(value = "tf_file_system")
    private String tfFileSystem;


    /**
     * Not aliased, so it is not filled from JSON and stays null until setDeviceId is called.
     */
    private String deviceId;

    /**
     * Starts at "0" and keeps that value unless setTfId replaces it.
     */
    private String tfId = "0";


    public String getDeviceId() {
        return deviceId;
    }

    public String getTfFileSystem() {
        return tfFileSystem;
    }

    public String getTfFreeSize() {
        return tfFreeSize;
    }

    public String getTfId() {
        return tfId;
    }

    public String getTfStatus() {
        return tfStatus;
    }

    public String getTfTotalSize() {
        return tfTotalSize;
    }

    public String getTfUseSize() {
        return tfUseSize;
    }


    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setTfFileSystem(String tfFileSystem) {
        this.tfFileSystem = tfFileSystem;
    }

    public void setTfFreeSize(String tfFreeSize) {
        this.tfFreeSize = tfFreeSize;
    }

    public void setTfId(String tfId) {
        this.tfId = tfId;
    }

    public void setTfStatus(String tfStatus) {
        this.tfStatus = tfStatus;
    }

    public void setTfTotalSize(String tfTotalSize) {
        this.tfTotalSize = tfTotalSize;
    }

    public void setTfUseSize(String tfUseSize) {
        this.tfUseSize = tfUseSize;
    }
}
