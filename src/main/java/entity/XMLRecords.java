/*
 * Tracks one file of a transfer job as a JPA entity: the owning job, the file name, the path of
 * its .nxml, the title and carrier numbers from the spreadsheet, and a status string. createdAt is
 * stamped on first save, while updatedAt changes only when setUpdatedAt is called.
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
public class XMLRecords implements XMLRecordsInterface {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Holds the job's numeric id as a string, so lookups such as getAllByJobId pass
     * job.getId().toString().
     */
    private String jobId;

    private String nxmlPath;

    private String filename;

    /**
     * A new record waits for ingest; updateAllJobs sets "error" or "transferred".
     */
    private String status = "waiting";

    /**
     * Both numbers are primitive ints, so a record that is never given them stores 0 rather than
     * null.
     */
    private int titleNo;

    private int carrierNo;

    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt;

    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedAt;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getNxmlPath() {
        return nxmlPath;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    public void setNxmlPath(String nxmlPath) {
        this.nxmlPath = nxmlPath;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getTitleNo() {
        return titleNo;
    }

    public void setTitleNo(int titleNo) {
        this.titleNo = titleNo;
    }

    public int getCarrierNo() {
        return carrierNo;
    }

    public void setCarrierNo(int carrierNo) {
        this.carrierNo = carrierNo;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * Stamps the current time when the record is first saved.
     */
    @PrePersist
    public void setCreatedAt() {
        this.createdAt = new Date();
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Ignores any value the caller has and always stamps the current time.
     */
    public void setUpdatedAt() {
        this.updatedAt = new Date();
    }
}
