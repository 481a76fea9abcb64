/*
 * Parses delimited text in two passes. readRows scans the stream character by character into rows
 * of cell strings, tracking quote state. readCSVFileIntoDictionary then pairs each data row with
 * the header row to build one JSON map keyed by first cell.
 */
package com.games.snsutils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CSVReader {

	/**
	 * The first line is the header. Every other row becomes a JSONObject of header to cell text,
	 * keyed by its first cell. Cells may be quoted with '"', a doubled quote standing for one. A read
	 * error ends the table at the rows read before it.
	 */
	public static JSONObject readCSVFileIntoDictionary(Reader reader, char separator) {
		List<List<String>> rows = new ArrayList<List<String>>();
		try {
			readRows(new BufferedReader(reader), separator, rows);
		} catch (IOException e) {
		}
		JSONObject result = new JSONObject();
		// Empty input, or a stream that failed before any row, gives an empty object.
		if (rows.isEmpty())
			return result;
		List<String> header = rows.get(0);
		for (int r = 1; r < rows.size(); r++) {
			List<String> row = rows.get(r);
			// Rows whose first cell is empty have no key and are skipped.
			if (row.isEmpty() || row.get(0).length() == 0)
				continue;
			JSONObject item = new JSONObject();
			// Cells beyond the header's width are dropped and missing ones become "": header
			// [id,name,price] with row [a1,Axe] gives "a1": {"id":"a1","name":"Axe","price":""}.
			for (int c = 0; c < header.size(); c++) {
				try {
					item.put(header.get(c), c < row.size() ? row.get(c) : "");
				} catch (JSONException e) {
				}
			}
			try {
				// A repeated first cell replaces the earlier row's object.
				result.put(row.get(0), item);
			} catch (JSONException e) {
			}
		}
		return result;
	}

	private static void readRows(BufferedReader in, char separator, List<List<String>> rows) throws IOException {
		List<String> row = new ArrayList<String>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		boolean rowHasData = false;
		int ch;
		while ((ch = in.read()) != -1) {
			char c = (char) ch;
			// A byte-order mark is skipped only before any data of the first row.
			if (c == '\uFEFF' && rows.isEmpty() && !rowHasData)
				continue;
			if (quoted) {
				if (c == '"') {
					// One character of lookahead: a doubled quote becomes a literal quote;
					// otherwise the quote closes the cell and the peeked character is pushed back
					// to be handled unquoted.
					in.mark(1);
					int next = in.read();
					if (next == '"') {
						cell.append('"');
					} else {
						quoted = false;
						if (next != -1)
							in.reset();
					}
				} else {
					cell.append(c);
				}
			} else if (c == '"') {
				quoted = true;
				rowHasData = true;
			} else if (c == separator) {
				row.add(cell.toString());
				cell.setLength(0);
				rowHasData = true;
			} else if (c == '\n' || c == '\r') {
				// Line breaks inside quotes never reach here because the quoted branch comes
				// first; for "\r\n" the CR ends the row and the LF finds an empty row, which is
				// dropped like any blank line.
				if (rowHasData || cell.length() > 0) {
					row.add(cell.toString());
					rows.add(row);
				}
				row = new ArrayList<String>();
				cell.setLength(0);
				rowHasData = false;
			} else {
				cell.append(c);
				rowHasData = true;
			}
		}
		// A last row without a trailing line break is kept here.
		if (rowHasData || cell.length() > 0) {
			row.add(cell.toString());
			rows.add(row);
		}
	}
}
