package com.amazon.pinochle.deviceagent.card;

import com.amazon.device.context.card.Card;
import com.amazon.pinochle.deviceagent.session.LocaleManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filters out cards that don't match current locale
 */
public class FilterWrongLocaleCardsPolicy implements CardEvaluator.FilterPolicy {

    private final LocaleManager mLocaleManager;

    /**
     * Create a {@link FilterWrongLocaleCardsPolicy}.
     * @param localeManager the {@link LocaleManager} to use for getting current locale.
     */
    public FilterWrongLocaleCardsPolicy(final LocaleManager localeManager) {
        mLocaleManager = localeManager;
    }

    @Override
    public List<Card> filter(final List<Card> cards) {
        final List<Card> filteredCards = new ArrayList<Card>();
        // The current locale is read once per call, so every card in this batch is judged against
        // the same value.
        final Locale currLocale = mLocaleManager.getCurrentLocale();

        for (final Card card : cards) {
            // Do not include cards that do not have a locale set or do not match our current locale

            final String cardLocale = card.getData() == null ? null : card.getData().getLocale();

            // This check runs first, so a card with no data or no locale is dropped even when the
            // current locale is unknown.
            if (cardLocale == null) {
                LogUtils.debug(
                        this,
                        "Card " + LogUtils.getLogForCards(card) + " has no locale set. Filtering it out.");
                continue;
            } else if (currLocale == null) {
                // When the current locale cannot be determined, every card that has a locale is
                // kept rather than all being dropped.
                LogUtils.warn(this, "Cannot determine current locale. Cannot filter cards on locale.");
                filteredCards.add(card);
                continue;
            } else if (!cardLocale.equals(currLocale.toString())){
                // The match is exact string equality with Locale.toString(), such as "en_US"; a
                // card locale of "en-US" or "en" does not match and is dropped.
                LogUtils.info(
                        this,
                        "Filtering out card due to locale mismatch " + LogUtils.getLogForCards(card)
                                + "; [currLocale=" + currLocale + "; cardLocale=" + cardLocale + "].");
                continue;
            }

            filteredCards.add(card);
        }

        return filteredCards;
    }
}
