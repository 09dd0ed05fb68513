package umun.iam.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import umun.iam.service.TokenService;
import umun.iam.service.UserService;
import umun.iam.service.UserServiceBasic;

/**
 * HTTP Basic guards /api/v2/secured/**; every other endpoint checks the token in its Authorization
 * header itself.
 */
@Configuration
@EnableWebSecurity
public class SecurityConfig extends WebSecurityConfigurerAdapter {

    /**
     * The three services are not used here directly; they are handed to
     * CustomAuthenticationProvider when the authentication manager is built.
     */
    @Autowired
    private UserService userService;
    @Autowired
    private UserServiceBasic userServiceBasic;
    @Autowired
    private TokenService tokenService;

    /**
     * Static, so the encoder bean can be created without first building this configuration class
     * and its injected services.
     */
    @Bean
    public static BCryptPasswordEncoder bCryptPasswordEncoder() {
        return new BCryptPasswordEncoder();
    }

    @Override
    protected void configure(AuthenticationManagerBuilder auth) {
        // The login handler reads the password back from the Authentication.
        auth.eraseCredentials(false)
                .authenticationProvider(new CustomAuthenticationProvider(userService, userServiceBasic, tokenService));
    }

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // antMatcher scopes this chain to the secured path, so requests to any other path are not
        // caught by its anyRequest().authenticated() rule.
        http.antMatcher("/api/v2/secured/**").csrf().disable()
                .authorizeRequests().anyRequest().authenticated()
                .and().httpBasic();
    }
}
