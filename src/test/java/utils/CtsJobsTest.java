/*
 * Runs AppUtil and CommonUtil steps against the server that startCts starts: credential checks,
 * building and checking base.xlsx, bag instance, bag and crosscheck validation, file transfer with
 * .nxml generation, and job updates from the ingest directory. Each test gets fresh source and
 * ingest directories, with a.mov and b.wav in source and the settings saved to point at ctsUrl.
 * fillBaseXlsx writes values into the sheet, and transferredJob builds an ended job without
 * calling transferFiles.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import entity.CTSUser;
import entity.NXMLJob;
import entity.XMLRecords;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import repository.CTSUserRepo;
import repository.NXMLJobRepo;
import repository.XMLRecordsRepo;

public class CtsJobsTest extends TestSupport {
	File source;
	File ingest;

	@BeforeClass
	public static void cts() throws Exception {
		startCts();
	}

	@Before
	public void setup() throws Exception {
		source = newDir("source");
		ingest = newDir("ingest");
		Files.write(new File(source, "a.mov").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(source, "b.wav").toPath(), "world".getBytes(StandardCharsets.UTF_8));
		// Saved before each test, so httpUtil builds its requests on ctsUrl and transfers use this
		// ingest directory, base.xlsx and the System Id AFC-SYS-1.
		new AppUtil().saveConfiguration(ingest.getPath(), "base.xlsx", ctsUrl, "AFC-SYS-1");
	}

	/** Writes Title Number, Carrier Number and PCWA property ID of each data row. */
	private File fillBaseXlsx(Object[][] values) throws Exception {
		File xlsx = new File(source, "base.xlsx");
		XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(xlsx));
		XSSFSheet sheet = wb.getSheetAt(0);
		// Row 0 is the header, so data row r takes values[r - 1]. values therefore needs one row
		// for each data row of the sheet, or the index runs past its end.
		for (int r = 1; r <= sheet.getLastRowNum(); r++) {
			for (int c = 0; c < values[r - 1].length; c++) {
				Object value = values[r - 1][c];
				// Values start at column c + 2, after the file name and path columns. A null
				// leaves the cell as it was, so values from earlier calls stay. The first value
				// lands in column 2, which createXlsx fills with true.
				if (value instanceof String) sheet.getRow(r).getCell(c + 2).setCellValue((String) value);
				else if (value instanceof Boolean) sheet.getRow(r).getCell(c + 2).setCellValue((Boolean) value);
				else if (value != null) sheet.getRow(r).getCell(c + 2).setCellValue(((Integer) value).doubleValue());
			}
		}
		try (FileOutputStream out = new FileOutputStream(xlsx)) {
			wb.write(out);
		}
		return xlsx;
	}

	@Test
	public void credentialsAreCheckedAndNewUserSaved() {
		AppUtil appUtil = new AppUtil();
		// A wrong password prints only the refusal and leaves checkCurrentCTSUser false.
		appUtil.validateUser("archivist", "wrong");
		assertEquals("CTS credentials are not valid.", out.toString().trim());
		assertFalse(appUtil.checkCurrentCTSUser());

		out.reset();
		// The accepted login is saved with the name CTS returned, which httpUtil.authenticateUser
		// reads from the /user reply.
		appUtil.validateUser("archivist", "s3cret");
		assertTrue(out.toString().contains("New CTS user created successfully."));
		assertEquals("Ada Archivist", new CTSUserRepo().getUser().getName());
		assertTrue(appUtil.checkCurrentCTSUser());

		out.reset();
		appUtil.validateUser("archivist", "s3cret");
		assertEquals("CTS credentials are valid.", out.toString().trim());
		assertEquals(1, new CTSUserRepo().getAll().size());
	}

	@Test
	public void createBaseXlsxListsEachFile() throws Exception {
		// A hidden file and an .err file sit in source, yet the sheet below has only two file
		// rows, so createXlsx leaves both out.
		assertTrue(new File(source, ".hidden").createNewFile());
		assertTrue(new File(source, "old.err").createNewFile());
		AppUtil appUtil = new AppUtil();
		assertFalse(appUtil.checkCurrentCTSUser());
		appUtil.validateUser("archivist", "s3cret");
		assertTrue(appUtil.checkCurrentCTSUser());

		assertTrue(appUtil.createXlsx(source.getPath()));
		// A second call must add no rows, not even one for the base.xlsx that the first call made.
		assertTrue(appUtil.createXlsx(source.getPath()));

		XSSFSheet sheet = new XSSFWorkbook(new FileInputStream(new File(source, "base.xlsx"))).getSheetAt(0);
		// getLastRowNum is zero-based, so 2 means the header plus two file rows.
		assertEquals(2, sheet.getLastRowNum());
		assertEquals("File Name", sheet.getRow(0).getCell(0).getStringCellValue());
		// Row order isn't fixed, so a is the row of a.mov, either 1 or 2, and 3 - a is the row of
		// b.wav; for example, a = 2 gives row 1.
		int a = sheet.getRow(1).getCell(0).getStringCellValue().equals("a.mov") ? 1 : 2;
		assertEquals("b.wav", sheet.getRow(3 - a).getCell(0).getStringCellValue());
		assertEquals(new File(source, "a.mov").getAbsolutePath(), sheet.getRow(a).getCell(1).getStringCellValue());
		assertTrue(sheet.getRow(a).getCell(2).getBooleanCellValue());
	}

	@Test
	public void baseXlsxRowsAreChecked() throws Exception {
		new AppUtil().createXlsx(source.getPath());
		String xlsx = new File(source, "base.xlsx").getPath();
		// On a fresh sheet the Title Number is empty. A name that is not in the sheet and a file
		// that doesn't exist each give their own message.
		assertEquals("Title Number is empty for a.mov", CommonUtil.readXLSXFile(xlsx, "a.mov", false));
		assertEquals("c.mov not found in excel file.", CommonUtil.readXLSXFile(xlsx, "c.mov", false));
		assertEquals("error", CommonUtil.readXLSXFile(new File(source, "none.xlsx").getPath(), "a.mov", false));

		// Column 2 of a.mov becomes the string yes, which the Online check refuses. The Title
		// Number 0 given to b.wav is reported as empty.
		fillBaseXlsx(new Object[][] { { "yes", null, 1, 2, 3 }, { null, null, 0, 2, 3 } });
		assertEquals("Online can have boolean(true/false) only.", CommonUtil.readXLSXFile(xlsx, "a.mov", false));
		assertEquals("Title Number is empty for b.wav", CommonUtil.readXLSXFile(xlsx, "b.wav", false));

		// x2 is refused as a String carrier number, while b.wav passes with an empty message. With
		// true as the last argument, the row comes back joined by ' | ' and keeps 05 as written.
		fillBaseXlsx(new Object[][] { { true, false, 1, "x2", 3 }, { null, null, 4, "05", 6 } });
		assertEquals("Carrier Number must be integer. String given for a.mov", CommonUtil.readXLSXFile(xlsx, "a.mov", false));
		assertEquals("", CommonUtil.readXLSXFile(xlsx, "b.wav", false));
		assertTrue(CommonUtil.readXLSXFile(xlsx, "b.wav", true).endsWith(" | true | true | 4 | 05 | 6"));
	}

	@Test
	public void repeatedTitleAndCarrierNumberPairIsFound() throws Exception {
		new AppUtil().createXlsx(source.getPath());
		// Both rows pair Title 12 with Carrier 7, so the check fails. Once b.wav's carrier is 8
		// the pairs differ and the check passes, although the last column repeats 3.
		File xlsx = fillBaseXlsx(new Object[][] { { null, null, 12, 7, "3" }, { null, null, 12, 7, "4" } });
		assertFalse(CommonUtil.checkCarrierKeyRelation(xlsx.getPath()));

		fillBaseXlsx(new Object[][] { { null, null, 12, 7, "3" }, { null, null, 12, "8", "3" } });
		assertTrue(CommonUtil.checkCarrierKeyRelation(xlsx.getPath()));
	}

	@Test
	public void createNxmlChecksCtsWritesNxmlAndMovesFiles() throws Exception {
		AppUtil appUtil = new AppUtil();
		appUtil.validateUser("archivist", "s3cret");
		appUtil.createXlsx(source.getPath());
		File xlsx = fillBaseXlsx(new Object[][] { { null, null, 12, 7, 3 }, { null, null, 13, 8, 4 } });

		// 999 is refused. 103 is accepted, but its bag is not, because validateBagId asks for the
		// bag stored by the last validateBagInstanceId; that makes the order of these calls
		// matter.
		assertFalse(appUtil.validateBagInstanceId("999"));
		assertTrue(appUtil.validateBagInstanceId("103"));
		assertFalse(appUtil.validateBagId());
		assertTrue(appUtil.validateBagInstanceId("101"));
		assertTrue(appUtil.validateBagId());
		assertFalse(appUtil.validateCrossCheckId("CC-9"));
		assertTrue(appUtil.validateCrossCheckId("CC-1"));

		assertTrue(appUtil.transferFiles(source.getPath(), xlsx.getPath(), "101", "CC-1"));

		String nxml = new String(Files.readAllBytes(new File(ingest, "a.nxml").toPath()), StandardCharsets.UTF_8);
		// The expected digest depends on the bytes that setup writes to a.mov, and the title
		// number comes from the sheet.
		assertTrue(nxml.contains("<sha1Digest>aaf4c61ddcc5e8a2dabede0f3b482cd9aea9434d</sha1Digest>"));
		assertTrue(nxml.contains("<titleNumber>12</titleNumber>"));
		assertTrue(new File(ingest, "a.mov").exists() && new File(ingest, "b.wav").exists() && new File(ingest, "b.nxml").exists());
		// Files are moved, not copied: neither the media files nor the .nxml files remain in
		// source.
		assertFalse(new File(source, "a.nxml").exists() || new File(source, "a.mov").exists());
		NXMLJob job = new NXMLJobRepo().getJobById(Long.valueOf(appUtil.jobID));
		assertEquals("end", job.getState());
		assertEquals("BAG-7", job.getBagId());
		List<XMLRecords> records = new XMLRecordsRepo().getAllByJobId(appUtil.jobID);
		assertEquals(2, records.size());
		assertEquals("waiting", records.get(0).getStatus());

		assertTrue(new XMLRecordsRepo().deleteRecords(appUtil.jobID));
		assertTrue(new XMLRecordsRepo().getAllByJobId(appUtil.jobID).isEmpty());
	}

	@Test
	public void createNxmlWritesOneNxmlForEachFileOfTheSameBaseName() throws Exception {
		// a.wav shares a base name with a.mov, yet three records and three .nxml files are
		// expected, one for each media file.
		Files.write(new File(source, "a.wav").toPath(), "again".getBytes(StandardCharsets.UTF_8));
		AppUtil appUtil = new AppUtil();
		appUtil.createXlsx(source.getPath());
		File xlsx = fillBaseXlsx(new Object[][] { { null, null, 12, 7, 3 }, { null, null, 13, 8, 4 }, { null, null, 14, 9, 5 } });

		assertTrue(appUtil.transferFiles(source.getPath(), xlsx.getPath(), "101", "CC-1"));

		assertEquals(3, new XMLRecordsRepo().getAllByJobId(appUtil.jobID).size());
		assertEquals(3, ingest.list((dir, name) -> name.endsWith(".nxml")).length);
	}

	@Test
	public void createNxmlFailsWhenFileIsAlreadyInIngest() throws Exception {
		AppUtil appUtil = new AppUtil();
		appUtil.createXlsx(source.getPath());
		File xlsx = fillBaseXlsx(new Object[][] { { null, null, 12, 7, 3 }, { null, null, 13, 8, 4 } });
		// One clashing file in ingest fails the whole transfer: no .nxml stays in source, a.mov is
		// not moved, the job is marked failed and no records remain.
		assertTrue(new File(ingest, "b.wav").createNewFile());

		assertFalse(appUtil.transferFiles(source.getPath(), xlsx.getPath(), "101", "CC-1"));

		assertTrue(err.toString().contains("There are already matching files in the ingest directory."));
		assertFalse(new File(source, "a.nxml").exists() || new File(source, "b.nxml").exists());
		assertTrue(new File(source, "a.mov").exists());
		assertEquals("failed", new NXMLJobRepo().getJobById(Long.valueOf(appUtil.jobID)).getStatus());
		assertTrue(new XMLRecordsRepo().getAllByJobId(appUtil.jobID).isEmpty());
	}

	/** A transferred job of two files, a.mov and b.wav, whose .nxml files are in the ingest directory. */
	private NXMLJob transferredJob() throws Exception {
		// Built directly, without transferFiles, as a job at end whose .nxml files exist in
		// ingest. The update tests then delete or rename those files to set each record's result.
		NXMLJob job = new NXMLJob();
		job.setIngestDirectory(ingest.getPath());
		job.setBagInstanceId("101");
		job.setBagId("BAG-7");
		job.setCrossCheckId("CC-1");
		job.setState("end");
		job = new NXMLJobRepo().save(job);
		for (String name : new String[] { "a.mov", "b.wav" }) {
			XMLRecords record = new XMLRecords();
			record.setJobId(job.getId().toString());
			record.setFilename(name);
			record.setTitleNo(5);
			record.setCarrierNo(6);
			record.setNxmlPath(new File(source, name.substring(0, 1) + ".nxml").getPath());
			new XMLRecordsRepo().save(record);
			assertTrue(new File(ingest, name.substring(0, 1) + ".nxml").createNewFile());
		}
		return job;
	}

	private String recordStatuses(NXMLJob job) {
		// Joins name=status pairs in repository order, for example a.mov=waiting b.wav=waiting, so
		// that one assertEquals checks them all.
		String statuses = "";
		for (XMLRecords record : new XMLRecordsRepo().getAllByJobId(job.getId().toString())) {
			statuses += record.getFilename() + "=" + record.getStatus() + " ";
		}
		return statuses.trim();
	}

	@Test
	public void updateFollowsIngestAndSendsExportEvent() throws Exception {
		AppUtil appUtil = new AppUtil();
		appUtil.validateUser("archivist", "s3cret");
		// A job at end with no records completes without errors on the first update.
		NXMLJob empty = new NXMLJob();
		empty.setIngestDirectory(ingest.getPath());
		empty.setState("end");
		empty = new NXMLJobRepo().save(empty);
		NXMLJob job = transferredJob();

		// While both .nxml files are still in ingest, the job stays running, no event time is
		// stamped and both records keep waiting.
		assertTrue(appUtil.updateAllJobs());
		assertEquals("completed without errors", new NXMLJobRepo().getJobById(empty.getId()).getStatus());
		NXMLJob stored = new NXMLJobRepo().getJobById(job.getId());
		assertEquals("running", stored.getStatus());
		assertNull(stored.getEventCreatedAt());
		assertEquals("a.mov=waiting b.wav=waiting", recordStatuses(job));

		// A missing .nxml makes its record transferred and a .nxml.err makes it error, so the job
		// completes with errors and its event time is set.
		assertTrue(new File(ingest, "a.nxml").delete());
		assertTrue(new File(ingest, "b.nxml").renameTo(new File(ingest, "b.nxml.err")));
		assertTrue(new AppUtil().updateAllJobs());

		stored = new NXMLJobRepo().getJobById(job.getId());
		assertEquals("completed with errors", stored.getStatus());
		assertNotNull(stored.getEventCreatedAt());
		assertEquals("a.mov=transferred b.wav=error", recordStatuses(job));
	}

	@Test
	public void updateKeepsJobRunningWhenCtsRefusesEvent() throws Exception {
		CTSUser user = new CTSUser();
		user.setUsername("archivist");
		// The saved password decrypts to a value that CTS refuses, so the export event is refused,
		// the credentials message prints and updateAllJobs returns false.
		user.setPassword(EncryptDecryptUtil.encrypt("changed"));
		new CTSUserRepo().save(user);
		NXMLJob job = transferredJob();
		assertTrue(new File(ingest, "a.nxml").delete());
		assertTrue(new File(ingest, "b.nxml").delete());

		assertFalse(new AppUtil().updateAllJobs());
		assertTrue(out.toString().contains("CTS credentials are not valid. Please provide valid credentials."));

		AppUtil appUtil = new AppUtil();
		appUtil.validateUser("archivist", "s3cret");
		// The blank answers keep the other settings, so only the System Id changes, to one that
		// CTS rejects; the update then prints the System Id message.
		appUtil.saveConfiguration("", "", "", "NO-SUCH-SYSTEM");
		assertFalse(appUtil.updateAllJobs());

		assertTrue(out.toString().contains("System Id is not valid. Please provide valid system id."));
		// After both refusals the job is still running and has no event time.
		NXMLJob stored = new NXMLJobRepo().getJobById(job.getId());
		assertEquals("running", stored.getStatus());
		assertNull(stored.getEventCreatedAt());
	}
}
