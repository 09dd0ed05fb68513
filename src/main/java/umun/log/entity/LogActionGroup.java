/*
 * Enumerates groupings for log actions; DEFAULT is the only constant.
 */
package umun.log.entity;

public enum LogActionGroup {
    DEFAULT
}
