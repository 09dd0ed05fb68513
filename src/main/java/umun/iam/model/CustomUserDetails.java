/*
 * Wraps a User as a Spring Security UserDetails so the framework can authenticate it. It is built
 * through the User superclass constructor, gives every principal one fixed authority, and builds
 * the username from dial code plus phone. All expiry, lock and enabled checks report true.
 */
package umun.iam.model;

import java.util.Collection;
import java.util.Collections;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

import umun.iam.service.UserServiceBasic;

public class CustomUserDetails extends User implements UserDetails {

    private static final long serialVersionUID = -336371022281306766L;

    public CustomUserDetails(User user) {
        super(user);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.springframework.security.core.userdetails.UserDetails#
     * getAuthorities()
     */
    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        System.out.println("Granted Authority");
        // The authority is fixed and does not depend on the user's roles or user type.
        return Collections.singleton(new SimpleGrantedAuthority("USER"));
    }

    /*
     * (non-Javadoc)
     *
     * @see org.springframework.security.core.userdetails.UserDetails#
     * getPassword()
     */
    @Override
    public String getPassword() {

        return super.getPassword();
    }

    /*
     * (non-Javadoc)
     *
     * @see org.springframework.security.core.userdetails.UserDetails#
     * getUsername()
     */
    @Override
    public String getUsername() {
        // Mirrors the concat(dialCode, phone) form that the repository login query matches; e.g.
        // dial code "+1" and phone "5550100" give "+15550100". Users with no country get the
        // old-accounts prefix constant instead, which CustomUserDetailsService strips again on
        // lookup.
        if (getCountry() == null)
            return UserServiceBasic.OLD_ACCOUNTS_COUNTRY_CODE + super.getPhone();

        return getCountry().getDialCode() + getPhone();
    }

    /*
     * (non-Javadoc)
     *
     * @see org.springframework.security.core.userdetails.UserDetails#
     * isAccountNonExpired()
     */
    @Override
    public boolean isAccountNonExpired() {

        // These flags are constant, so Spring never refuses a login for expiry, lock or disable;
        // blocked users are refused by TokenService's isBlocked checks instead.
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.springframework.security.core.userdetails.UserDetails#
     * isAccountNonLocked()
     */
    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.springframework.security.core.userdetails.UserDetails#
     * isCredentialsNonExpired()
     */
    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.springframework.security.core.userdetails.UserDetails#isEnabled
     * ()
     */
    @Override
    public boolean isEnabled() {
        return true;
    }
}
