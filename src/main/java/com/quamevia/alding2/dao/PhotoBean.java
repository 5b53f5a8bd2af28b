/*
 * Photo record holding the stored row id and the photo's name, user, device, download URL, local
 * path and creation time, all as strings. Only the id and the name can change after construction.
 */
package com.quamevia.alding2.dao;

import java.io.Serializable;

// A photo taken by the device; the row id is kept so updates hit the same row.
public class PhotoBean implements Serializable {
    /**
     * The constructor leaves this 0; it is only set through setId.
     */
    private long id;
    private String name, user, device, downUrl, localPath, createTime;

    public PhotoBean(String name, String user, String device, String downUrl, String localPath, String createTime) {
        this.name = name;
        this.user = user;
        this.device = device;
        this.downUrl = downUrl;
        this.localPath = localPath;
        this.createTime = createTime;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUser() { return user; }
    public String getDevice() { return device; }
    public String getDownUrl() { return downUrl; }
    public String getLocalPath() { return localPath; }
    public String getCreateTime() { return createTime; }
}
