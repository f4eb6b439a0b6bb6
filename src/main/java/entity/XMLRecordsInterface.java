/*
 * Declares accessors for one stored file record, linked to a job by a job id string: its NXML
 * path, filename, status and two timestamps set without arguments.
 */
package entity;

import java.util.Date;

public interface XMLRecordsInterface {

    Long getId() ;

    void setId(Long id) ;

    String getJobId();

    void setJobId(String jobId);

    String getNxmlPath() ;

    void setFilename(String filename);

    String getFilename();

    void setNxmlPath(String nxmlPath);

    String getStatus();

    void setStatus(String status);

    Date getCreatedAt();

    void setCreatedAt() ;

    Date getUpdatedAt();

    void setUpdatedAt();

}
