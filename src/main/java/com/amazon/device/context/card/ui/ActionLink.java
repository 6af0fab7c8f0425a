/*
 * Pairs link text with an action. Jackson fills the fields through the no-argument constructor,
 * and the other constructor is for code.
 */
package com.amazon.device.context.card.ui;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * A text link and the action it takes.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ActionLink {

    private String text;

    private Action action;

    ActionLink() {
    }

    public ActionLink(String text, Action action) {
        this.text = text;
        this.action = action;
    }
}
