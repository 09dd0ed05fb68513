/*
 * Spring Data JPA repository exposing the inherited CRUD and paging methods for SystemLog entities
 * with Long ids.
 */
package umun.log.repository;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import umun.log.entity.SystemLog;

@Repository
public interface SystemLogRepository extends JpaRepository<SystemLog, Long> {
}
