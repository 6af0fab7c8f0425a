package com.amazon.pinochle.deviceagent.settings;

import amazon.widget.HeaderNavigationBar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.amazon.pinochle.deviceagent.PinochleDeviceAgentApplication;
import com.amazon.pinochle.deviceagent.R;
import com.amazon.pinochle.deviceagent.capability.ActiveDeviceCapability;
import com.amazon.pinochle.deviceagent.card.CardReconciler;
import com.amazon.pinochle.deviceagent.feedback.HiddenStatus;
import com.amazon.pinochle.deviceagent.metrics.MetricsManager;
import com.amazon.pinochle.deviceagent.registry.CardRegistryManager;
import com.amazon.pinochle.deviceagent.registry.LocalCardRegistryItem;
import com.amazon.pinochle.deviceagent.registry.LocalCardSetting;
import com.amazon.pinochle.deviceagent.registry.LocalHideCardSetting;
import com.amazon.pinochle.model.common.HiddenCardInfo;

import java.util.List;

/**
 * Activity responsible for displaying card-specific settings that appear within the CardImpl Configuration section.
 * This activity presents all relevant settings that can be configured for the specific card.
 * It then stores updates to the settings upon activity exit.
 */
public class CardItemConfigurationActivity extends BaseSettingsActivity {
    /**
     * Intent action for this screen. The producer and type extras below together pick the card
     * registry item to show.
     */
    protected static final String CONFIGURE_INDIVIDUAL_CARD_ACTION = "com.amazon.pinochle.deviceagent.CONFIGURE_INDIVIDUAL_CARD";

    private static final String TAG = CardItemConfigurationActivity.class.getSimpleName();

    protected static final String CARD_PRODUCER_EXTRA_KEY = "producer";
    protected static final String CARD_TYPE_EXTRA_KEY = "type";

    private LocalCardRegistryItem mCardRegistryItem;
    private CardRegistryManager mCardRegistryManager;
    private CardReconciler mCardReconciler;
    private MetricsManager mMetricsManager;

    private Handler mBackgroundHandler;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);

        mCardReconciler = CardReconciler.getSingletonInstance(getApplicationContext());
        mBackgroundHandler = PinochleDeviceAgentApplication.getBackgroundHandler();
        mMetricsManager = PinochleDeviceAgentApplication.getMetricsManager();
        mCardRegistryManager = CardRegistryManager.getSingletonInstance(this.getApplicationContext());
    }

    @Override
    public boolean onNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (this.getIntent() == null) {
            // Didn't have sufficient information to display a settings screen, gracefully finish.
            finish();
        }

        final String producer = this.getIntent().getStringExtra(CARD_PRODUCER_EXTRA_KEY);
        final String type = this.getIntent().getStringExtra(CARD_TYPE_EXTRA_KEY);

        // The registry and reconciler lookups run on the background handler. The views are then
        // built by posting back to the main looper, because views may only be touched there.
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // grab a reference to this card registry item for onBackPressed
                mCardRegistryItem = mCardRegistryManager.getCardRegistryItem(producer, type);

                // Determine if the card is hidden based on the user's settings. An item the
                // registry doesn't hold gets no views.
                boolean hidden = mCardRegistryItem != null && mCardReconciler.isCardHidden(mCardRegistryItem.getProducerId(), mCardRegistryItem.getCardType());

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        buildCardSettingsViews(hidden);
                    }
                });
            }
        });
    }

    /**
     * Responsible for building all of the settings views that are presented on the card settings screen.
     *
     * @param isHidden Hidden status of this card, as known a priori to this method.
     */
    private void buildCardSettingsViews(final boolean isHidden) {
        // Defend against unexpected null's, though this should not happen.
        if (mCardRegistryItem != null) {
            // The screen title is the producer title, not the card type.
            final HeaderNavigationBar navigationBar = ((HeaderNavigationBar) findViewById(R.id.header_bar));
            // Set card producer text as the title of this screen
            navigationBar.setMainTitle(mCardRegistryItem.getProducerTitle());

            // Obtain a reference to the base layout container that will permit down-level control over the view hierarchy.
            final LinearLayout settingsLayout = (LinearLayout) findViewById(R.id.settings_container);
            // Clear All existing entries
            settingsLayout.removeAllViews();

            // Process the settings associated with this card, the switch which toggles the visibility of the card obtains its
            // status from the settings provided in the card registry item.
            if (mCardRegistryItem.getCardSettings() != null) {
                for (LocalCardSetting setting : mCardRegistryItem.getCardSettings()) {
                    // Only hide settings get a row. Other setting types are skipped.
                    if (setting instanceof LocalHideCardSetting) {
                        settingsLayout.addView(buildHideCardSettingView(isHidden, (LocalHideCardSetting) setting));
                    }
                }
            }
        }
    }


    /**
     * Builds one row for a hide setting. The switch means "show", so checked equals not hidden,
     * and the description shows the on or off text to match.
     */
    private ViewGroup buildHideCardSettingView(final boolean isHidden, final LocalHideCardSetting hideCardSetting) {
        final ViewGroup hiddenSettingLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.setting_is_hidden, null);

        // Update the title and description of the display the display text stored in the mCardRegistryItem.
        final TextView titleView = (TextView) hiddenSettingLayout.findViewById(R.id.settings_card_name);
        titleView.setText(hideCardSetting.getTitle());

        final TextView descriptionView = (TextView) hiddenSettingLayout.findViewById(R.id.settings_card_description);

        descriptionView.setText(isHidden ? hideCardSetting.getTextOff() : hideCardSetting.getTextOn());

        final Switch switchView = (Switch) hiddenSettingLayout.findViewById(R.id.settings_card_switch);
        // The listener is attached before setChecked below, so the description stays in step with
        // every later toggle. The initial text is already correct either way.
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            /**
             * Set the description text view when the switch changes states.
             */
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                descriptionView.setText(isChecked ? hideCardSetting.getTextOn() : hideCardSetting.getTextOff());
            }
        });

        // Invert the value of isHidden since the UI display's a Show Card By Card control as opposed to being directly a Hide switch
        switchView.setChecked(!isHidden);

        return hiddenSettingLayout;
    }

    /**
     * Adds a row with the capability's name and an On/Off status. Tapping the status opens that
     * capability's own settings screen.
     */
    private void addPrivacyCapability(final ViewGroup baseLayout, final ActiveDeviceCapability deviceCapability) {
        final ViewGroup settingGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.device_capability, null);
        final TextView titleView = (TextView) settingGroup.findViewById(R.id.capability_name);

        titleView.setText(deviceCapability.getDisplayName());

        final TextView statusView = (TextView) settingGroup.findViewById(R.id.capability_state);
        statusView.setText(deviceCapability.isEnabled() ? R.string.status_on : R.string.status_off);
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivity(deviceCapability.getSettingsScreenIntent());
            }
        });

        baseLayout.addView(settingGroup);
    }

    /**
     * The settings are saved before the activity finishes. onStop saves again, so leaving with
     * back posts two identical hide or unhide requests.
     */
    @Override
    public void onBackPressed() {
        saveCardSettings();
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
        saveCardSettings();
    }

    /**
     * Reads the switch on the calling (main) thread, where view access is allowed. Only the
     * reconciler call and the metrics run on the background handler.
     */
    private void saveCardSettings() {
        // Nothing is saved before the views are built, or for a card without a hide setting.
        final Switch settingsSwitch = (Switch) findViewById(R.id.settings_card_switch);
        if (mCardRegistryItem == null || settingsSwitch == null) {
            return;
        }

        final String cardProducer = mCardRegistryItem.getProducerId();
        final String cardType = mCardRegistryItem.getCardType();

        // Prepare parameters in case they're needed to call hideCard() or unhideCard() later.
        final HiddenCardInfo hiddenCardInfo = new HiddenCardInfo();
        hiddenCardInfo.setCardProducer(cardProducer);
        hiddenCardInfo.setCardType(cardType);

        // Check the state of the switch (here default to not hidden)
        // and use it to know whether to hide or show the card
        final boolean isHidden = !settingsSwitch.isChecked();

        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isHidden) {
                    hiddenCardInfo.setHiddenStatus(HiddenStatus.HIDDEN_SETTINGS.toString());
                    final List<HiddenCardInfo> hiddenCardInfos = mCardReconciler.hideCard(hiddenCardInfo);

                    // Counters advance only when the reconciler returns a non-empty list. A null
                    // or empty result records nothing.
                    if (hiddenCardInfos != null && !hiddenCardInfos.isEmpty()) {
                        // For example, card type "weather" bumps "CardHideCount_weather" and then
                        // "CardHideCount_ALL" by 1 each.
                        final String cardHiddenMetric = String.format("CardHideCount_%s", cardType);
                        mMetricsManager.incrementAndRecordCounter(TAG, cardHiddenMetric, 1);
                        mMetricsManager.incrementAndRecordCounter(TAG, "CardHideCount_ALL", 1);
                        logSettingsChangeMetric(cardType);
                    }
                } else {
                    hiddenCardInfo.setHiddenStatus(HiddenStatus.SHOWN_SETTINGS.toString());
                    final List<HiddenCardInfo> unhiddenCardInfos = mCardReconciler.unhideCard(hiddenCardInfo);

                    if (unhiddenCardInfos != null && !unhiddenCardInfos.isEmpty()) {
                        final String cardShownMetric = String.format("CardShowCount_%s", cardType);
                        mMetricsManager.incrementAndRecordCounter(TAG, cardShownMetric, 1);
                        mMetricsManager.incrementAndRecordCounter(TAG, "CardShowCount_ALL", 1);
                        logSettingsChangeMetric(cardType);
                    }
                }
            }

            // Each counted change also bumps the per-type and the overall settings-change
            // counters.
            private void logSettingsChangeMetric(final String cardType) {
                final String settingsChangeMetric = String.format("CardSettingsChangeCount_%s", cardType);
                mMetricsManager.incrementAndRecordCounter(TAG, settingsChangeMetric, 1);
                mMetricsManager.incrementAndRecordCounter(TAG, "CardSettingsChangeCount_ALL", 1);
            }
        });
    }
}
