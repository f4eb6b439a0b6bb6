/*
 * Base for the utils tests: before each test it points valvodex.home at a new temporary directory
 * and redirects System.out and System.err into the out and err buffers, restoring the streams
 * afterwards. Subclasses read the buffers through cells and make folders with newDir. They may
 * also share one stub process per test class through startCts and stopCts.
 */
package utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;

/**
 * Gives each test its own database folder (valvodex.home) and captures what it prints; can start
 * the CTS stand-in from stubs/ on a free localhost port.
 */
public abstract class TestSupport {
	static Process cts;
	static String ctsUrl;

	File home;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	ByteArrayOutputStream err = new ByteArrayOutputStream();
	/**
	 * Taken when the test instance is built, before newHome replaces them, so that restoreStreams
	 * can put back the real streams.
	 */
	private PrintStream stdout = System.out;
	private PrintStream stderr = System.err;

	@Before
	public void newHome() throws Exception {
		// JUnit runs this superclass @Before ahead of a subclass's, so data the subclass saves in
		// its own @Before lands in this test's directory.
		home = Files.createTempDirectory("valvoDex").toFile();
		System.setProperty("valvodex.home", home.getPath());
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
	}

	@After
	public void restoreStreams() {
		System.setOut(stdout);
		System.setErr(stderr);
	}

	static void startCts() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Port 0 lets the stub pick a free port; its first output line reports the URL, from which
		// ctsUrl is cut and given the /transfer suffix.
		cts = new ProcessBuilder(java, "stubs/CtsStub.java", "0", "stubs/cts-data.txt").redirectErrorStream(true).start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(cts.getInputStream()));
		String line = reader.readLine();
		ctsUrl = line.substring(line.indexOf("http://")) + "/transfer";
		// Keeps draining the stub's merged output so that the stub does not block on a full pipe
		// while it prints events.
		new Thread(() -> reader.lines().forEach(l -> { })).start();
	}

	@AfterClass
	public static void stopCts() {
		if (cts != null) cts.destroy();
		// Cleared so that a later test class starts its own stub.
		cts = null;
	}

	File newDir(String name) {
		File dir = new File(home, name);
		dir.mkdirs();
		return dir;
	}

	/** The cells of a drawn table, one list a row with the header first; wrapped lines joined. */
	static List<List<String>> cells(String table) {
		List<List<String>> rows = new ArrayList<List<String>>();
		List<String> row = null;
		for (String line : table.split("\\R")) {
			// A border line ends the current row, and the lines between two borders belong to one
			// row, so a wrapped cell's pieces are appended column by column. For example, "| a | b
			// |" splits into " a ", " b " and a trailing empty part that is dropped, giving the
			// cells "a" and "b". A row with no closing border is not returned.
			if (line.startsWith("+")) {
				if (row != null) rows.add(row);
				row = null;
			} else if (line.startsWith("|")) {
				String[] parts = line.substring(1).split("\\|", -1);
				if (row == null) {
					row = new ArrayList<String>();
					for (int c = 0; c < parts.length - 1; c++) row.add("");
				}
				for (int c = 0; c < parts.length - 1; c++) row.set(c, row.get(c) + parts[c].trim());
			}
		}
		return rows;
	}
}
