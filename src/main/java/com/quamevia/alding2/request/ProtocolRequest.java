/*
 * Stands apart from GalbsMessage: it has no online flag and uses a ProtocolHead instead of a
 * RequestHeader. It still encodes the same way, as UTF-8 JSON of all its fields.
 */
package com.quamevia.alding2.request;

import com.quamevia.commons.entity.ProtocolHead;
import com.quamevia.commons.util.JsonParser;

import java.nio.charset.Charset;

// The self-update check: this app's client type, version and package under a commons ProtocolHead.
public class ProtocolRequest {
    private final ProtocolHead header;
    private final int clientType;
    private final int versionCode;
    private final String packageName;
    private final String extra;

    public ProtocolRequest(int clientType, int versionCode, String packageName, ProtocolHead header, String extra) {
        this.header = header;
        this.clientType = clientType;
        this.versionCode = versionCode;
        this.packageName = packageName;
        this.extra = extra;
    }

    /**
     * Returns this object unchanged, matching the build() call style of GalbsMessage.
     */
    public ProtocolRequest build() {
        return this;
    }

    /**
     * All five fields, extra included, are written as JSON and encoded as UTF-8 bytes on every
     * call.
     */
    public byte[] toByteArray() {
        return JsonParser.toJson(this).getBytes(Charset.forName("UTF-8"));
    }
}
