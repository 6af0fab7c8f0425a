package com.amazon.pinochle.deviceagent.service;

import android.app.IntentService;
import android.content.Intent;

import com.amazon.pinochle.deviceagent.Manifest;

/**
 * The service that relay events from services started by agent to client.
 */
public class EventService extends IntentService {

    /**
     * Creates an instance.
     */
    public EventService() {
        super(EventService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent is forwarded unchanged, and only receivers holding the client access
        // permission get it.
        sendBroadcast(intent, Manifest.permission.PINOCHLE_ACCESS);
    }
}
