/*
 * Delayed task that sends the next query for the same order; queryOrder makes it do nothing if the
 * query was cancelled meanwhile.
 */
package com.prirara.pay.flow;

class RetryQueryRunnable implements Runnable {

  final OrderQueryCallback queryCallback;

  RetryQueryRunnable(final OrderQueryCallback queryCallback) {
    this.queryCallback = queryCallback;
  }

  @Override
  public void run() {
    queryCallback.query.queryOrder(queryCallback.orderId);
  }
}
