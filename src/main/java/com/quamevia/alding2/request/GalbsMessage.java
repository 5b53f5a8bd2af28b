/*
 * Each subclass only adds private final fields. toByteArray serialises the whole object through
 * JsonParser, so those fields reach the wire without getters.
 */
package com.quamevia.alding2.request;

import com.quamevia.commons.util.JsonParser;

import java.nio.charset.Charset;

// Base of every platform request: its body is the UTF-8 JSON of the header, the subclass's fields and the online flag.
public abstract class GalbsMessage {
    private final RequestHeader header;
    /**
     * Sent with every request; it stays true unless setOnline changes it before toByteArray.
     */
    private boolean online = true;

    protected GalbsMessage(RequestHeader header) {
        this.header = header;
    }

    /**
     * Returns the same object, so new X(...).build() reads like a builder; nothing is copied.
     */
    public GalbsMessage build() {
        return this;
    }

    /**
     * The JSON is built anew on each call, so a setOnline made before it shows in the bytes.
     */
    public byte[] toByteArray() {
        return JsonParser.toJson(this).getBytes(Charset.forName("UTF-8"));
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    // -1 would mark a command that goes by SMS only; every request here also goes to the platform.
    public int getCmdType() {
        return 0;
    }

    public RequestHeader getHeader() {
        return header;
    }
}
