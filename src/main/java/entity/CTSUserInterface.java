/*
 * Declares accessors for a stored user's id, username, password, name and creation time;
 * setCreatedAt takes no value.
 */
package entity;

import java.util.Date;

public interface CTSUserInterface {

    Long getId();

    void setId(Long id);

    String getUsername();

    void setUsername(String username);

    String getPassword();

    void setPassword(String userPassword);

    Date getCreatedAt();

    void setCreatedAt();

    void setName(String name);

    String getName();

}
