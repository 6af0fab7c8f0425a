package com.amazon.pinochle.deviceagent.feedback;

/**
 * The state of a card in terms of whether or not it is visible to the user and why (settings, parental)
 * 
 */
public enum HiddenStatus {
	/**
	 * The _SETTINGS and _PARENTAL_CONTROL values record why a card is shown or hidden.
	 */
	SHOWN, HIDDEN, SHOWN_SETTINGS, HIDDEN_SETTINGS, HIDDEN_PARENTAL_CONTROL;
}
