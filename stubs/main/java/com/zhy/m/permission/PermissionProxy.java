/* Stand-in for MPermissions' proxy type (see MPermissions): what a generated "$$PermissionProxy" implements. */
package com.zhy.m.permission;

public interface PermissionProxy<T> {
    void grant(T target, int requestCode);

    void denied(T target, int requestCode);

    void rationale(T target, int requestCode);

    boolean needShowRationale(int requestCode);
}
