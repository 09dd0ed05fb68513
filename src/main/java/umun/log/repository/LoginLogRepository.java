/*
 * Spring Data repository for LoginLog; it derives queries from method names for newest-first paged
 * slices, per-user lookups and deleted-flag filters. Slice results fetch one page without running
 * a total count query.
 */
package umun.log.repository;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

import umun.iam.model.User;
import umun.log.entity.LoginLog;

@Repository
public interface LoginLogRepository extends JpaRepository<LoginLog, Long> {
    public Slice<LoginLog> findAllByOrderByIdDesc(Pageable pageable);

    public Slice<LoginLog> findByUserOrderByIdDesc(User user, Pageable pageable);

    @Query("select l from LoginLog l")
    public List<LoginLog> findLastLogs();

    public List<LoginLog> findByUserAndDeleted(User user, boolean isDeleted);

    public List<LoginLog> findByDeletedOrderByUserFullName(boolean isDeleted);

    /**
     * Returns logs from every user except the given one, created strictly after date.
     */
    public List<LoginLog> findByUserNotAndCreateTimeGreaterThan(User user, Date date);

    /**
     * Returns each device identifier recorded for the given user once, bound through the named
     * :user parameter.
     */
    @Query("select distinct l.deviceUUID from LoginLog l where l.user = :user order by l.id desc")
    public List<String> findDeviceUUIDByUserOrderByIdDesc(@Param("user") User requestBy);

    List<LoginLog> findAllByUserOrderByIdDesc(User requestBy);
}
