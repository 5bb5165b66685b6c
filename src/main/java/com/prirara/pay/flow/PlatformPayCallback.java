/*
 * Launch result for a platform pay step, handled as LaunchResultCallback does, with the step's
 * activity and callback.
 */
package com.prirara.pay.flow;

class PlatformPayCallback extends LaunchResultCallback {

  PlatformPayCallback(PlatformPayStep step) {
    super(step.activity, step.callback);
  }
}
