/*
 * Routes permission results for SplashActivity by request code. Code 1 calls onPermissionGranted
 * or onPermissionDenied, other codes are dropped, and no code asks for a rationale.
 */
package com.mirivik.cmpoints.activity;

import com.zhy.m.permission.PermissionProxy;

public class SplashActivity$$PermissionProxy implements PermissionProxy<SplashActivity> {
  @Override
  public void denied(SplashActivity target, int requestCode) {
    switch (requestCode) {
      // Code 1 is the one SplashActivity passes to requestPermissions.
      case 1: target.onPermissionDenied();
      break;
      default:break;
    }
  }

  @Override
  public void grant(SplashActivity target, int requestCode) {
    switch (requestCode) {
      case 1: target.onPermissionGranted();
      break;
      default:break;
    }
  }

  @Override
  public void rationale(SplashActivity target, int requestCode) {
    switch (requestCode) {
      default:break;
    }
  }

  @Override
  public boolean needShowRationale(int requestCode) {
    switch (requestCode) {
      default:return false;
    }
  }
}
