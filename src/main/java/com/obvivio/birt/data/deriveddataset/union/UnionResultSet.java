/*
 * Streams a plain union of several source result iterators, reading each one to its end before
 * moving to the next, with no duplicate removal. The constructor precomputes a name-to-position
 * map over the shared result columns. It also records, for each source, where each selected column
 * lands in the result row. Each next call builds a fresh result-width row from the current source,
 * and getValue reads that row by name.
 */
package com.obvivio.birt.data.deriveddataset.union;

import com.obvivio.birt.data.util.Column;
import com.obvivio.birt.data.util.SimpleResultMetaData;
import com.obvivio.birt.data.util.SimpleRow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.core.data.DataTypeUtil;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IBaseResultIterator;
import org.eclipse.birt.data.engine.api.IBaseResultMetaData;
import org.eclipse.birt.data.engine.api.IResultMetaData;
import org.eclipse.birt.data.engine.core.DataException;

public class UnionResultSet implements IBaseResultIterator {
	private IResultMetaData resultMetaData;
	/**
	 * Keys are result column names; values are 1-based positions, matching the metadata's
	 * numbering.
	 */
	private Map<String, Integer> columnIndexMap = new HashMap<String, Integer>();
	private SimpleRow currentRow = null;
	/**
	 * Incremented on every next call, so it is 0 once the first row has been read.
	 */
	private int rowIndex = -1;
	private IBaseResultIterator[] dataSetResults;
	private int datasetIndex = 0;
	private List<Column> resultColumns = null;
	private String[][] selectedColumn = null;
	private int[][] resultColumnIndex;
	private IResultMetaData metaData = null;
	private IBaseResultIterator currentDataSetResult = null;

	public UnionResultSet(List<Column> resultColumns, String[][] selectedColumn, int bufferSize, IBaseResultIterator[] dataSetResults) {
		this.resultMetaData = new SimpleResultMetaData(resultColumns);
		for (int i = 1; i < resultMetaData.getColumnCount() + 1; i++) {
			try {
				// A name whose lookup throws is left out of the map, so getValue later fails with
				// columnNotExist for it.
				columnIndexMap.put(resultMetaData.getColumnName(i), new Integer(i));
			} catch (BirtException ex) {
				// do nothing;
			}
		}

		this.dataSetResults = dataSetResults;
		this.resultColumns = resultColumns;
		this.selectedColumn = selectedColumn;
		this.resultColumnIndex = new int[selectedColumn.length][];
		datasetIndex = 0;
		// Find the column index in the result set
		for (int i = 0; i < selectedColumn.length; i++) {
			// resultColumnIndex[i][k] is the 0-based result position of source i's k-th selected column.
			resultColumnIndex[i] = new int[selectedColumn[i].length];
			for (int k = 0; k < selectedColumn[i].length; k++) {
				for (int j = 0; j < resultColumns.size(); j++) {
					// Names are matched exactly; one that matches no result column leaves its
					// entry at 0.
					if (selectedColumn[i][k].equals(resultColumns.get(j).getName()))
						resultColumnIndex[i][k] = j;
				}
			}
		}
	}

	public void close() throws BirtException {
		for (int i = 0; i < dataSetResults.length; i++) {
			dataSetResults[i].close();
		}
	}

	public IResultMetaData getResultMetaData() throws BirtException {
		return resultMetaData;
	}

	public int getRowIndex() throws BirtException {
		return rowIndex;
	}

	public Object getValue(String name) throws BirtException {
		if (currentRow != null) {
			Integer index = columnIndexMap.get(name);
			if (index == null) {
				throw new DataException("data.derivedDataSet.columnNotExist", name);
			}
			// Converts the 1-based map position to the 0-based array index, e.g. position 2 reads
			// element 1.
			return currentRow.getFieldValues()[index.intValue() - 1];
		}
		// Before the first successful next there is no row, so every name yields null.
		return null;
	}

	public boolean isEmpty() throws BirtException {
		for (int i = 0; i < dataSetResults.length; i++) {
			// The union is empty only when every source is empty.
			if (!dataSetResults[i].isEmpty())
				return false;
		}
		return true;
	}

	public boolean next() throws BirtException {

		rowIndex++;

		if (currentDataSetResult == null) {
			currentDataSetResult = dataSetResults[datasetIndex];
			metaData = currentDataSetResult.getResultMetaData();
		}
		// Exhausted sources are skipped, including empty ones; false is returned only once the
		// last source has no rows left.
		while (!currentDataSetResult.next()) {
			if (datasetIndex == dataSetResults.length - 1) {
				return false;
			} else {
				datasetIndex++;
				currentDataSetResult = dataSetResults[datasetIndex];
				metaData = currentDataSetResult.getResultMetaData();
			}
		}

		// Result columns this source does not select stay null, e.g. rows from a source selecting
		// only A carry null in B.
		Object[] columnValues = new Object[resultColumns.size()];
		Object value = null;
		for (int i = 0; i < selectedColumn[datasetIndex].length; i++) {
			// an aliased column is read by its underlying column name
			int columnIndex = getColumnIndex(metaData, selectedColumn[datasetIndex][i]);
			if (metaData.getColumnAlias(columnIndex) != null && metaData.getColumnAlias(columnIndex).trim().length() > 0) {
				value = currentDataSetResult.getValue(metaData.getColumnName(columnIndex));
			} else {
				value = currentDataSetResult.getValue(selectedColumn[datasetIndex][i]);
			}

			try {
				// Metadata column types are 1-based, hence the +1; a value that fails to convert
				// becomes null rather than ending the iteration.
				columnValues[resultColumnIndex[datasetIndex][i]] = DataTypeUtil.convert(value, resultMetaData.getColumnType(resultColumnIndex[datasetIndex][i]+1));
			} catch (Exception e) {
				columnValues[resultColumnIndex[datasetIndex][i]] = null;
			}
		}

		currentRow = new SimpleRow(columnValues);
		return true;
	}

	/**
	 * Return the column index of resultMetaData with the name of columnName, return
	 * -1 if the column is not found.
	 * 
	 * @param resultMetaData
	 * @param columnName
	 * @return
	 * @throws BirtException
	 */
	private int getColumnIndex(IBaseResultMetaData resultMetaData, String columnName) throws BirtException {
		assert columnName != null;
		// Columns are scanned from 1; the first whose name or alias equals columnName wins,
		// otherwise -1 is returned.
		for (int i = 1; i < resultMetaData.getColumnCount() + 1; i++) {
			if (resultMetaData.getColumnName(i).equals(columnName)
					|| columnName.equals(((IResultMetaData) resultMetaData).getColumnAlias(i)))
				return i;
		}
		return -1;
	}

}
