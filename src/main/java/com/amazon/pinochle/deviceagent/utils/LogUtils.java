package com.amazon.pinochle.deviceagent.utils;

import android.os.SystemProperties;
import android.util.Log;

import com.amazon.device.context.card.Card;
import com.amazon.pinochle.model.common.HiddenCardInfo;

import java.util.List;

/**
 * Utilities that makes it easier to log information related to Pinochle operations. Sets
 * consistent "TAG" value for log messages and prefixes log messages with debug information
 * about the object calling logging method.
 */
public final class LogUtils {

    /**
     * Log tag identifying Pinochle Android system app.
     */
    private static final String TAG = "PinochleDeviceAgent";

    /**
     * Simple message to report PII in non engineering builds.
     */
    private static final String PII_MESSAGE = "******";

    /**
     * Build system property type.
     */
    private static final String SYSTEM_PROPERTY_BUILD_TYPE = "ro.build.type";

    /**
     * Only isUserBuild compares against this value. Logging and masking depend on isEngBuild
     * alone.
     */
    private static final String BUILD_TYPE_USER = "user";

    private static final String BUILD_TYPE_ENG = "eng";

    private static final String BUILD_TYPE_RELEASEDEBUG = "releasedebug";
    /**
     * Shows the message only in eng builds; otherwise returns a mask.
     */
    public static final String suppressPii( Object message ) {
        // Only eng builds reveal the value, and even then it is wrapped so it stays easy to find
        // in logs. A null message becomes "null". All other build types, including releasedebug,
        // get the fixed mask.
        return isEngBuild() ?
               "[suppressed-in-user(" + (( message == null ) ? "null" : message.toString()) + ")]" :
               PII_MESSAGE;
    }

    /** Logs information at debug level when in eng build. */
    public static void debug( final Object logger,
                              final String message ) {
        // Same as the three-argument form with no throwable.
        debug(logger,message,null);
    }

    /**
     * Nothing is logged unless the build is eng. The message string is still built by the caller
     * before this check runs.
     */
    public static void debug( final Object logger,
                              final String message,
                              final Throwable throwable ) {
        if( isEngBuild() ) {
            final String tag = whoami(logger);
            Log.d(TAG,"[" + tag + "] " + message,throwable);
        }
    }

    /** Logs information at information level. */
    public static void info( final Object logger,
                             final String message ) {
        // Info, warn and error log in every build type. Only debug is limited to eng builds.
        final String tag = whoami(logger);
        Log.i(TAG,"[" + tag + "] " + message);
    }

    public static void info( final Object logger,
                             final String message,
                             final Throwable throwable ) {
        final String tag = whoami(logger);
        Log.i(TAG,"[" + tag + "] " + message,throwable);
    }

    /** Logs information at warning level. */
    public static void warn( final Object logger,
                             final String message ) {
        warn(logger,message,null);
    }

    public static void warn( final Object logger,
                             final String message,
                             final Throwable throwable ) {
        final String tag = whoami(logger);
        Log.w(TAG,"[" + tag + "] " + message,throwable);
    }

    /** Logs information at error level. */
    public static void error( final Object logger,
                              final String message ) {
        // Error without a throwable.
        final String tag = whoami(logger);
        Log.e(TAG,"[" + tag + "] " + message );
    }

    public static void error( final Object logger,
                              final String message,
                              final Throwable throwable ) {
        final String tag = whoami(logger);
        Log.e(TAG,"[" + tag + "] " + message,throwable);
    }

    /**
     * Use simple class name of object for message prefix. Could be cached but in most cases this
     * wouldn't really matter.
     */
    private static String whoami( final Object obj ) {
        String cls = "null";
        if( obj != null ) {
            // A Class argument is named directly, so static code can pass Foo.class. Anonymous
            // classes have an empty simple name, which yields a "[] " prefix.
            cls = obj instanceof Class ?
                  ((Class)obj).getSimpleName() :
                  obj.getClass().getSimpleName();
        }
        return cls;
    }

    /** Whether normal user build. */
    public static boolean isUserBuild() {
        // A missing property falls back to "", so all three build checks return false.
        return BUILD_TYPE_USER.equals(SystemProperties.get(SYSTEM_PROPERTY_BUILD_TYPE,""));
    }

    /** Whether eng build. */
    public static boolean isEngBuild() {
        return BUILD_TYPE_ENG.equals(SystemProperties.get(SYSTEM_PROPERTY_BUILD_TYPE,""));
    }

    /** Whether releasedebug build. */
    public static boolean isReleaseDebugBuild() {
        return BUILD_TYPE_RELEASEDEBUG.equals(SystemProperties.get(SYSTEM_PROPERTY_BUILD_TYPE,""));
    }

    /** Returns index card text form for cards in list.
     * @param cardsList list of cards to express as text stream.
     * @return String index card text form for cards in list.
     */
    public static String getLogForCards(final List<Card> cardsList){
        if(cardsList == null){
            return "null";
        }
        // Copies into an array so the varargs overload does the formatting. Null elements are kept
        // and print as "(null)".
        final Card[]  cards= new Card[cardsList.size()];
        cardsList.toArray(cards);
        return getLogForCards(cards);
    }
    /** Returns index card text form for cards.
     * @param cards cards to express as text stream.
     * @return String index card text form for cards.
     */
    public static String getLogForCards(final Card ... cards){

        // Reached when a null array is passed, e.g. getLogForCards((Card[]) null).
        if(cards == null){
            return "null";
        }
        final StringBuilder logBuilder = new StringBuilder();

        logBuilder.append("[");
        for(int idx = 0; idx < cards.length; idx ++ ){

            if(idx != 0){
                logBuilder.append(", ");
            }

            logBuilder.append("(");
            Card card =  cards[idx];

            if(card != null){
                logBuilder.append(card.getProducer());
                logBuilder.append("/");
                logBuilder.append(card.getType());
                logBuilder.append("/");
                // Card and instance ids go through suppressPii. Producer and type are always
                // logged in the clear.
                logBuilder.append(suppressPii(card.getCardId()));
                logBuilder.append("/");
                logBuilder.append(suppressPii(card.getInstanceId()));
            }else{
                logBuilder.append("null");
            }

            logBuilder.append(")");
        }

        logBuilder.append("]");
        logBuilder.append("[size=").append(cards.length).append("]");

        return logBuilder.toString();
    }
    /**  Returns index card text form for the hiddenCardInfo list.
     * @param hiddenCardInfoList to express as text stream.
     * @return String index hidden card meta data text form for the list.
     */
    public static String getLogForHiddenInfos(final List<HiddenCardInfo> hiddenCardInfoList){
            if(hiddenCardInfoList == null){
                return "null";
            }

            // Same array hand-off as getLogForCards(List).
            final HiddenCardInfo[] hiddenCardInfos= new HiddenCardInfo[hiddenCardInfoList.size()];
            hiddenCardInfoList.toArray(hiddenCardInfos);
            return getLogForHiddenInfos(hiddenCardInfos);
    }
    /** Returns index card text form for hiddenCardInfos.
     * @param hiddenCardInfos to express as text stream.
     * @return String index card text form for the hidden cards.
     */
    public static String getLogForHiddenInfos(final HiddenCardInfo ... hiddenCardInfos){

        if(hiddenCardInfos == null){
            return "null";
        }
        final StringBuilder logBuilder = new StringBuilder();

        logBuilder.append("[");
        for(int idx = 0; idx < hiddenCardInfos.length; idx ++ ){

            if(idx != 0){
                logBuilder.append(", ");
            }

            logBuilder.append("(");
            HiddenCardInfo cardInfo =  hiddenCardInfos[idx];

            if(cardInfo != null){
                // Only producer and type are logged. No ids are read here.
                logBuilder.append(cardInfo.getCardProducer());
                logBuilder.append("/");
                logBuilder.append(cardInfo.getCardType());
            }else{
                logBuilder.append("null");
            }

            logBuilder.append(")");
        }

        logBuilder.append("]");
        logBuilder.append("[size=").append(hiddenCardInfos.length).append("]");

        return logBuilder.toString();
    }

    /**
     * Eng builds throw, wrapping the cause. Other builds log at warn level, using the caller's
     * simple name as the tag instead of TAG.
     */
    public static void warnOrDie(final Object logger,final String errorMessage,final Throwable throwable){
        if(isEngBuild()) {
            throw new RuntimeException(errorMessage, throwable);
        }

        String tag = whoami(logger);
        Log.w(tag, errorMessage, throwable);
    }

    /**
     * Same as above, without a cause.
     */
    public static void warnOrDie(final Object logger,final String errorMessage){
        if(isEngBuild()){
           throw new RuntimeException(errorMessage);
        }

        String tag = whoami(logger);
        Log.w(tag,errorMessage);
    }
}
