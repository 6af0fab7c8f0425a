package com.amazon.pinochle.deviceagent.session;

import android.app.IntentService;
import android.content.Intent;

import com.amazon.pinochle.deviceagent.adm.ADMManager;
import com.amazon.pinochle.deviceagent.card.CardRetriever;
import com.amazon.pinochle.deviceagent.card.CardsDAO;
import com.amazon.pinochle.deviceagent.location.LBSSettingManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

/**
 * {@link IntentService} that is started when Account(user) change notification will be received by Agent. This service will handle the logic of
 * updating Account specific components on the Agent.
 */
public class AccountChangeService extends IntentService {
    /**
     * Creates an instance.
     */
    public AccountChangeService() {
        super(AccountChangeService.class.getSimpleName());
    }

    @Override
    public void onHandleIntent(final Intent intent) {
        LogUtils.info(this, "Executing account changed notification logic.");
        // init is called before getInstance, so this service does not depend on earlier setup in
        // the process.
        UserAccountManager.init(getApplicationContext());
        // The account state is refreshed before isUserRegistered is read below.
        UserAccountManager.getInstance().update();

        if (UserAccountManager.getInstance().isUserRegistered()) {
            // If we have a user registered update the Amazon Device Messaging key for our new user.
            ADMManager.getInstance().updateADMKeyToServer(true);

            // Notify the Locale and Timezone listeners so that the current settings are sent for the new account.
            LocaleManager.getSingletonInstance().notifyListeners();
            TimeZoneManager.getSingletonInstance().notifyListeners();

            // Notify all registered LBS listeners
            final LBSSettingManager lbsManager = LBSSettingManager.getSingletonInstance();
            lbsManager.forceNotifyListeners();

            // The card sync runs last, after the messaging key and the locale, time zone and
            // location settings have been sent for the new account.
            CardRetriever.getSingletonInstance(getApplicationContext()).syncAllCards(true);
        } else {
            // We no longer have a user registered. Remove all customer-specific cards from the DB.
            CardsDAO.getSingletonInstance(getApplicationContext()).deleteCustomerSpecificCards();
        }
    }
}
