/*
 * Launch result for an order pay step, handled as LaunchResultCallback does, with the step's
 * activity and callback.
 */
package com.prirara.pay.flow;

class OrderPayCallback extends LaunchResultCallback {

  OrderPayCallback(OrderPayStep step) {
    super(step.activity, step.callback);
  }
}
