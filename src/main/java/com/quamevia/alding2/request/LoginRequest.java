/*
 * account is passed in on its own, apart from the header's account, which comes from the stored
 * phone.
 */
package com.quamevia.alding2.request;

// Logs in with a device account and its password.
public class LoginRequest extends GalbsMessage {
    private final String account;
    private final String password;

    public LoginRequest(String account, String password, RequestHeader header) {
        super(header);
        this.account = account;
        this.password = password;
    }
}
