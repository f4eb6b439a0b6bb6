package utils;

/**
 * 
 * The text area, a fixed number of characters wide, on which a report's block is drawn.
 *
 */
public class Board {
	int width;
	private Block initialBlock;
	private String preview = "";
	
	public Board(int width) {
		this.width = width;
	}
	
	public Board setInitialBlock(Block block) {
		this.initialBlock = block;
		return this;
	}
	
	/**
	 * Lays the block out line by line; a line longer than the board is refused.
	 */
	public Board build() {
		StringBuilder builder = new StringBuilder();
		for(String line : initialBlock.lines) {
			if(line.length() > width) {
				throw new IllegalStateException("Block is wider than the board: " + line.length() + " > " + width);
			}
			if(builder.length() > 0) builder.append(System.lineSeparator());
			builder.append(line);
		}
		preview = builder.toString();
		return this;
	}
	
	public String getPreview() {
		return preview;
	}
}
