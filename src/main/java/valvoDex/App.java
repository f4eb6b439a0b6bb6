/*
 * Runs one command-line action for preparing and tracking file transfers. args4j first fills the
 * option fields and the argument list. doMain then tests the flags in a fixed order and runs the
 * first one set, returning afterwards. Values are read from the system console, and the work is
 * delegated to AppUtil. The credentials, setup and both create commands first bind a fixed
 * loopback port, so a second copy of the program cannot run those commands at the same time.
 */
package valvoDex;

import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.kohsuke.args4j.Argument;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;
import org.kohsuke.args4j.spi.BooleanOptionHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import utils.AppUtil;

public class App {

	// Application is configured to run on one port
	private static final int PORT = 9999;
	/**
	 * Kept in a static field so the bound socket stays referenced for the whole run; nothing here
	 * closes it, so the port stays held until the process ends.
	 */
	private static ServerSocket socket;
	public static boolean terminated=true;
	/**
	 * One helper per App instance; doMain reads its jobID after a failed transfer to mark that
	 * job.
	 */
	private AppUtil appUtil;
	
	static Logger logger = LoggerFactory.getLogger(App.class);
	
	/**
	 * Only sets a flag; the matching branch in doMain prompts for directory, Excel name, API URL
	 * and system id and saves them through AppUtil.
	 */
	@Option(name="--setup",handler=BooleanOptionHandler.class,usage="Performs a check to ensure that CTS credentials are current and valid.")
	private boolean setup;
	
	@Option(name="--credentials",handler=BooleanOptionHandler.class,usage="Check CTS credentials are current and valid.")
	private boolean credentials;
	
	/**
	 * Boolean flags can be combined on the command line, but doMain acts only on the first set
	 * flag in its check order, so --create-base-xlsx wins over --create-nxml.
	 */
	@Option(name="--create-base-xlsx",handler=BooleanOptionHandler.class,
			usage="Requires the user to point the application to a directory containing all vetted, selected files for transfer to PCWA. The application then creates a document and automatically populates a subset of the fields. The user will then populate the fields requiring manual entry and finalize before running the create-nxml command.")
	private boolean createXlsx;
	
	@Option(name="--create-nxml",handler=BooleanOptionHandler.class,
			usage="Prior to running this command the user should have a directory containing only the vetted selection of files and the completed base-xlsx. When the nxml command is run hidden files and xlsx files are ignored. This command will validate that fields in the xlsx are populated, that Online and Archive fields contain True or False values, that all files referenced in the xlsx are present, and that there are no files that exist in the directory that not referenced in the xlsx file.")
	private boolean createXml;
	
	@Option(name="--update",handler=BooleanOptionHandler.class,
			usage="Scans the ingest directory for files that have been successfully ingested, as indicated by their"
					+ " removal from the directory, produced errors, as indicated by the presence of nxml files with appended with \u00ef\u00bf\u00bd.err\u00ef\u00bf\u00bd,"
					+ " or are still awaiting ingest, as indicated by their unaltered status in the directory. This updated information"
					+ " populates the local application\u00ef\u00bf\u00bds database. Once all files for a given job have succeeded and/or failed CTS will be updated.")
	private boolean update;
	
	@Option(name="--report-running-jobs",handler=BooleanOptionHandler.class,
			usage="Create a report containing all jobs that have been started but not completed on the computer running the application.")
	private boolean reportRunningJobs;
	
	@Option(name="--report-complete-jobs",handler=BooleanOptionHandler.class,
			usage="Create a report containing all jobs that have been completed on the computer running the application.")
	private boolean reportCompleteJobs;
	
	@Option(name="--report-all",handler=BooleanOptionHandler.class,
			usage="Create a report containing all jobs, regardless of status, that have been initiated on computer running the application.")
	private boolean reportAll;
	
	@Option(name="--clean-dir",handler=BooleanOptionHandler.class,
			usage="Clean the source directory in case of partial transfer.")
	private boolean clean;
	
	@Option(name="--cancel-job",handler=BooleanOptionHandler.class,
			usage="Cancel running job.")
	private boolean cancelJob;
	
	/**
	 * Collects every token that is not an option, in order; the report branch reads them as
	 * modifiers and the cancel branch reads the first as a job id.
	 */
	@Argument
	private List<String> arguments=new ArrayList<String>();
	
	public App(){
		appUtil=new AppUtil();
	}
	
	public static void main(String[] args) {	
		
		// The database and the log are kept in valvodex.home, by default ~/.valvoDex.
		System.setProperty("valvodex.home", System.getProperty("valvodex.home", System.getProperty("user.home") + File.separator + ".valvoDex"));
		
		// Only IOException is caught, and the error branches inside doMain return normally, so
		// "Done" is logged even when a command stopped with an error message.
		try {
			
			new App().doMain(args);
			logger.info("Done");
			
		} catch (IOException e) {
			logger.error(e.toString());
		}

	}

	public void doMain(String[] args) throws IOException {
		
		CmdLineParser parser=new CmdLineParser(this);
		try {
			parser.parseArgument(args); 
		  
			// Usage is printed but flow continues; with no arguments every flag is false, so no
			// branch below runs and the method simply ends.
			if( args.length <= 0 ){
				logger.info("No option selected.");
				System.out.println("Given Options are");
				parser.printUsage(System.out);
			}
			
			if(credentials){
				
				// checkIfRunning returns false when the port is taken, and the branch then returns
				// without prompting.
				if(checkIfRunning()){
					
					String username=getInput("Username: ", false, true);
					String password=getInput("Password: ", true, true);
					appUtil.validateUser(username, password);
				
				}
				
				return;
			}
			
			if(setup){
				
				if(checkIfRunning()){
					
					// These prompts are optional, so an empty answer is accepted and passed on to
					// saveConfiguration as is.
					String directory=getInput("Ingest directory(/navccapp1/navccnas1/AFC): ", false, false);
					String excel=getInput("Excel file name(baseFile.xlsx): ", false, false);
					String url=getInput("CTS API URL(https://cts.example/transfer): ", false, false);
					String systemId=getInput("System Id: ", false, false);
					
					// defaultString turns a null answer into "", so the File can be built without
					// a null argument; the directory test below is skipped for null or empty
					// input.
					File file=new File(StringUtils.defaultString(directory));
					
					if (directory!=null && !directory.equals("") && !file.isDirectory()) {
						System.err.println("Not a directory");
						logger.error("Not a directory "+directory);
						return;
					}
					
					// An empty name skips this check, but a non-empty one must end in ".xlsx",
					// e.g. "base" is rejected and the message suggests "base.xlsx".
					if (excel!=null && !excel.equals("") && !(excel.endsWith(".xlsx"))) {
						System.out.println("Invalid extension for Excel file must have .xlsx extension. eg. "+excel+".xlsx");
						logger.info("Invalid extension for Excel file must have .xlsx extension");
						return;
					} 
					
					appUtil.saveConfiguration(directory, excel, url, systemId);
					
					System.out.println("Basic application setup successfully.");
					logger.info("Basic application setup successfully.");

				}
				
				return;
			}
			
			if(createXlsx){
				
				//Proceed only if no other instance is running
				if(checkIfRunning()){
					
					if(appUtil.checkCurrentCTSUser()){
						
						// Required input, so getInput keeps prompting until a non-empty line is
						// read.
						String source=getInput("Source Directory: ",false,true);
						
						File file=new File(source);
						
						if (file.isDirectory()) {
							
							if(appUtil.createXlsx(source)){
								System.out.println("Base xlsx created successfully at source directory.");
								logger.info("Base xlsx created successfully at source directory.");
							} else{
								System.err.println("Error occured while creating base xlsx. Please contact support.");
								logger.error("Error occured while creating base xlsx. Please contact support.");
							}
							
						} else{
							System.err.println("Not a directory");
							logger.error("Not a directory "+source);
							return;
						}
					}else{
						System.err.println("Please provide valid CTS User credentials.");
						logger.error("Please provide valid CTS User credentials.");
					}
	
				}
				
				return;
			}
			
			if(createXml){
				
				if(checkIfRunning()){
					
					if(appUtil.checkCurrentCTSUser()){
						
						String source=getInput("Source Directory: ",false,true);
						String xlsx=getInput("Excel File Location: ",false,true);
						String bagId=getInput("CTS bag-instance id: ",false,true);
						String crossCheck=getInput("Cross check id: ",false,true);
						
						// isNumeric accepts only digits, so "123" passes while "-5" or "1.0" are
						// rejected; this runs before any path is checked.
						if (!StringUtils.isNumeric(bagId)) {
							System.err.println("Bag Instance ID must be integer.");
							logger.error("Bag Instance ID must be integer.");
							return;
						}
							
						File file = new File(source);
						File xlsxFile=new File(xlsx);
					
						if (!file.isDirectory()) {
							System.err.println("Not a directory");
							logger.error("Not a directory "+source);
							return;
						}
						
						// The file must exist as a regular file, and its name only has to end in
						// the letters xlsx.
						if(xlsxFile.isFile() && xlsxFile.getName().endsWith("xlsx")){
							
							System.out.println("Validating Bag Instance Id...");
							
							if(appUtil.validateBagInstanceId(bagId)){
								
								// Runs only after the bag instance id was accepted; each failed
								// step prints its own message and returns.
								if(appUtil.validateBagId()){
									
									System.out.println("Validating Cross Check Id...");
									
									if(appUtil.validateCrossCheckId(crossCheck)){
		
										if(!appUtil.transferFiles(source,xlsx,bagId,crossCheck)){
											// jobID is empty or null when the transfer failed
											// before a job was recorded; in that case no job
											// status is changed.
											if(appUtil.jobID!=null && !appUtil.jobID.equals("")){
												appUtil.changeNXMLJobStatus("failed", Long.valueOf(appUtil.jobID));
											}
										}
										
									} else{
										System.err.println("Crosscheck ID does not exist in bag record.");
										logger.info("Crosscheck ID does not exist in bag record.");
										return;
									}
									
								} else{
									System.err.println("Specified bag does not exists.");
									logger.info("Specified bag does not exists.");
									return;
								}
								
							} else{
								System.err.println("Either bag instance is not valid or CTS API URl is incorrect.");
								logger.info("Either bag instance is not valid or CTS API URl is incorrect.");
								return;
							}
							
						} else{
							System.err.println("Provide valid excel file path.");
							logger.error("Provide valid excel file path "+xlsx);
							return;
						}
					} else{
						System.err.println("Please provide valid CTS User credentials.");
						logger.error("Please provide valid CTS User credentials.");
					}
				}
				return;
			}
			
			if(update){
				
				// Unlike the create commands, update does not take the port lock; it only needs a
				// saved system id.
				if(appUtil.systemIDExisted()){
					
					if(appUtil.updateAllJobs()){
						System.out.println("Jobs updated successfully.");
						logger.info("Jobs updated successfully.");
						
					} else{
						System.err.println("Error occured while updating job.");
						logger.error("Error occured while updating job.");
					}
					
				} else{
					System.out.println("Please provide System Id for export event.");
					logger.info("Please provide System Id for export event.");
					
				}
				
				return;
			}
			
			if(reportRunningJobs || reportCompleteJobs || reportAll){
				
				String type="";
					
					// Precedence is running, then completed, then all; e.g. --report-running-jobs
					// with --report-all gives "running".
					if(reportRunningJobs){
						type="running";
					} else if(reportCompleteJobs){
						type="completed";
					} else {
						type="all";
					}	
					
					// Slot 0 marks csv, slot 1 detail-report, slot 2 dry-run; each holds 0 or 1.
					int[] options=new int[3];
					
					if(!arguments.isEmpty()){
						
						int size=arguments.size();
						
						// Matching ignores case, and any unrecognised argument aborts the whole
						// report before anything is produced.
						for(int i=0;i<size;i++){
							if(arguments.get(i).equalsIgnoreCase("csv")){
								options[0]=1;
							}else if(arguments.get(i).equalsIgnoreCase("detail-report")){
								options[1]=1;
							}else if(arguments.get(i).equalsIgnoreCase("dry-run")){
								options[2]=1;
							} else{
								System.out.println("Report command doesn't accept argument: "+arguments.get(i));
								logger.info("Not a valid command.");
								return;
							}
						}
						
						if(options[0]==1){
							
							String path= getInput("CSV Report Path: ",false,true);
							
							File file=new File(path);
							
							if (!file.isDirectory()) {
								System.err.println("Not a directory");
								logger.error("Not a directory "+path);
								return;
							}
							
							boolean created;
							// Arguments to reportJobs are type, detail, csv, path, dry-run; e.g.
							// "csv dry-run" becomes (type, false, true, path, true).
							if(options[1]==1 && options[2]==1){
								created=appUtil.reportJobs(type, true, true, path, true);
							}else if(options[2]==1){
								created=appUtil.reportJobs(type, false, true, path, true);
							}else if(options[1]==1){
								created=appUtil.reportJobs(type, true, true, path, false);
							} else{								
								created=appUtil.reportJobs(type, false, true, path, false);
							}
							
							// Nothing is printed when reportJobs returns false.
							if(created){
								System.out.println("CSV Report created successfully.");
								logger.info("CSV Report created successfully.");
							}
							
						} else{
							
							// Without csv no path is asked for, and an empty path is passed with
							// csv set to false.
							if(options[1]==1 && options[2]==1){
								appUtil.reportJobs(type, true, false, "", true);
							}else if(options[2]==1){
								appUtil.reportJobs(type, false, false, "", true);
							}else if(options[1]==1){
								appUtil.reportJobs(type, true, false, "", false);
							}else{								
								return;
							}
						}
						
					} else{
						// No arguments gives a plain report with detail, csv and dry-run all off.
						appUtil.reportJobs(type, false, false, "", false);
					}
					
				return;
			}
			
			if(cancelJob){
				
				if(!arguments.isEmpty()){
					
					// Only the first argument is used; one that is not a number names no job (-1).
					Long jobId=NumberUtils.toLong(arguments.get(0), -1L);
					
					// The id is acted on only when AppUtil reports it as a running job; otherwise
					// an error is printed.
					if(appUtil.isRunningJob(jobId)){
						appUtil.changeNXMLJobStatus("cancelled", jobId);
						logger.info("Job cancelled successfully.");
						System.out.println("Job cancelled successfully.");
					} else{
						logger.error("Please provide valid job id to cancel job. Use --list-jobs command to list running jobs.");
						System.err.println("Please provide valid job id to cancel job. Use --list-jobs command to list running jobs.");
					}
					
				} else{
					// Without a job id, the running jobs are listed instead of cancelling
					// anything.
					appUtil.listAllRunningJobs();
				}
				
				return;
			}
			
			// The last check, so it needs no return; it runs only when none of the earlier flags
			// was set.
			if(clean){
				appUtil.cleanDirectory();
			}
			
		} catch (CmdLineException e) {
			// Raised by parseArgument for an unknown option or a bad token, so no command runs and
			// usage goes to stderr.
			logger.error("Invalid option selected.");
			System.err.println("Select option fron given list");
			parser.printUsage(System.err);
		}
	}
	
	/**
	 * Reads one line from the system console and exits the process with status 0 when no console
	 * is attached, e.g. when input is redirected. A required value is prompted for again until it
	 * is non-empty. A password is read without echo, always under the fixed prompt "Password: "
	 * rather than the prompt argument. An optional value is returned exactly as readLine gave it,
	 * which may be empty.
	 */
	private static String getInput(String prompt, boolean password, boolean required) {
		
		Console console = System.console();
		String input = null;
		
		if (console == null) {
			System.out.println("Couldn't get Console instance.");
			logger.error("Couldn't get Console instance.");
			System.exit(0);
		}

		if (required) {
			
			while (input == null || input.isEmpty()) {
				
				if (!password) {
					
					input = console.readLine(prompt);
					
				} else {
					
					char passwordArray[] = console.readPassword("Password: ");
					// readPassword can return null, so the result is mapped to null and the loop
					// prompts again.
					input = passwordArray == null ? null : new String(passwordArray);
				}
				
			}
			
			return input;
			
		} else  {
			
			input = console.readLine(prompt);
			
			return input;
		}

	}
	
	private static boolean checkIfRunning() {
		try {
			//Bind to the loopback adapter; failure to bind means another instance holds the port
			byte[] addressBytes = new byte[4];
			
			addressBytes[0] = 127;
			addressBytes[3] = 1;
			
			socket = new ServerSocket(PORT, 0, InetAddress.getByAddress(addressBytes));
			
			return true;
		}
		catch (BindException e) {
			System.err.println("Already running.");
			return false;
		}
		catch (IOException e) {
			System.err.println("Unexpected error.");
			e.printStackTrace();
			return false;
		}
	}

}
