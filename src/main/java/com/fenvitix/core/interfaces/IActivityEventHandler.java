package com.fenvitix.core.interfaces;

import android.content.Intent;

public abstract class IActivityEventHandler {
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public void onDestroy() {
    }
}
