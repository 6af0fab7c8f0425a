package com.amazon.pinochle.deviceagent.diagnostic;

import amazon.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.amazon.pinochle.deviceagent.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Details of a specific row in the table.
 *
 */
public class DiagnosticRowActivity extends Activity {
	/**
	 * Parallel arrays: the name at index i labels the value at index i.
	 */
	private String[] mNames;
	private String[] mValues;
	private int mSize;
	private ArrayAdapter<String> mListAdapter;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diagnostic_detail_layout);
		Intent intent = getIntent();
		// A missing size extra gives 0, so nothing is listed.
		mSize = intent.getIntExtra(DiagnosticActivity.keySize, 0);
		mNames = intent.getStringArrayExtra(DiagnosticActivity.keyNames);
		mValues = intent.getStringArrayExtra(DiagnosticActivity.keyValues);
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

	public void setupUI() {
		List<String> rowList = new ArrayList<String>();
		// mSize must not exceed the length of either array. DiagnosticActivity fills all three
		// extras from the same count.
		for (int i = 0; i < mSize; i++) {
			String result = buildRowString(mNames[i], mValues[i]);
			rowList.add(result);
		}
		mListAdapter = new ArrayAdapter<String>(this,
				R.layout.diagnostic_relative_layout, rowList);
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setAdapter(mListAdapter);
	}

	/**
	 * Takes in a column's values and creates a formatted string that will be used to display in the list view.
	 *
	 * @param name column name
	 * @param value column value
	 * @return the string "name : value"
	 */
	private String buildRowString(String name, String value) {
		StringBuilder outputBuilder = new StringBuilder();
		outputBuilder.append(name).append(" : ").append(value);
		return outputBuilder.toString();
	}
}
