/*
 * Drives the Union calculator through its factory, as the host would. Each test builds a design
 * from query text and a distinct flag, passes in-memory sources in getSourceDataSets order, and
 * drains the result with rows. The cases pin down parsing, matching columns by name with null for
 * columns a source lacks, and conversion to the first source's type. They also cover distinct
 * across sources, direct construction, alias lookup and both error codes.
 */
package com.obvivio.birt.data.deriveddataset.union;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.obvivio.birt.data.api.dataset.DerivedDataSetCalculator;
import com.obvivio.birt.data.api.dataset.DerivedDataSetDesign;
import com.obvivio.birt.data.util.Column;
import com.obvivio.birt.data.util.SimpleResultMetaData;
import com.obvivio.birt.data.util.SimpleResultSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.birt.core.data.DataType;
import org.eclipse.birt.data.engine.api.IBaseResultIterator;
import org.eclipse.birt.data.engine.api.IBaseResultMetaData;
import org.eclipse.birt.data.engine.core.DataException;
import org.junit.Test;

public class UnionDataSetCalculatorTest {
	private static final int INT = DataType.INTEGER_TYPE;
	private static final int STR = DataType.STRING_TYPE;

	@Test
	public void queryTextGivesSourceNamesAndIndexes() throws Exception {
		// Mixed-case keywords and quoted names with spaces are both accepted, and the quotes are
		// stripped from the names returned.
		DerivedDataSetCalculator calculator = calculator("select a, \"b c\" from \"Data Set 1\" Union SELECT a FROM ds2", false);
		assertArrayEquals(new String[] { "Data Set 1", "ds2" }, calculator.getSourceDataSets());
		// getSourceDataSetsIndex is not on DerivedDataSetCalculator, hence the cast to the Union
		// calculator.
		assertArrayEquals(new String[] { "0", "1" }, ((UnionDataSetCalculator) calculator).getSourceDataSetsIndex());
	}

	@Test
	public void unionAllMatchesColumnsByNameAndConvertsToFirstType() throws Exception {
		// Result columns are the selected names in first-seen order: a and b from ds1, then c from
		// ds2. That makes three columns, with c at position 3.
		DerivedDataSetCalculator calculator = calculator("SELECT a, b FROM ds1 UNION SELECT a, c FROM ds2", false);
		IBaseResultIterator result = calculator.calculate(new IBaseResultIterator[] {
				source(new String[] { "a", "b" }, new int[] { INT, STR }, new Object[] { 1, "x" }, new Object[] { 2, "y" }),
				source(new String[] { "a", "c" }, new int[] { STR, STR }, new Object[] { "3", "z" }, new Object[] { "bad", "w" }) });
		IBaseResultMetaData metaData = calculator.getMetaData();
		assertEquals(3, metaData.getColumnCount());
		assertEquals("c", metaData.getColumnName(3));
		assertEquals(INT, metaData.getColumnType(1));
		assertEquals(Arrays.asList(Arrays.asList(1, "x", null), Arrays.asList(2, "y", null), Arrays.asList(3, null, "z"),
				Arrays.asList(null, null, "w")), rows(result, "a", "b", "c"));
	}

	@Test
	public void distinctUnionDropsRepeatedRows() throws Exception {
		IBaseResultIterator result = calculator("SELECT a, b FROM ds1 UNION SELECT a, b FROM ds2", true).calculate(new IBaseResultIterator[] {
				source(new String[] { "a", "b" }, new int[] { INT, STR }, new Object[] { 1, "x" }, new Object[] { 1, "x" }, new Object[] { 2, "y" }),
				source(new String[] { "a", "b" }, new int[] { INT, STR }, new Object[] { 1, "x" }, new Object[] { 3, "z" }) });
		assertEquals(Arrays.asList(Arrays.asList(1, "x"), Arrays.asList(2, "y"), Arrays.asList(3, "z")), rows(result, "a", "b"));
	}

	@Test
	public void designApiModeUnionsSelectedColumns() throws Exception {
		// The direct constructor takes one column array per source plus the distinct flag, with no
		// query text. ds1's unselected column b never appears.
		IBaseResultIterator result = new UnionDataSetCalculator(new String[][] { { "a" }, { "a" } }, false).calculate(new IBaseResultIterator[] {
				source(new String[] { "a", "b" }, new int[] { INT, STR }, new Object[] { 1, "x" }),
				source(new String[] { "a" }, new int[] { INT }, new Object[] { 2 }) });
		assertEquals(Arrays.asList(Arrays.asList(1), Arrays.asList(2)), rows(result, "a"));
	}

	@Test
	public void aliasedColumnIsReadByItsUnderlyingName() throws Exception {
		for (boolean distinct : new boolean[] { false, true }) {
			// The meta data reports alias "a" for column ID, and the query selects a. Both loop
			// passes, plain and distinct, must read 7 under that name.
			SimpleResultSet aliased = new SimpleResultSet(new SimpleResultMetaData(Arrays.asList(new Column("ID", INT))) {
				public String getColumnAlias(int index) {
					return "a";
				}
			}, false, 1);
			aliased.add(new Object[] { 7 });
			IBaseResultIterator result = calculator("SELECT a FROM ds1", distinct).calculate(new IBaseResultIterator[] { aliased });
			assertEquals(Arrays.asList(Arrays.asList(7)), rows(result, "a"));
		}
	}

	@Test
	public void malformedQueryTextIsRejected() throws Exception {
		// Each text breaks a different rule: empty text, a keyword as a column, a missing FROM, a
		// missing data set name, a SELECT without UNION, and an unclosed quote. Either building
		// the calculator or asking for its sources must throw.
		String[] texts = { "", "SELECT FROM ds1", "SELECT a ds1", "SELECT a FROM", "SELECT a FROM ds1 SELECT b FROM ds2",
				"SELECT a FROM \"ds1" };
		for (String text : texts) {
			try {
				calculator(text, false).getSourceDataSets();
				fail(text);
			} catch (DataException e) {
				assertEquals(text, "data.derivedDataSet.UnionQueryTextParseError", e.getErrorCode());
			}
		}
	}

	@Test
	public void unknownColumnNameIsRejected() throws Exception {
		IBaseResultIterator result = calculator("SELECT a FROM ds1", false).calculate(new IBaseResultIterator[] {
				source(new String[] { "a" }, new int[] { INT }, new Object[] { 1 }) });
		// Advancing to a row first means the lookup reaches the name check rather than the
		// no-current-row case.
		result.next();
		try {
			result.getValue("b");
			fail();
		} catch (DataException e) {
			assertEquals("data.derivedDataSet.columnNotExist", e.getErrorCode());
		}
	}

	private static DerivedDataSetCalculator calculator(String queryText, boolean distinct) {
		DerivedDataSetDesign design = new DerivedDataSetDesign("union");
		design.setQueryText(queryText);
		design.setDistinctValue(distinct);
		return new UnionDataSetCalculatorFactory().getCalculator(design);
	}

	private static SimpleResultSet source(String[] names, int[] types, Object[]... rows) {
		List<Column> columns = new ArrayList<Column>();
		for (int i = 0; i < names.length; i++) {
			columns.add(new Column(names[i], types[i]));
		}
		// Sources are not distinct themselves, so repeated test rows reach the calculator
		// unchanged.
		SimpleResultSet source = new SimpleResultSet(new SimpleResultMetaData(columns), false, rows.length);
		for (Object[] row : rows) {
			source.add(row);
		}
		return source;
	}

	private static List<List<Object>> rows(IBaseResultIterator result, String... names) throws Exception {
		List<List<Object>> rows = new ArrayList<List<Object>>();
		while (result.next()) {
			List<Object> row = new ArrayList<Object>();
			for (String name : names) {
				row.add(result.getValue(name));
			}
			rows.add(row);
		}
		result.close();
		return rows;
	}
}
