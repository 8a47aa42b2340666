package com.aldevio.android.api.responses;

// The signed-in account's details as the account data call sends them
public class GetUserDataResult {
    public String email;
    public String plan;
    public String expiration_date;
    public int    devices;
}
