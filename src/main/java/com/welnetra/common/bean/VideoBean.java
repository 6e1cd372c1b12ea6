/*
 * Holds one video's id, title, url, name, path, time, duration and selection flag; it orders by
 * time and can be passed between components in a Parcel. compareTo puts later times first.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order, and
 * CREATOR rebuilds instances from that stream through the constructor.
 */
package com.welnetra.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoBean implements Comparable<VideoBean>, Parcelable {
    private String videoId;
    private String title;
    private String url;
    private String name;
    private String path;
    private Long time;
    private Long duration;
    private boolean selected;

    public VideoBean() {
    }

    /**
     * Passing v2's time first reverses the natural order: with this at 100 and v2 at 200,
     * Long.compare(200, 100) returns 1, so this sorts after v2.
     */
    @Override
    public int compareTo(VideoBean v2) {
        //按时间戳降序排列
        return Long.compare(v2.getTime(), time);
    }

    public String getTitle() {
        return title;
    }

    public String getVideoId() {
        return videoId;
    }

    public Long getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A presence byte comes before the long, 0 for null and 1 for a value, so a null Long
        // survives the round trip.
        if (this.duration == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.duration);
        }
        dest.writeString(this.path);
        dest.writeString(this.name);
        if (this.time == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.time);
        }
        dest.writeString(this.url);
        dest.writeString(this.title);
        // The boolean travels as one byte, 1 for true and 0 for false.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.videoId);
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Any reordering on either side
     * shifts every later field.
     */
    protected VideoBean(Parcel in) {
        if (in.readByte() == 0) {
            this.duration = null;
        } else {
            this.duration = in.readLong();
        }
        this.path = in.readString();
        this.name = in.readString();
        if (in.readByte() == 0) {
            this.time = null;
        } else {
            this.time = in.readLong();
        }
        this.url = in.readString();
        this.title = in.readString();
        this.selected = in.readByte() != 0;
        this.videoId = in.readString();
    }

    /**
     * createFromParcel hands the Parcel to the protected constructor, and newArray sizes typed
     * arrays for the framework.
     */
    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel source) {
            return new VideoBean(source);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };
}
