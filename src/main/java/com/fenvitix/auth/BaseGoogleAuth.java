package com.fenvitix.auth;

import android.content.pm.PackageManager;

import com.fenvitix.api.INTLBaseParams;

import org.json.JSONException;

/**
 * The Google sign-in channel as the SDK core calls it.
 */
public abstract class BaseGoogleAuth {

    public abstract void autoLogin(INTLBaseParams params, String serverClientID) throws PackageManager.NameNotFoundException, JSONException;

    public abstract void login(INTLBaseParams params, String serverClientID) throws PackageManager.NameNotFoundException, JSONException;

    public abstract void logout(INTLBaseParams params) throws PackageManager.NameNotFoundException;

    protected abstract void signIn() throws PackageManager.NameNotFoundException, JSONException;
}
