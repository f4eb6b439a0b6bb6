/*
 * Checks the App and AppUtil steps that need no CTS reply: the usage text and the refusal of
 * unknown flags, saving settings, looking up running jobs, and cleaning a partial transfer. Each
 * test works on the real repositories and on the out and err buffers inherited from TestSupport.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import entity.Configuration;
import entity.NXMLJob;

import java.io.File;

import org.junit.Test;

import repository.ConfigurationRepo;
import repository.NXMLJobRepo;
import valvoDex.App;

public class AppJobsTest extends TestSupport {

	@Test
	public void noFlagPrintsUsageAndUnknownFlagIsRefused() throws Exception {
		// With no flags, doMain prints the usage, and the usage must list --clean-dir. An unknown
		// flag goes to err together with the option list.
		new App().doMain(new String[0]);
		assertTrue(out.toString().startsWith("Given Options are"));
		assertTrue(out.toString().contains("--clean-dir"));

		new App().doMain(new String[] { "--no-such-flag" });
		assertTrue(err.toString().contains("Select option fron given list"));
		assertTrue(err.toString().contains("--cancel-job"));
	}

	@Test
	public void setupSavesSettingsAndBlankAnswersKeepThem() {
		File ingest = newDir("ingest");
		new AppUtil().saveConfiguration(ingest.getPath(), "base.xlsx", "http://localhost:1/transfer", "SYS");
		// Blank strings and a null URL must keep every value that the first call saved, so all
		// four settings still read back.
		new AppUtil().saveConfiguration("", "", null, "");

		Configuration config = new ConfigurationRepo().getOneOrCreateOne();
		assertEquals(ingest.getPath(), config.getIngestDir());
		assertEquals("base.xlsx", config.getExcelFileName());
		assertEquals("http://localhost:1/transfer", config.getURL());
		assertEquals("SYS", config.getSystemId());
		assertTrue(new AppUtil().systemIDExisted());
	}

	@Test
	public void cancelJobRefusesUnknownIdAndListsNoneWhenNothingRuns() {
		AppUtil appUtil = new AppUtil();
		// No job with this id is saved here, so isRunningJob must refuse it. With nothing running,
		// the list prints only the no-record line.
		assertFalse(appUtil.isRunningJob(12345L));
		appUtil.listAllRunningJobs();
		assertEquals("No record found.", out.toString().trim());
	}

	@Test
	public void cleanDirRemovesNxmlOfPartialJobAndMarksItFailed() throws Exception {
		File source = newDir("source");
		assertTrue(new File(source, "a.nxml").createNewFile());
		assertTrue(new File(source, "a.mov").createNewFile());
		NXMLJob job = new NXMLJob();
		job.setSourceDirectory(source.getPath());
		job = new NXMLJobRepo().save(job);
		assertNotNull(job.getCreatedAt());

		// The job is still at state start, so cleaning treats it as partial: a.nxml is deleted,
		// a.mov stays and the job is marked failed.
		new AppUtil().cleanDirectory();

		assertEquals("Partial transfer cleaned successfully.", out.toString().trim());
		assertFalse(new File(source, "a.nxml").exists());
		assertTrue(new File(source, "a.mov").exists());
		assertEquals("failed", new NXMLJobRepo().getJobById(job.getId()).getStatus());
	}

	@Test
	public void cleanDirWithoutPartialJobSaysSo() {
		NXMLJob ended = new NXMLJob();
		// A job at end is not partial, so cleaning reports that none was found and leaves the
		// job's status as running.
		ended.setState("end");
		new NXMLJobRepo().save(ended);

		new AppUtil().cleanDirectory();

		assertEquals("No Partial transfer found.", out.toString().trim());
		assertEquals("running", new NXMLJobRepo().getJobById(ended.getId()).getStatus());
	}
}
