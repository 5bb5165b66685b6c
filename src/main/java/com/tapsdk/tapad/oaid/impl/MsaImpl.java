/*
 * Obtains the device OAID through the MSA SDK as an IOAID provider. supported() succeeds only when
 * prepareMSASDK can load MdidSdkHelper and one of three listener and supplier class layouts, which
 * it stores in fields that the reflection path reuses. doGet first calls InitSdk through
 * reflection with a dynamic proxy listener, whose callback checks the OAID and reports it to the
 * IGetter. If that path throws, it binds to the MSA app's service over AIDL instead. Certificate
 * setup through InitCert runs before InitSdk only when the SDK exposes that method.
 */
package com.tapsdk.tapad.oaid.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.tapsdk.tapad.MsaIdInterface;
import com.tapsdk.tapad.OAIDException;
import com.tapsdk.tapad.ServiceBindHelper;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.oaid.IGetter;
import com.tapsdk.tapad.oaid.IOAID;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

public class MsaImpl implements IOAID {

    private final Context context;
    private Class<?> midSDKHelper; // com.bun.miitmdid.core.MdidSdkHelper

    /**
     * Set by prepareMSASDK from whichever package layout loads first. identifyListener is the
     * interface the callback proxy implements, and idSupplier provides the getOAID method used by
     * extractOAIDFromCallback.
     */
    private Class<?> identifyListener; // com.bun.miitmdid.interfaces.IIdentifierListener / com.bun.supplier.IIdentifierListener / com.bun.miitmdid.core.IIdentifierListener
    private Class<?> idSupplier; // com.bun.miitmdid.interfaces.IdSupplier / com.bun.supplier.IdSupplier / com.bun.miitmdid.supplier.IdSupplier
    private Class<?> jLibrary; // com.bun.miitmdid.core.JLibrary

    /**
     * Stays null when MdidSdkHelper has no public InitCert(Context, String), which makes
     * checkCertificate skip certificate setup.
     */
    private Method loadCertMethod; // InitCert

    // 常见的无效OAID值
    private static final List<String> INVALID_OAID_LIST = Arrays.asList(
            "00000000-0000-0000-0000-000000000000",
            "FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF",
            ""
    );

    public MsaImpl(Context context) {
        this.context = context;
    }

    /**
     * Support is signalled by returning normally; throwing OAIDException means MSA cannot be used.
     */
    @Override
    public void supported() {
        // Check if the main MSA app is installed; the result does not decide support
        try {
            android.content.pm.PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo("com.mdid.msa", 0);
            if (packageInfo == null) {
                throw new OAIDException("com.mdid.msa package not found");
            }
        } catch (Exception ignored) {
            // Main MSA app not found, continue with other checks
        }

        // Support depends on whether the MSA SDK can be prepared
        if (!prepareMSASDK()) {
            throw new OAIDException("MSA SDK not available or prepare failed");
        }
    }

    /**
     * The fallback is triggered by any exception from the reflection path, including a failed
     * prepare, a failed certificate check or a rejected InitSdk return code. Errors raised later
     * inside the asynchronous callback go to the getter and do not trigger AIDL.
     */
    @Override
    public void doGet(IGetter getter) {
        try {
            // 首先尝试反射方式
            getMSAOAIDByReflection(getter);
        } catch (Exception e) {
            // 反射失败，再尝试AIDL方式作为备用
            TapADLogger.e("MSA reflection method failed, fallback to AIDL", e);
            doGetByAIDL(getter);
        }
    }

    /**
     * 使用反射方式获取MSA OAID
     */
    private void getMSAOAIDByReflection(IGetter getter) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // 首先准备MSA SDK
        if (!prepareMSASDK()) {
            throw new OAIDException("MSA SDK prepare failed");
        }

        // 检查证书是否有效
        if (!checkCertificate()) {
            throw new OAIDException("MSA certificate check failed");
        }

        // 创建回调代理，用于处理MSA SDK的异步回调
        InvocationHandler handler = (proxy, method, args) -> {
            try {
                String methodName = method.getName();
                String oaidValue = extractOAIDFromCallback(method, args);

                // 验证OAID是否有效
                if (isValidOAID(oaidValue)) {
                    getter.onOAIDGetComplete(oaidValue);
                } else if (!TextUtils.isEmpty(oaidValue) || "onSupport".equalsIgnoreCase(methodName)) {
                    // An unsupported device, or a null or empty OAID, is reported as an error too.
                    getter.onOAIDGetError(new OAIDException("Invalid OAID result: " + oaidValue));
                }
            } catch (Exception e) {
                TapADLogger.e("MSA callback error", e);
                getter.onOAIDGetError(new OAIDException("MSA callback error" + e.getMessage()));
            }
            return null;
        };

        try {
            // 调用MSA SDK的初始化方法
            Method InitSdk = midSDKHelper.getDeclaredMethod("InitSdk",
                    Context.class, boolean.class, identifyListener);

            // The proxy is built with the app's class loader and implements only identifyListener,
            // so InitSdk accepts it as its listener parameter.
            Object identifyListenerProxy = java.lang.reflect.Proxy.newProxyInstance(
                    context.getClassLoader(),
                    new Class[]{identifyListener},
                    handler
            );

            // 调用InitSdk(context, true, listener)
            Object ret = InitSdk.invoke(null, context, true, identifyListenerProxy);
            // A null return and the two listed codes are accepted. Any other int counts as an
            // InitSdk failure, which throws and sends doGet to the AIDL path.
            if (ret != null && (int) ret != 1008614 && (int) ret != 1008612) {
                // 初始化失败
                throw new OAIDException("MSA InitSdk failed with error code: " + ret);
            }

        } catch (Exception e) {
            TapADLogger.e("MSA reflection method error", e);
            // The exception is rethrown because doGet depends on it to choose the fallback.
            throw e;
        }
    }

    /**
     * 使用AIDL方式获取OAID（备用方案）
     */
    private void doGetByAIDL(IGetter getter) {
        // 启动MSA后台服务
        startMsaKlService(getter);

        // The id service is targeted explicitly by package and class, and this app's package name
        // is passed as an extra.
        final Intent intent = new Intent("com.bun.msa.action.bindto.service");
        intent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaIdService");
        intent.putExtra("com.bun.msa.param.pkgname", context.getPackageName());

        // The lambda turns the connected binder into an OAID string, and the OAIDExceptions it
        // throws propagate out to ServiceBindHelper, which also holds the getter.
        ServiceBindHelper.bindService(context, intent, getter, iBinder -> {
            int transactionCode = MsaIdInterface.Stub.TRANSACTION_CODE;

            // A binder in this process whose local interface already is a MsaIdInterface is used
            // directly. Any other binder is wrapped in a Stub.Proxy, and a null binder yields
            // null, which throws below.
            MsaIdInterface msaIdInterface = (iBinder == null ? null : iBinder.queryLocalInterface("com.bun.lib.MsaIdInterface")) instanceof MsaIdInterface
                    ? (MsaIdInterface) (iBinder == null ? null : iBinder.queryLocalInterface("com.bun.lib.MsaIdInterface"))
                    : (iBinder == null ? null : new MsaIdInterface.Stub.Proxy(iBinder));

            if (msaIdInterface == null) {
                throw new OAIDException("MsaIdInterface is null");
            }

            if (!msaIdInterface.isSupported()) {
                throw new OAIDException("MsaIdInterface#isSupported return false");
            }

            return msaIdInterface.getOAID();
        });
    }

    private void startMsaKlService(final IGetter getter) {
        try {
            Intent intent;
            intent = new Intent("com.bun.msa.action.start.service");
            intent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaKlService");
            intent.putExtra("com.bun.msa.param.pkgname", context.getPackageName());

            // From Android O on, startForegroundService is used to start the service; earlier
            // versions use startService.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(intent);
            } else {
                context.startForegroundService(intent);
            }
        } catch (Throwable e) {
            // The failure goes to the getter, but doGetByAIDL still goes on to bind, so the getter
            // can receive an error before a bound result.
            getter.onOAIDGetError(new OAIDException(e));
        }
    }

    @Override
    public String getName() {
        return "MSA";
    }

    /**
     * 准备MSA SDK - 兼容不同的SDK实现
     */
    private boolean prepareMSASDK() {
        // Without MdidSdkHelper no layout is tried, and callers treat MSA as unavailable.
        try {
            midSDKHelper = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
        } catch (ClassNotFoundException e) {
            TapADLogger.e("MSA core class not found");
            return false;
        } catch (Throwable e) {
            TapADLogger.e("MSA core class initialization failed");
            e.printStackTrace();
            return false;
        }
        // InitCert is optional. A failed lookup leaves loadCertMethod as it was, which is null on
        // the first call.
        try {
            loadCertMethod = midSDKHelper.getMethod("InitCert", Context.class, String.class);
        } catch (NoSuchMethodException e) {
            // 没有InitCert方法，跳过证书配置
        } catch (Throwable e) {
            TapADLogger.e("loadCertMethod find failed");
            e.printStackTrace();
        }
        // The three layouts are tried in order, and the first whose classes all load decides the
        // result. Only this first layout succeeds without JLibrary; the other two return
        // initJLibrary's result, so a failed InitEntry returns false without trying the next
        // layout. Fields assigned during an abandoned attempt keep their values until a later
        // attempt overwrites them.
        try {
            // 尝试com.bun.miitmdid.interfaces包名
            identifyListener = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            idSupplier = Class.forName("com.bun.miitmdid.interfaces.IdSupplier");
            return true;
        } catch (ClassNotFoundException ignored) {
        } catch (Throwable e) {
            TapADLogger.e("MSA core class initialization failed");
            e.printStackTrace();
        }

        try {
            // 尝试com.bun.supplier包名
            identifyListener = Class.forName("com.bun.supplier.IIdentifierListener");
            idSupplier = Class.forName("com.bun.supplier.IdSupplier");
            jLibrary = Class.forName("com.bun.miitmdid.core.JLibrary");
            return initJLibrary();
        } catch (ClassNotFoundException ignored) {
        } catch (Throwable e) {
            TapADLogger.e("MSA core class initialization failed");
            e.printStackTrace();
        }

        try {
            // 尝试com.bun.miitmdid.core包名
            identifyListener = Class.forName("com.bun.miitmdid.core.IIdentifierListener");
            idSupplier = Class.forName("com.bun.miitmdid.supplier.IdSupplier");
            jLibrary = Class.forName("com.bun.miitmdid.core.JLibrary");
            return initJLibrary();
        } catch (ClassNotFoundException e) {
            // Only a missing class in this last layout returns here; any other error falls through
            // to the final return false.
            TapADLogger.e("No compatible MSA SDK version found");
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 初始化JLibrary（如果存在）
     */
    private boolean initJLibrary() {
        // Both callers assign jLibrary before calling. InitEntry is invoked statically with the
        // context, and any failure, including a missing method, fails preparation.
        if (jLibrary != null) {
            try {
                Method initMethod = jLibrary.getDeclaredMethod("InitEntry", Context.class);
                initMethod.invoke(null, context);
            } catch (Exception e) {
                TapADLogger.e("MSA JLibrary initialization failed", e);
                return false;
            }
        }
        return true;
    }

    /**
     * 检查证书文件（没有证书加载方法时跳过）
     */
    private boolean checkCertificate() {
        // 如果没有找到证书加载方法，直接返回true（不强制要求证书）
        if (loadCertMethod == null) {
            return true;
        }

        try {
            // 尝试加载证书文件
            String certContent = loadPemFromAssetFile();
            // A missing or unreadable asset comes back as an empty string, so it fails here
            // instead of throwing.
            if (TextUtils.isEmpty(certContent)) {
                TapADLogger.e("MSA certificate file not found or empty");
                return false;
            }

            // 设置证书内容
            Object result = loadCertMethod.invoke(null, context, certContent);
            // InitCert must return Boolean true; a null result counts as failure.
            boolean certConfigured = (result != null && (Boolean) result);

            if (certConfigured) {
                return true;
            } else {
                TapADLogger.e("MSA certificate configuration failed");
                return false;
            }

        } catch (Exception e) {
            TapADLogger.e("MSA certificate configuration error", e);
            return false;
        }
    }

    /**
     * 从assets目录读取PEM证书文件
     */
    private String loadPemFromAssetFile() {
        try {
            // The asset name is the package name plus ".cert.pem", so package com.example.app
            // opens com.example.app.cert.pem.
            String pemFileName = context.getPackageName() + ".cert.pem";
            InputStream is = context.getAssets().open(pemFileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is re-terminated with '\n', so a non-empty result ends with a newline
                // even when the file does not.
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (Exception e) {
            e.getMessage();
            return "";
        }
    }

    // 从回调参数中提取OAID - 兼容多个SDK版本
    private String extractOAIDFromCallback(Method method, Object[] args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        String methodName = method.getName();

        // OnSupport(flag, supplier) carries a support flag first and the supplier second, and a
        // false flag returns null. onSupport(supplier) carries only the supplier. In both cases
        // getOAID is looked up on idSupplier and invoked on the supplied object.
        if ("OnSupport".equals(methodName)) {
            // 处理首字母大写的方法
            if (args != null && args.length > 0 && (boolean) args[0]) {
                Method getOAID = idSupplier.getDeclaredMethod("getOAID");
                return (String) getOAID.invoke(args[1]);
            }
        } else if ("onSupport".equals(methodName)) {
            // 处理首字母小写的方法
            if (args != null && args.length > 0) {
                Method getOAID = idSupplier.getDeclaredMethod("getOAID");
                return (String) getOAID.invoke(args[0]);
            }
        }
        return null;
    }

    /**
     * 验证OAID是否有效
     */
    private boolean isValidOAID(String oaid) {
        // Null and empty values fail first. The list comparison ignores case, so a lowercase
        // all-zero or all-f id is rejected too.
        if (TextUtils.isEmpty(oaid)) {
            return false;
        }

        // 检查是否在无效列表中
        for (String invalidOaid : INVALID_OAID_LIST) {
            if (invalidOaid.equalsIgnoreCase(oaid)) {
                return false;
            }
        }

        return true;
    }
}
