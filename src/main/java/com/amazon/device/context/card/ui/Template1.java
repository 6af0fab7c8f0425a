/*
 * Defines a layout with a header area and a list of rows that grows as rows are added. The builder
 * takes the header values in its constructor and appends one row per withItem call, in call order.
 * The fields are private, but the nested builder writes them directly, which Java allows within
 * the same top-level class.
 */
package com.amazon.device.context.card.ui;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.ArrayList;
import java.util.List;

/**
 * A large header with an icon and three lines of text, followed by rows of two texts and an icon.
 */
public class Template1 extends Template {

    private String largeHeader;

    private String icon;

    private String primaryText;

    private String secondaryText;

    private String tertiaryText;

    private Action action;

    /**
     * Starts as an empty list, so it is never null even if withItem is never called.
     */
    private List<Item> items = new ArrayList<Item>();

    /**
     * One row of the template.
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Item {
        /**
         * Row fields are set only by Builder.withItem, since Item has no setters or constructor
         * arguments.
         */
        private String primaryText;

        private String secondaryText;

        private String icon;
    }

    public static class Builder extends Template.Builder<Template1, Builder> {

        /**
         * Any header value may be null, and nothing here checks them.
         */
        public Builder(String largeHeader, String icon, String primaryText, String secondaryText,
                String tertiaryText, Action action) {
            super(new Template1());
            mTemplate.largeHeader = largeHeader;
            mTemplate.icon = icon;
            mTemplate.primaryText = primaryText;
            mTemplate.secondaryText = secondaryText;
            mTemplate.tertiaryText = tertiaryText;
            mTemplate.action = action;
        }

        /**
         * Each call appends a new row, so two calls with the same values give two identical rows.
         */
        public Builder withItem(String primaryText, String secondaryText, String icon) {
            Item item = new Item();
            item.primaryText = primaryText;
            item.secondaryText = secondaryText;
            item.icon = icon;
            mTemplate.items.add(item);
            return this;
        }
    }
}
