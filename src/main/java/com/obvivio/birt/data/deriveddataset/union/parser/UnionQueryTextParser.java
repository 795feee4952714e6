/*
 * The whole text is cut into tokens first; a cursor (position) then reads one SELECT, followed by
 * any number of UNION SELECT pairs until the tokens run out. Every lexical or syntactic failure
 * raises the same DataException carrying the raw query text. Each instance is used once, created
 * by the static parse.
 */
package com.obvivio.birt.data.deriveddataset.union.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.birt.data.engine.core.DataException;

/**
 * Parses a Union query text: "SELECT a, b FROM ds1 UNION SELECT a, c FROM ds2", keywords in any
 * case. A name is a bare word or a double-quoted name that may hold spaces.
 */
public class UnionQueryTextParser {
	/**
	 * One token: a quoted name (quotes kept), a comma or a bare word.
	 */
	private static final Pattern TOKEN = Pattern.compile("\\s*(\"[^\"]*\"|,|[^\\s,\"]+)");
	private static final String[] KEYWORDS = { "SELECT", "FROM", "UNION" };

	private String queryText;
	private List<String> tokens = new ArrayList<String>();
	private int position = 0;

	private UnionQueryTextParser(String queryText) {
		this.queryText = queryText;
	}

	/**
	 * Parse a Union query text.
	 * 
	 * @param queryText
	 * @return
	 * @throws DataException
	 *             if the text does not follow the form
	 */
	public static UnionQuery parse(String queryText) throws DataException {
		return new UnionQueryTextParser(queryText).parse();
	}

	private UnionQuery parse() throws DataException {
		// Null and blank text both become "", which yields no tokens, so the first
		// expect("SELECT") fails.
		String text = queryText == null ? "" : queryText.trim();
		Matcher matcher = TOKEN.matcher(text);
		// Each pass resumes at the end of the previous token, and lookingAt anchors there, so no
		// character is skipped. Every alternative consumes at least one character, so the loop
		// always advances. In SELECT a FROM "ds1 the unclosed quote matches no alternative and
		// fails here.
		for (int end = 0; end < text.length(); end = matcher.end()) {
			if (!matcher.region(end, text.length()).lookingAt()) {
				throw parseError();
			}
			tokens.add(matcher.group(1));
		}
		UnionQuery unionQuery = new UnionQuery();
		parseSelect(unionQuery);
		// After the first SELECT, any remaining token must begin UNION. That rejects SELECT a FROM
		// ds1 SELECT b FROM ds2.
		while (position < tokens.size()) {
			expect("UNION");
			parseSelect(unionQuery);
		}
		return unionQuery;
	}

	/**
	 * Parse "SELECT column, ... FROM dataSet".
	 */
	private void parseSelect(UnionQuery unionQuery) throws DataException {
		expect("SELECT");
		List<String> columns = new ArrayList<String>();
		columns.add(name());
		// Commas chain further names. In SELECT a ds1, a is read and then ds1 fails the
		// expect("FROM").
		while (position < tokens.size() && tokens.get(position).equals(",")) {
			position++;
			columns.add(name());
		}
		expect("FROM");
		unionQuery.addSelect(name(), columns.toArray(new String[columns.size()]));
	}

	private void expect(String keyword) throws DataException {
		// position advances even on a mismatch, which is harmless because parsing stops at the
		// exception. The comparison ignores case, so Union and union both match.
		if (position >= tokens.size() || !tokens.get(position++).equalsIgnoreCase(keyword)) {
			throw parseError();
		}
	}

	private String name() throws DataException {
		if (position >= tokens.size()) {
			throw parseError();
		}
		String token = tokens.get(position++);
		// A quoted token loses its quotes but keeps everything inside, so a quoted keyword or a
		// name with spaces is allowed.
		if (token.startsWith("\"")) {
			return token.substring(1, token.length() - 1);
		}
		// A bare keyword is never a name, so SELECT FROM ds1 fails here.
		for (int i = 0; i < KEYWORDS.length; i++) {
			if (token.equalsIgnoreCase(KEYWORDS[i])) {
				throw parseError();
			}
		}
		if (token.equals(",")) {
			throw parseError();
		}
		return token;
	}

	private DataException parseError() {
		return new DataException("data.derivedDataSet.UnionQueryTextParseError", queryText);
	}
}
