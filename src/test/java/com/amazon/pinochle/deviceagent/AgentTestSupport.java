/*
 * Static helpers that tests and the run harness call from the test thread to drive the app inside
 * Robolectric. Most work goes through app(), the Application Robolectric created for the current
 * test, and through shadows that play the platform's part. Started services are taken off the
 * shadow's queue and run directly, broadcasts and locations go through the real APIs, and await
 * loops, idling the main looper and running services, until a condition holds. allCards binds the
 * client service afresh on every call, so checks read the deck as a client would.
 */
package com.amazon.pinochle.deviceagent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.amazon.device.context.PinochleServiceCalls;
import com.amazon.device.context.card.Card;
import com.amazon.device.context.card.CardBuilder;
import com.amazon.device.context.card.ui.Template7;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Does for tests what the platform does for the app: runs the services it starts, binds its
 * client service, and lets its threads finish their work.
 */
public final class AgentTestSupport {

    private AgentTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Signs the given account in (null signs out), as the sign-in service would, and lets the
     * app's account manager read it.
     */
    public static void signIn(String account) throws Exception {
        // Null clears the property rather than storing an empty value.
        if (account == null) {
            System.clearProperty(com.amazon.identity.auth.device.api.MAPAccountManager.ACCOUNT_PROPERTY);
        } else {
            System.setProperty(com.amazon.identity.auth.device.api.MAPAccountManager.ACCOUNT_PROPERTY, account);
        }
        // update is private, so it is reached by reflection and invoked on the calling thread
        // against the app's UserAccountManager singleton.
        Method update = com.amazon.pinochle.deviceagent.session.UserAccountManager.class.getDeclaredMethod("update");
        update.setAccessible(true);
        update.invoke(com.amazon.pinochle.deviceagent.session.UserAccountManager.getInstance());
    }

    /**
     * Sends an event as a card client does, with the client access permission.
     */
    public static void clientEvent(String event) {
        // The second argument is a receiver permission: only receivers holding that permission get
        // the broadcast.
        app().sendBroadcast(new Intent(event), "com.amazon.pinochle.client.PINOCHLE_ACCESS");
    }

    /**
     * Gives the device a location fix, as the passive location provider does.
     */
    public static void locationFix(double latitude, double longitude) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.PASSIVE_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(fix);
    }

    /**
     * Has binding to the weather app's service reach the given service, as the weather app serves it.
     */
    public static void bindWeatherService(IBinder service) {
        // Later bindService calls for that component connect straight to the given binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName("com.amazon.weather.service", "com.amazon.weather.service.WeatherService"), service);
    }

    /**
     * Adds a place to the weather stand-in's properties, given its name, latitude, longitude,
     * condition, temperature, high, low and hourly temperatures (°C), in that order.
     */
    public static void addPlace(java.util.Properties places, String key, String... values) {
        // values must hold at least eight entries, matched to these names by position; any extra
        // ones are ignored. For key sea and values starting with Seattle and 47.6, this sets
        // place.sea.name=Seattle and place.sea.latitude=47.6.
        String[] names = {"name", "latitude", "longitude", "condition", "temperature", "high", "low", "hourly"};
        for (int i = 0; i < names.length; i++) {
            places.setProperty("place." + key + "." + names[i], values[i]);
        }
    }

    /**
     * Runs every service the app has started, in order, as the platform would.
     */
    public static void runStartedServices() throws Exception {
        Intent intent;
        // getNextStartedService removes the intent it returns, and a service run here may start
        // others, which join the queue; the loop ends only once the queue is empty.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            runService(intent);
        }
    }

    @SuppressWarnings("unchecked")
    public static void runService(Intent intent) throws Exception {
        // An implicit intent is resolved through the package manager to a service class of this
        // app; if nothing matches, the intent is printed and skipped without failing.
        if (intent.getComponent() == null) {
            android.content.pm.ResolveInfo resolved = app().getPackageManager().resolveService(intent, 0);
            if (resolved == null) {
                System.out.println("No service of this app handles " + intent);
                return;
            }
            // Works on a copy, so the caller's intent keeps its null component.
            intent = new Intent(intent).setClassName(resolved.serviceInfo.packageName, resolved.serviceInfo.name);
        }
        Class<? extends Service> serviceClass =
                (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // Only onCreate runs before the command, and onDestroy is never called; the service object
        // is simply dropped afterwards.
        Service service = Robolectric.buildService(serviceClass, intent).create().get();
        if (service instanceof IntentService) {
            // onHandleIntent is called on the test thread instead of the IntentService's worker
            // thread, so its work is done when this returns.
            Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            onHandleIntent.invoke(service, intent);
        } else {
            // Flags 0 and start id 1 describe a first, ordinary start.
            service.onStartCommand(intent, 0, 1);
        }
    }

    /**
     * Waits up to 60 seconds for the condition, letting the device's clock run on, and running
     * the main looper and the started services.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The 60-second limit is wall-clock time, while each round moves the device clock on by
        // 500 ms, so device time runs ahead of real time.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            runStartedServices();
            // The condition is checked before the deadline, so one that becomes true in the last
            // round still passes.
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // The message uses the condition's toString, which for an anonymous class is only
                // its class name and hash.
                throw new AssertionError("Timed out waiting for " + condition);
            }
            // The pause gives the app's background threads real time to run between rounds.
            Thread.sleep(50);
        }
    }

    /**
     * @return the card JSON the client binder serves.
     */
    public static List<String> allCards() throws Exception {
        // Builds and creates a new PinochleDeviceAgent on every call, so each read goes through
        // the same onBind path a client uses.
        IBinder binder = Robolectric.buildService(PinochleDeviceAgent.class).create().get()
                .onBind(new Intent("com.amazon.pinochle.api.CLIENT_BIND"));
        // Copied into an ArrayList because Arrays.asList is fixed-size and callers may add or
        // remove entries.
        return new ArrayList<String>(Arrays.asList(PinochleServiceCalls.Stub.asInterface(binder).getAllCards()));
    }

    public static Callable<Boolean> deckHas(final String text, final boolean present) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Searches the list's toString, so text may match anywhere in any card's JSON;
                // with present false, the check holds once no card contains it.
                return allCards().toString().contains(text) == present;
            }
        };
    }

    /**
     * Waits until the card registry has been loaded from raw/registry.
     */
    public static void awaitRegistry() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done as soon as the registry holds any item at all.
                return !com.amazon.pinochle.deviceagent.registry.CardRegistryManager.getSingletonInstance(app())
                        .getCardRegistryItems().isEmpty();
            }
        });
    }

    /**
     * @return a card of a registered producer and type, in the device's locale, valid for a day.
     */
    public static Card card(String producer, String type, String cardId) throws Exception {
        long now = System.currentTimeMillis();
        // Expiry is 86400000 ms, 24 hours after creation. The instance id is always 1, the
        // template is keyed by cardId, and the locale string follows Locale.toString, for example
        // en_US.
        return new CardBuilder().withProducer(producer).withType(type).withCardId(cardId).withInstanceId("1")
                .withCreateTime(now).withExpiry(now + 86400000L).withDataLocale(Locale.getDefault().toString())
                .withTemplates(new Template7.Builder(cardId).build()).build();
    }
}
