/*
 * Spring Data JPA repository for SystemPref keyed by its String key, kept out of the exported REST
 * endpoints.
 */
package umun.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.rest.core.annotation.RestResource;
import org.springframework.stereotype.Repository;

import umun.core.model.SystemPref;

@RestResource(exported = false)
@Repository
public interface SystemPrefRepository extends JpaRepository<SystemPref, String> {
}
