/*
 * Lets a user pick a card database table from a dropdown, load its rows into a list, open one
 * row's column values in DiagnosticRowActivity, and write text snapshots of the tables through
 * DiagnosticSnapshotProvider. Submit reloads the tables from CardsDAO and copies the chosen
 * table's rows into mDiagnosticRows. It then marks each row active when the reconciler's current
 * card deck holds a card with the same producer, card and instance ids. The list adapter's items
 * and mDiagnosticRows are kept in the same order, so a list position indexes both.
 */
package com.amazon.pinochle.deviceagent.diagnostic;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.device.context.card.Card;
import com.amazon.pinochle.deviceagent.R;
import com.amazon.pinochle.deviceagent.card.CardDeck;
import com.amazon.pinochle.deviceagent.card.CardReconciler;
import com.amazon.pinochle.deviceagent.card.CardsDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Diagnostic Activity to inspect the contents of the card database tables.
 */
public class DiagnosticActivity extends Activity {

	private Context mContext = null;
	private Handler mUiHandler;
	private StableArrayAdapter mListAdapter;

	private Set<String> mSpinnerTableNames = new HashSet<String>();
	private TextView mStatusTextView;
	private Spinner mSpinner;
	private ArrayAdapter<String> mSpinnerAdapter;
	private ListView mListView;

	/**
	 * These extra keys are shared with DiagnosticRowActivity, which reads the size and the two
	 * parallel arrays back under the same names.
	 */
	protected static final String keyNames = "names";
	protected static final String keyValues = "values";
	protected static final String keySize = "size";

	private DiagnosticSnapshotProvider mDiagnosticSnapshotProvider;

	private Map<String, DiagnosticTable> mTables = new HashMap<String, DiagnosticTable>();
	private CardsDAO mCardsDAO;
	private DiagnosticTable mSelectedTable;
	private String mSelectedTableName;
	/**
	 * Final so the adapter's getView always reads the same list, which is cleared and refilled in
	 * place rather than replaced.
	 */
	private final List<DiagnosticRow> mDiagnosticRows = new ArrayList<DiagnosticRow>();
	private CardReconciler mCardReconciler;

	private static final String DELIMITER = "|";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		// The DAO must be set before setupUI, which reads the table map from it.
		mCardsDAO = CardsDAO.getSingletonInstance(mContext);
		setContentView(R.layout.diagnostic_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mCardReconciler = CardReconciler.getSingletonInstance(mContext);
		mUiHandler = new Handler(Looper.getMainLooper());
		mDiagnosticSnapshotProvider = new DiagnosticSnapshotProvider( mContext);
		setupUI();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * Creates a dropdown menu with a preset list of tables available for viewing and
	 * creates a list view that contains the contents of the selected table.
	 * Also contains an adapter for the list view that will highlight an active row.
	 *
	 */
	private void setupUI() {
		mTables = mCardsDAO.getDiagnosticTables();
		// mTables is a HashMap, so the dropdown order follows its key set and is not sorted.
		mSpinnerTableNames = mTables.keySet();

		List<String> tableNamesList = new ArrayList<String>();
		tableNamesList.addAll(mSpinnerTableNames);

		mSpinner = (Spinner) findViewById(R.id.dbSpinner);
		mSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,tableNamesList);
		mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(mSpinnerAdapter);

		mStatusTextView = (TextView) findViewById(R.id.status);
		mStatusTextView.setText("Taps on submit to see table content");

		List<String> tempList = new ArrayList<String>();
		// The list starts empty, so no row can be tapped before the first Submit sets
		// mSelectedTable.
		mListAdapter = new StableArrayAdapter(this, R.layout.diagnostic_relative_layout, tempList);
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent detailIntent =
						new Intent(DiagnosticActivity.this, DiagnosticRowActivity.class);
				// The position maps straight onto the selected table's rows, because
				// mDiagnosticRows and the adapter titles were both built from that list in the
				// same order.
				DiagnosticRow row = mSelectedTable.getDiagnosticRows().get(position);
				ContentValues contentValues = row.getRowDetails();
				int numOfRowValues = contentValues.size();
				String[] namesArray = new String[numOfRowValues];
				String[] valuesArray = new String[numOfRowValues];

				int i = 0;
				for (String key : contentValues.keySet()) {
					namesArray[i] = key;
					// The cast assumes every column value is stored as a String; the two arrays
					// stay parallel because they share the index i.
					String value = (String) contentValues.get(key);
					valuesArray[i] = value;
					i++;
				}

				detailIntent.putExtra(keySize, numOfRowValues);
				detailIntent.putExtra(keyNames, namesArray);
				detailIntent.putExtra(keyValues, valuesArray);
				startActivity(detailIntent);			
			}

		});
	}

	/**
	 * Update the contents of the list view to the selected table's contents.
	 *
	 */
	private void updateSelectedTable() {
		mSelectedTableName = mSpinner.getSelectedItem().toString();
		mTables.clear();
		// The tables are fetched again on each Submit, so the list shows the database as it is now
		// rather than as it was when the activity was created.
		mTables = mCardsDAO.getDiagnosticTables();
		mSelectedTable = mTables.get(mSelectedTableName);
		mDiagnosticRows.clear();
		mDiagnosticRows.addAll(mSelectedTable.getDiagnosticRows());
	}

	/**
	 * Helper method for adapter's adding views when it needs to be refreshed.
	 * Will identify what rows are currently active.
	 */
	private void adapterNofifyDataSetChanged() {
		// Builds the set of keys for cards now in the deck, so each row needs only one lookup.
		CardDeck cardDeck = mCardReconciler.getCardDeck();
		Set<String> activeIds = new HashSet<String>();
		for (Card card : cardDeck.getCards()) {
			activeIds.add(getActiveCardIds(card));
		}
		List<String> rowListAdapterObjects = new ArrayList<String>();
		for (int i = 0; i < mDiagnosticRows.size(); i++) {
			DiagnosticRow row = mDiagnosticRows.get(i);
			String rowTitle = row.getRowTitle();
			rowListAdapterObjects.add(rowTitle);
			// determine which rows should be highlighted
			if (activeIds.contains(row.getRowIDs())) {
				row.setIsActive(true);
			} else {
				row.setIsActive(false);
			}
		}
		// The titles are added in mDiagnosticRows order, so getView can use the same position to
		// find each row's active flag.
		mListAdapter.clear();
		mListAdapter.addAll(rowListAdapterObjects);
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds a string representation of the CardInstance
	 * @param card The card
	 * @return a string representation of the present card
	 */
	private String getActiveCardIds(Card card) {
		// The format must stay in step with DiagnosticRow.getRowIDs, or no row would ever be
		// highlighted.
		StringBuilder builder = new StringBuilder();
		builder.append(card.getProducer())
				.append(";")
				.append(card.getCardId())
				.append(";")
				.append(card.getInstanceId())
				.append(";");
		return builder.toString();
	}

	/**
	 * Submit button onClick method that updates the selected table and list view.
	 *
	 * @param view button
	 */
	public void onClickSubmit(View view) {
		// The work is posted to the main looper, so the table query and the list refresh run on
		// the UI thread after this click handler returns.
		mUiHandler.post(new Runnable() {

			@Override
			public void run() {
				mStatusTextView.setText("Loading...");
				updateSelectedTable();
				adapterNofifyDataSetChanged();
				mStatusTextView.setText("finished loading");
			}
		});
	}

	/**
	 * Button to generate a snapshot of all tables into text files.
	 *
	 * @param view button
	 */
	public void onClickSnapshot(View view) {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				// The snapshot writes the tables the provider loaded in its constructor, during
				// onCreate, not a fresh reload.
				mDiagnosticSnapshotProvider.snapshot();
			}
		});
	}

	private class StableArrayAdapter extends ArrayAdapter<String> {

		public StableArrayAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// The position indexes mDiagnosticRows directly, which relies on the adapter holding
			// exactly one title per row, in the same order.
			if (mDiagnosticRows.get(position).getIsActive()) {
				int blue = Color.parseColor("#D2E4FC");
				view.setBackgroundColor(blue);
			} else {
				view.setBackgroundColor(Color.TRANSPARENT);
			}

			return view;
		}
	}
}
