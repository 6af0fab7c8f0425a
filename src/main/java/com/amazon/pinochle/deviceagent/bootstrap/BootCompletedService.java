package com.amazon.pinochle.deviceagent.bootstrap;

import android.app.IntentService;
import android.content.Intent;

import com.amazon.pinochle.deviceagent.adm.ADMManager;
import com.amazon.pinochle.deviceagent.card.CardRetriever;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

/**
 * Service executed upon completion of a successful device boot. This service attempts to register
 * ADM and sync all cards.
 */
public class BootCompletedService extends IntentService {

    public BootCompletedService() {
        super(BootCompletedService.class.getSimpleName());
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Requires ADMManager.init to have run in this process, otherwise getInstance throws
        // IllegalStateException.
        LogUtils.info(this, "Executing boot completed bootstrapping logic.");
        // Register ADM.
        ADMManager.getInstance().updateADMKeyToServer(true);
        // Sync all cards.
        CardRetriever cardRetriever = CardRetriever.getSingletonInstance(getApplicationContext());
        // Runs synchronously on this worker thread while the forced ADM update is only queued on
        // the pool, so the two can overlap.
        cardRetriever.syncAllCards(true);
    }
}
