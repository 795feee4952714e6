/*
 * Runs a Union derived data set from the command line. The optional --distinct flag and the query
 * text become a design, and each remaining "name=file" argument maps a data set name to a CSV
 * file. The calculator says which source data sets it needs, and each one is loaded from its file
 * in that order. The header and every result row are then printed as comma-joined text. Exit
 * status 2 means wrong usage; 1 means a data set has no file or the calculation failed.
 */
package com.obvivio.birt.data.deriveddataset.union.example;

import com.obvivio.birt.data.api.dataset.DerivedDataSetCalculator;
import com.obvivio.birt.data.api.dataset.DerivedDataSetDesign;
import com.obvivio.birt.data.deriveddataset.union.UnionDataSetCalculatorFactory;
import com.obvivio.birt.data.util.Column;
import com.obvivio.birt.data.util.SimpleResultMetaData;
import com.obvivio.birt.data.util.SimpleResultSet;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.core.data.DataType;
import org.eclipse.birt.core.data.DataTypeUtil;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IBaseResultIterator;
import org.eclipse.birt.data.engine.api.IBaseResultMetaData;

/**
 * Does the host's part: runs a Union data set over CSV files and prints its rows.
 * 
 * Arguments: [--distinct] "union query text" dataSetName=csvFile ...
 */
public class UnionExample {

	public static void main(String[] args) throws IOException {
		// queryArg is both the position of the query text and the distinct flag: ["--distinct",
		// "SELECT ..."] gives 1, and a query given first gives 0.
		int queryArg = args.length > 0 && args[0].equals("--distinct") ? 1 : 0;
		// At least the query text must follow the optional flag, so "--distinct" alone (length 1,
		// queryArg 1) is rejected.
		if (args.length <= queryArg) {
			System.err.println("Usage: [--distinct] \"<union query text>\" <data set name>=<csv file> ...");
			System.exit(2);
		}
		DerivedDataSetDesign design = new DerivedDataSetDesign("union");
		design.setQueryText(args[queryArg]);
		design.setDistinctValue(queryArg == 1);
		Map<String, String> files = new HashMap<String, String>();
		for (int i = queryArg + 1; i < args.length; i++) {
			// The split is at the first '=', so a file path may itself contain '='. An argument
			// with no '=' gives -1, and substring(0, -1) throws. A repeated name keeps its last
			// file.
			int split = args[i].indexOf('=');
			files.put(args[i].substring(0, split), args[i].substring(split + 1));
		}
		try {
			DerivedDataSetCalculator calculator = new UnionDataSetCalculatorFactory().getCalculator(design);
			// This order decides the order of the sources array, since calculate takes one
			// iterator per name in the same order.
			String[] dataSetNames = calculator.getSourceDataSets();
			IBaseResultIterator[] sources = new IBaseResultIterator[dataSetNames.length];
			for (int i = 0; i < dataSetNames.length; i++) {
				// Every name the query uses needs a file, while mappings the query never names are
				// ignored.
				if (!files.containsKey(dataSetNames[i])) {
					System.err.println("No CSV file given for data set " + dataSetNames[i]);
					System.exit(1);
				}
				sources[i] = readCsv(files.get(dataSetNames[i]));
			}
			IBaseResultIterator result = calculator.calculate(sources);
			IBaseResultMetaData metaData = calculator.getMetaData();
			// Result columns are read from the calculator's meta data by 1-based position, and
			// each row's values are then fetched back by column name.
			String[] columnNames = new String[metaData.getColumnCount()];
			for (int i = 0; i < columnNames.length; i++) {
				columnNames[i] = metaData.getColumnName(i + 1);
			}
			printLine(columnNames);
			// The array is reused for every row; this works because printLine writes it out before
			// the next row overwrites it.
			Object[] values = new Object[columnNames.length];
			while (result.next()) {
				for (int i = 0; i < columnNames.length; i++) {
					values[i] = result.getValue(columnNames[i]);
				}
				printLine(values);
			}
			result.close();
		} catch (BirtException e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}

	/**
	 * Read a CSV file: a line of column names, each optionally "name:Type", then one line a row.
	 */
	private static SimpleResultSet readCsv(String fileName) throws IOException, BirtException {
		List<String> lines = Files.readAllLines(Paths.get(fileName), StandardCharsets.UTF_8);
		List<Column> columns = new ArrayList<Column>();
		for (String header : lines.get(0).split(",")) {
			String[] nameAndType = header.trim().split(":");
			// A header with no ":Type" part gives a String column; a type name that getTypeCode
			// does not know throws IllegalArgumentException.
			columns.add(new Column(nameAndType[0], nameAndType.length > 1 ? getTypeCode(nameAndType[1]) : DataType.STRING_TYPE));
		}
		// Sources are built without distinct, so repeated rows within one file reach the
		// calculator. The capacity also counts the header line.
		SimpleResultSet resultSet = new SimpleResultSet(new SimpleResultMetaData(columns), false, lines.size());
		for (String line : lines.subList(1, lines.size())) {
			// The limit -1 keeps trailing empty fields, so "3,Carol," yields three fields. A line
			// with fewer fields than the header throws on fields[i], and extra fields are ignored.
			String[] fields = line.split(",", -1);
			Object[] row = new Object[columns.size()];
			for (int i = 0; i < row.length; i++) {
				row[i] = DataTypeUtil.convert(fields[i].trim(), columns.get(i).getType());
			}
			resultSet.add(row);
		}
		return resultSet;
	}

	/**
	 * Return the DataType code whose name (as DataType.getName spells it) is typeName.
	 */
	private static int getTypeCode(String typeName) {
		// Each code from ANY_TYPE through JAVA_OBJECT_TYPE is tried in turn, and the first whose
		// name equals typeName exactly (case-sensitive) is returned.
		for (int type = DataType.ANY_TYPE; type <= DataType.JAVA_OBJECT_TYPE; type++) {
			if (DataType.getName(type).equals(typeName)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown type " + typeName);
	}

	private static void printLine(Object[] values) {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			// StringBuilder.append writes a null value as "null", which is why missing union
			// columns print as "null" in the example test.
			line.append(i == 0 ? "" : ",").append(values[i]);
		}
		System.out.println(line);
	}
}
