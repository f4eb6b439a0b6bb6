/*
 * Declares accessors for a stored configuration: id, ingest directory, URL, NXML directory name,
 * Excel file name, system id and creation time, whose setter takes no argument.
 */
package entity;

import java.util.Date;

public interface ConfigurationInterface {

    Long getId() ;

    void setId(Long id);

    String getIngestDir();

    void setIngestDir(String ingestDir);

    void setURL(String url);

    String getURL() ;

    String getNxmlDirectoryName();

    void setNxmlDirectoryName(String nxmlDirectory);

    String getExcelFileName();

    void setExcelFileName(String excelFileName);

    Date getCreatedAt();

    void setCreatedAt();

    String getSystemId() ;

    void setSystemId(String systemId);

}
