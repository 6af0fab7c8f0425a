package com.amazon.pinochle.deviceagent.diagnostic;

import android.content.ContentValues;
import android.content.Context;

import com.amazon.pinochle.deviceagent.card.CardsDAO;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  DeviceAgent diagnostic api:snapshot() creates a snapshot of all the tables in the db.
 */
public class DiagnosticSnapshotProvider {

	/**
	 * Initialize by providing the Context of our db.
	 * @param context context used to access the db and the files directory
	 */
	public DiagnosticSnapshotProvider(Context context) {
		mContext = context;
		mCardsDao = CardsDAO.getSingletonInstance(mContext);
		// Tables are copied once here and snapshot() writes that copy. Database changes made
		// afterwards are not written by this instance.
		mTables.putAll(mCardsDao.getDiagnosticTables());
	}

	/**
	 * Snapshot creates a text file in the app's files directory
	 * for each of the tables in db
	 */
	public void snapshot(){
		// printTable catches its own exceptions, so one failing table does not stop the rest.
		for (String tableName: mTables.keySet()) {
			printTable(tableName, mTables.get(tableName));	
		}	
	}

	/**
	 * Creates a text file for the specified table from the db.
	 * Each table is a text file in the files directory.
	 *
	 * Column values are delimited with a '|'.
	 * Each row is a new line.
	 * The first line holds the column headers:
	 * <column a header>|<column b header>|<column c header>|
	 *
	 * Then the rows will follow:
	 * <row id1 column a>|<row id1 column b>|<row id1 column c>|
	 * <row id2 column a>|<row id2 column b>|<row id2 column c>|
	 * ...
	 * <row idn column a>|<row idn column b>|<row idn column c>|
	 *
	 * @param tableName name of table
	 * @param table access to table properties
	 */
	private void printTable(String tableName, DiagnosticTable table) {
		PrintWriter writer = null;
		try {
			File file = mContext.getFilesDir();
			String path = file.getPath();
			// For example, table cards becomes snapshot_cards.txt in the files directory.
			// PrintWriter truncates an existing file, so each snapshot replaces the last one.
			String pathExtension = "/snapshot_" + tableName + ".txt";
			String filePath = path + pathExtension;
			file = new File(filePath);
			writer = new PrintWriter(file);

			List<String> columnNames = table.getColumnNames();
			for (String columnName : columnNames) {
				writer.print(columnName);
				writer.print(DELIMITER);
			}

			writer.println();

			List<DiagnosticRow> diagnosticRows = table.getDiagnosticRows();
			for (DiagnosticRow diagnosticRow : diagnosticRows) {
				ContentValues rowValues = diagnosticRow.getRowDetails();
				// Values follow columnNames, so they line up with the header. Null values print
				// as null.
				for (String columnName : columnNames) {
					Object value = rowValues.get(columnName);
					writer.print(value);
					writer.print(DELIMITER);
				}
				writer.println();
			}				
		} catch (Exception e) {
			LogUtils.error(this, "print writer exception when logPrint",
					e);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	private static final String DELIMITER = "|";

	private final Context mContext;
	private final CardsDAO mCardsDao;

	// generate tables from the db
	private final Map<String, DiagnosticTable> mTables = new HashMap<String, DiagnosticTable>();

}
