package utils;

import java.util.List;

/**
 * 
 * A drawn piece of text, one string a line, that a Board lays out.
 *
 */
public class Block {
	List<String> lines;
	
	public Block(List<String> lines) {
		this.lines = lines;
	}
}
