/*
 * The header's module and action alone say what is asked.
 */
package com.quamevia.alding2.request;

// A request that carries only its header.
public class PositionRequest extends GalbsMessage {
    public PositionRequest(RequestHeader header) {
        super(header);
    }
}
