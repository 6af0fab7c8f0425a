package com.amazon.pinochle.deviceagent.settings;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.pinochle.deviceagent.R;
import com.amazon.pinochle.deviceagent.card.CardReconciler;
import com.amazon.pinochle.deviceagent.registry.CardRegistryManager;
import com.amazon.pinochle.deviceagent.registry.LocalCardRegistryItem;
import com.amazon.pinochle.deviceagent.utils.ImageUtils;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link com.amazon.pinochle.deviceagent.settings.SettingsActivity} represents all of the
 * configurable devicecard settings.
 */
public class SettingsActivity extends BaseSettingsActivity {

    /**
     * The mode is chosen only by whether this file exists. Its contents are never written or read
     * here: onSwitchToJaguar creates it and onSwitchToPinochle deletes it.
     */
    private static final String SWITCH_FILE_NAME = "/sdcard/pinochle.txt";
    private CardReconciler mCardReconciler;
    private CardRegistryManager mCardRegistryManager;
    private Handler mBackgroundHandler;
    /**
     * Keyed by icon package name, so cards naming the same package share one drawable. The
     * background task fills it before it posts the UI runnable, and that runnable reads it while
     * building the views.
     */
    private Map<String, Drawable> mIconDrawables;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_layout);
        mCardReconciler = CardReconciler.getSingletonInstance(getApplicationContext());
        mCardRegistryManager = CardRegistryManager.getSingletonInstance(getApplicationContext());
        // Each onCreate starts a new handler thread. onDestroy quits its looper so the thread does
        // not outlive the activity.
        mBackgroundHandler = getBackgroundHander();
        mIconDrawables = Collections.synchronizedMap(new HashMap<String, Drawable>());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Quitting discards messages still queued, so a populate task that has not started yet is
        // dropped.
        final Looper looper = mBackgroundHandler.getLooper();
        if (looper != null) {
            looper.quit();
        }
    }

    private Handler getBackgroundHander() {
        // SettingsActivity is not a Service but we still need to perform potentially-long
        // operations in the background without blocking the UI thread.
        final HandlerThread handlerThread = new HandlerThread(SettingsActivity.class.getSimpleName());
        handlerThread.start();
        return new Handler(handlerThread.getLooper());
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs on every onStart, not only onCreate, so returning to the screen rebuilds the
        // lists from the current registry and hidden state.
        populateSettingsView();

        // Only eng builds reveal the debug controls; this method never hides them again.
        if (LogUtils.isEngBuild()) {
            final View view = findViewById(R.id.hidden_debug_settings);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onNavigateUp() {
        // Up navigation behaves exactly like Back and is always reported as handled.
        super.onBackPressed();
        return true;
    }

    private void populateSettingsView() {
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // First, get the icons for all configurable cards. It's pretty expensive
                // to do this work on the main thread, so do it here.
                final List<LocalCardRegistryItem> configurableCards = mCardRegistryManager.getCardRegistryItems();
                // loadIconDrawable already falls back to the default icon for unresolvable
                // packages, so a null stored here means the default icon failed too.
                for (final LocalCardRegistryItem whitelistedCard : configurableCards) {
                    final String iconPackageName = whitelistedCard.getCardIconPackageName();
                    final Drawable drawable = ImageUtils.loadIconDrawable(getApplicationContext(), iconPackageName);
                    mIconDrawables.put(iconPackageName, drawable);
                }

                // Next, separate cards into hidden vs. unhidden.
                final List<LocalCardRegistryItem> hiddenCards = new ArrayList<>();
                final List<LocalCardRegistryItem> unhiddenCards = new ArrayList<>();
                final List<LocalCardRegistryItem> unAvailableCards = new ArrayList<>();
                for (final LocalCardRegistryItem cardRegistryItem : configurableCards) {
                    // Hidden state is decided per producer id and card type pair.
                    if (mCardReconciler.isCardHidden(cardRegistryItem.getProducerId(), cardRegistryItem.getCardType())) {
                        hiddenCards.add(cardRegistryItem);
                    } else {
                        unhiddenCards.add(cardRegistryItem);
                    }
                }

                // Lastly, sort the lists, then show the settings view.
                Collections.sort(hiddenCards, LocalCardRegistryItem.CardRegistryItemComparator.INSTANCE);
                Collections.sort(unhiddenCards, LocalCardRegistryItem.CardRegistryItemComparator.INSTANCE);
                Collections.sort(unAvailableCards, LocalCardRegistryItem.CardRegistryItemComparator.INSTANCE);

                // Views may only be touched on the main thread. The lists are final locals
                // captured by the runnable and are not changed after this point.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSettingsView(hiddenCards, unhiddenCards, unAvailableCards);
                    }
                });
            }
        });
    }

    private void showSettingsView(final List<LocalCardRegistryItem> hiddenCards,
                                  final List<LocalCardRegistryItem> unhiddenCards,
                                  final List<LocalCardRegistryItem> unAvailableCards) {
        // First, remove any existing views from that became stale
        final LinearLayout container = (LinearLayout) findViewById(R.id.settings_container);
        // populateSettingsView runs on every onStart, so without this clearing repeated starts
        // would stack duplicate sections.
        container.removeAllViews();

        inflateAddSettingsSection(unhiddenCards, container, R.string.shown_cards_header,
                R.string.shown_cards_subheader, false);
        // A section gets top spacing only if a section above it has items. For example, with no
        // shown cards the hidden-cards header is not padded.
        inflateAddSettingsSection(hiddenCards, container, R.string.not_shown_cards_header,
                R.string.not_shown_cards_subheader, !unhiddenCards.isEmpty());
        inflateAddSettingsSection(unAvailableCards, container, R.string.unavailable_cards_header,
                R.string.unavailable_cards_subheader, !unhiddenCards.isEmpty() || !hiddenCards.isEmpty());
    }

    /**
     * Display cards settings section denoted by headers.
     *
     * @param cardRegistryItems    The cards to display under this section.
     * @param container            The parent container for the cards.
     * @param headerResourceId     The resource ID corresponding to the header's text.
     * @param subheaderResourceId  The resource ID corresponding to the subheader's text.
     * @param addTopPadding        Whether or not top-padding should be added for the header (generally
     *                             used when a previous section has already been inflated).
     */
    private void inflateAddSettingsSection(final List<LocalCardRegistryItem> cardRegistryItems,
                                           final ViewGroup container,
                                           final int headerResourceId,
                                           final int subheaderResourceId,
                                           final boolean addTopPadding) {
        // An empty list adds nothing, not even its header. A non-empty list still shows its header
        // even when none of its items has card settings.
        if (!cardRegistryItems.isEmpty()) {
            final ViewGroup headerView =
                    (ViewGroup) getLayoutInflater().inflate(R.layout.settings_header, null);

            // If the top-padding flag is true, that means we've already included content and
            // we should add some spacing to the banner, as well.
            if (addTopPadding) {
                headerView.setPadding(
                        0,
                        getResources().getDimensionPixelOffset(R.dimen.settings_section_buffer),
                        0,
                        0);
            }

            setTextIfNotNull((TextView) headerView.findViewById(R.id.settings_header_text), headerResourceId);
            setTextIfNotNull((TextView) headerView.findViewById(R.id.settings_subheader_text), subheaderResourceId);
            container.addView(headerView);

            for (final LocalCardRegistryItem cardRegistryItem : cardRegistryItems) {
                // Items without card settings get no row.
                if (cardRegistryItem.hasCardSettings()) {
                    addCardSettingsToView(container, cardRegistryItem);
                }
            }
        }
    }

    private void setTextIfNotNull(final TextView textView, final int stringResourceId) {
        if (textView != null) {
            textView.setText(stringResourceId);
        }
    }

    private void addCardSettingsToView(final ViewGroup container,
                                       final LocalCardRegistryItem cardRegistryItem) {
        final ViewGroup settingGroup =
                (ViewGroup) getLayoutInflater().inflate(R.layout.settings_card_item, null);

        // 1. populate icon
        final ImageView imageView = (ImageView) settingGroup.findViewById(R.id.settings_card_image);
        final Drawable iconDrawable = mIconDrawables.get(cardRegistryItem.getCardIconPackageName());
        // A missing icon hides the image view rather than leaving an empty slot.
        if (iconDrawable != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(iconDrawable);
        } else {
            LogUtils.warn(this, "Failed to retrieve valid icon drawable for card "
                    + "[packageName=" + cardRegistryItem.getCardIconPackageName() + "].");
            imageView.setVisibility(View.GONE);
        }

        // 2. populate card name
        final TextView titleView = (TextView) settingGroup.findViewById(R.id.settings_card_name);
        titleView.setText(cardRegistryItem.getProducerTitle());

        // 3. populate card description
        final TextView descriptionView = (TextView) settingGroup.findViewById(R.id.settings_card_description);
        descriptionView.setText(cardRegistryItem.getProducerDesc());

        // 4. add listener to launch card settings activity when parent is clicked
        settingGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Intent cardConfigurationIntent = new Intent(
                        "com.amazon.pinochle.deviceagent.CONFIGURE_INDIVIDUAL_CARD");

                cardConfigurationIntent.putExtra("producer", cardRegistryItem.getProducerId());
                cardConfigurationIntent.putExtra("type", cardRegistryItem.getCardType());
                // NEW_TASK is required because the activity is started from the application
                // context, not from this activity. CLEAR_TASK clears any task already associated
                // with that activity before it starts.
                cardConfigurationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                SettingsActivity.this.getApplicationContext().startActivity(cardConfigurationIntent);
            }
        });

        // add view to container
        container.addView(settingGroup);
    }

    /**
     * Switches to Jaguar mode by creating the file at {@code SWITCH_FILE_NAME} and restarting
     * the home process.
     */
    public void onSwitchToJaguar(final View view) {
        final File trigger = new File(SWITCH_FILE_NAME);
        // Nothing happens if the file already exists, so the home process restarts only on an
        // actual switch.
        if (!trigger.exists()) {
            try {
                trigger.createNewFile();
                // Reached only if createNewFile did not throw; its boolean result is not checked.
                killHome(view.getContext());
                Toast.makeText(view.getContext(), "Turning on 1.0 mode", Toast.LENGTH_SHORT).show();
            } catch (final IOException e) {
                LogUtils.error(this, trigger.toString(), e);
            }
        }
    }

    /**
     * Switches to Pinochle mode by deleting the file at {@code SWITCH_FILE_NAME} and restarting
     * the home process.
     */
    public void onSwitchToPinochle(final View view) {
        final File trigger = new File(SWITCH_FILE_NAME);
        // Nothing happens if the file is absent. The result of delete is not checked before home
        // is restarted.
        if (trigger.exists()) {
            trigger.delete();
            killHome(view.getContext());
            Toast.makeText(view.getContext(), "Turning on 1.2 mode", Toast.LENGTH_SHORT).show();
        }
    }

    // Kills the home process so that it restarts
    private void killHome(final Context context) {
        killProcess(context, "com.tyto.home");
    }

    private void killProcess(final Context context, final String nameOfProcess) {
        final ActivityManager manager = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE));
        final List<ActivityManager.RunningAppProcessInfo> listOfProcesses = manager.getRunningAppProcesses();

        for (final ActivityManager.RunningAppProcessInfo process : listOfProcesses) {
            // This is a prefix match, so any process whose name starts with the given name
            // matches, such as "com.tyto.home:service". Because of the break, only the first match
            // in the list is killed.
            if (process.processName.startsWith(nameOfProcess)) {
                android.os.Process.killProcess(process.pid);
                android.os.Process.sendSignal(process.pid, android.os.Process.SIGNAL_KILL);
                manager.killBackgroundProcesses(process.processName);
                break;
            }
        }
    }
}
