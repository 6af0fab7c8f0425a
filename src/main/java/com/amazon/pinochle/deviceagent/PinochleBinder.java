/*
 * Implements the remote interface given to bound clients. getAllCards passes straight through to
 * the shared CardReconciler, while getCardInstance only checks its argument, logs a warning and
 * returns null. One instance per process is created lazily from the application context, so every
 * client shares the same reconciler and the binder never keeps the caller's own context.
 */
package com.amazon.pinochle.deviceagent;

import android.content.Context;
import android.os.RemoteException;

import com.amazon.device.context.PinochleServiceCalls;
import com.amazon.pinochle.deviceagent.card.CardReconciler;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

/**
 * The Pinochle Device Agent binder exposes the active set of cards from the {@link CardReconciler}.
 */
final class PinochleBinder extends PinochleServiceCalls.Stub {
    private final Context mContext;
    private final CardReconciler mCardReconciler;

    /**
     * Set once by getInstance and never cleared, so the binder and its reconciler live for the
     * whole process.
     */
    private static PinochleBinder sInstance;

    private PinochleBinder(final Context context) {
       mContext = context;
       mCardReconciler = CardReconciler.getSingletonInstance(mContext);
    }

    @Override
    public String[] getAllCards() throws RemoteException {
        return mCardReconciler.getActiveCards();
    }

    /**
     *  No longer returns the card instance.
     *
     * @param instanceIdentifier The instance body identifier to lookup.
     * @return null.
     * @throws RemoteException If the identifier is null.
     */
    @Override
    @Deprecated
    public String getCardInstance(final String instanceIdentifier)
            throws RemoteException {
        // A null identifier raises RemoteException instead of reaching the warning and the null
        // return.
        if (instanceIdentifier == null) {
            throw new RemoteException(
                    "Cannot read card instance for null identifier.");
        }
        LogUtils.warn(this,"getCardInstance(String instanceIdentifier) is no longer supported [instanceId="+instanceIdentifier+"].");
        //On whatever device this is running on, this call is no longer supported.
        return null;
    }

    /**
     * Package private singleton instance accessor.
     * @param context The context.
     * @return The instance.
     */
    static synchronized PinochleBinder getInstance(Context context) {
        if (sInstance == null) {
            if (context == null) {
                throw new IllegalArgumentException("Cannot initialize binder with null context.");
            }

            // Only the application context is kept, so the singleton does not tie up whichever
            // component context first asked for it.
            sInstance = new PinochleBinder(context.getApplicationContext());
        }

        return sInstance;
    }
}
