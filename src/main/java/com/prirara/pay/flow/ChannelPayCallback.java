/*
 * Launch result for a channel pay step, handled as LaunchResultCallback does, with the step's
 * activity and callback.
 */
package com.prirara.pay.flow;

class ChannelPayCallback extends LaunchResultCallback {

  ChannelPayCallback(ChannelPayStep step) {
    super(step.activity, step.callback);
  }
}
