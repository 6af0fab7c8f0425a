/*
 * Holds the card payload, which Jackson reads and writes through its fields. Only the locale has
 * public accessors, and CardBuilder calls the package-private setters.
 */
package com.amazon.device.context.card;

import com.amazon.device.context.card.ui.Action;
import com.amazon.device.context.card.ui.Template;
import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.List;

/**
 * The payload of a card: the locale it is written in, the templates the client renders and the
 * co-branding shown with them.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class CardData {

    private String locale;

    private List<Template> templates;

    private String cobrandedImage;

    private String cobrandedImageAltText;

    private String cobrandedText;

    private Action cobrandedAction;

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * Stores the given list itself. When it comes from CardBuilder, that list is a fixed-size
     * Arrays.asList view.
     */
    void setTemplates(List<Template> templates) {
        this.templates = templates;
    }

    void setCobrandedImage(String image, String altText, Action action) {
        cobrandedImage = image;
        cobrandedImageAltText = altText;
        cobrandedAction = action;
    }

    /**
     * Shares cobrandedAction with setCobrandedImage, so the later call's action replaces the
     * earlier one.
     */
    void setCobrandedText(String text, Action action) {
        cobrandedText = text;
        cobrandedAction = action;
    }
}
