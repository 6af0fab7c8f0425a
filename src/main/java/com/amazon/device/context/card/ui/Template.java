/*
 * Serves as the base of every card layout, holding the "more" fields all templates share, and
 * supplies a generic builder that subclasses extend. Jackson writes only fields here, because
 * getter and is-getter detection are off.
 */
package com.amazon.device.context.card.ui;

import com.amazon.device.context.ValidationException;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * The layout a client renders a card with. The device only passes its values on, in JSON whose
 * "@class" names the concrete template.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public abstract class Template {

    private String moreTitle;

    private String moreDescription;

    private boolean moreInfoAvailable;

    /**
     * Builds a template of type T; every with-method returns the concrete builder B.
     */
    public abstract static class Builder<T extends Template, B extends Builder<T, B>> {

        /**
         * The subclass constructor creates this once per builder, and build returns it as is.
         * Using a builder again after build changes the template it already handed out.
         */
        protected final T mTemplate;

        protected Builder(T template) {
            mTemplate = template;
        }

        /**
         * The unchecked cast holds because each subclass passes itself as B, as in
         * Template1.Builder extends Template.Builder<Template1, Builder>. Chained calls therefore
         * keep the subclass type and its extra methods.
         */
        @SuppressWarnings("unchecked")
        protected B self() {
            return (B) this;
        }

        /**
         * The cast to Template is needed because a field private to Template cannot be reached
         * through the type variable T.
         */
        public B withMoreTitle(String moreTitle) {
            ((Template) mTemplate).moreTitle = moreTitle;
            return self();
        }

        public B withMoreDescription(String moreDescription) {
            ((Template) mTemplate).moreDescription = moreDescription;
            return self();
        }

        public B withMoreInfoAvailable(boolean moreInfoAvailable) {
            ((Template) mTemplate).moreInfoAvailable = moreInfoAvailable;
            return self();
        }

        /**
         * The base build makes no checks and never throws, though it declares ValidationException.
         */
        public T build() throws ValidationException {
            return mTemplate;
        }
    }
}
