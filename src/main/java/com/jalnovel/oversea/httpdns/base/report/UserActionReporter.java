/*
 * Forwards a report to the static onUserAction method of a class that is loaded by name and called
 * through reflection. The class is looked up once, when this class loads; if it is not found,
 * reportUserAction returns false. The Method it finds is kept in a static field and reused by
 * later calls. The seven-argument form is tried first and the six-argument form is the fallback. A
 * failure in the fallback is logged and yields false.
 */
package com.jalnovel.oversea.httpdns.base.report;

import com.jalnovel.oversea.httpdns.base.log.DnsLog;

import java.lang.reflect.Method;
import java.util.Map;

/*
 * ====================================================
 * 通过反射调用UserAction进行上报
 * ====================================================
 */
abstract class UserActionReporter {
    private static Class userActionClass;
    private static Method onUserActionMethod;

    static {
        try {
            userActionClass = Class.forName("com.xxx.beacon.event.UserAction");
        } catch (Exception e) {
            DnsLog.d("Can not find UserAction class");
            userActionClass = null;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean reportUserAction(String actionName, boolean isSuccess, long costTime, long resultCode,
                                           Map errorCodeMap, boolean isUpload) {
        if (userActionClass != null) {
            try {
                if (onUserActionMethod == null) {
                    onUserActionMethod = userActionClass.getMethod("onUserAction",
                            String.class, boolean.class, long.class, long.class, Map.class, boolean.class, boolean.class);
                }
                // The trailing true fills the seventh boolean parameter. The returned Boolean is
                // unboxed as the result.
                return (Boolean) onUserActionMethod.invoke(null, actionName, isSuccess, costTime, resultCode, errorCodeMap,
                        isUpload, true);
            } catch (Exception e) {
                // 回退到六个参数的旧版接口
                try {
                    if (onUserActionMethod == null) {
                        onUserActionMethod = userActionClass.getMethod("onUserAction",
                                String.class, boolean.class, long.class, long.class, Map.class, boolean.class);
                    }
                    return (Boolean) onUserActionMethod.invoke(null, actionName, isSuccess, costTime, resultCode, errorCodeMap,
                            isUpload);
                } catch (Exception e2) {
                    DnsLog.w(e2, "Call UserAction.onUserAction() failed");
                    return false;
                }
            }
        }
        return false;
    }
}
