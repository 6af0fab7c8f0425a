package com.amazon.pinochle.deviceagent.diagnostic;

import android.content.ContentValues;

/**
 *  A list view row object that contains values for the columns of a particular row of a specific table.
 *
 */
public class DiagnosticRow {

	private final String mRowTitle;
	private final ContentValues mRowTitleContentValues;
	private final ContentValues mRowDetails;
	/**
	 * False until DiagnosticActivity sets it before a redraw.
	 */
	private boolean mIsActive;

	public DiagnosticRow(ContentValues titleContentValues, ContentValues detailsContentValues) {
		this.mRowTitleContentValues = titleContentValues;
		this.mRowDetails = detailsContentValues;
		// The title is computed once here, so later changes to the title values do not alter it.
		this.mRowTitle = buildRowTitle(mRowTitleContentValues);
	}

	public String getRowTitle() {
		return mRowTitle;
	}

	public ContentValues getRowDetails() {
		return mRowDetails;
	}

	public ContentValues getRowTitleContentValues() {
		return mRowTitleContentValues;
	}

	/**
	 * Joins only the title values, each followed by a semicolon, in the order producer_id,
	 * card_id, instance_id. For example, values p, c and 1 give p;c;1;. This is compared against
	 * active card keys.
	 */
	public String getRowIDs() {
		StringBuilder builder = new StringBuilder();
		for (String key : new String[] {"producer_id", "card_id", "instance_id"}) {
			String value = (String) mRowTitleContentValues.get(key);
			builder.append(value)
					.append(";");
		}
		return builder.toString();
	}

	/**
	 * Returns a string with column names and their corresponding values.
	 * The string is delimited with a semicolon at the end.
	 * For example, for a table called NAME with columns ID and NAME, the
	 * result is formatted as such: ID[1];NAME[example];
	 *
	 * @param titleValues column names and values of the row title
	 * @return the formatted row title
	 */
	public String buildRowTitle(ContentValues titleValues) {
		StringBuilder builder = new StringBuilder();
		for (String key : titleValues.keySet()) {
			String value = (String) titleValues.get(key);
			builder.append(key)
					.append("[")
					.append(value)
					.append("]")
					.append(";");
		}
		return builder.toString();
	}

	public void setIsActive(boolean isActive) {
		this.mIsActive = isActive;
	}

	public boolean getIsActive() {
		return mIsActive;
	}
}
