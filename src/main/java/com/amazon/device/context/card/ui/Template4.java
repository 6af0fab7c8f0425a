/*
 * Defines a list layout with header and footer values and any number of article items. The
 * builder's constructor sets the header and footer, then adds the first item from its leading
 * arguments by calling withItem. A built template therefore always has at least one item, and
 * further withItem calls append more in call order.
 */
package com.amazon.device.context.card.ui;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of articles, each with an image, a title, a subtitle, a date and an action.
 */
public class Template4 extends Template {

    private String headerTitle;

    private String headerIconUri;

    private String footerText;

    private String footerUri;

    /**
     * False unless withSmallVariant is called.
     */
    private boolean smallVariant;

    /**
     * Starts as an empty list, so it is never null, and Builder adds to it.
     */
    private List<Item> items = new ArrayList<Item>();

    /**
     * One article of the template.
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Item {
        /**
         * Item fields are filled only by Builder.withItem.
         */
        private String imageUri;

        private String title;

        private String subtitle;

        private String dateText;

        private String imageAltText;

        private Action action;

        private String badgeText;
    }

    public static class Builder extends Template.Builder<Template4, Builder> {

        /**
         * Argument order matters. The first seven arguments describe the first item and the last
         * four the header and footer. All of them are strings except action, so swapped strings
         * still compile but land in the wrong field.
         */
        public Builder(String imageUri, String title, String subtitle, String dateText, String imageAltText,
                Action action, String badgeText, String headerTitle, String headerIconUri, String footerText,
                String footerUri) {
            super(new Template4());
            mTemplate.headerTitle = headerTitle;
            mTemplate.headerIconUri = headerIconUri;
            mTemplate.footerText = footerText;
            mTemplate.footerUri = footerUri;
            // This works only after super has set mTemplate, and the item becomes index 0 of the
            // list.
            withItem(imageUri, title, subtitle, dateText, imageAltText, action, badgeText);
        }

        public Builder withSmallVariant(boolean smallVariant) {
            mTemplate.smallVariant = smallVariant;
            return this;
        }

        /**
         * Values are not checked, so nulls and repeated items are stored as given.
         */
        public Builder withItem(String imageUri, String title, String subtitle, String dateText,
                String imageAltText, Action action, String badgeText) {
            Item item = new Item();
            item.imageUri = imageUri;
            item.title = title;
            item.subtitle = subtitle;
            item.dateText = dateText;
            item.imageAltText = imageAltText;
            item.action = action;
            item.badgeText = badgeText;
            mTemplate.items.add(item);
            return this;
        }
    }
}
