/*
 * Drives one end-to-end session of the app inside Robolectric and prints what a user and a client
 * would see, taking its inputs from files in one folder. Only run.properties is required;
 * cloud-cards.json, rows.json and weather.properties are each used when present. Every service the
 * app calls is in place before any platform event is sent, the events go out in the order the
 * platform would send them, and the deck is read only after settle has seen it stay unchanged.
 * Output goes to standard out, in sections headed by == titles.
 */
package com.amazon.pinochle.deviceagent;

import static com.amazon.pinochle.deviceagent.AgentTestSupport.allCards;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.app;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.await;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.bindWeatherService;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.amazon.device.context.ContextCardPrivateConstants;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.pinochle.deviceagent.settings.SettingsActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import standin.CloudCardServiceStandIn;
import standin.RowStoreProvider;
import standin.WeatherServiceStandIn;

/**
 * Starts the app in Robolectric, its host, and does the host's part: it starts the cloud card
 * service stand-in and hands the app the other apps' stand-ins, filled from the folder named by
 * the property run.input (stubs/sample by default). Then it delivers BOOT_COMPLETED, binds the
 * client service and prints the cards it serves, and opens the launcher and settings screens and
 * prints what they show. Run with the command in README.md.
 */
@RunWith(AgentTestRunner.class)
public class PinochleDeviceAgentRun {

    /**
     * Content provider authorities the app queries; each one gets its own RowStoreProvider, which
     * rows.json can then fill.
     */
    private static final String[] AUTHORITIES = {"com.yahoo.datastore", "com.android.email.provider", "sms", "mms",
            "mms-sms", "com.android.contacts"};

    @Test
    public void run() throws Exception {
        File input = new File(System.getProperty("run.input", "stubs/sample"));
        ObjectMapper mapper = new ObjectMapper();
        // run.properties must exist, because load throws when the file is missing.
        Properties run = load(new File(input, "run.properties"));
        // Null when the file has no account, in which case the account broadcast below is skipped.
        final String account = run.getProperty("account");
        // serial is required, because System.setProperty throws NullPointerException for a null
        // value.
        System.setProperty("DeviceDataStore.Device Serial Number", run.getProperty("serial"));

        CloudCardServiceStandIn cloud = new CloudCardServiceStandIn();
        cloud.start();
        File cloudCards = new File(input, "cloud-cards.json");
        if (cloudCards.exists()) {
            List<String> cards = new ArrayList<String>();
            // The file holds a JSON array, and each element is written back out as one compact
            // JSON string, so two objects in the file give CloudCardServiceStandIn two cards for
            // the account.
            for (JsonNode card : mapper.readTree(cloudCards)) {
                cards.add(mapper.writeValueAsString(card));
            }
            cloud.putCards(account, cards.toArray(new String[0]));
        }
        // Providers are registered before rows.json is inserted, since the inserts go through
        // them.
        for (String authority : AUTHORITIES) {
            Robolectric.setupContentProvider(RowStoreProvider.class, authority);
        }
        File rows = new File(input, "rows.json");
        if (rows.exists()) {
            // rows.json is an object whose keys are content URIs and whose values are arrays of
            // rows; every column is stored as text, so "date": 5 is stored as the string 5.
            for (Iterator<Map.Entry<String, JsonNode>> tables = mapper.readTree(rows).fields(); tables.hasNext(); ) {
                Map.Entry<String, JsonNode> table = tables.next();
                for (JsonNode row : table.getValue()) {
                    ContentValues values = new ContentValues();
                    for (Iterator<Map.Entry<String, JsonNode>> columns = row.fields(); columns.hasNext(); ) {
                        Map.Entry<String, JsonNode> column = columns.next();
                        values.put(column.getKey(), column.getValue().asText());
                    }
                    app().getContentResolver().insert(Uri.parse(table.getKey()), values);
                }
            }
        }
        File places = new File(input, "weather.properties");
        if (places.exists()) {
            // Bound before any event below is sent, so the app's weather requests reach
            // WeatherServiceStandIn.
            bindWeatherService(new WeatherServiceStandIn(load(places)));
        }

        // The platform: the account is added, the device has booted and has a location fix.
        if (account != null) {
            // Set before the broadcast so that receivers can read the account when the broadcast
            // arrives.
            System.setProperty(MAPAccountManager.ACCOUNT_PROPERTY, account);
            app().sendBroadcast(new Intent("com.amazon.dcp.sso.action.account.added"));
        }
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // latitude alone decides whether a location is sent; when it is given, longitude must be
        // too, or parseDouble fails on null.
        if (run.getProperty("latitude") != null) {
            AgentTestSupport.locationFix(Double.parseDouble(run.getProperty("latitude")),
                    Double.parseDouble(run.getProperty("longitude")));
        }
        // The home screen client comes to the front and asks for more cards.
        AgentTestSupport.clientEvent(ContextCardPrivateConstants.Event.ON_FOREGROUND);
        AgentTestSupport.clientEvent(ContextCardPrivateConstants.Event.ON_MORE_CARDS);
        // Cards are read only once the deck has stopped changing, so the printout shows the app's
        // settled work rather than a state partway through.
        settle();

        List<String> cards = allCards();
        System.out.println("== Cards served to clients (" + cards.size() + ")");
        for (String card : cards) {
            System.out.println(card);
        }
        // setup runs the activity through create, start and resume, so its views exist before they
        // are read.
        show("Launcher screen", Robolectric.buildActivity(PinochleDeviceAgentHead.class).setup().get());
        final Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Waits until the settings screen shows the word cards before printing it.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ScreensTest.texts(settings.getWindow().getDecorView()).contains("cards");
            }
        });
        show("Settings screen", settings);
        cloud.stop();
    }

    /** Lets the app work until its deck has not changed for five seconds. */
    private static void settle() throws Exception {
        // last starts empty, so the first deck read always counts as a change and starts the
        // clock; the single-element arrays let the anonymous Callable update both values.
        final String[] last = {""};
        final long[] since = {System.currentTimeMillis()};
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String deck = allCards().toString();
                if (!deck.equals(last[0])) {
                    last[0] = deck;
                    since[0] = System.currentTimeMillis();
                }
                // A deck that keeps changing never satisfies this and ends in await's 60-second
                // timeout.
                return System.currentTimeMillis() - since[0] > 5000;
            }
        });
    }

    private static void show(String title, Activity activity) {
        System.out.println("== " + title);
        // Reads from the content view, so only the activity's own layout is printed, not the rest
        // of the window; texts already ends each entry with a newline, hence print.
        System.out.print(ScreensTest.texts(activity.findViewById(android.R.id.content)));
    }

    /**
     * FileReader decodes the file with the platform's default charset.
     */
    private static Properties load(File file) throws Exception {
        Properties properties = new Properties();
        try (Reader reader = new FileReader(file)) {
            properties.load(reader);
        }
        return properties;
    }
}
