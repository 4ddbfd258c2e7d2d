/*
 * Maps an action name to a new IH5: H5Mall for h5_mall, H5Pay for the two H5Actions pay actions
 * and for os_web and os_web_browser, and null for anything else.
 */
package com.vallera.oversea.business.h5.url;

import config.H5Actions;

public class UrlFactory {
    public static IH5 create(String actionName) {
        if ("h5_mall".equals(actionName)) {
            return new H5Mall();
        } else if (H5Actions.firstPayAction().equals(actionName) || "os_web".equals(actionName) || "os_web_browser".equals(actionName)
            || H5Actions.secondPayAction().equals(actionName)) {
            return new H5Pay();
        } else {
            return null;
        }
    }
}
