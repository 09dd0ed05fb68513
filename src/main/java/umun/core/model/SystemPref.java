/*
 * A key-value preference row kept in the database, whose key is the primary key in a column capped
 * at 100 characters.
 */
package umun.core.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * One stored preference of the system.
 */
@Entity
public class SystemPref {
    @Id
    @Column(name = "pref_key", length = 100)
    private String key;

    @Column(name = "pref_value")
    private String value;

    /**
     * No-argument constructor that JPA uses when loading rows.
     */
    public SystemPref() {
    }

    public SystemPref(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
