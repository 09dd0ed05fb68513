/*
 * A named role stored as an entity; each user holds a set of them.
 */
package umun.iam.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class Role {
    @Id
    @GeneratedValue
    private Long id;

    private String role;

    public String getRole() {
        return role;
    }
}
