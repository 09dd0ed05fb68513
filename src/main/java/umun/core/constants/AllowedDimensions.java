/*
 * Fixed size limits that validation code compares string lengths against through getValue.
 */
package umun.core.constants;

public enum AllowedDimensions {
    MAX_STRING_LENGTH(255),
    MIN_PASSWORD_LENGTH(6),
    LENGTH_PHONE(10);

    private int value;

    AllowedDimensions(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
