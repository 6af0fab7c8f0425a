package com.amazon.pinochle.deviceagent.registry;

import com.amazon.pinochle.model.common.CardRegistryItem;

import java.util.List;

/**
 * Interface for loading card registry data.
 */
public interface CardRegistryLoader {

    /**
     * Loads the card registry items.
     * @return List of card registry items.
     */
    List<CardRegistryItem> loadCardRegistryItems();
}
