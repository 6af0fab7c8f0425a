/*
 * Runs process-wide startup and holds lazily created singletons for the device agent. onCreate
 * first sets up the settings, identity, account, preference and airplane-mode helpers, then the
 * shared background Handler and the broadcaster. It then creates the managers, registers the
 * feedback manager and card retriever as network listeners, and on engineering builds enables the
 * debug activity. The static getters are synchronized and build each manager on first use with the
 * single background Handler, so later calls from any component return that same instance.
 */
package com.amazon.pinochle.deviceagent;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.amazon.dcp.settings.SettingsCache;
import com.amazon.identity.auth.device.api.MAPInit;
import com.amazon.pinochle.deviceagent.adm.ADMManager;
import com.amazon.pinochle.deviceagent.card.CardRetriever;
import com.amazon.pinochle.deviceagent.context.ContextUpdater;
import com.amazon.pinochle.deviceagent.feedback.FeedbackManager;
import com.amazon.pinochle.deviceagent.location.CustomerLocationManager;
import com.amazon.pinochle.deviceagent.location.LBSSettingManager;
import com.amazon.pinochle.deviceagent.metrics.MetricsManager;
import com.amazon.pinochle.deviceagent.producers.CardProducerManager;
import com.amazon.pinochle.deviceagent.producers.LBSOptInDisplayManager;
import com.amazon.pinochle.deviceagent.profile.CustomerProfileChangeHandler;
import com.amazon.pinochle.deviceagent.profile.CustomerProfileManager;
import com.amazon.pinochle.deviceagent.session.AirplaneModeManager;
import com.amazon.pinochle.deviceagent.session.NetworkManager;
import com.amazon.pinochle.deviceagent.session.RemoteSettings;
import com.amazon.pinochle.deviceagent.session.RemoteSettingsManager;
import com.amazon.pinochle.deviceagent.session.SharedPreferenceManager;
import com.amazon.pinochle.deviceagent.session.UserAccountManager;
import com.amazon.pinochle.deviceagent.settings.SequenceNumberManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

public class PinochleDeviceAgentApplication extends Application {

	public static final int CURRENT_PDA_VERSION = 1;
	private static CustomerLocationManager sCustomerLocationManager;
	private static CustomerProfileManager sCustomerProfileManager;
	private static LBSOptInDisplayManager sLBSDisplayManager;
	private static CardProducerManager sCardProducerManager;
	private static SequenceNumberManager sSequenceNumberManager;
    private static Handler sHandler;
	private static MetricsManager sMetricsManager;
	private static NetworkManager sNetworkManager;
	private static Context sContext;

	@Override
	public void onCreate() { 
	   super.onCreate();
	   // Stored before any other setup, so getAppContext already returns it while the calls below
	   // run.
	   sContext = getApplicationContext();
	   SettingsCache.setContext(getApplicationContext());
	   MAPInit.getInstance(this).initialize();
	   UserAccountManager.init(getApplicationContext());
	   SharedPreferenceManager.init(getApplicationContext());
	   AirplaneModeManager.init(getApplicationContext());
	   // Starts the background HandlerThread now; the broadcaster and every manager getter reuse
	   // this one Handler.
	   getBackgroundHandler();

	   PinochleBroadcaster.init(getApplicationContext(), getBackgroundHandler());

	   // Return values are discarded: these calls force each lazy singleton to be created now, in
	   // this order.
	   getCustomerLocationManager(getApplicationContext());
	   getCustomerProfileManager(getApplicationContext());
	   getLBSOptInDisplayManager(getApplicationContext());
	   getCardProducerManager(getApplicationContext());
	   getSequenceNumberManager(getApplicationContext());
	   getNetworkManager(getApplicationContext());
	   // Unlike the other managers this one is created only here, so getMetricsManager returns
	   // null until onCreate reaches this line.
	   initializeMetricsManager();
	   LBSSettingManager.init(getApplicationContext());
	   ContextUpdater.init(getApplicationContext());
	   ADMManager.init(getApplicationContext());
	   // sNetworkManager is set here only because getNetworkManager ran above; moving these lines
	   // earlier would throw NullPointerException.
	   sNetworkManager.registerListener(FeedbackManager
			   .getSingletonInstance(getApplicationContext()));
	   sNetworkManager.registerListener(CardRetriever
			   .getSingletonInstance(getApplicationContext()));

	   enablePinochleDeviceAgentHead();
	}
	public static synchronized CustomerLocationManager getCustomerLocationManager(Context appContext){
		if(sCustomerLocationManager == null){
			// The manager starts with the default interval and distance; the posted Runnable later
			// applies RemoteSettingsManager values on the background thread, after this
			// synchronized method has returned.
			sCustomerLocationManager = CustomerLocationManager.init(appContext, getBackgroundHandler(), RemoteSettings.LOCATION_MANAGER_MIN_TIME_INTERVAL_DEFAULT_VALUE, RemoteSettings.LOCATION_MANAGER_MIN_DISTANCE_DEFAULT_VALUE);
			//update configuration
			getBackgroundHandler().post(new Runnable() {
				@Override public void run() {
					sCustomerLocationManager.updateConfiguration(new RemoteSettingsManager());
				}
			});
			//registering the location manager for LBS sensitive settings update.
			sCustomerLocationManager.registerListener(LBSSettingManager.init(appContext));
		}
		return sCustomerLocationManager;
	}

	public static synchronized CustomerProfileManager getCustomerProfileManager(Context appContext){
		if(sCustomerProfileManager == null){
			sCustomerProfileManager = CustomerProfileManager.init(appContext, getBackgroundHandler());
			// The profile change handler is registered once, only when the manager is first
			// created.
			sCustomerProfileManager.registerProfileListener(new CustomerProfileChangeHandler(appContext));
		}
		return sCustomerProfileManager;
	}

	public static synchronized CardProducerManager getCardProducerManager(Context appContext){
		if(sCardProducerManager == null){
			sCardProducerManager = CardProducerManager.init(appContext, getBackgroundHandler());
		}
		return sCardProducerManager;
	}

	public static synchronized LBSOptInDisplayManager getLBSOptInDisplayManager(Context appContext){
		if(sLBSDisplayManager == null){
			sLBSDisplayManager = LBSOptInDisplayManager.init(appContext, getBackgroundHandler());
		}
		return sLBSDisplayManager;
	}

	public static synchronized SequenceNumberManager getSequenceNumberManager(Context appContext) {
		if (sSequenceNumberManager == null) {
			// Built with a plain constructor and no handler, unlike the managers created through
			// init factories.
			sSequenceNumberManager = new SequenceNumberManager(appContext);
		}
		return sSequenceNumberManager;
	}

	public static synchronized NetworkManager getNetworkManager(Context appContext){
		if(sNetworkManager == null){
			sNetworkManager = NetworkManager.init(appContext);
		}
		return sNetworkManager;
	}


	/**
	 * Not synchronized and called only from onCreate; a repeated call keeps the existing instance.
	 */
	private void initializeMetricsManager(){
		if(sMetricsManager == null){
			sMetricsManager = new MetricsManager(getApplicationContext());
		}
	}
	public static MetricsManager getMetricsManager(){
		return sMetricsManager;
	}


    public static synchronized Handler getBackgroundHandler() {
        if (sHandler == null) {
            // The thread is named after this class and never quit, so it lives for the whole
            // process and runs every posted task one at a time.
            HandlerThread handlerThread = new HandlerThread(PinochleDeviceAgentApplication.class.getSimpleName());
            handlerThread.start();
            sHandler = new Handler(handlerThread.getLooper());
        }

        return sHandler;
    }

	private void enablePinochleDeviceAgentHead(){
		// Only engineering builds enable the debug activity; flags of 0 rather than DONT_KILL_APP
		// let the system kill this process when the state changes.
		if (LogUtils.isEngBuild()) {
			PackageManager pm = getPackageManager();
			pm.setComponentEnabledSetting(new ComponentName(this, PinochleDeviceAgentHead.class),
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					0);
		}
	}
	/**
	 * Null until onCreate has run.
	 */
	public static Context getAppContext(){
		return sContext;
	}
}
