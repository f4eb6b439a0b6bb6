/*
 * Keeps one CTS login as a JPA entity: the username, the password in the encrypted form
 * EncryptDecryptUtil gives, the name CTS reports, and a creation time that the @PrePersist
 * callback fills on first save.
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
public class CTSUser implements CTSUserInterface {

    /**
     * IDENTITY has the database assign the key on insert, so id stays null until the user is
     * saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String username;

    /**
     * Kept in the form that EncryptDecryptUtil.encrypt gives.
     */
    private String password;

    private String name;

    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Stores the value as given and encrypts nothing itself, so callers pass
     * EncryptDecryptUtil.encrypt output, as the tests do.
     */
    public void setPassword(String userPassword) {
        this.password = userPassword;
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

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
