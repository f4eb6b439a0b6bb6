/*
 * Tracks one transfer job as a JPA entity: where its files came from and went, the spreadsheet
 * path, the bag instance, bag and crosscheck ids checked with CTS, and two strings, state and
 * status. state tells whether the files have been moved yet. status tells whether the job is
 * running, failed or completed, and the tests set or read running, failed, completed with errors
 * and completed without errors. createdAt is stamped on first save, while eventCreatedAt and
 * updatedAt change only when their setters are called.
 */
package entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class NXMLJob implements NXMLJobInterface {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String ingestDirectory;

    /**
     * Holds the bag that CTS names for the bag instance, which httpUtil keeps in bagId after
     * validateBagInstance succeeds.
     */
    private String bagId;

    private String bagInstanceId;

    /**
     * A crosscheck id that httpUtil.parseJSON looks for in the bag's crosscheck_ids list.
     */
    private String crossCheckId;

    private String sourceDirectory;

    private String excelPath;

    /**
     * A new job is running until --update, --cancel-job or --clean-dir changes it.
     */
    private String status = "running";

    /**
     * A new job is at 'start' until transferFiles has moved its files and sets 'end'.
     */
    private String state = "start";

    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt;

    @Temporal(TemporalType.TIMESTAMP)
    private Date eventCreatedAt;

    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedAt;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIngestDirectory() {
        return ingestDirectory;
    }

    public void setIngestDirectory(String ingestDirectory) {
        this.ingestDirectory = ingestDirectory;
    }

    public String getBagId() {
        return bagId;
    }

    public void setBagId(String bagID) {
        this.bagId = bagID;
    }

    public String getBagInstanceId() {
        return bagInstanceId;
    }

    public void setBagInstanceId(String bagInstanceId) {
        this.bagInstanceId = bagInstanceId;
    }

    public String getCrossCheckId() {
        return crossCheckId;
    }

    public void setCrossCheckId(String crossCheckId) {
        this.crossCheckId = crossCheckId;
    }

    public String getSourceDirectory() {
        return sourceDirectory;
    }

    public void setSourceDirectory(String sourceDirectory) {
        this.sourceDirectory = sourceDirectory;
    }

    public String getExcelPath() {
        return excelPath;
    }

    public void setExcelPath(String excelPath) {
        this.excelPath = excelPath;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * Stamps the current time when the job is first saved.
     */
    @PrePersist
    public void setCreatedAt() {
        this.createdAt = new Date();
    }

    public Date getEventCreatedAt() {
        return eventCreatedAt;
    }

    /**
     * Takes no argument and stamps the current time. The tests read null here as no export event
     * having been accepted yet.
     */
    public void setEventCreatedAt() {
        this.eventCreatedAt = new Date();
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt() {
        this.updatedAt = new Date();
    }
}
