/*
 * Holds only the request identity enum, whose one value is SELF_UPDATE_APP.
 */
package com.quamevia.commons.entity;

// Constants of the commons protocol.
public class ProtocolConst {
    public enum RequestIdentity {
        SELF_UPDATE_APP
    }
}
