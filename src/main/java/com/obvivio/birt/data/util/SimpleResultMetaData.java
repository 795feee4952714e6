/*
 * Adapts a list of Column to IResultMetaData, turning the interface's 1-based positions into list
 * indexes. Labels equal names, while alias, native type name and the computed flag are fixed at
 * null, null and false. The list is held rather than copied, so later changes to it show through.
 */
package com.obvivio.birt.data.util;

import java.util.List;

import org.eclipse.birt.core.data.DataType;
import org.eclipse.birt.data.engine.api.IResultMetaData;

/**
 * Result meta data over a list of columns. Positions are 1-based.
 */
public class SimpleResultMetaData implements IResultMetaData {
	private List<Column> columns;

	public SimpleResultMetaData(List<Column> columns) {
		this.columns = columns;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.birt.data.engine.api.IBaseResultMetaData#getColumnCount()
	 */
	public int getColumnCount() {
		return columns.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.birt.data.engine.api.IBaseResultMetaData#getColumnName(int)
	 */
	public String getColumnName(int index) {
		// Position 1 reads list element 0. Position 0 or count + 1 throws
		// IndexOutOfBoundsException.
		return columns.get(index - 1).getName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.birt.data.engine.api.IBaseResultMetaData#getColumnType(int)
	 */
	public int getColumnType(int index) {
		return columns.get(index - 1).getType();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.birt.data.engine.api.IResultMetaData#getColumnTypeName(int)
	 */
	public String getColumnTypeName(int index) {
		// The name comes from DataType.getName of the stored code, the same spelling getTypeCode
		// in the example matches against.
		return DataType.getName(getColumnType(index));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.birt.data.engine.api.IResultMetaData#getColumnLabel(int)
	 */
	public String getColumnLabel(int index) {
		return getColumnName(index);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.birt.data.engine.api.IResultMetaData#getColumnAlias(int)
	 */
	public String getColumnAlias(int index) {
		// The alias is always null here. The tests subclass this method to supply one.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.birt.data.engine.api.IResultMetaData#getColumnNativeTypeName(int)
	 */
	public String getColumnNativeTypeName(int index) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.birt.data.engine.api.IResultMetaData#isComputedColumn(int)
	 */
	public boolean isComputedColumn(int index) {
		return false;
	}
}
