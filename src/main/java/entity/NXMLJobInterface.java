/*
 * Declares accessors for a stored job record: bag, bag instance and cross-check ids, ingest and
 * source directories, Excel path, status, state and three timestamps. The timestamp setters take
 * no argument, so the implementing class must pick each value itself.
 */
package entity;

import java.util.Date;

public interface NXMLJobInterface {

    Long getId() ;

    void setId(Long id);

    String getIngestDirectory();

    void setIngestDirectory(String ingestDirectory);

    String getBagId() ;

    void setBagId(String bagID);

    String getBagInstanceId() ;

    void setBagInstanceId(String bagInstanceId);

    String getCrossCheckId();

    void setCrossCheckId(String crossCheckId) ;

    String getSourceDirectory() ;

    void setSourceDirectory(String sourceDirectory);

    String getExcelPath();

    void setExcelPath(String excelPath);

    String getStatus();

    void setStatus(String status);

    String getState();

    void setState(String state) ;

    Date getCreatedAt();

    void setCreatedAt();

    Date getEventCreatedAt();

    void setEventCreatedAt();

    Date getUpdatedAt();

    void setUpdatedAt();

}
