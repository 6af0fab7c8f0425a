package com.amazon.pinochle.deviceagent.producers.debug;

import android.app.IntentService;
import android.content.Intent;

import com.amazon.device.context.ContextCardManager;
import com.amazon.device.context.card.Card;
import com.amazon.device.context.card.CardBuilder;
import com.amazon.device.context.card.ui.Template;
import com.amazon.device.context.card.ui.Template1;
import com.amazon.device.context.card.ui.Template7;
import com.amazon.pinochle.deviceagent.card.CardReconciler;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.model.common.HiddenCardInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Many cards available for RightPanel. A card is added to the RightPanel when a template is passed to the debug card
 * producer. Mock cards are applied based on the template passed.
 */
public class DebugCardProducer extends IntentService {
	
	/**
	 * One producer ID covers adding, clearing, hiding and unhiding, so all four actions act on the
	 * same set of cards.
	 */
	public static final String PRODUCER_ID = "com.amazon.pinochle.deviceagent";
	/**
	 * Hide and unhide select cards by this type together with PRODUCER_ID, so changing it changes
	 * which cards they reach.
	 */
	public static final String CARD_TYPE = "debug_card";
	
	/**
	 * The intent action must equal one of these strings exactly; any other action is ignored.
	 */
	private static final String PRODUCE_CARD_ACTION = "com.amazon.pinochle.deviceagent.debug.PRODUCE_DEBUG_CARDS";
	private static final String CLEAR_ALL_ACTION = "com.amazon.pinochle.deviceagent.debug.CLEAR_ALL_DEBUG_CARDS";
	private static final String HIDE_DEBUG_CARDS_ACTION = "com.amazon.pinochle.deviceagent.debug.HIDE_DEBUG_CARDS";
	private static final String UNHIDE_DEBUG_CARDS_ACTION = "com.amazon.pinochle.deviceagent.debug.UNHIDE_DEBUG_CARDS";

	private static final String TEMPLATE_KEY = "template";
	/**
	 * The count is read as a String extra and parsed. An int extra comes back as null and one card
	 * is produced.
	 */
	private static final String NUM_CARDS_KEY = "numCards";

	/**
	 * Mock cards that can be used for testing purposes.
	 */
	private static abstract class MockCard {
		/**
		 * Map of template names to mock cards.
		 */
		private static final Map<String, MockCard> MOCK_CARD_MAP = new HashMap<String, MockCard>();

		/**
		 * Registers the mock cards for "template1" and "template7".
		 */
		static {

			// Template1 card with a header, three items and a "more" section.
			MOCK_CARD_MAP.put("template1", new MockCard() {

				// This runs again for every card built, so each card gets its own Template
				// instance.
				@Override
				protected Template buildTemplate() throws Exception {

					// Arrange
					Template1.Builder template1Builder =
							new Template1.Builder(
									"largeHeader",
									"icon_night_cloudy",
									"primaryText",
									"secondaryText",
									"tertiaryText",
									null);

					// Add 3 items.
					for (int i = 0; i < 3; i++) {
						// The item texts carry the indexes 0, 1 and 2, so the three rows can be
						// told apart on screen.
						template1Builder.withItem(
								"itemPrimaryText-" + i,
								"itemSecondaryText-" + i,
								"icon_night_snow");
					} // end for i.

					// more
					template1Builder.withMoreTitle("More title");
					template1Builder.withMoreDescription("More description");

					// Act and return
					return template1Builder.build();
				}
			});

			// Template7 card with a single line of text and a "more" section.
			MOCK_CARD_MAP.put("template7", new MockCard() {

				// This card has no items; it shows only the main line and the "more" section.
				@Override
				protected Template buildTemplate() throws Exception {

					// Build and return
					return new Template7.Builder("Your order of Kindle Fire Phone shipped 7 hours ago.")
							.withMoreTitle("More title").withMoreDescription("More description").build();
				}
			});

		} // end static block.

		/**
		 * Gets the mock card for the template name.
		 * 
		 * @param templateName the {@link String} name of the template.
		 * @return the {@link MockCard} or null.
		 */
		public static final MockCard getCardForTemplate(String templateName) {

			// Default (and nothing else) is handled here.
			MockCard rv = null;

			// Are we null.
			if (null == templateName) {
				// Warn..
				LogUtils.warn(MockCard.class, "Cannot generate card for null template.");
			} // end if.
			else {
				// Get the mock card from the map.
				rv = MOCK_CARD_MAP.get(templateName);

			} // end else.

			// Return.
			return rv;
		}

		/**
		 * Builds the card itself.
		 * 
		 * @param cardId the {@link String} card Id.
		 * @return the {@link Card} instance.
		 * @throws Exception in case of anything goes wrong.
		 */
		public Card buildCard(String cardId) throws Exception {

			// Get the template.
			Template template = buildTemplate();

			// Build the card.
			CardBuilder cardBuilder =
					new CardBuilder()
							.withProducer(PRODUCER_ID)
							.withType(CARD_TYPE)
							.withCardId(cardId)
							.withInstanceId("1")
							.withCreateTime(System.currentTimeMillis())
							.withExpiry(System.currentTimeMillis() * 2)
							.withTemplates(template);

			// Build
			return cardBuilder.build();
		}

		/**
		 * Builds the template.
		 * 
		 * @return the {@link Template} instance.
		 * @throws Exception in case of anything goes wrong.
		 */
		protected abstract Template buildTemplate() throws Exception;

	} // end builder class.

	
	public DebugCardProducer() {
		// This names the IntentService worker thread. Intents are handled one at a time, off the
		// main thread.
		super(DebugCardProducer.class.getSimpleName());
	}

	@Override
	public void onHandleIntent(Intent intent) {

		// On builds that are not eng builds, every action is ignored.
		if (LogUtils.isEngBuild()) {

			// Check to see if the intent should cause all cards to be cleared.
			if (CLEAR_ALL_ACTION.equals(intent.getAction())) {
				try {
					// The cast passes a null Card[] itself. It fixes which parameter type the null
					// matches.
					new ContextCardManager(this.getApplicationContext(), PRODUCER_ID).replaceAllCards((Card[]) null);
				} // end try.
				catch (Exception e) {
					LogUtils.error(this, "Failed to clear all debug cards from the right panel.", e);
				} // end catch.
			} // end if.

			// Hide the debug cards.
			else if (HIDE_DEBUG_CARDS_ACTION.equals(intent.getAction())) {
				try {
					
					// Identify the debug cards by producer ID and card type.
					HiddenCardInfo cardInfo = new HiddenCardInfo();
					cardInfo.setCardProducer(PRODUCER_ID);
					cardInfo.setCardType(CARD_TYPE);
					
					// This hides every card with this producer and type, not a single card.
					CardReconciler.getSingletonInstance(this.getApplicationContext()).hideCard(cardInfo);
				} // end try.
				catch (Exception e) {
					LogUtils.error(this, "Failed to clear all debug cards from the right panel.", e);
				} // end catch.
			} // end else if.

			// Unhide debug cards.
			else if (UNHIDE_DEBUG_CARDS_ACTION.equals(intent.getAction())) {
				try {
					// Identify the debug cards by producer ID and card type.
					HiddenCardInfo cardInfo = new HiddenCardInfo();
					cardInfo.setCardProducer(PRODUCER_ID);
					cardInfo.setCardType(CARD_TYPE);
					// This reverses the hide for the same producer and type pair.
					CardReconciler.getSingletonInstance(this.getApplicationContext()).unhideCard(cardInfo);
				} // end try.
				catch (Exception e) {
					LogUtils.error(this, "Failed to clear all debug cards from the right panel.", e);
				} // end catch.
			} // end else if.

			// Check to see if this intent should propagate a mock card to the RightPanel.
			else if (PRODUCE_CARD_ACTION.equals(intent.getAction())) {

				// Get the name of the template to use.
				String templateName = intent.getStringExtra(TEMPLATE_KEY);

				// Get the mock card.
				MockCard mockCard = MockCard.getCardForTemplate(templateName);

				// Are we null.
				if (null == mockCard) {
					// An unknown or missing template name produces nothing.
					LogUtils.warn(this, "Retrieved null mock card for template [" + templateName + "]. Taking no action.");
				} // end if.
				else {

					// Get the number of cards to produce.
					int numCards = 1;
					// With no extra, one card is produced; a count of zero or less produces none.
					String numCardsStr = intent.getStringExtra(NUM_CARDS_KEY);
					if (null != numCardsStr) {
						try {
							numCards = Integer.valueOf(numCardsStr);
						} catch (NumberFormatException e) {
							LogUtils.warn(this, "Invalid card count [" + numCardsStr + "]. Taking no action.");
							numCards = 0;
						}
					} // end if.

					// Iterate
					for (int cardIdx = 0; cardIdx < numCards; ++cardIdx) {

						// Log for this iteration.
						LogUtils.info(this, "Processing produce card action for templateKey \"" + templateName + "\".");

						// Try
						try {
							// Get the device agent card manager.
							ContextCardManager cm = new ContextCardManager(this.getApplicationContext(), PRODUCER_ID);
							// With template1 and numCards 2, the IDs are "template1-idx0" and
							// "template1-idx1". Repeating the request reuses the same IDs.
							String cardId = templateName + "-idx" + cardIdx;
							cm.addCards(mockCard.buildCard(cardId));
						} // end try.
						catch (Exception e) {
							// A failure skips only this card; the loop goes on with the next
							// index.
							LogUtils.error(this, "Failed to add card for template [" + templateName + "].", e);
						} // end catch.
					} // end for cardIdx.
				} // end else.
			} // end else if.
		} // end if.
	} // end method.
} // end class.
