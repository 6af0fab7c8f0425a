/*
 * Holds one stock quote and a related headline in fields that the builder sets all at once in its
 * constructor.
 */
package com.amazon.device.context.card.ui;

/**
 * A stock: its symbol, price and change, with a news title and its publisher.
 */
public class Template11 extends Template {

    private String symbol;

    /**
     * A float keeps about seven significant digits, so a price of 1234.5678 is stored as about
     * 1234.56775.
     */
    private float price;

    /**
     * Stored exactly as given, with no scaling or rounding here.
     */
    private float changePercent;

    private String title;

    private String publisherLine;

    private Action action;

    public static class Builder extends Template.Builder<Template11, Builder> {

        public Builder(String symbol, float price, float changePercent, String title, String publisherLine,
                Action action) {
            super(new Template11());
            mTemplate.symbol = symbol;
            mTemplate.price = price;
            mTemplate.changePercent = changePercent;
            mTemplate.title = title;
            mTemplate.publisherLine = publisherLine;
            mTemplate.action = action;
        }
    }
}
