package com.obvivio.birt.data.deriveddataset.union;

import com.obvivio.birt.data.api.dataset.DerivedDataSetCalculator;
import com.obvivio.birt.data.api.dataset.DerivedDataSetDesign;
import com.obvivio.birt.data.deriveddataset.union.parser.UnionQuery;
import com.obvivio.birt.data.deriveddataset.union.parser.UnionQueryTextParser;
import com.obvivio.birt.data.util.Column;
import com.obvivio.birt.data.util.SimpleResultMetaData;
import com.obvivio.birt.data.util.SimpleResultSet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IBaseResultIterator;
import org.eclipse.birt.data.engine.api.IBaseResultMetaData;
import org.eclipse.birt.data.engine.api.IResultMetaData;
import org.eclipse.birt.data.engine.core.DataException;

/**
 * Derived data set calculator for Union data set.
 * 
 */
public class UnionDataSetCalculator extends DerivedDataSetCalculator {
	/**
	 * Row buffer size passed to both the distinct result set and the streaming UnionResultSet.
	 */
	private final int BUFFER_SIZE = 4000;
	private String queryText = null;
	private boolean needDistinct;
	/**
	 * One column-name array per source data set, in the same order as the iterators given to
	 * calculate. In query text mode prepare fills it from the parsed query.
	 */
	private String[][] selectedColumn = null;
	private List<Column> resultColumns = null;

	/**
	 * Constructor, when the Calculator is used in Query text mode.
	 * 
	 * @param dataSet
	 */
	public UnionDataSetCalculator(DerivedDataSetDesign dataSet) {
		this.queryText = dataSet.getQueryText();
		this.needDistinct = dataSet.needDistinctValue();
	}

	/**
	 * Constructor, when the Calculator is used in Design API mode.
	 * 
	 * @param selectedColumn
	 * @param needDistinct
	 */
	public UnionDataSetCalculator(String[][] selectedColumn, boolean needDistinct) {
		this.selectedColumn = selectedColumn;
		this.needDistinct = needDistinct;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obvivio.birt.data.api.dataset.DerivedDataSetCalculator#getSourceDataSets
	 * ()
	 */
	public String[] getSourceDataSets() throws DataException {
		if (queryText != null) {
			UnionQuery unionQuery = UnionQueryTextParser.parse(queryText);
			return unionQuery.getAllDataSetNames();
		}
		// Design API mode has no query text, so there are no source names to report.
		return null;
	}

	public String[] getSourceDataSetsIndex() throws DataException {
		if (queryText != null) {
			UnionQuery unionQuery = UnionQueryTextParser.parse(queryText);
			return unionQuery.getAllIndex();
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obvivio.birt.data.api.dataset.DerivedDataSetCalculator#calculate(
	 * org.eclipse.birt.data.engine.api.IBaseResultIterator[])
	 */
	public IBaseResultIterator calculate(IBaseResultIterator[] dataSetResults) throws DataException {
		try {
			// Columns are built only on the first call. Later calls reuse them, so every call must
			// pass sources with the same layout.
			if (resultColumns == null) {
				IBaseResultMetaData[] dataSetMetaDatas = new IBaseResultMetaData[dataSetResults.length];
				for (int i = 0; i < dataSetResults.length; i++) {
					dataSetMetaDatas[i] = dataSetResults[i].getResultMetaData();
				}
				prepare(dataSetMetaDatas);
			}
			IBaseResultIterator resultIterator = null;
			// Distinct copies every row into a SimpleResultSet up front and closes the sources
			// here. Otherwise rows are streamed lazily, and the sources stay open until the
			// returned iterator is closed.
			if (needDistinct) {
				resultIterator = calculateDistinctUnion(dataSetResults);
			} else {
				resultIterator = new UnionResultSet(resultColumns, selectedColumn, BUFFER_SIZE, dataSetResults);
			}

			return resultIterator;
		} catch (BirtException e) {
			throw DataException.wrap(e);
		}
	}

	/**
	 * Calculate the result set for Distinct Union
	 * 
	 * @param dataSetResults
	 * @return
	 * @throws BirtException
	 * @throws DataException
	 */
	private SimpleResultSet calculateDistinctUnion(IBaseResultIterator[] dataSetResults) throws BirtException, DataException {
		SimpleResultSet resultIterator = new SimpleResultSet(new SimpleResultMetaData(resultColumns), needDistinct, BUFFER_SIZE);
		for (int i = 0; i < dataSetResults.length; i++) {
			// selectedColumn[i] must describe dataSetResults[i]; a shorter selectedColumn array
			// fails with an index error.
			populateRows(resultIterator, dataSetResults[i], selectedColumn[i]);
		}

		for (int i = 0; i < dataSetResults.length; i++) {
			try {
				dataSetResults[i].close();
			} catch (BirtException e) {
				throw DataException.wrap(e);
			}
		}
		return resultIterator;
	}

	/**
	 * Populate rows from one input to result set
	 * 
	 * @param resultIterator
	 * @param dataSetResult
	 * @param columnNames
	 * @throws BirtException
	 */
	private void populateRows(SimpleResultSet resultIterator, IBaseResultIterator dataSetResult, String[] columnNames) throws BirtException {
		if (dataSetResult.isEmpty()) {
			return;
		}
		// add all data to resultIterator
		Object[] columnValues = null;
		// Find the column index in the result set
		int[] index = new int[columnNames.length];
		// Columns are matched by name, so the same name from different sources fills the same
		// result column.
		for (int i = 0; i < columnNames.length; i++) {
			for (int j = 0; j < resultColumns.size(); j++) {
				if (columnNames[i].equals(resultColumns.get(j).getName()))
					index[i] = j;
			}
		}

		IResultMetaData metaData = dataSetResult.getResultMetaData();
		while (dataSetResult.next()) {
			// A new array for each row; result columns this source does not select stay null.
			columnValues = new Object[resultColumns.size()];
			for (int i = 0; i < columnNames.length; i++) {

				// an aliased column is read by its underlying column name
				int columnIndex = getColumnIndex(metaData, columnNames[i]);
				if (metaData.getColumnAlias(columnIndex) != null && metaData.getColumnAlias(columnIndex).trim().length() > 0) {
					columnValues[index[i]] = dataSetResult.getValue(metaData.getColumnName(columnIndex));
				} else {
					columnValues[index[i]] = dataSetResult.getValue(columnNames[i]);
				}

			}
			resultIterator.add(columnValues);
		}
	}

	/**
	 * Set column name and type to result columns
	 * 
	 * @throws DataException
	 */
	private void populateResultColumns(IBaseResultMetaData[] dataSetMetaDatas) throws DataException {
		// Clearing first keeps a repeated prepare from adding columns twice.
		resultColumns.clear();

		for (int i = 0; i < dataSetMetaDatas.length; i++) {
			for (int j = 0; j < selectedColumn[i].length; j++) {
				try {
					int index = getColumnIndex(dataSetMetaDatas[i], selectedColumn[i][j]);
					// A selected name missing from this source's meta data adds no column.
					if (index >= 0) {
						// The first source that has a name fixes its type; later sources with that
						// name merge into it.
						if (!isDuplicatedColumn(selectedColumn[i][j])) {
							resultColumns.add(new Column(selectedColumn[i][j], dataSetMetaDatas[i].getColumnType(index)));
						}
					}
				} catch (BirtException e) {
					throw DataException.wrap(e);
				}
			}
		}
	}

	/**
	 * check whether a column is exist in resultColumns
	 * 
	 * @param columnName
	 * @return
	 */
	private boolean isDuplicatedColumn(String columnName) {
		boolean duplicated = false;
		for (int i = 0; i < resultColumns.size(); i++) {
			if (resultColumns.get(i).getName().equals(columnName)) {
				duplicated = true;
				break;
			}
		}
		return duplicated;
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
		// Meta data positions are 1-based. A name matches either the column name or its alias. The
		// cast requires the meta data to be an IResultMetaData.
		for (int i = 1; i < resultMetaData.getColumnCount() + 1; i++) {
			if (resultMetaData.getColumnName(i).equals(columnName)
					|| columnName.equals(((IResultMetaData) resultMetaData).getColumnAlias(i)))
				return i;
		}
		return -1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obvivio.birt.data.api.dataset.DerivedDataSetCalculator#getMetaData()
	 */
	public IBaseResultMetaData getMetaData() throws DataException {
		// Reflects the columns built by the last prepare.
		return new SimpleResultMetaData(resultColumns);
	}

	/**
	 * Builds the selected columns (from the query text, if any) and the result
	 * columns from the given source meta data.
	 */
	public void prepare(IBaseResultMetaData[] metaDatas) throws DataException {
		// A fresh list on every call. In Design API mode the selectedColumn given to the
		// constructor is kept as is.
		resultColumns = new ArrayList<Column>();
		if (queryText != null) {
			UnionQuery unionQuery = UnionQueryTextParser.parse(queryText);
			String[] dataSetNames = unionQuery.getAllDataSetNames();
			selectedColumn = new String[dataSetNames.length][];
			for (int i = 0; i < dataSetNames.length; i++) {
				selectedColumn[i] = unionQuery.getAllColumns(dataSetNames[i]);
			}
		}
		populateResultColumns(metaDatas);
	}
}
