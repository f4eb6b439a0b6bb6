package utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * A bordered text table, header row first, that fits the width given. Each value is wrapped
 * inside its column so that it shows in full.
 * Alignment 8 centres the values of a column; any other keeps them on the left. Grid mode 14
 * draws a rule between all rows; any other draws it only under the header. Row and header
 * heights are the least number of lines of a row.
 *
 */
public class Table {
	static final int ALIGN_CENTER = 8;
	static final int GRID_FULL = 14;
	
	private int width;
	private List<String> headersList;
	private List<List<String>> rowsList;
	private List<Integer> colAlignsList = Collections.emptyList();
	private int gridMode;
	private int rowHeight = 1;
	private int headerHeight = 1;
	
	public Table(Board board, int width, List<String> headersList, List<List<String>> rowsList) {
		this.width = Math.min(width, board.width);
		this.headersList = headersList;
		this.rowsList = rowsList;
	}
	
	public Table setColAlignsList(List<Integer> colAlignsList) {
		this.colAlignsList = colAlignsList;
		return this;
	}
	
	public Table setGridMode(int gridMode) {
		this.gridMode = gridMode;
		return this;
	}
	
	public Table setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
		return this;
	}
	
	public Table setHeaderHeight(int headerHeight) {
		this.headerHeight = headerHeight;
		return this;
	}
	
	public Block tableToBlocks() {
		int columns = headersList.size();
		int[] widths = new int[columns];
		int inner = width - columns - 1;
		if(inner < columns) {
			throw new IllegalArgumentException("Table of " + columns + " columns does not fit in " + width + " characters.");
		}
		for(int c = 0; c < columns; c++) {
			widths[c] = inner / columns + (c < inner % columns ? 1 : 0);
		}
		
		StringBuilder rule = new StringBuilder("+");
		for(int w : widths) {
			rule.append("-".repeat(w)).append('+');
		}
		
		List<String> lines = new ArrayList<String>();
		lines.add(rule.toString());
		addRow(lines, headersList, widths, headerHeight);
		lines.add(rule.toString());
		for(int r = 0; r < rowsList.size(); r++) {
			addRow(lines, rowsList.get(r), widths, rowHeight);
			if(gridMode == GRID_FULL || r == rowsList.size() - 1) lines.add(rule.toString());
		}
		return new Block(lines);
	}
	
	private void addRow(List<String> lines, List<String> values, int[] widths, int height) {
		List<List<String>> cells = new ArrayList<List<String>>();
		int rowLines = height;
		for(int c = 0; c < widths.length; c++) {
			String value = c < values.size() && values.get(c) != null ? values.get(c) : "";
			List<String> wrapped = wrap(value, widths[c]);
			cells.add(wrapped);
			rowLines = Math.max(rowLines, wrapped.size());
		}
		for(int l = 0; l < rowLines; l++) {
			StringBuilder line = new StringBuilder("|");
			for(int c = 0; c < widths.length; c++) {
				String text = l < cells.get(c).size() ? cells.get(c).get(l) : "";
				int space = widths[c] - text.length();
				int left = c < colAlignsList.size() && colAlignsList.get(c) == ALIGN_CENTER ? space / 2 : 0;
				line.append(" ".repeat(left)).append(text).append(" ".repeat(space - left)).append('|');
			}
			lines.add(line.toString());
		}
	}
	
	/**
	 * Breaks a value into lines of at most the given width, at a space where one is near.
	 */
	private List<String> wrap(String value, int width) {
		List<String> parts = new ArrayList<String>();
		String rest = value.trim();
		while(rest.length() > width) {
			int cut = rest.lastIndexOf(' ', width);
			if(cut <= 0) cut = width;
			parts.add(rest.substring(0, cut).trim());
			rest = rest.substring(cut).trim();
		}
		parts.add(rest);
		return parts;
	}
}
