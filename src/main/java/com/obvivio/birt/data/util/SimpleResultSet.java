/*
 * Rows are first added through add and then read forward once with next and getValue. rowIndex and
 * currentRow form the cursor, and getValue resolves a name to a position through the meta data on
 * every call. next checks the current size, so rows added mid-read are still reached. close
 * empties the rows, after which next returns false and getValue returns null.
 */
package com.obvivio.birt.data.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IBaseResultIterator;
import org.eclipse.birt.data.engine.api.IResultMetaData;
import org.eclipse.birt.data.engine.core.DataException;

/**
 * Result set that keeps its rows in memory, in the order they are added. With distinct, a row
 * whose values all equal those of a row already added is dropped.
 */
public class SimpleResultSet implements IBaseResultIterator {
	private IResultMetaData resultMetaData;
	private List<SimpleRow> rows;
	/**
	 * The values of the rows added so far; null when duplicates are kept.
	 */
	private Set<List<Object>> distinctRows = null;
	private SimpleRow currentRow = null;
	/**
	 * -1 before the first next.
	 */
	private int rowIndex = -1;

	public SimpleResultSet(IResultMetaData resultMetaData, boolean distinct, int bufferSize) {
		this.resultMetaData = resultMetaData;
		// bufferSize is only the initial capacity of the list, not a limit.
		this.rows = new ArrayList<SimpleRow>(bufferSize);
		if (distinct) {
			distinctRows = new HashSet<List<Object>>();
		}
	}

	/**
	 * Add a row, its values in meta data order.
	 * 
	 * @param row
	 */
	public void add(Object[] row) {
		// Arrays.asList compares element by element, so a second [1, "x"] makes the set's add
		// return false and the row is dropped. The caller's array is kept both as the row and
		// behind the set key, so it must not be changed or reused after add.
		if (distinctRows == null || distinctRows.add(Arrays.asList(row))) {
			rows.add(new SimpleRow(row));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.birt.data.engine.api.IBaseResultIterator#close()
	 */
	public void close() throws BirtException {
		rows.clear();
		if (distinctRows != null) {
			distinctRows.clear();
		}
		currentRow = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.birt.data.engine.api.IBaseResultIterator#getResultMetaData()
	 */
	public IResultMetaData getResultMetaData() throws BirtException {
		return resultMetaData;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.birt.data.engine.api.IBaseResultIterator#getRowIndex()
	 */
	public int getRowIndex() throws BirtException {
		return rowIndex;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.birt.data.engine.api.IBaseResultIterator#getValue(java.lang.String)
	 */
	public Object getValue(String name) throws BirtException {
		if (currentRow == null) {
			// Before the first next there is no row, so every name yields null.
			return null;
		}
		// Names are scanned from position 1 up to the column count. The first name equal to the
		// requested one (case-sensitive) wins, and aliases are not consulted.
		for (int i = 1; i < resultMetaData.getColumnCount() + 1; i++) {
			if (resultMetaData.getColumnName(i).equals(name)) {
				return currentRow.getFieldValues()[i - 1];
			}
		}
		throw new DataException("data.derivedDataSet.columnNotExist", name);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.birt.data.engine.api.IBaseResultIterator#isEmpty()
	 */
	public boolean isEmpty() throws BirtException {
		// isEmpty reflects the stored rows whatever the cursor position is.
		return rows.isEmpty();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.birt.data.engine.api.IBaseResultIterator#next()
	 */
	public boolean next() throws BirtException {
		// With two rows, next moves rowIndex -1→0, then 0→1, and then 1+1 >= 2 returns false.
		// rowIndex stays on the last row.
		if (rowIndex + 1 >= rows.size()) {
			return false;
		}
		rowIndex++;
		currentRow = rows.get(rowIndex);
		return true;
	}
}
