/*
 * Holds a single line of text, set from the builder's constructor argument, beside the fields
 * every template shares.
 */
package com.amazon.device.context.card.ui;

/**
 * A single line of text.
 */
public class Template7 extends Template {

    private String text;

    public static class Builder extends Template.Builder<Template7, Builder> {

        public Builder(String text) {
            super(new Template7());
            mTemplate.text = text;
        }
    }
}
