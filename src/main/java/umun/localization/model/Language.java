/*
 * A language entity keyed by a numeric id that is assigned, not generated.
 */
package umun.localization.model;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class Language {
    @Id
    private Long id;

    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
