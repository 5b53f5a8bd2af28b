/*
 * state is filled from the ACTIVATE reply JSON and only read back; unlike the entity replies, the
 * class does not extend CommonResponse.
 */
package com.quamevia.alding2.utils;

// JSON reply to USER_MANAGER/ACTIVATE.
public class ActivateResponse {

    private int state;

    public int getState() {
        return state;
    }
}
