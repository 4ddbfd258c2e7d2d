package com.fenvitix.core.interfaces;

public interface INewToken {
    void onNewToken(String token);
}
