package com.mirivik.cmpoints.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while the home screen lives (to be written).
 */
public class CMService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
