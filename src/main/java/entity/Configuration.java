/*
 * Keeps the program's settings as a JPA entity: the ingest directory, the CTS URL that httpUtil
 * builds every request on, the NXML directory and spreadsheet file names, and the System Id.
 * httpUtil loads it through ConfigurationRepo.getOneOrCreateOne before each call. The creation
 * time is stamped by the @PrePersist callback.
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
public class Configuration implements ConfigurationInterface {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String ingestDir;

    /**
     * The CTS API URL that httpUtil calls.
     */
    private String url;

    private String nxmlDirectoryName;

    /**
     * In the tests this is a bare file name, base.xlsx, and createXlsx writes a file of that name
     * into the source directory.
     */
    private String excelFileName;

    /**
     * Sent as system_id in the body of each export event that httpUtil.createExportEvent posts.
     */
    private String systemId;

    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIngestDir() {
        return ingestDir;
    }

    public void setIngestDir(String ingestDir) {
        this.ingestDir = ingestDir;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public String getNxmlDirectoryName() {
        return nxmlDirectoryName;
    }

    public void setNxmlDirectoryName(String nxmlDirectory) {
        this.nxmlDirectoryName = nxmlDirectory;
    }

    public String getExcelFileName() {
        return excelFileName;
    }

    public void setExcelFileName(String excelFileName) {
        this.excelFileName = excelFileName;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * Stamps the current time when the row is first saved.
     */
    @PrePersist
    public void setCreatedAt() {
        this.createdAt = new Date();
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }
}
