/*
 * Gets the OAID from the com.android.creator package. supported() checks that the package is
 * installed. doGet binds that package's android.service.action.msa service through
 * OaidRequests.request, and readOaid turns the returned IBinder into an IdsSupplier to read the
 * identifier.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.tapsdk.tapad.oaid.IGetter;
import com.tapsdk.tapad.oaid.IOAID;

/**
 * Freeme OAID 获取实现类。
 */
public final class FreemeOaidProvider implements IOAID {

  /**
   * Provides the PackageManager lookup in supported() and the service binding in doGet.
   */
  public final Context context;

  public FreemeOaidProvider(Context context) {
    this.context = context;
  }

  /**
   * 获取厂商标识。
   *
   * @return "Freeme"
   */
  @Override
  public final String getName() {
    return "Freeme";
  }

  /**
   * 检查厂商组件是否可用。
   *
   * @throws OaidException 组件未安装或查询失败
   */
  @Override
  public final void supported() {
    try {
      PackageInfo info =
          context.getPackageManager().getPackageInfo("com.android.creator", 0);
      if (info == null) {
        throw new OaidException("com.android.creator package not fund");
      }
    } catch (Throwable e) {
      // Every failure is rethrown as an OaidException wrapping the cause, including the one raised
      // just above and PackageManager's NameNotFoundException for a missing package.
      throw new OaidException(e);
    }
  }

  /**
   * 绑定厂商服务并获取 OAID。
   *
   * @param getter 结果回调
   */
  @Override
  public final void doGet(IGetter getter) {
    Intent intent = new Intent("android.service.action.msa");
    intent.setPackage("com.android.creator");

    // readOaid is the conversion applied to the bound service's binder.
    OaidRequests.request(context, intent, getter,
        FreemeOaidProvider::readOaid);
  }

  public static String readOaid(IBinder service) throws RemoteException {
    IdsSupplier supplier;
    // A null binder leads to the OaidException below.
    if (service == null) {
      supplier = null;
    } else {
      // 同进程时直接使用本地接口，否则通过代理跨进程调用
      IInterface local = service.queryLocalInterface("com.android.creator.IdsSupplier");
      if (local instanceof IdsSupplier) {
        supplier = (IdsSupplier) local;
      } else {
        supplier = new IdsSupplier.Stub.Proxy(service);
      }
    }
    if (supplier == null) {
      throw new OaidException("IdsSupplier is null");
    }

    // A RemoteException from the call propagates to the caller.
    return supplier.getOaid();
  }
}
