/*
 * Lazily builds two shared Jackson ObjectMapper instances, both of which skip JSON properties that
 * the target class lacks instead of failing. The model mapper also attaches the Annotations mixin
 * to Feedback, Context and CardSetting, so those types are written and read together with their
 * concrete class name. Both getters are synchronized on the class, so each mapper is created once
 * by its first caller and shared after that.
 */
package com.amazon.device.context;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.amazon.pinochle.model.common.CardSetting;
import com.amazon.pinochle.model.common.Context;
import com.amazon.pinochle.model.common.Feedback;

/**
 * Base object mapper factory
 *
 */
public class ObjectMapperFactory {

    private static ObjectMapper sStandardInstance;
    private static ObjectMapper sModelInstance;

    /**
     * Returns a shared ObjectMapper that ignores unknown properties.
     *
     * @return The standard ObjectMapper.
     */
    public static synchronized ObjectMapper getObjectMapper() {

        if(sStandardInstance == null) {
            // serialize/deserialize to/from JSON
            sStandardInstance = new ObjectMapper();
            sStandardInstance.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }

        return sStandardInstance;
    }

    public static synchronized ObjectMapper getModelObjectMapper() {

        if (sModelInstance == null) {
            //Object mapper used for deserialization of model objects.
            sModelInstance = new ObjectMapper();
            sModelInstance.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            //add mixins
            sModelInstance.addMixInAnnotations(Feedback.class, Annotations.class);
            sModelInstance.addMixInAnnotations(Context.class, Annotations.class);
            sModelInstance.addMixInAnnotations(CardSetting.class, Annotations.class);
        }

        return sModelInstance;
    }

    /**
     * Id.CLASS stores the fully qualified class name in the JSON; the class is empty and acts only
     * through the mixins.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
    public static class Annotations {}
}
