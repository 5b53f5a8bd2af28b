/*
 * The single field is one comma-separated string; nothing here splits it into ids.
 */
package com.quamevia.alding2.entity;

// Action ids (comma-separated) whose SMS commands need the validity check first.
public class NoOperationCfg {
    private String noOperation;

    public String getNoOperation() {
        return noOperation;
    }
}
