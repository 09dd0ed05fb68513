/*
 * A country entity keyed by its dial code string, with a display name.
 */
package umun.localization.model;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class Country {
    @Id
    private String dialCode;

    private String name;

    public String getDialCode() {
        return dialCode;
    }

    public String getName() {
        return name;
    }
}
