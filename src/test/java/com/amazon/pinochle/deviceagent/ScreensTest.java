/*
 * Checks the app's launcher, diagnostic and settings screens by building activities with
 * Robolectric, clicking their views and reading the text they show. Each test runs on a freshly
 * started app and first waits for the card registry. Screen state is read through texts, which
 * flattens a view tree to its visible strings. Results that arrive later are waited for with await
 * rather than assumed right after a click, and cards and hidden types are set up through the same
 * client and service calls the platform would make.
 */
package com.amazon.pinochle.deviceagent;

import static com.amazon.pinochle.deviceagent.AgentTestSupport.app;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.await;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.awaitRegistry;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.card;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.deckHas;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.runService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.amazon.device.context.ContextCardManager;
import com.amazon.pinochle.deviceagent.bootstrap.BootCompletedService;
import com.amazon.pinochle.deviceagent.card.CardReconciler;
import com.amazon.pinochle.deviceagent.diagnostic.DiagnosticActivity;
import com.amazon.pinochle.deviceagent.diagnostic.DiagnosticRowActivity;
import com.amazon.pinochle.deviceagent.settings.CardItemConfigurationActivity;
import com.amazon.pinochle.deviceagent.settings.CardsEnabledService;
import com.amazon.pinochle.deviceagent.settings.HideCardService;
import com.amazon.pinochle.deviceagent.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(AgentTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        // With a fresh app for every test, the registry has to be awaited again each time.
        awaitRegistry();
    }

    /** @return every text the view shows, in layout order. */
    static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        // An invisible or gone view hides its whole subtree, so none of its children are read.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // Buttons and switches are TextViews too, so their labels are included.
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Children are read in index order, depth first: a layout holding a TextView A and a
            // hidden TextView B gives A followed by a newline.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    private static Callable<Boolean> shows(final Activity activity, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Searches the whole window, including views outside the activity's content.
                return texts(activity.getWindow().getDecorView()).contains(text);
            }
        };
    }

    @Test
    public void launcherRefreshStartsTheBootSyncAndDiagnosticOpensTheDiagnosticScreen() {
        PinochleDeviceAgentHead head = Robolectric.buildActivity(PinochleDeviceAgentHead.class).setup().get();

        // The click starts services, and the loop empties the started-service queue, recording
        // each class; this assumes every such intent names its component.
        head.findViewById(R.id.refresh).performClick();
        List<String> started = new ArrayList<String>();
        for (Intent service; (service = shadowOf(app()).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        // The list is passed as the message, so a failure shows which services did start.
        assertTrue(started.toString(), started.contains(BootCompletedService.class.getName()));

        head.findViewById(R.id.diagnostic).performClick();
        // Only the started intent is checked; the diagnostic screen is not built here.
        assertEquals(DiagnosticActivity.class.getName(),
                shadowOf(head).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the named table on the diagnostic screen and waits until it shows the text. */
    private static void showTable(DiagnosticActivity diagnostic, String table, String text) throws Exception {
        Spinner tables = (Spinner) diagnostic.findViewById(R.id.dbSpinner);
        // Selects the item equal to table, and the last one wins if several match. With no match
        // the spinner keeps its current table, and the await below times out unless that table
        // also shows the text.
        for (int i = 0; i < tables.getCount(); i++) {
            if (table.equals(tables.getItemAtPosition(i))) {
                tables.setSelection(i);
            }
        }
        diagnostic.findViewById(R.id.submit).performClick();
        await(shows(diagnostic, text));
    }

    @Test
    public void diagnosticScreenListsTheChosenTableOpensARowAndWritesASnapshot() throws Exception {
        // Adds a card through the client API, as its producer would, then waits until the deck
        // serves it.
        new ContextCardManager(app(), "com.amazon.pim.card").addCards(card("com.amazon.pim.card", "pimcard", "memo"));
        await(deckHas("memo", true));
        // Hiding the weather type gives the Hidden table a row that names its producer.
        runService(new Intent(app(), HideCardService.class).putExtra("card_producer", "com.amazon.cards.weather")
                .putExtra("card_type", "weather"));

        DiagnosticActivity diagnostic = Robolectric.buildActivity(DiagnosticActivity.class).setup().get();
        showTable(diagnostic, "Hidden", "com.amazon.cards.weather");

        ListView rows = (ListView) diagnostic.findViewById(R.id.listView);
        // Clicks the first row and checks the started activity, then builds the row screen from
        // that same intent, so it receives what the click passed.
        rows.performItemClick(rows, 0, 0);
        Intent rowIntent = shadowOf(diagnostic).getNextStartedActivity();
        assertEquals(DiagnosticRowActivity.class.getName(), rowIntent.getComponent().getClassName());
        DiagnosticRowActivity row = Robolectric.buildActivity(DiagnosticRowActivity.class, rowIntent).setup().get();
        await(shows(row, "card_type"));
        // The row screen must show both the column name and the hidden type's value.
        assertTrue(texts(row.getWindow().getDecorView()).contains("weather"));

        diagnostic.findViewById(R.id.snapshot).performClick();
        // The snapshot is written to the app's files folder, and await polls until the file
        // exists.
        final File snapshot = new File(app().getFilesDir(), "snapshot_Cards.txt");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return snapshot.exists();
            }
        });
        // Each line's values stand under the header's columns.
        List<String> lines = Files.readAllLines(snapshot.toPath(), StandardCharsets.UTF_8);
        // split takes a regular expression, so the pipe is escaped; columns are looked up by
        // header name, so their order does not matter.
        List<String> header = Arrays.asList(lines.get(0).split("\\|"));
        boolean found = false;
        for (String line : lines.subList(1, lines.size())) {
            List<String> values = Arrays.asList(line.split("\\|"));
            if ("memo".equals(values.get(header.indexOf("card_id")))) {
                assertEquals("com.amazon.pim.card", values.get(header.indexOf("producer_id")));
                assertEquals("pimcard", values.get(header.indexOf("card_type")));
                found = true;
            }
        }
        // Fails, printing every line, if no row had card_id memo.
        assertTrue(lines.toString(), found);
    }

    @Test
    public void diagnosticHighlightsTheRowsOfTheDecksCards() throws Exception {
        new ContextCardManager(app(), "com.amazon.pim.card").addCards(card("com.amazon.pim.card", "pimcard", "memo"));
        await(deckHas("memo", true));

        DiagnosticActivity diagnostic = Robolectric.buildActivity(DiagnosticActivity.class).setup().get();
        showTable(diagnostic, "Cards", "memo");
        ListView rows = (ListView) diagnostic.findViewById(R.id.listView);
        // Rendering each row through getView checks the adapter's own colouring: a row whose item
        // contains card_id[memo] must have a non-transparent background, and every other row a
        // transparent one. The background must be a ColorDrawable for the cast to work.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            boolean inDeck = ((String) rows.getAdapter().getItem(i)).contains("card_id[memo]");
            assertEquals(row.toString(), inDeck, ((ColorDrawable) row.getBackground()).getColor() != Color.TRANSPARENT);
        }
    }

    @Test
    public void settingsListsTheCardTypesAndItsSwitchHidesAndShowsOne() throws Exception {
        // Hiding the pim card type first puts it in the hidden section, while weather stays in the
        // shown section.
        runService(new Intent(app(), HideCardService.class).putExtra("card_producer", "com.amazon.pim.card")
                .putExtra("card_type", "pimcard"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        await(shows(settings, "Weather"));
        String shown = texts(settings.getWindow().getDecorView());
        // Section order is checked by position in the flattened text: each heading must come
        // before the type listed under it.
        assertTrue(shown, shown.indexOf("Shown cards") < shown.indexOf("Weather"));
        assertTrue(shown, shown.indexOf("Hidden cards") < shown.indexOf("Contacts and calendar"));

        ViewGroup container = (ViewGroup) settings.findViewById(R.id.settings_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            // Clicks the row whose visible text starts with Weather, which is expected to start
            // the per-card configuration screen.
            if (texts(container.getChildAt(i)).startsWith("Weather")) {
                container.getChildAt(i).performClick();
            }
        }
        Intent configure = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.amazon.pinochle.deviceagent.CONFIGURE_INDIVIDUAL_CARD", configure.getAction());

        // A card type the registry doesn't hold gets an empty screen, and leaving it saves nothing.
        Robolectric.buildActivity(CardItemConfigurationActivity.class,
                new Intent(configure).putExtra("type", "unknown")).setup().stop();

        CardItemConfigurationActivity item =
                Robolectric.buildActivity(CardItemConfigurationActivity.class, configure).setup().get();
        await(shows(item, "Weather cards are shown."));
        final Switch show = (Switch) item.findViewById(R.id.settings_card_switch);
        // A checked switch means the type is shown. Unchecking it and going back must record the
        // type as hidden in the reconciler, which await polls because the save may finish later.
        assertTrue(show.isChecked());
        show.setChecked(false);
        item.onBackPressed();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CardReconciler.getSingletonInstance(app()).isCardHidden("com.amazon.cards.weather", "weather");
            }
        });

        // A new screen for the same intent reads the saved state back, so its text must now say
        // hidden.
        CardItemConfigurationActivity again =
                Robolectric.buildActivity(CardItemConfigurationActivity.class, configure).setup().get();
        await(shows(again, "Weather cards are hidden."));
        ((Switch) again.findViewById(R.id.settings_card_switch)).setChecked(true);
        // Checking the switch again and leaving the screen must undo the hide.
        again.onBackPressed();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !CardReconciler.getSingletonInstance(app()).isCardHidden("com.amazon.cards.weather", "weather");
            }
        });
    }

    @Test
    public void cardsEnabledServiceDisablesAndEnablesTheSettingsScreen() throws Exception {
        ComponentName settings = new ComponentName(app(), SettingsActivity.class);

        // The assertion follows at once, so the service must change the setting before runService
        // returns.
        runService(new Intent(app(), CardsEnabledService.class).putExtra("cardsEnabledStatus", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app().getPackageManager().getComponentEnabledSetting(settings));

        runService(new Intent(app(), CardsEnabledService.class).putExtra("cardsEnabledStatus", true));
        // Enabling is checked as not disabled, so either the default state or the explicitly
        // enabled state passes.
        assertFalse(PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                == app().getPackageManager().getComponentEnabledSetting(settings));
    }
}
