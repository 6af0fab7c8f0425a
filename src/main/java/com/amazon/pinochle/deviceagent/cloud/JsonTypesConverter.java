package com.amazon.pinochle.deviceagent.cloud;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.amazon.pinochle.deviceagent.metrics.MetricsManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

/**
 * This class is used to transform Json message between server and device agent formats.
 * The main difference between device agent and server format is in the java package names given in the
 * "@class" fields of the objects. This class exposes public methods that will convert this json from device
 * agent to server format and vice versa.
 *
 */
public class JsonTypesConverter {
    private static final String TAG = JsonTypesConverter.class.getSimpleName();

    // the legacy package names map for server to device format conversion
    private static final String LEGACY_CONFIG_FILE_NAME = "com/amazon/device/context/legacy.config";

    /**
     * The two maps are inverses of each other. If two server packages map to one device package,
     * the reverse map keeps only one of them, and which one depends on hash iteration order.
     */
    private static final Properties CONFIG_SERVER_TO_DEVICE = new Properties();
    private static final Properties CONFIG_DEVICE_TO_SERVER = new Properties();

    private MetricsManager mMetricsManager;

    static {
        try {
            // A missing resource gives a null stream, and load then throws the
            // NullPointerException caught below. Both maps stay empty in that case.
            CONFIG_SERVER_TO_DEVICE.load(
                    JsonTypesConverter.class.getClassLoader().getResourceAsStream(
                            LEGACY_CONFIG_FILE_NAME));
            for (Map.Entry<Object, Object> entry : CONFIG_SERVER_TO_DEVICE.entrySet()) {
                CONFIG_DEVICE_TO_SERVER.put(entry.getValue(), entry.getKey());
            }
        } catch (final IOException ioe) {
            LogUtils.warnOrDie(JsonTypesConverter.class, "Error while loading legacy names map.", ioe);
        } catch (final NullPointerException npe) { //Map could not be loaded for some reason.
            LogUtils.warnOrDie(JsonTypesConverter.class, "Error while loading legacy names map.", npe);
        }
    }

    public JsonTypesConverter(final MetricsManager metricsManager) {
        mMetricsManager = metricsManager;
    }

    /**
     * This method is used to transform Json message from server to device agent formats
     * @param serverJson JSon with objects namespace in server format
     * @return deviceJson with objects namespace in device agent format
     */
    public String convertServerToDevice(final String serverJson) {
        return convertPackageNames(serverJson, CONFIG_SERVER_TO_DEVICE, mMetricsManager);
    }

    /**
     * This method is used to transform Json message from device agent to server formats
     * @param deviceJson JSon with objects namespace in device format
     * @return serverJson with objects namespace in server agent format
     */
    public String convertDeviceToServer(final String deviceJson) {
        return convertPackageNames(deviceJson, CONFIG_DEVICE_TO_SERVER, mMetricsManager);
    }

    /**
     * Convert object namespaces specified by the map.
     * @param origJson the JSON to convert.
     * @return the converted Json string.
     */
    private static String convertPackageNames(final String origJson, final Properties map, final MetricsManager metricsManager) {
        String convertedJson = origJson;

        // An empty map means loading failed, so the input is returned unchanged. A null or empty
        // input is also returned as is.
        if( map.isEmpty() ) {
            // If the legacy names map failed to load completely, we do nothing and return the original convertedJson.
            LogUtils.warnOrDie(JsonTypesConverter.class,
                    "Legacy names map has not been loaded. Not performing conversion.");
        } else if( ! TextUtils.isEmpty(convertedJson) ) {
            try {
                JsonFactory jsonFactory = new JsonFactory();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                JsonParser jsonParser = jsonFactory.createParser(convertedJson);
                JsonGenerator jsonGenerator = jsonFactory.createGenerator(outputStream, JsonEncoding.UTF8);

                while (jsonParser.nextToken() != null) {
                    // Look for all class names
                    if (jsonParser.getCurrentToken() == JsonToken.VALUE_STRING) {
                        // The current name is null for array elements and root values, so those
                        // never match "@class".
                        final String name = jsonParser.getCurrentName();
                        final String value = jsonParser.getValueAsString();
                        // Any value with @class as its name is where the object type is stored
                        // so we need to parse it out and replace it.
                        if ("@class".equals(name)) {
                            // Only the text before the last dot counts as the package. For
                            // example, "a.b.Card" gives package "a.b" and class portion ".Card",
                            // dot included, so the result is the mapped package plus ".Card". A
                            // value with no dot, or an unmapped package, is written unchanged.
                            final int lastDot = (value != null) ? value.lastIndexOf('.') : -1;
                            String finalValue = value;
                            if (lastDot >= 0) {
                                final String packageName = value.substring(0, lastDot);
                                final String classPortion = value.substring(lastDot);
                                if (map.containsKey(packageName)) {
                                    finalValue = map.get(packageName) + classPortion;
                                }
                            }
                            jsonGenerator.writeString(finalValue);
                        // Recursively start converting nested Json
                        } else if ( value != null && value.contains("@class") ) {
                            jsonGenerator.writeString(
                                    convertPackageNames(value, map, metricsManager));
                        // Else just copy the name/value pair
                        } else {
                            jsonGenerator.copyCurrentEvent(jsonParser);
                        }
                    // Skip over all non-string values and just copy them
                    } else {
                        jsonGenerator.copyCurrentEvent(jsonParser);
                    }
                }
                // The generator must be closed so its output is flushed before the buffer is read.
                jsonParser.close();
                jsonGenerator.close();
                convertedJson = outputStream.toString("UTF-8");
            } catch (JsonParseException jsonParseException) {
                recordNamespaceErrorMetric(metricsManager);
                LogUtils.error(JsonTypesConverter.class, "Error while converting JSON", jsonParseException);
            } catch (IOException ioException) {
                recordNamespaceErrorMetric(metricsManager);
                LogUtils.error(JsonTypesConverter.class, "Error while converting JSON", ioException);
            }
        }

        return convertedJson;
    }

    /**
     * The metric is skipped when no MetricsManager was supplied.
     */
    private static void recordNamespaceErrorMetric(final MetricsManager metricsManager) {
        if (metricsManager != null) {
            metricsManager.incrementAndRecordCounter(TAG, "CardNamespaceErrorCount", 1);
        }
    }
}
