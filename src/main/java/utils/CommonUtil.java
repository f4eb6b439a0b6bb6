/*
 * Builds a spreadsheet that lists a directory's files, with default Online and Archive values and
 * empty Title Number, Carrier Number and PCWA property ID cells, then reads that sheet back one
 * file name at a time. The read both validates the row and, on request, joins its values with " |
 * ". createNXML splits that string into an indented XML carrier file holding the file's SHA-1
 * digest, and saves a record through XMLRecordsRepo. readExcelAndGenerateNXML drives this per
 * file, so the sheet's empty columns must be filled in before it runs or each file is rejected.
 * The static header lists and DataFormatter are shared by the report printers and the duplicate
 * checks.
 */
package utils;

import au.com.bytecode.opencsv.CSVWriter;

import entity.XMLRecords;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import repository.XMLRecordsRepo;

/**
 * 
 * Common Utility to provide all the utilities.
 *
 */
public class CommonUtil {
	/**
	 * Failures in the methods below are logged here and turned into return values such as false or
	 * "error" rather than thrown.
	 */
	static Logger logger = LoggerFactory.getLogger(CommonUtil.class);

	/**
	 * Column order of the sheet: name, path, online, archive, title, carrier, property ID.
	 * readXLSXFile indexes this array by cell column index to name the column in its messages, and
	 * checkCarrierKeyRelation reads columns 4 and 5 by position.
	 */
	static String[] xlsxHeader  = {"File Name", "File Path", "Online", "Archive", "Title Number", "Carrier Number", "PCWA property ID"};
	/**
	 * Thirteen labels, matched by the thirteen alignments printReport sets for detailed reports.
	 */
	static List<String> runningJobDetail = Arrays.asList("JOB ID","JOB STATUS","BAG ID","BAG INSTANCE ID","CROSSCHECK ID","SOURCE DIR","TITLE NUMBER","FILENAME","STATUS","CREATED AT","JOB UPDATED AT","NXML RECORD UPDATED AT","CTS UPDATED AT");
	static List<String> runningJobSimple = Arrays.asList("JOB ID","JOB STATUS","BAG ID","BAG INSTANCE ID","CROSSCHECK ID","SOURCE DIR","FILE COUNT","FILES TRANSFERRED","FILES WITH ERROR","FILES WAITING","CREATED AT","JOB UPDATED AT","CTS UPDATED AT");
	/**
	 * Four labels, used only when printReport is given type "simple".
	 */
	static List<String> jobList = Arrays.asList("JOB ID","BAG ID","BAG INSTANCE ID","CROSSCHECK ID");
	/**
	 * Shared formatter that returns cell text as the sheet shows it, so a numeric 12 is compared
	 * as "12" rather than "12.0".
	 */
	static DataFormatter formatter = new DataFormatter();
	
	
	/**
	 * To write the list of BAG of files with default values.
	 * @param path
	 * @param filename
	 * @return
	 */
	public static boolean writeXLSXFile(String path, String filename) {
 
		// The workbook is saved inside the directory being listed, which is why the loop below
		// skips filename.
		String excelFileName = path + File.separator + filename;//name of excel file
 
		String sheetName = "Sheet1";//name of sheet     
		XSSFWorkbook wb = new XSSFWorkbook();
		XSSFSheet sheet = wb.createSheet(sheetName) ;     
		// Row 0 holds the headers; every reader starts at row 1 to skip it.
		XSSFRow headerRow =  sheet.createRow(0);
		//iterating header columns
		int col = 0;
 			for (String header : xlsxHeader){
 				XSSFCell headerCell = headerRow.createCell(col);
				headerCell.setCellValue(header);
				col += 1;
 			}
            
		// Starting Rows
		int rowIndex = 1;
		File directory = new File(path);
		// Row order follows the order listFiles returns. If path is not a readable directory,
		// listFiles returns null and the loop throws.
		for (File file : directory.listFiles()) {
			// Skips names starting with a dot, hidden files, names containing ".err", the workbook
			// itself, Office lock files starting "~$", and directories. readExcelAndGenerateNXML
			// also skips ".tmp" names, so such a file gets a row here but no NXML.
			if ((file.getName().charAt(0) != '.') && (!file.isHidden()) && (!file.getName().contains(".err")) && (!file.getName().equals(filename)) && (!file.getName().startsWith("~$")) && (file.isFile())) {
				XSSFRow dataRow =  sheet.createRow(rowIndex);
				
				XSSFCell nameCell = dataRow.createCell(0);
				nameCell.setCellType(XSSFCell.CELL_TYPE_STRING);
				nameCell.setCellValue(file.getName());
				
				XSSFCell pathCell = dataRow.createCell(1);
				pathCell.setCellType(XSSFCell.CELL_TYPE_STRING);
				pathCell.setCellValue(file.getAbsolutePath());
				
				// Online and Archive both default to true; readXLSXFile only accepts boolean cells
				// in these columns.
				XSSFCell onlineCell = dataRow.createCell(2);
				onlineCell.setCellType(XSSFCell.CELL_TYPE_BOOLEAN);
				onlineCell.setCellValue(true);
				
				XSSFCell archiveCell = dataRow.createCell(3);
				archiveCell.setCellType(XSSFCell.CELL_TYPE_BOOLEAN);
				archiveCell.setCellValue(true);
				
				// Title, carrier and property start empty. readXLSXFile reports any of them still
				// empty, so they must be filled before NXML generation.
				XSSFCell titleCell = dataRow.createCell(4);
				titleCell.setCellType(XSSFCell.CELL_TYPE_NUMERIC);
				titleCell.setCellValue("");
				
				XSSFCell carrierCell = dataRow.createCell(5);
				carrierCell.setCellType(XSSFCell.CELL_TYPE_NUMERIC);
				carrierCell.setCellValue("");
				
				XSSFCell propertyCell = dataRow.createCell(6);
				propertyCell.setCellType(XSSFCell.CELL_TYPE_STRING);
				propertyCell.setCellValue("");
				
				rowIndex += 1;
			}
		}
		
		// Returns true only once the workbook is written. A failure to open or write the file is
		// logged and gives false.
		try
		{
		FileOutputStream fileOut =  new FileOutputStream(excelFileName);
		 
			//write this workbook to an Outputstream.
			wb.write(fileOut);
			fileOut.flush();
			fileOut.close();
			return true;
		} catch (FileNotFoundException e) {
			logger.error(e.toString());
			logger.trace(e.getMessage());
			return false;
		} catch (IOException e) {
			logger.error(e.toString());
			logger.trace(e.getMessage());
			return false;
		}
	}
	
	/**
	 * To read from the excel file and return file details by default XML format.
	 * Can also be used to check integrity of all the values.
	 * @param filename
	 * @param search
	 * @return values if found else not found or the integrity error.
	 */
	public static String readXLSXFile(String filename, String search, boolean xml) {
		// With xml true, a valid row yields e.g. "a.mov | /d/a.mov | true | true | 12 | 3 | 45".
		// With xml false, a valid row yields "", so callers tell success from the error and "not
		// found" messages by the returned text.
		String output = "";
		try {
			InputStream inputStream = new FileInputStream(filename);
			XSSFWorkbook wb = new XSSFWorkbook(inputStream);
			XSSFSheet sheet = wb.getSheetAt(0);

			for(int i = 1; i <= sheet.getLastRowNum(); i++) {
				XSSFRow row = sheet.getRow(i);
				
				// A missing first cell is created as blank, so an empty name never matches a real
				// file name.
				XSSFCell cell = row.getCell(0, Row.CREATE_NULL_AS_BLANK);
				
				// Only the first row whose name matches is checked; later rows with the same name
				// are never read.
				if(cell.getStringCellValue().equals(search)) {
					if(xml == true) {
						output += search;
					}
					// getLastCellNum is one past the last cell index, so the loop checks columns 1
					// up to the row's last defined cell. Columns beyond it are not checked.
					for(int cn=1; cn < row.getLastCellNum(); cn++) {
						cell = row.getCell(cn, Row.CREATE_NULL_AS_BLANK);
						// Any blank cell stops the check, e.g. "Title Number is empty for a.mov".
						if(cell.getCellType() == Cell.CELL_TYPE_BLANK) {
							return xlsxHeader[cell.getColumnIndex()] + " is empty for " + search;
						} else {
							if (cn == 1) {
								String value = cell.getStringCellValue();
								if(value.isEmpty() || value == null) {
									return xlsxHeader[cell.getColumnIndex()] + " is empty for " + search;
								} else {
									if(xml == true){
										output += " | " + value;
									}
								}
							} else if((cn == 2) || (cn == 3)) {
								// Online and Archive must be real boolean cells; the text "true"
								// typed as a string is rejected.
								if(cell.getCellType() != Cell.CELL_TYPE_BOOLEAN) {
									return xlsxHeader[cell.getColumnIndex()] + " can have boolean(true/false) only.";
								} else {
									Boolean value = cell.getBooleanCellValue();
									if(value == null || value.equals("")) {
										return xlsxHeader[cell.getColumnIndex()] + " is empty for " + search;
									} else {
										if(xml == true) {
											output += " | " + value;
										}
									}
								}
							} else if((cn == 4) || (cn == 5) || (cn == 6)) {
								// Numeric cells must be above zero and are emitted truncated, so
								// 12.7 becomes "12". Numeric 0 is rejected here, while text "0"
								// passes the isInteger check below.
								if(cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
									double value = cell.getNumericCellValue();
									if(value <= 0) {
										return xlsxHeader[cell.getColumnIndex()] + " is empty for " + search;
									} else {
										if(xml == true){
											output += " | " + (int)value;
										}
									}
								} else {
									String value = cell.getStringCellValue();
									if(value.isEmpty() || value == null) {
										return xlsxHeader[cell.getColumnIndex()] + " is empty for " + search;
									} else if(!isInteger(value)) {
										return xlsxHeader[cell.getColumnIndex()] + " must be integer. String given for " + search;
									} else if(xml == true){
										output += " | " + value;
									}
								}
							}
						}
					}
					// Returns after the first matching row, whether or not xml is set.
					return output;
				}
			}
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage());
			return "error";
		} catch (IOException e) {
			logger.error(e.getMessage());
			return "error";
		}
		// Reached only when no data row's first cell equals search.
		return search + " not found in excel file.";
	}
	
	/**
	 * To check if the string can be converted to Integer or not.
	 * @param s
	 * @return boolean
	 */
	public static boolean isInteger(String s) {
	    // parseInt accepts an optional sign and digits only. "1.5", " 7" and "3000000000" (beyond
	    // int range) all give false, and each rejection is logged at error level.
	    try { 
	        Integer.parseInt(s); 
	    } catch(NumberFormatException e) { 
	    	logger.error(e.toString());
	        return false; 
	    } catch(NullPointerException e) {
	    	logger.error(e.toString());
	        return false;
	    }
	    // only got here if we didn't return false
	    return true;
	}
	
	/**
	 * To calculate the SHA1 hash value of a file for the NXML files. 
	 * @param input
	 * @return String hash
	 */
	public static String getSHA1(String input) {
	    // Streams the file in 8192-byte chunks, so large media files are never loaded whole. A
	    // missing file or unknown algorithm returns "error", which createNXML would write as the
	    // digest.
	    try {
	        FileInputStream fis = new FileInputStream(input);
	        MessageDigest md = MessageDigest.getInstance("SHA1");

	        //Using MessageDigest update() method to provide input
	        byte[] buffer = new byte[8192];
	        int numOfBytesRead;
	        while( (numOfBytesRead = fis.read(buffer)) > 0){
	            md.update(buffer, 0, numOfBytesRead);
	        }
	        fis.close();
	        byte[] hash = md.digest();
	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < hash.length; i++) {
	            // Masking with 0xff stops negative bytes from sign-extending. A single hex digit
	            // gets a leading zero, so 0x0A becomes "0a" and the 20-byte digest gives 40
	            // characters.
	            String hex = Integer.toHexString(0xff & hash[i]);
	            if(hex.length() == 1) hexString.append('0');
	            hexString.append(hex);
	        }
	        return hexString.toString();
	    } catch(IOException ex){
	    	logger.error(ex.getMessage());
	        return "error" ;
	    } catch (NoSuchAlgorithmException ex) {
	    	logger.error(ex.getMessage());
	    	return "error";
		}
	}
	
	/**
	 * To generate NXML for each file using data from excel sheet.
	 * @param source
	 * @param xlsx
	 */
	public static void readExcelAndGenerateNXML(String source, String xlsx, String jobId, String nxmlDirName) {
		File excel = new File(xlsx);
		
		File directory = new File(source);
		// For each eligible file, the row is read with xml true and the result goes to createNXML,
		// which writes into the same source directory.
		for (File file : directory.listFiles()) {
			// Same filters as writeXLSXFile, except that ".err" must end the name and ".tmp" names
			// are also skipped.
			if ((file.getName().charAt(0) != '.') && (!file.isHidden()) && (!file.getName().endsWith(".err")) && (!file.getName().equals(excel.getName())) && (!file.getName().endsWith(".tmp")) && (!file.getName().startsWith("~$")) && (file.isFile())) {
				try {
					String output = readXLSXFile(xlsx, file.getName(), true);
					System.out.println("Creating NXML for " + file.getName());
					// When readXLSXFile returns a message instead of row data, the split in
					// createNXML yields too few fields. The resulting exception is caught below,
					// so that file gets no NXML and the rest continue.
					createNXML(output, directory.toString(), jobId);
				} catch (Exception e) {
					logger.error(e.toString());
				}
			}
		}
	}
	
	
	/**
	 * To create the NXML file and save it to the specified folder.
	 * @param data
	 * @param path
	 */
	public static void createNXML(String data, String path, String jobId) {
		try {
			// Pattern.quote is needed because a bare "|" is regex alternation. The fields are 0
			// name, 1 path, 2 online, 3 archive, 4 title, 5 carrier, 6 property.
			String[] xmlData = data.split(Pattern.quote(" | "));
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			// root elements
			Document doc = docBuilder.newDocument();
			Element rootElement = doc.createElement("ingestPackage");
			doc.appendChild(rootElement);
			Attr xmlnsAttr = doc.createAttribute("xmlns");
			xmlnsAttr.setValue("http://navcc.loc.gov/ingest/");
			rootElement.setAttributeNode(xmlnsAttr);
			
			Element carriers = doc.createElement("carriers");
			rootElement.appendChild(carriers);
			
			Element carrier = doc.createElement("carrier");
			carriers.appendChild(carrier);
			
			//filename, sha1Digest, titleNumber, carrierNumber, propertiesId, online, archive
			Element filename = doc.createElement("filename");
			// Elements are written in a different order from the fields: the digest follows the
			// name, and online and archive come last.
			filename.appendChild(doc.createTextNode(xmlData[0])); // File Name
			carrier.appendChild(filename);
			
			Element sha1Digest = doc.createElement("sha1Digest");
			// The digest is computed from the absolute path stored in the sheet, not from path and
			// the file name.
			sha1Digest.appendChild(doc.createTextNode(getSHA1(xmlData[1]))); // Hash
			carrier.appendChild(sha1Digest);
			
			Element titleNumber = doc.createElement("titleNumber");
			titleNumber.appendChild(doc.createTextNode(xmlData[4])); // Title Number
			carrier.appendChild(titleNumber);
			
			Element carrierNumber = doc.createElement("carrierNumber");
			carrierNumber.appendChild(doc.createTextNode(xmlData[5])); // Carrier Number
			carrier.appendChild(carrierNumber);
			
			Element propertiesId = doc.createElement("propertiesId");
			propertiesId.appendChild(doc.createTextNode(xmlData[6])); // Property ID
			carrier.appendChild(propertiesId);
			
			Element online = doc.createElement("online");
			online.appendChild(doc.createTextNode(xmlData[2])); // Online
			carrier.appendChild(online);
			
			Element archive = doc.createElement("archive");
			archive.appendChild(doc.createTextNode(xmlData[3])); // Archive
			carrier.appendChild(archive);

			// Returns the base name of the file by removing the extension, if it has one
			String baseName = xmlData[0].contains(".") ? xmlData[0].substring(0, xmlData[0].lastIndexOf('.')) : xmlData[0];// from the filename
			// A second file of the same base name, e.g. a.wav after a.mov, keeps its extension: a.wav.nxml.
			if(new File(path + File.separator + baseName + ".nxml").exists()) baseName = xmlData[0];
			
			// write the content into xml file
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			
			// Output has no XML declaration and is indented by two spaces, through the
			// transformer's implementation-specific indent-amount property.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(path + File.separator + baseName + ".nxml"));
			transformer.transform(source, result);

			// Saving entry of NXML file in db
			XMLRecords record = new XMLRecords();
			 
			record.setJobId(jobId);
			// Integer.valueOf turns text "0012" into 12. A NumberFormatException is not caught
			// here and reaches the catch in readExcelAndGenerateNXML after the file is already
			// written.
			record.setCarrierNo(Integer.valueOf(xmlData[5]));
			record.setTitleNo(Integer.valueOf(xmlData[4]));
			record.setFilename(xmlData[0]);
			// The stored path repeats the path used for the StreamResult so that the record points
			// at the file just written.
			record.setNxmlPath(path + File.separator + baseName + ".nxml");
			
			XMLRecordsRepo recordRepo = new XMLRecordsRepo();
			// The file is written before the record is saved, so a failed save leaves an NXML file
			// with no record.
			recordRepo.save(record);
		} catch (ParserConfigurationException ex) {
			// These handlers only log. The method returns nothing, so callers cannot tell that no
			// file or record was produced.
			logger.error(ex.getMessage());
		} catch (TransformerConfigurationException ex) {
			logger.error(ex.getMessage());
		} catch (TransformerException ex) {
			logger.error(ex.getMessage());
		} catch (DOMException ex) {
			logger.error(ex.getMessage());
		}
	}
	
	/**
	 * To print the Job List data.
	 * @param type
	 * @param detail
	 * @param rowsList
	 * @return true if successful else false.
	 */
	public static boolean printReport(String type, boolean detail, List<List<String>> rowsList) {
		try {
			// Type "simple" selects the four-column jobList. Otherwise detail chooses
			// runningJobDetail, and the default is runningJobSimple.
			List<String> headersList = runningJobSimple;
			if(type.equals("simple")){
				headersList = jobList;
			} else if(detail) {
				headersList = runningJobDetail;
			}
			
			// The width of 79 is used for both the board and the table.
			Board board = new Board(79);
			
			Table table = new Table(board, 79, headersList, rowsList);
			if(type.equals("simple")){
				// Each alignment list has one entry per header in the chosen list: 4, 13 and 13.
				List<Integer> colAlignList = Arrays.asList(Table.ALIGN_CENTER, Table.ALIGN_CENTER, Table.ALIGN_CENTER, Table.ALIGN_CENTER);
				table.setColAlignsList(colAlignList);
				table.setGridMode(Table.GRID_FULL).setRowHeight(4);
			} else if(detail){
				List<Integer> colAlignList = Arrays.asList(Table.ALIGN_CENTER, Table.ALIGN_CENTER, Table.ALIGN_CENTER, Table.ALIGN_CENTER,
						Table.ALIGN_CENTER, Table.ALIGN_CENTER, Table.ALIGN_CENTER, Table.ALIGN_CENTER, Table.ALIGN_CENTER, Table.ALIGN_CENTER,
						Table.ALIGN_CENTER, Table.ALIGN_CENTER, Table.ALIGN_CENTER);
				table.setColAlignsList(colAlignList);
				table.setGridMode(Table.GRID_FULL).setRowHeight(13);
				table.setHeaderHeight(8);
			} else {
				List<Integer> colAlignList = Arrays.asList(Table.ALIGN_CENTER, Table.ALIGN_CENTER, Table.ALIGN_CENTER, Table.ALIGN_CENTER,
						Table.ALIGN_CENTER, Table.ALIGN_CENTER, Table.ALIGN_CENTER, Table.ALIGN_CENTER, Table.ALIGN_CENTER, Table.ALIGN_CENTER,
						Table.ALIGN_CENTER, Table.ALIGN_CENTER, Table.ALIGN_CENTER);
				table.setColAlignsList(colAlignList);
				table.setGridMode(Table.GRID_FULL).setRowHeight(13);
			}
			
			Block tableBlock = table.tableToBlocks();

			board.setInitialBlock(tableBlock);

			board.build();
			String tableString = board.getPreview();

			// The table goes to standard output. A null type or any failure in building it is
			// caught below and gives false.
			System.out.println(tableString);
			return true;
		} catch (Exception e) {
			logger.error(e.toString());
			return false;
		}
	}
	
	/**
	 * To create CSV file for reports.
	 * @param path
	 * @param detail
	 * @param type
	 * @param data
	 * @return true if successful print else false.
	 */
	public static boolean createCsvReport(String path, boolean detail, String type, List<List<String>> data){
		// Labels depend only on detail; type appears only in the file name.
		List<String> labels = runningJobSimple;
		String detail_name = "";
		if(detail==true){
			labels = runningJobDetail;
			detail_name = "Detail";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	    Date time = new Date();
	    try {
			// Gives e.g. "RUNNINGJobsDetailReport_" plus a fourteen-digit timestamp. Two reports
			// of the same kind within one second share a name, and FileWriter overwrites the
			// first.
			CSVWriter writer = new CSVWriter(new FileWriter(path + File.separator + type.toUpperCase() + "Jobs" + detail_name + "Report_" + sdf.format(time) + ".csv"));
			String[] newLabels = new String[labels.size()];
			newLabels = labels.toArray(newLabels);
			writer.writeNext(newLabels);
			// Rows are written as given, with no check that their length matches the labels.
			for(List<String> row : data){
				String[] newValues = new String[row.size()];
				newValues = row.toArray(newValues);
				writer.writeNext(newValues);
			}
			writer.flush();
			writer.close();
			return true;
		} catch (IOException e) {
			logger.error(e.toString());
			return false;
		}
	}
	
	/**
	 * Check to ensure Carrier Number and Title Key are not repeated in excel.
	 * @param filename
	 * @return true if success else false if failed.
	 */
	public static boolean checkCarrierKeyRelation(String filename){
		try {
			InputStream inputStream = new FileInputStream(filename);
			XSSFWorkbook wb = new XSSFWorkbook(inputStream);
			XSSFSheet sheet = wb.getSheetAt(0);
			// Returns true only when no row qualifies. An open or read failure gives false, the
			// same as a found duplicate.
			for (int i = 1; i <= sheet.getLastRowNum(); i++) {
				XSSFRow row = sheet.getRow(i);
				// Columns 4 and 5 are Title Number and Carrier Number in xlsxHeader. Either may be
				// typed as a number or as text, so both are read as the text they show.
				XSSFCell cellCK = row.getCell(4, Row.CREATE_NULL_AS_BLANK);
				XSSFCell cellCN = row.getCell(5, Row.CREATE_NULL_AS_BLANK);
				String carrier_key = formatter.formatCellValue(cellCK);
				double carrier_no = NumberUtils.toDouble(formatter.formatCellValue(cellCN));
				
				// Returns false at the first row whose column 4 text occurs in another row and
				// whose column 4 and 5 pair recurs in a later row. Each helper call reopens the
				// workbook, so cost grows with the square of the row count.
				if(searchCarrierKey(filename, carrier_key, i) == true && searchCarrierNo(filename, carrier_key, (int) carrier_no, i) == true){
					return false;
				}
			}		
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage());
			return false;
		} catch (IOException e) {
			logger.error(e.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * Reports whether column 4 text equals carrier_key in any data row other than index. An
	 * unreadable file gives false.
	 */
	public static boolean searchCarrierKey(String filename, String carrier_key, int index){
		try {
			InputStream inputStream = new FileInputStream(filename);
			XSSFWorkbook wb = new XSSFWorkbook(inputStream);
			XSSFSheet sheet = wb.getSheetAt(0);

			for(int i = 1; i <= sheet.getLastRowNum(); i++) {
				XSSFRow row = sheet.getRow(i);
				XSSFCell cell = row.getCell(4, Row.CREATE_NULL_AS_BLANK);
				if(formatter.formatCellValue(cell).equals(carrier_key) && i != index){
					return true;
				}
			}
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage());
			return false;
		} catch (IOException e) {
			logger.error(e.getMessage());
			return false;
		}
		return false;
	}
	
	/**
	 * Scans only the rows after index, so each repeated pair is found from its earlier row.
	 * Carrier values are compared after truncation to int, so 3 and 3.9 match.
	 */
	public static boolean searchCarrierNo(String filename, String carrier_key, int carrier_no, int index){
		try {
			InputStream inputStream = new FileInputStream(filename);
			XSSFWorkbook wb = new XSSFWorkbook(inputStream);
			XSSFSheet sheet = wb.getSheetAt(0);

			for(int i = index+1; i <= sheet.getLastRowNum(); i++) {
				XSSFRow row = sheet.getRow(i);
				XSSFCell cell = row.getCell(4, Row.CREATE_NULL_AS_BLANK);
				XSSFCell numberCell = row.getCell(5, Row.CREATE_NULL_AS_BLANK);
				if(formatter.formatCellValue(cell).equals(carrier_key) && (int)NumberUtils.toDouble(formatter.formatCellValue(numberCell)) == carrier_no){
					return true;
				}			
			}
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage());
			return false;
		} catch (IOException e) {
			logger.error(e.getMessage());
			return false;
		}
		return false;
	}
}
