/*
 * Routes permission results for SMSHomeActivity by request code. Code 1 calls
 * onSmsPermissionGranted or onSmsPermissionDenied, every other code is ignored, and no code asks
 * for a rationale.
 */
package com.mirivik.cmpoints.activity;

import com.zhy.m.permission.PermissionProxy;

public class SMSHomeActivity$$PermissionProxy implements PermissionProxy<SMSHomeActivity> {
  @Override
  public void denied(SMSHomeActivity target, int requestCode) {
    switch (requestCode) {
      // Code 1 matches the @PermissionGrant and @PermissionDenied values on SMSHomeActivity.
      case 1: target.onSmsPermissionDenied();
      break;
      default:break;
    }
  }

  @Override
  public void grant(SMSHomeActivity target, int requestCode) {
    switch (requestCode) {
      case 1: target.onSmsPermissionGranted();
      break;
      default:break;
    }
  }

  @Override
  public void rationale(SMSHomeActivity target, int requestCode) {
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
