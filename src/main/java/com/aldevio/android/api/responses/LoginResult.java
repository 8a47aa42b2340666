package com.aldevio.android.api.responses;

// Answer of the login call: the account's key
public class LoginResult {
    public String user_api_hash;
}
