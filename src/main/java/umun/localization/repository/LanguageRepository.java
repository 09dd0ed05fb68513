/*
 * Spring Data JPA repository for Language keyed by numeric id, kept out of the exported REST
 * endpoints.
 */
package umun.localization.repository;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.rest.core.annotation.RestResource;
import org.springframework.stereotype.Repository;

import umun.localization.model.Language;

@RestResource(exported = false)
@Repository
public interface LanguageRepository extends JpaRepository<Language, Long> {
}
