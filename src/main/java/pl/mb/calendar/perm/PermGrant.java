/*
 * Receives request codes once their permissions are available.
 */
package pl.mb.calendar.perm;

public interface PermGrant {
    void onPermGranted(int code);
}
