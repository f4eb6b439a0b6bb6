/*
 * Drives a command-line transfer workflow: it checks credentials and identifiers against a remote
 * service through httpUtil, checks a source directory against an Excel sheet, writes NXML files
 * for a saved job, moves files into a configured ingest directory, and later works out each job's
 * outcome and reports on it. The constructor reads configuration once into ingestPath,
 * nxmlDirectory and excelFilename, and every file-filtering method relies on them. transferFiles
 * calls sourceFilesExistedInExcel, deleteErrorFiles, generateNXML, validateFilesBeforeTransferring
 * and copyToIngestDirectory in that order, and jobID carries the job between them. updateAllJobs
 * later inspects the ingest directory to settle each record and posts export events, and
 * reportJobs builds report rows from the repositories.
 */
package utils;

import entity.CTSUser;
import entity.Configuration;
import entity.NXMLJob;
import entity.XMLRecords;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import repository.CTSUserRepo;
import repository.ConfigurationRepo;
import repository.NXMLJobRepo;
import repository.XMLRecordsRepo;

public class AppUtil {
	CTSUserRepo userRepo;
	Logger logger;
	NXMLJobRepo jobRepo;
	XMLRecordsRepo recordRepo;
	ConfigurationRepo configRepo;
	/**
	 * Id of the job saved by the latest generateNXML call, as text. Long.valueOf on it fails while
	 * it is still empty, so transferFiles, validateFilesBeforeTransferring and deleteXMLFiles
	 * depend on generateNXML having run first.
	 */
	public String jobID = "";
	/**
	 * These three are copied from the stored Configuration at construction. saveConfiguration does
	 * not refresh them in this instance.
	 */
	String ingestPath;
	String nxmlDirectory;
	String excelFilename;
	

	/**
	 * Builds its own repositories and loads configuration at once, so getOneOrCreateOne runs once
	 * for each AppUtil.
	 */
	public AppUtil() {
		userRepo = new CTSUserRepo();
		jobRepo = new NXMLJobRepo();
		recordRepo = new XMLRecordsRepo();
		configRepo = new ConfigurationRepo();
		logger = LoggerFactory.getLogger(AppUtil.class);
		this.initializeParams();
	}
	
	
	private void initializeParams() {
		Configuration config = configRepo.getOneOrCreateOne();
		ingestPath = config.getIngestDir();
		nxmlDirectory = config.getNxmlDirectoryName();
		excelFilename = config.getExcelFileName();
	}
	
	/**
	 * True only for an existing directory. A missing path or a regular file gives false.
	 */
	public boolean validateIngestDir(String path) {
		File transferDestination = new File(path);
        if(transferDestination.isDirectory() == true)
            return true;
        return false;
    } 
	
	/**
	 * The credentials count as valid only when the remote check returns HTTP 200. The password is
	 * then encrypted and compared with the stored user's encrypted password.
	 */
	public void validateUser(String username, String password) {
		if(httpUtil.authenticateUser(username, password) == 200) {
			CTSUser user = userRepo.getUser();
			String pass =  "";
			try {
			 pass = EncryptDecryptUtil.encrypt(password);
			}
			catch(Exception e) {
				logger.error(e.toString());
				System.out.println("An error occurred while validating credentials. Please contact support.");
				return;
			}
			// A new user row is saved when there is no stored user, when the username differs, or
			// when the encrypted password differs. The display name is taken from httpUtil.name.
			if( user == null || (!user.getUsername().equals(username)) || (user.getUsername().equals(username) && !user.getPassword().equals(pass))) {
				user = new CTSUser();
				user.setUsername(username);
				user.setPassword(pass);
				user.setName(httpUtil.name);
				userRepo.save(user);
				System.out.println("New CTS user created successfully.");
				logger.info("New CTS user created successfully.");
			}
			
			System.out.println("CTS credentials are valid.");
			logger.info("CTS credentials are valid.");
			
		}
		else {
			System.out.println("CTS credentials are not valid.");
			logger.info("CTS credentials are not valid.");
		}
		
	}
	
	
	public boolean createXlsx(String path) {
		// Delegates to CommonUtil with the configured spreadsheet file name.
		return CommonUtil.writeXLSXFile(path, excelFilename);
	}
	
	/**
	 * Returns an empty string when every eligible file passes CommonUtil.readXLSXFile, the first
	 * non-empty message otherwise, and a fixed message when no eligible file exists. transferFiles
	 * treats the literal "error" on its own.
	 */
	public String sourceFilesExistedInExcel(String source, String xlsx) {
		File directory = new File(source);
		boolean fileFound = false;
		
	    // listFiles returns null when source is not a readable directory, and iterating over it
	    // then throws a NullPointerException.
	    for (File file : directory.listFiles()){
	        // Skips dot files, hidden files, .err and .tmp files, the spreadsheet itself and names
	        // starting with ~$. The transfer methods repeat this filter.
	        if(file.getName().charAt(0)!='.' && !file.isHidden() && !file.getName().endsWith(".err") && !file.getName().equals(excelFilename) && !file.getName().endsWith(".tmp") && !file.getName().startsWith("~$")){
	        		if(file.isFile()) {
	        			fileFound = true;
		        		String message = CommonUtil.readXLSXFile(xlsx, file.getName(), false);
		        		// Stops at the first file that yields a message, so later files are not
		        		// checked.
		        		if(message.isEmpty()) continue;
		        		else return message;
	        		}
	        }  
	    }
    	
	    if(!fileFound) return "No file existed in source directory.";
	    return "";
	}
	

	/**
	 * Returns true whether or not each delete succeeded.
	 */
	public boolean deleteErrorFiles(String source) {
		File directory = new File(source);
		
		for (File file : directory.listFiles()){
	        if(file.getName().endsWith(".err")){
	        	file.delete();
	        }
	    }
		
		return true;
	}
	
	/**
	 * Saves the job first because its generated id becomes jobID, which readExcelAndGenerateNXML
	 * receives to link the records it creates. The bag id comes from httpUtil.bagId, while the
	 * bagId argument is stored as the bag instance id.
	 */
	public boolean generateNXML(String source, String xlsx, String bagId, String crossCheck) {
		NXMLJob job = new NXMLJob();
		job.setBagInstanceId(bagId);
		job.setCrossCheckId(crossCheck);
		job.setExcelPath(xlsx);
		job.setSourceDirectory(source);
		job.setIngestDirectory(ingestPath);
		job.setBagId(httpUtil.bagId);
		
		NXMLJob xmlJob = jobRepo.save(job);
		jobID = xmlJob.getId().toString();
		
		System.out.println("Creating records associated with NXML job...");
		CommonUtil.readExcelAndGenerateNXML(source, xlsx, jobID, nxmlDirectory);
		
		return true;
	}
		
	
	/**
	 * Runs the whole transfer and returns true only when every step succeeds. It stops at the
	 * first failing step.
	 */
	public boolean transferFiles(String source, String xlsx, String bagId, String crossCheck) {
		System.out.println("Validating Ingest Directory Path...");
		if(!validateIngestDir(ingestPath)) {
			System.err.println("Please provide valid ingest directory path. Use --setup command to update path.");
			logger.error("Please provide valid ingest directory path. Use --setup command to update path.");
			return false;
		}
		
		System.out.println("Validating all files in source directory existed in excel...");
		String message = sourceFilesExistedInExcel(source, xlsx);
		if(!message.isEmpty()) {
			// The literal "error" gets a generic support message, and any other non-empty text is
			// shown as it is.
			if(message.equals("error")) {
				System.err.println("Error occured while creating nxml. Please contact support.");
				logger.error("Error occured while creating nxml. Please contact support.");
				return false;
				
			}
			else {
				System.err.println(message);
				logger.error(message);
				return false;
			}
		}
		
		System.out.println("Deleting .err files from source directory...");
		if(this.deleteErrorFiles(source)) {
			System.out.println("Generating NXML Job...");
			// generateNXML runs before the clash check, so validateFilesBeforeTransferring has a
			// jobID whose records and NXML files it can remove and whose job it can mark failed.
			this.generateNXML(source, xlsx, bagId, crossCheck);
			System.out.println("Validating whether source files already existed in Ingest Directory...");
			if(this.validateFilesBeforeTransferring(source)) {
				if(!this.copyToIngestDirectory(source)) {
					System.err.println("Error occured while copying files. Please contact support.");
					logger.error("Error occured while copying files. Please contact support.");
					return false;
				}
				// Sets the job's state field once all files are moved. Its status is left for
				// updateAllJobs to change.
				NXMLJob job = jobRepo.getJobById(Long.valueOf(jobID));
				job.setState("end");
				jobRepo.save(job);
				
				
				System.out.println("NXML are successfully created and moved to ingest directory.");
				logger.info("NXML are successfully created and moved to ingest directory.");
				return true;
			}
			else {
				System.err.println("There are already matching files in the ingest directory.");
				logger.error("There are already matching files in the ingest directory.");
				return false;
			}
		}
		else {
			System.err.println("Error occured while deleting .err files. Please contact support.");
			logger.error("Error occured while deleting .err files. Please contact support.");
			return false;
		}
		
		
	}
	
	
	/**
	 * Moves files in two passes. The first skips .nxml files, and the second lists the directory
	 * again and moves what remains, which includes the .nxml files, so data files reach the ingest
	 * directory before the NXML files. It returns false at the first IOException and leaves
	 * earlier moves in place.
	 */
	public boolean copyToIngestDirectory(String source) {
		File sourceDirectory = new File(source);
		File destination = new File(ingestPath);
			
		for(File file : sourceDirectory.listFiles()) {
			if(file.getName().charAt(0)!='.' && !file.isHidden() && !file.getName().endsWith(".err") && !file.getName().endsWith(".nxml") && !file.getName().equals(excelFilename) && !file.getName().endsWith(".tmp") && !file.getName().startsWith("~$")){
				if(file.isFile()) {
					System.out.println("Moving file " + file.getName() + " to " + destination);
					try {
						// With false, the destination directory is not created if it is missing.
						// transferFiles has already checked that it exists.
						FileUtils.moveFileToDirectory(file, destination, false); 
					} catch (IOException e) {
						logger.error(e.getMessage());
						return false;
					}
				}
			}
		}
		
		for(File file : sourceDirectory.listFiles()) {
			if(file.getName().charAt(0)!='.' && !file.isHidden() && !file.getName().endsWith(".err") && !file.getName().equals(excelFilename) && !file.getName().endsWith(".tmp") && !file.getName().startsWith("~$")){
				if(file.isFile()) {
					System.out.println("Moving file " + file.getName() + " to " + destination);
					try {
						FileUtils.moveFileToDirectory(file, destination, false); 
					} catch (IOException e) {
						logger.error(e.getMessage());
						return false;
					}
					
					
				}
			}
		}
			
		return true;
	}
	
	
	/**
	 * Returns false when any eligible source file, .nxml files included, already has a file of the
	 * same name in the ingest directory. Before returning, it removes the current job's NXML files
	 * and records and marks the job failed.
	 */
	public boolean validateFilesBeforeTransferring(String source) {
		File sourceDirectory = new File(source);
		
		for(File file : sourceDirectory.listFiles()) {
			
			if(file.getName().charAt(0)!='.' && !file.isHidden() && !file.getName().endsWith(".err") && !file.getName().equals(excelFilename) && !file.getName().endsWith(".tmp") && !file.getName().startsWith("~$")){
				if(file.isFile()) {
					File destination = new File(ingestPath+File.separator+file.getName());
					if(destination.exists()) {
						try {
							deleteXMLFiles();
							changeNXMLJobStatus("failed", Long.valueOf(jobID));
						}
						catch(Exception e) {
							// Cleanup errors are only logged, and the clash still yields false.
							logger.error(e.toString());
						}
						return false;
					}
				}
			}
		}
		return true;
	} 
	
	/**
	 * Deletes each record's NXML file before removing the record rows, so the paths are still
	 * readable while the files are deleted.
	 */
	private void deleteXMLFiles() {
		List<XMLRecords> records = recordRepo.getAllByJobId(jobID);
		for(XMLRecords rec: records) {
			File xml = new File(rec.getNxmlPath());
			xml.delete();
			}
		for(XMLRecords rec: records) {
			recordRepo.delete(rec);
		}
	}
	
	public void changeNXMLJobStatus(String status, Long id) {
		NXMLJob job = jobRepo.getJobById(id);
		job.setStatus(status);
		// Also refreshes the update timestamp, which reports show as the job's last update.
		job.setUpdatedAt();
		jobRepo.save(job);
	}

	
	public void saveConfiguration(String path, String excel, String url, String systemId) {
		
		Configuration conf = configRepo.getOneOrCreateOne();
		
		// A null or empty argument leaves the stored value unchanged, so callers can update one
		// setting at a time.
		if(path != null && !path.equals("")) conf.setIngestDir(path);
		if(excel != null && !excel.equals("")) conf.setExcelFileName(excel);
		if(url != null && !url.equals("")) conf.setURL(url);
		if(systemId != null && !systemId.equals("")) conf.setSystemId(systemId);
		
		configRepo.save(conf);
	}
	
	/**
	 * Re-checks the stored user against the remote service with the decrypted password. If
	 * decryption fails, the password stays empty and the check runs with it.
	 */
	public boolean checkCurrentCTSUser() {
		CTSUser user = userRepo.getUser();
		
		if(user != null) {
			
			String passwrd = "";
			String username = user.getUsername();
			
			try {
				passwrd = EncryptDecryptUtil.decrypt(user.getPassword());
			}
			catch(Exception e) {
				logger.error(e.toString());
			}

			if(httpUtil.authenticateUser(username, passwrd) == 200)
				return true;
			else 
				return false;
		}
		
		else
		return false;
	}
	
	public boolean validateBagInstanceId(String id) {
		CTSUser user = userRepo.getUser();
		String passwrd = "";
		// A stored user must exist, since a null from getUser throws here.
		String username = user.getUsername();
		
		try {
			passwrd = EncryptDecryptUtil.decrypt(user.getPassword());
		}
		catch(Exception e) {
			logger.error(e.toString());
		}
				
		if(httpUtil.validateBagInstance(id, username, passwrd) == 200)
			return true;
		else
			return false;
	}
	
	public boolean validateCrossCheckId(String crossId) {
		if(httpUtil.parseJSON(crossId))
			return true;
		else
			return false;
	}
	
	public boolean validateBagId() {
		CTSUser user = userRepo.getUser();
		String passwrd = "";
		String username = user.getUsername();
		
		try {
			passwrd = EncryptDecryptUtil.decrypt(user.getPassword());
		}
		catch(Exception e) {
			logger.error(e.toString());
		}
		
		if(httpUtil.validateBag(username, passwrd) == 200) {
			return true;
		}
		else
			return false;
	}

	/**
	 * Uses a fresh ConfigurationRepo rather than the field. True only when the stored system id is
	 * non-null and non-empty.
	 */
	public boolean systemIDExisted() {
		ConfigurationRepo configRepo = new ConfigurationRepo();
		Configuration conf = configRepo.getOneOrCreateOne();
		
		if(conf.getSystemId() != null && !conf.getSystemId().equals("")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Settles every running job against its ingest directory. A record whose NXML file is still
	 * there is pending, one with a matching .err file has failed, and one with neither was taken
	 * in.
	 */
	public boolean updateAllJobs() {
		List<NXMLJob> jobs = jobRepo.getJobsByStatus("running");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		for(NXMLJob job: jobs) {
			
			String succMessage = "";
			String errMessage = "";
			boolean isFileExisted = false;
			boolean isErrorFileExisted = false;
			
			File ingestDir = new File(job.getIngestDirectory());
			// Jobs whose ingest directory no longer exists are skipped and stay running.
			if(ingestDir.exists()) {
				List<XMLRecords> records = recordRepo.getAllByJobId(job.getId().toString());
				
				int total_failed = 0;
				int ingested = 0;
				
				for(XMLRecords record: records) {
					File xml = new File(record.getNxmlPath());
					String filename = xml.getName();

					boolean fileExisted = (new File(job.getIngestDirectory(), filename)).exists();
					// The .err name is appended to the full NXML file name, so a.nxml pairs with
					// a.nxml.err.
					boolean errorFileExisted = (new File(job.getIngestDirectory(), filename+ ".err")).exists();
					
					// a file still lying in the ingest directory has not been picked up yet
					if(fileExisted) {
						isFileExisted = true;
						continue;
					}
					else if(errorFileExisted) {
						total_failed++;
						isErrorFileExisted = true;
						
						record.setStatus("error");
						
						// Title and carrier numbers are listed only when both are positive. Fields
						// are tab-separated, and each entry ends with an HTML line break.
						if(record.getTitleNo() > 0 && record.getCarrierNo() > 0) {
							 errMessage += record.getFilename() + "\t" + record.getTitleNo() + "\t" + record.getCarrierNo() + "<br>";
						}
						else {
							errMessage += record.getFilename() + "<br>";
						}
					}
					else {
						ingested++;
						
						record.setStatus("transferred");
						
						if(record.getTitleNo() > 0 && record.getCarrierNo() > 0) {
							 succMessage += record.getFilename() + "\t" + record.getTitleNo() + "\t" + record.getCarrierNo() + "<br>";
						}
						else {
							succMessage += record.getFilename() + "<br>";
						}
					} 
					
					// Only records that reached an outcome are saved here. Pending records keep
					// their earlier status because of the continue above.
					record.setUpdatedAt();
					recordRepo.save(record);
					
				}
				
				// The job is closed out only when no NXML file is still pending. Otherwise it is
				// saved again as running, which also refreshes its update time.
				if(!isFileExisted) {
					CTSUser user = userRepo.getUser();
					String passwrd = "";
					String username = user.getUsername();
					String fullname = user.getName();
					
					try {
						passwrd = EncryptDecryptUtil.decrypt(user.getPassword());
					}
					catch(Exception e) {
						logger.error(e.toString());
						
					}
					
					// Both summaries open with the crosscheck id, bag id and job id joined by
					// underscores, for example C1_B2_7<br>.
					String succSummary = job.getCrossCheckId() + "_" + job.getBagId() + "_" + job.getId() + "<br>";
					String errSummary = succSummary;
					
		            // The final status depends only on whether any .err file was seen in this
		            // pass.
		            if(isErrorFileExisted) changeNXMLJobStatus("completed with errors", job.getId());
		            else changeNXMLJobStatus("completed without errors", job.getId());
		            
		            int exportResponse = 0;
	            	
	                // exportResponse keeps the last call's status. With 3 ingested and 1 failed,
	                // the failure event is sent only once the success event was accepted. With no
	                // records at all, neither call runs and there is nothing to tell CTS.
	                if(ingested > 0) {
	                	succSummary += "The following files were ingested successfully into PCWA:<br>" + succMessage;
	                	// Timestamps are sent with a T in place of the space between date and
	                	// time.
	                	exportResponse = httpUtil.createExportEvent(username, passwrd, job.getBagInstanceId(), succSummary, job.getIngestDirectory(), sdf.format(job.getCreatedAt()).replace(" ", "T"), sdf.format(job.getUpdatedAt()).replace(" ","T"), String.valueOf(true), fullname);
	                }
	                if(total_failed > 0 && (ingested == 0 || exportResponse == 201)) {
	                	errSummary += "The following files failed to be ingested into PCWA:<br>" + errMessage;
	                	exportResponse = httpUtil.createExportEvent(username, passwrd, job.getBagInstanceId(), errSummary, job.getIngestDirectory(), sdf.format(job.getCreatedAt()).replace(" ", "T"), sdf.format(job.getUpdatedAt()).replace(" ","T"), String.valueOf(false), fullname);
	                	
	                }
	                // A 201 from the last call records when the event was created. Any other
	                // result with records present sets the job back to running and returns false
	                // at once, so later jobs in the list wait for the next call.
	                if(exportResponse == 201) {
	                	job.setEventCreatedAt();
						jobRepo.save(job);
	                }
	                else if(!records.isEmpty()) {
	                	// A response of 1 is reported as bad credentials, and every other non-201
	                	// value is reported as a system id problem.
	                	if(exportResponse == 1) {
	                		System.out.println("CTS credentials are not valid. Please provide valid credentials.");
	                	}
	                	else {
	                		System.out.println("System Id is not valid. Please provide valid system id.");
	                	}
	                	changeNXMLJobStatus("running", job.getId());
	                	
	                	logger.error("Error occured while creating export event. Export Event Response is: " + exportResponse);
	                	return false;
	                }
				}
				else {
					changeNXMLJobStatus("running", job.getId());
				}
			
			}
		}
		
		return true;
		
	}
	
	
	/**
	 * Returns true when the report was printed or its CSV file written.
	 */
	public boolean reportJobs(String type, boolean detail, boolean csv, String path, boolean dryRun) {
		// Unless dryRun is set, statuses are settled first so the report reflects the ingest
		// directory. An unknown type returns false before any query runs.
		if(!dryRun) updateAllJobs();
		
		List<List<String>> rowsList;
		List<NXMLJob> jobs = null;
		
		switch(type) {
		
		case "completed":
			jobs = jobRepo.getJobsByStatus("completed");
			break;
			
		case "running":
			jobs = jobRepo.getJobsByStatus("running");
			break;
			
		case "all":
			jobs =  jobRepo.getAllJobs();
			break;
			
		default: System.out.println("no option");
			return false;
		}
		
		if(detail)
			rowsList = prepareDetailReportData(jobs);
		else 
			rowsList = prepareSimpleReportData(jobs);
		
		
		
		// An empty result counts as a failure, so the return value shows whether any output was
		// produced.
		if(rowsList.size() == 0) {
			System.out.println("No record found.");
			logger.info("No record found.");
			return false;
		}
		if(csv) {
			if(!CommonUtil.createCsvReport(path, detail, type, rowsList)) {
				System.out.println("An error occurred. Please contact support.");
				logger.error("An error occurred. Please contact support.");
				return false;
			}
		}
		else {
			if(!CommonUtil.printReport(type, detail, rowsList)) {
				System.out.println("An error occurred. Please contact support.");
				logger.error("An error occurred. Please contact support."); 
				return false;
			}
		}
		return true;
	}

	/**
	 * Deletes .nxml files from each partial job's source directory and marks the job failed. Jobs
	 * whose directory is gone are still marked failed.
	 */
	public void cleanDirectory() {
		List<NXMLJob> jobs = jobRepo.getAllPartialJobs();
		if(jobs != null && !jobs.isEmpty()) {
			for(NXMLJob job: jobs) {
				File sourcedir = new File(job.getSourceDirectory());
	            if(sourcedir.exists()) {
	            	for ( File file : sourcedir.listFiles() ) {
					      if(file.getName().endsWith(".nxml")){
					          file.delete();
					      }
					 }
	            }
	            changeNXMLJobStatus("failed", job.getId());
			}
			System.out.println("Partial transfer cleaned successfully.");
			logger.info("Partial transfer cleaned successfully.");
			// The early return leaves the last log line to run only when no partial job was found.
			return;
		}
		else System.out.println("No Partial transfer found.");
		logger.info("No Partial transfer found.");
		
	}
	
	/**
	 * Builds one row per job with 13 columns: id, status, bag id, bag instance id, crosscheck id,
	 * source directory, record count, the transferred, error and waiting counts, then the created,
	 * updated and event timestamps.
	 */
	private List<List<String>> prepareSimpleReportData(List<NXMLJob> jobs) {
		List<List<String>> rowsList = new ArrayList<List<String>>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
		for(NXMLJob job: jobs) {
			List<String> data = new ArrayList<>();
			List<XMLRecords> records = recordRepo.getAllByJobId(job.getId().toString());
			
			data.add(job.getId().toString());
			data.add(job.getStatus());
			data.add(job.getBagId());
			data.add(job.getBagInstanceId());
			data.add(job.getCrossCheckId());
			data.add(job.getSourceDirectory());
			data.add(String.valueOf(records.size()));
			
			
			String created_at = sdf.format(job.getCreatedAt());
			String updated_at = "";
			String cts_updated_at = "";
			
			int file_transferred = 0;
			int files_with_error=0;
			int files_waiting = 0;

			
			for(XMLRecords record: records) {
				// Records with any other status add to the total count but to none of the three
				// buckets.
				if(record.getStatus().equals("waiting"))
					files_waiting++;
				else if(record.getStatus().equals("error"))
					files_with_error++;
				else if(record.getStatus().equals("transferred"))
					file_transferred++;
			}
			
			// A missing timestamp becomes an empty cell instead of a formatted date.
			if(job.getUpdatedAt() != null &&  !job.getUpdatedAt().equals("")) {
				updated_at = sdf.format(job.getUpdatedAt());
			}
			
			if(job.getEventCreatedAt() != null &&  !job.getEventCreatedAt().equals("")) {
				cts_updated_at = sdf.format(job.getEventCreatedAt());
			}
			
			data.add(String.valueOf(file_transferred));
			data.add(String.valueOf(files_with_error));
			data.add(String.valueOf(files_waiting));
			data.add(created_at);
			data.add(updated_at);
			data.add(cts_updated_at);
			
			rowsList.add(data);
		}
		
		return rowsList;
	}

	
	/**
	 * Builds one row per record, so jobs without records do not appear. Each row has 13 columns:
	 * six job fields, title number, file name and record status, then the job created, job
	 * updated, record updated and event timestamps.
	 */
	private List<List<String>> prepareDetailReportData(List<NXMLJob> jobs) {
		List<List<String>> rowsList = new ArrayList<List<String>>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		for(NXMLJob job: jobs) {
			List<XMLRecords> records = recordRepo.getAllByJobId(job.getId().toString());
			
			for(XMLRecords record: records) {
				List<String> data = new ArrayList<>();
				data.add(job.getId().toString());
				data.add(job.getStatus());
				data.add(job.getBagId());
				data.add(job.getBagInstanceId());
				data.add(job.getCrossCheckId());
				data.add(job.getSourceDirectory());
				data.add(String.valueOf(record.getTitleNo()));
				data.add(record.getFilename());
				data.add(record.getStatus());
				
				String created_at = sdf.format(job.getCreatedAt());
				String updated_at = "";
				String nxml_updated_at = "";
				String cts_updated_at = "";
				

				
				if(job.getUpdatedAt() != null &&  !job.getUpdatedAt().equals("")) {
					updated_at = sdf.format(job.getUpdatedAt());
				}

				if(job.getEventCreatedAt() != null &&  !job.getEventCreatedAt().equals("")) {
					cts_updated_at = sdf.format(job.getEventCreatedAt());
				}
				
				if(record.getUpdatedAt() != null &&  !record.getUpdatedAt().equals("")) {
					nxml_updated_at = sdf.format(record.getUpdatedAt());
				}
				
				data.add(created_at);
				data.add(updated_at);
				data.add(nxml_updated_at);
				data.add(cts_updated_at);
				
				rowsList.add(data);
			}
		}
		return rowsList;
	}


	/**
	 * Prints id, bag id, bag instance id and crosscheck id for each running job, using the simple
	 * report layout.
	 */
	public void listAllRunningJobs() {
		List<List<String>> rowsList = new ArrayList<List<String>>();
		List<NXMLJob> jobs = jobRepo.getJobsByStatus("running");
		
		for(NXMLJob job: jobs) {
			List<String> data = new ArrayList<>();
			data.add(job.getId().toString());
			data.add(job.getBagId());
			data.add(job.getBagInstanceId());
			data.add(job.getCrossCheckId());
			
			rowsList.add(data);
		}
		
		if(rowsList.size() > 0) {
			CommonUtil.printReport("simple", false, rowsList);
		}
		else {
			System.out.println("No record found.");
			logger.info("No record found.");
		}
		
	}
	
	/**
	 * False for an unknown id as well as for any status other than running.
	 */
	public boolean isRunningJob(Long id) {
		NXMLJob job = jobRepo.getJobById(id);
		if(job != null && job.getStatus().equals("running")) return true;
		else return false;
	}
	
	/**
	 * Prints only the stored system id and URL. The ingest directory and spreadsheet name are not
	 * shown.
	 */
	public void showDetails() {
		Configuration conf = configRepo.getOneOrCreateOne();
		System.out.println("System Id = " + conf.getSystemId());
		System.out.println("URL = " + conf.getURL());
	
	}
	
	/**
	 * Prints the encrypted form of the given text and the result of decrypting that again.
	 * Exceptions are only logged.
	 */
	public void showPass(String pass) {
		String str;
		try {
			str = EncryptDecryptUtil.encrypt(pass);
			System.out.println("Encrypt= " + str);
			System.out.println("Decrypt= " + EncryptDecryptUtil.decrypt(str));
		} catch (Exception e) {
			logger.error(e.toString());
		}
	
	}

}
