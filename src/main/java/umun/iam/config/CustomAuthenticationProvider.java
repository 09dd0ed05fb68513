/*
 * Authenticates username and password logins for Spring Security. It first looks the name up as a
 * phone or email and checks the password through UserServiceBasic. If that finds no one, it tries
 * a phone-only fallback that checks the credentials through TokenService. A match returns an
 * authenticated UsernamePasswordAuthenticationToken that wraps the User in CustomUserDetails, a
 * matched user with a wrong password raises BadCredentialsException, and any other case returns
 * null.
 */
package umun.iam.config;

import java.util.Optional;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

import umun.iam.model.CustomUserDetails;
import umun.iam.model.Token;
import umun.iam.model.User;
import umun.iam.service.TokenService;
import umun.iam.service.UserService;
import umun.iam.service.UserServiceBasic;

public class CustomAuthenticationProvider implements AuthenticationProvider {

    private UserService userService;
    private UserServiceBasic userServiceBasic;
    private TokenService tokenService;

    public CustomAuthenticationProvider(UserService userService, UserServiceBasic userServiceBasic, TokenService tokenService){
        this.userService = userService;
        this.userServiceBasic = userServiceBasic ;
        this.tokenService = tokenService;
    }

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {

        String name = authentication.getName();
        String password = authentication.getCredentials().toString();

        Optional<User> optionalUser = userService.findByPhoneOrEmail(name);
        if(optionalUser.isPresent()){
            if (userServiceBasic.isLoginValid(optionalUser.get(), password)){
                // The plain password is kept as the credentials of the returned token, and
                // UserControllerBasic.login later reads it back to fetch a token for users with no
                // country.
                return new UsernamePasswordAuthenticationToken(new CustomUserDetails(optionalUser.get()), password);
            } else{
                throw new BadCredentialsException("Bad Credentials");
            }

        } else {
            // The fallback drops the first three characters of the name; a shorter name matches no
            // one. Users with a country set skip this branch and fall through to null.
            User user = name.length() < 3 ? null : userService.findByPhone(name.substring(3));
            if(user != null && user.getCountry() == null){
                // A null result from checkCredentialsAndGetToken is treated as a wrong password
                // for this user.
                Token token = tokenService.checkCredentialsAndGetToken(user, password);
                if(token!=null){
                    return new UsernamePasswordAuthenticationToken(new CustomUserDetails(user), password);
                } else {
                    throw new BadCredentialsException("Bad Credentials");
                }
            }
        }
        // Returning null rather than throwing tells Spring Security's ProviderManager that this
        // provider could not decide, so any other configured provider may still try the request.
        return null;
    }

    @Override
    public boolean supports(Class<?> authentication) {
        // This compares exact classes, so subclasses of UsernamePasswordAuthenticationToken are
        // not supported.
        return authentication.equals(UsernamePasswordAuthenticationToken.class);
    }
}
