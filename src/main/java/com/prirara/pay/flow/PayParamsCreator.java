/*
 * Parcelable creator that rebuilds PayParams through its Parcel constructor and allocates typed
 * arrays.
 */
package com.prirara.pay.flow;

import android.os.Parcel;
import android.os.Parcelable;

class PayParamsCreator implements Parcelable.Creator<PayParams> {

  @Override
  public PayParams createFromParcel(Parcel in) {
    return new PayParams(in);
  }

  @Override
  public PayParams[] newArray(int size) {
    return new PayParams[size];
  }
}
