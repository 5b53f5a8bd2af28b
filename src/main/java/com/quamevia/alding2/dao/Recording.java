/*
 * Recording with a name and a file URI. The id is 0 until setId gives it the stored row's id, and
 * the name can be changed later while the URI stays fixed.
 */
package com.quamevia.alding2.dao;

import java.io.Serializable;

// A sound recording from the device; fileUri is the player's data source.
public class Recording implements Serializable {
    private long id;
    private String name;
    private String fileUri;

    public Recording(String name, String fileUri) {
        this.name = name;
        this.fileUri = fileUri;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getFileUri() { return fileUri; }
}
