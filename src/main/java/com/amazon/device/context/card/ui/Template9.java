package com.amazon.device.context.card.ui;

/**
 * A message with a warning and a link that acts on it.
 */
public class Template9 extends Template {

    private String message;

    private String warning;

    private ActionLink actionLink;

    private boolean dismissable = true;

    public static class Builder extends Template.Builder<Template9, Builder> {

        public Builder(String message, String warning) {
            super(new Template9());
            mTemplate.message = message;
            mTemplate.warning = warning;
        }

        public Builder withActionLink(ActionLink actionLink) {
            mTemplate.actionLink = actionLink;
            return this;
        }

        public Builder withIsDismissable(boolean dismissable) {
            mTemplate.dismissable = dismissable;
            return this;
        }
    }
}
