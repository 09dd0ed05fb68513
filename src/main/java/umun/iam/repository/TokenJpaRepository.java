package umun.iam.repository;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.rest.core.annotation.RestResource;
import org.springframework.stereotype.Repository;

import umun.iam.model.Token;
import umun.iam.model.User;

/**
 * For more details check the official documents on Spring data REST and JPA.
 *
 */
@RestResource(exported = false)
@Repository
public interface TokenJpaRepository extends JpaRepository<Token, Long> {
    Token findByUserAndPassword(User user, String password);

    Token findByToken(String token);

    Token findByUser(User user);
}
