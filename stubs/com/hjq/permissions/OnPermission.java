// Stand-in for XXPermissions' result callback (com.hjq.permissions.OnPermission).
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** Some or all were granted; isAll says whether every one asked for was. */
    void hasPermission(List<String> granted, boolean isAll);

    /** Some were denied; quick says whether one was denied for good (the system asks no more). */
    void noPermission(List<String> denied, boolean quick);
}
