package com.evrinex.dbhelper;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A download kept in the DOWN_INFO table, so it can be resumed: where it is saved, its total and
 * downloaded lengths in bytes, its state and its URL.
 */
@Entity
public class DownInfo {

    @Id
    private Long id;

    private String savePath;
    private long countLength;
    private long readLength;
    /** Download state as a number (0 = not started). */
    private int stateInt;
    private String url;

    public DownInfo(Long id, String savePath, long countLength, long readLength, int stateInt, String url) {
        this.id = id;
        this.savePath = savePath;
        this.countLength = countLength;
        this.readLength = readLength;
        this.stateInt = stateInt;
        this.url = url;
    }

    public DownInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public long getCountLength() {
        return countLength;
    }

    public void setCountLength(long countLength) {
        this.countLength = countLength;
    }

    public long getReadLength() {
        return readLength;
    }

    public void setReadLength(long readLength) {
        this.readLength = readLength;
    }

    public int getStateInt() {
        return stateInt;
    }

    public void setStateInt(int stateInt) {
        this.stateInt = stateInt;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
