/*
 * Parses a JSON config holding semicolon-separated allow and block strings into two arrays, and
 * uses them to decide whether a domain should be intercepted. parse never throws: empty input or
 * malformed JSON yields an object with both lists empty, which intercepts nothing. shouldIntercept
 * checks the allow list before the block list and logs each decision with tag as prefix.
 */
package app.diag;

import android.text.TextUtils;

import java.util.Arrays;

import org.json.JSONObject;

public class VendorConfig {

    /**
     * An empty array disables its check in shouldIntercept, so with both arrays empty every domain
     * passes.
     */
    public String[] allowList = new String[0];
    public String[] blockList = new String[0];
    public String tag = "";

    /**
     * A null argument is ignored, which keeps tag non-null for the log messages.
     */
    public void setTag(String tag) {
        if (tag != null) {
            this.tag = tag;
        }
    }

    public static VendorConfig parse(String json) {
        VendorConfig vendorConfig = new VendorConfig();

        try {
            if (TextUtils.isEmpty(json)) {
                Logger.warn("parseVendorConfig json is empty");
                return vendorConfig;
            }

            // Malformed JSON throws here and is caught below, before either list is assigned, so
            // both lists stay empty.
            JSONObject configJsonObject = new JSONObject(json);
            String allowStr = configJsonObject.optString("allow", "");
            String blockStr = configJsonObject.optString("block", "");

            Logger.info(vendorConfig.tag + ":::parseVendorConfig json:\n"
                    + json + ",\n"
                    + "[allow:" + allowStr + "; block:" + blockStr + "]");

            if (!TextUtils.isEmpty(allowStr)) {
                if (allowStr.contains(";")) {
                    // Example: " a.com ; b.com;" trims to "a.com ; b.com;" and splits into [a.com,
                    // b.com], because split drops trailing empty parts; a leading semicolon would
                    // keep an empty first entry.
                    vendorConfig.allowList = allowStr.trim().split("\\s*;\\s*");
                } else {
                    // Without a semicolon the whole string becomes one entry with all whitespace
                    // removed, so " a .com " becomes a.com.
                    vendorConfig.allowList = new String[]{allowStr.replaceAll("\\s", "")};
                }
            }

            if (!TextUtils.isEmpty(blockStr)) {
                if (blockStr.contains(";")) {
                    vendorConfig.blockList = blockStr.trim().split("\\s*;\\s*");
                } else {
                    vendorConfig.blockList = new String[]{blockStr.replaceAll("\\s", "")};
                }
            }

        } catch (Exception e) {
            Logger.e(vendorConfig.tag + ":::parseVendorConfig error, json:" + json + ", error:" + e);
        }

        return vendorConfig;
    }

    public boolean shouldIntercept(String domain) {
        // 白名单：不在其中则拦截
        if (allowList.length > 0) {
            boolean isAllow = false;
            for (String domainInList : allowList) {
                if (NetUtils.containsIgnoreBlanks(domain, domainInList)) {
                    isAllow = true;
                    break;
                }
            }
            // A domain that matches no allow entry is intercepted at once, and the block list is
            // not consulted.
            if (!isAllow) {
                Logger.d(tag + ":::shouldIntercept:true [not in allow list]:" + domain
                        + ", " + this.toString());
                return true;
            }
        }

        // 黑名单：在其中则拦截
        if (blockList.length > 0) {
            // Reached only when the allow list is empty or was matched, so a domain that appears
            // in both lists is still intercepted.
            for (String symbol : blockList) {
                if (NetUtils.containsIgnoreBlanks(domain, symbol)) {
                    Logger.d(tag + ":::shouldIntercept:true [in block list]:" + domain
                            + ", size:" + blockList.length
                            + ", " + this.toString());
                    return true;
                }
            }
        }

        Logger.d(tag + ":::shouldIntercept:false [pass]:" + domain
                + ", " + this.toString());
        return false;
    }

    @Override
    public String toString() {
        return "VendorConfig{" +
                "allowList=" + Arrays.toString(allowList) +
                ", blockList=" + Arrays.toString(blockList) +
                ", tag='" + tag + "'" +
                '}';
    }
}
