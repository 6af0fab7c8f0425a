/*
 * Turns feedback objects into JSON and back with the model mapper from ObjectMapperFactory. Any
 * failure is wrapped in a ProcessingException that keeps its cause.
 */
package com.amazon.device.context;

import com.amazon.pinochle.model.common.Feedback;

/**
 * Reads and writes feedback as JSON that names its class, so that a feedback keeps its type.
 */
public class ModelTypesHelper {

    /**
     * Reads into the base Feedback type, so the concrete subclass has to come from the type
     * information in the JSON.
     */
    public Feedback readFeedback(String json) throws ProcessingException {
        try {
            return ObjectMapperFactory.getModelObjectMapper().readValue(json, Feedback.class);
        } catch (Exception e) {
            throw new ProcessingException("Cannot read feedback: " + json, e);
        }
    }

    public String writeFeedbackAsString(Feedback feedback) throws ProcessingException {
        try {
            return ObjectMapperFactory.getModelObjectMapper().writeValueAsString(feedback);
        } catch (Exception e) {
            // The message names the feedback through its toString.
            throw new ProcessingException("Cannot write feedback " + feedback, e);
        }
    }
}
