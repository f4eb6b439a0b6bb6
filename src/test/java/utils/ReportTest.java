/*
 * Exercises AppUtil's job reports and running-job handling against a fresh store. The @Before
 * method saves three jobs and their file records through the repositories, and each test calls one
 * AppUtil method. The assertions then read back what it printed, through the inherited out buffer
 * and the cells parser, or what it wrote to disk. The BAG-9 job has state "start", and the screen,
 * detail and running-job listings all expect it to be left out, so only BAG-7 counts as running
 * here.
 */
package utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import entity.NXMLJob;
import entity.XMLRecords;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import repository.NXMLJobRepo;
import repository.XMLRecordsRepo;

public class ReportTest extends TestSupport {
	NXMLJob running;
	NXMLJob completed;
	String created;

	/**
	 * Saves the job first so that its generated id exists, then saves one XMLRecords row per given
	 * status, named f0.mov, f1.mov and so on, with title numbers 10, 11 and so on. The ingest
	 * directory is a path under home that this test code does not create. Returns the saved
	 * instance, whose id and creation time the tests compare against.
	 */
	private NXMLJob saveJob(String status, String state, String bag, String... fileStatuses) {
		NXMLJob job = new NXMLJob();
		job.setStatus(status);
		job.setState(state);
		job.setBagId(bag);
		job.setBagInstanceId("101");
		job.setCrossCheckId("CC-1");
		job.setSourceDirectory("/src");
		job.setIngestDirectory(new File(home, "no-ingest").getPath());
		job = new NXMLJobRepo().save(job);
		for (int i = 0; i < fileStatuses.length; i++) {
			XMLRecords record = new XMLRecords();
			record.setJobId(job.getId().toString());
			record.setFilename("f" + i + ".mov");
			record.setTitleNo(10 + i);
			record.setNxmlPath("/src/f" + i + ".nxml");
			record.setStatus(fileStatuses[i]);
			new XMLRecordsRepo().save(record);
		}
		return job;
	}

	@Before
	public void jobs() {
		running = saveJob("running", "end", "BAG-7", "waiting", "error", "transferred", "waiting");
		completed = saveJob("completed without errors", "end", "BAG-8", "transferred");
		saveJob("running", "start", "BAG-9", "waiting");
		// Formatted the way the report is expected to print the creation time; the screen test
		// strips the space because cells joins the wrapped pieces of a cell without one.
		created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(running.getCreatedAt());
	}

	@Test
	public void screenReportShowsOneRowForEachJobWithItsCounts() {
		new AppUtil().reportJobs("running", false, false, "", true);

		List<List<String>> cells = cells(out.toString());
		assertEquals(2, cells.size());
		assertEquals("JOBSTATUS", cells.get(0).get(1));
		// The counts follow from BAG-7's statuses waiting, error, transferred, waiting: 4 files,
		// then 1 transferred, 1 error and 2 waiting. The CSV test's completed job (1, 1, 0, 0)
		// shows which column holds the transferred count. Spaces inside cells vanish because
		// wrapped parts are joined.
		assertEquals(Arrays.asList(running.getId().toString(), "running", "BAG-7", "101", "CC-1", "/src", "4", "1", "1", "2",
				created.replace(" ", ""), "", ""), cells.get(1));
		// Every printed line, borders included, must fit in 79 characters.
		for (String line : out.toString().split("\\R")) assertTrue(line.length() <= 79);
	}

	@Test
	public void detailReportShowsOneRowForEachFile() {
		new AppUtil().reportJobs("all", true, false, "", true);

		List<List<String>> cells = cells(out.toString());
		// The header plus one row per file: BAG-7's four files and then BAG-8's one. So row 2 is
		// BAG-7's second file (title 11, f1.mov, error), and row 5 is BAG-8's only file.
		assertEquals(6, cells.size());
		assertEquals("FILENAME", cells.get(0).get(7));
		assertEquals(Arrays.asList("11", "f1.mov", "error"), cells.get(2).subList(6, 9));
		assertEquals(Arrays.asList(completed.getId().toString(), "completedwithouterrors", "BAG-8"), cells.get(5).subList(0, 3));
		assertEquals("transferred", cells.get(5).get(8));
	}

	@Test
	public void csvReportIsWrittenToTheDirectory() throws Exception {
		File dir = newDir("csv");
		// A CSV directory that does not exist makes reportJobs return false.
		assertFalse(new AppUtil().reportJobs("completed", false, true, new File(home, "no-csv").getPath(), true));
		assertTrue(new AppUtil().reportJobs("completed", false, true, dir.getPath(), true));

		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().startsWith("COMPLETEDJobsReport_"));
		List<String> lines = Files.readAllLines(files[0].toPath());
		assertEquals(2, lines.size());
		assertTrue(lines.get(0).startsWith("\"JOB ID\",\"JOB STATUS\""));
		// Unlike the drawn table, CSV cells keep their spaces; BAG-8's single transferred file
		// gives the counts 1, 1, 0, 0.
		assertTrue(lines.get(1).startsWith("\"" + completed.getId() + "\",\"completed without errors\",\"BAG-8\",\"101\",\"CC-1\",\"/src\",\"1\",\"1\",\"0\",\"0\""));
	}

	@Test
	public void reportWithoutJobsOfThatKindSaysSo() {
		NXMLJobRepo jobRepo = new NXMLJobRepo();
		jobRepo.delete(jobRepo.getJobById(completed.getId()));
		// With BAG-8 deleted no completed job remains, so the call returns false and prints only
		// the no-record message.
		assertFalse(new AppUtil().reportJobs("completed", false, true, home.getPath(), true));
		assertEquals("No record found.", out.toString().trim());

		out.reset();
		// A report kind that is not accepted is answered with "no option" and false.
		assertFalse(new AppUtil().reportJobs("cancelled", false, false, "", true));
		assertEquals("no option", out.toString().trim());
	}

	@Test
	public void cancelJobListsRunningJobsAndCancelsOne() {
		AppUtil appUtil = new AppUtil();
		appUtil.listAllRunningJobs();

		List<List<String>> cells = cells(out.toString());
		assertEquals(2, cells.size());
		assertArrayEquals(new String[] { "JOB ID", "BAG ID", "BAG INSTANCE ID", "CROSSCHECK ID" }, cells.get(0).toArray());
		assertEquals(Arrays.asList(running.getId().toString(), "BAG-7", "101", "CC-1"), cells.get(1));

		// Cancelling is only a status change: afterwards a new AppUtil no longer treats the job as
		// running.
		assertTrue(appUtil.isRunningJob(running.getId()));
		appUtil.changeNXMLJobStatus("cancelled", running.getId());
		assertEquals("cancelled", new NXMLJobRepo().getJobById(running.getId()).getStatus());
		assertFalse(new AppUtil().isRunningJob(running.getId()));
	}
}
