/*
 * Callbacks telling a listener that a card producer became displayable or stopped being
 * displayable.
 */
package com.amazon.pinochle.deviceagent.producers.datasource;

import com.amazon.pinochle.deviceagent.producers.CardProducer;

public interface CardChangeListener {
    void onDisplayable(CardProducer changedCardProducer);

    void onNotDisplayable(CardProducer changedCardProducer);
}
