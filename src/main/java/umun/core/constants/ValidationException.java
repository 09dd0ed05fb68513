package umun.core.constants;

import org.springframework.http.HttpStatus;

/**
 * A rule that a request broke, with the HTTP status its handler answers with.
 */
public class ValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final HttpStatus httpStatus;

    public ValidationException(String message, HttpStatus httpStatus) {
        super(message);
        this.httpStatus = httpStatus;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }
}
