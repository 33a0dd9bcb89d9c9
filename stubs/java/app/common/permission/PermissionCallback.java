package app.common.permission;

import java.util.List;

/** Stand-in for the permission library's callback (its AAR can't be had here). */
public interface PermissionCallback {

    /** Some or all of the permissions are granted; {@code all} tells which. */
    void onGranted(List<String> permissions, boolean all);

    /** Some permissions are denied; {@code never} when the system will not ask again. */
    default void onDenied(List<String> permissions, boolean never) {}
}
