package com.amazon.pinochle.deviceagent.diagnostic;

import java.util.ArrayList;
import java.util.List;

/**
 *  Table is a list of rows.
 */
public class DiagnosticTable {

	/**
	 *
	 * @param tableName name of table
	 * @param columnNames names of col headers
	 * @param rows table contents
	 */
	public DiagnosticTable(String tableName, List<String> columnNames, List<DiagnosticRow> rows) {
		// The lists are copied, so the caller may change its own lists afterwards; neither
		// argument may be null.
		this.mTableName = tableName;
		this.mColumnsNames.addAll(columnNames);
		this.mDiagnosticRows.addAll(rows);
	}

	public String getTableName() {
		return mTableName;
	}

	public List<String> getColumnNames() {
		return mColumnsNames;
	}

	/**
	 * Returns the live list, so changes made by callers alter this table.
	 */
	public List<DiagnosticRow> getDiagnosticRows() {
		return mDiagnosticRows;
	}

	private final String mTableName;
	private final List<String> mColumnsNames = new ArrayList<String>();
	private final List<DiagnosticRow> mDiagnosticRows = new ArrayList<DiagnosticRow>();

}
