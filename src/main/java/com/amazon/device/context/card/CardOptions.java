/*
 * Holds display options that are serialized through fields. Tags can be set only from this
 * package.
 */
package com.amazon.device.context.card;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.List;

/**
 * How a card is shown: its priority (lower comes first, 2 by default) and its tags.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class CardOptions {

    /**
     * The default applies to every new CardOptions, including one read from JSON that carries no
     * priority.
     */
    private int priority = 2;

    private List<String> tags;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    void setTags(List<String> tags) {
        this.tags = tags;
    }
}
