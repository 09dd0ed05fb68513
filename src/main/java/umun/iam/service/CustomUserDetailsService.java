/*
 * Resolves Spring Security usernames to CustomUserDetails. The lookup first runs the repository
 * query on dial code plus phone, or email. It then falls back to a bare phone for accounts stored
 * without a country. A static helper checks a user's role names.
 */
package umun.iam.service;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

import umun.iam.model.CustomUserDetails;
import umun.iam.model.Role;
import umun.iam.model.User;
import umun.iam.repository.UserJpaRepository;

/**
 * Custom UserDetailsService.
 */
@Service
public class CustomUserDetailsService implements UserDetailsService {

    @Autowired
    private UserJpaRepository userRepository;
    @Autowired
    private UserService userService;

    /*
     * (non-Javadoc)
     *
     * @see org.springframework.security.core.userdetails.UserDetailsService#
     * loadUserByUsername(java.lang.String)
     */
    @Override
    public UserDetails loadUserByUsername(String userName) throws UsernameNotFoundException {
        Optional<User> optionalUser = userRepository.findByPhoneAndDialCodeOrEmail(userName);

        // If the username starts with '+91' , then check for user with no dial code.
        if (userName.startsWith(UserServiceBasic.OLD_ACCOUNTS_COUNTRY_CODE)) {
            // Drops three leading characters and looks the rest up as a bare phone. This finds
            // users with no country, who are the form CustomUserDetails prefixes with the same
            // constant and who the dial-code query cannot match.
            User oldStyleUser = userService.findByPhone(userName.substring(3));
            if (oldStyleUser != null) {
                return new CustomUserDetails(oldStyleUser);
            }
        }
        // Reached only when the fallback found nobody; an empty Optional ends here with
        // UsernameNotFoundException, so get() below always has a value.
        optionalUser
                .orElseThrow(() -> new UsernameNotFoundException("User not found"));

        return optionalUser.map(CustomUserDetails::new).get();
    }
    /**
     * True when any of the user's role names is among the given ones; e.g. asking for "ADMIN" and
     * "SU" on a user holding "SU" returns true. An empty roles argument, or a user with no roles,
     * yields false.
     */
    public static boolean isAuthorized(User user, String... roles) {
        Set<String> desiredRoles = new HashSet<>();
        for (String role : roles) {
            desiredRoles.add(role);
        }
        for (Role role : user.getRoles()) {
            if (desiredRoles.contains(role.getRole()))
                return true;
        }

        return false;
    }
}
