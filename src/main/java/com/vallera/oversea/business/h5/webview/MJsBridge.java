/*
 * Connects a WebView page to native code. checkBridgeConnect injects a
 * window.WebViewJavascriptBridge object when the page loads the bridge-ready URL, and that
 * object's callHandler sends JSON to postMessage through the page's window.AndroidBridge.
 * postMessage dispatches on the action field to close, open-in-browser or the nested jsCallNative
 * handler, and each of these replies through runTraditionalCallback. That reply calls, then
 * clears, the single callback the page stored with its last callHandler. Scripts are posted to the
 * WebView's UI thread, and handleClose finishes the hosting Activity 200 ms after queuing its
 * reply.
 */
package com.vallera.oversea.business.h5.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

/**
 * Holds the WebView that runs every injected script and the context to close. The page side has
 * one shared callback slot, so each reply answers whichever callHandler call set that slot most
 * recently.
 */
public class MJsBridge {
    public static final String TAG = "MJsBridge";
    private WebView mWebView;
    /**
     * mContext is used only to finish the Activity on close; browser intents start from the
     * WebView's own context instead.
     */
    private Context mContext;

    public MJsBridge(Context context, WebView webView) {
        mContext = context;
        mWebView = webView;
    }

    /**
     * Entry point for the page's callHandler. The JSON carries action and content, and optString
     * turns a missing key into an empty string, which then lands in the unknown-action branch. If
     * content is a nested object rather than a string, optString yields its JSON text, so
     * handleJsCallNative can parse either form. Malformed JSON and unknown actions only log and
     * send no reply, so the page's stored callback stays in place.
     */
    @JavascriptInterface
    public void postMessage(String json) {
        Logger.debug(TAG, "Received message from JS: " + json);
        try {
            JSONObject webData = new JSONObject(json);
            final String actualAction = webData.optString("action");
            final String content = webData.optString("content");
            Logger.debug(TAG, "Parsed - action: [" + actualAction + "], content: [" + content + "]");

            // A top-level close and a close nested inside jsCallNative both end in the same
            // handleClose.
            if ("jsCallNative".equals(actualAction)) {
                Logger.debug(TAG, "Matched action: jsCallNative");
                handleJsCallNative(content);
            } else if ("close".equals(actualAction)) {
                Logger.debug(TAG, "Matched action: close");
                handleClose();
            } else if ("openURLInAndroidBrower".equals(actualAction)) {
                Logger.debug(TAG, "Matched action: openURLInAndroidBrower");
                handleOpenURLInAndroidBrower(content);
            } else {
                Logger.warn(TAG, "Unknown action: [" + actualAction + "], message: " + json);
            }
        } catch (JSONException e) {
            Logger.errorWithArgs(TAG, "Failed to parse message: " + json, e);
        }
    }
    
    /**
     * content is itself JSON such as {"action":"close"}, and only close is recognised. It returns
     * early because handleClose has already replied success. Empty content, unparsable JSON and
     * any other inner action all fall through to a single fail reply, so each of those paths
     * answers the page once.
     */
    private void handleJsCallNative(String content) {
        Logger.debug(TAG, "handleJsCallNative: content = " + content);
        try {
            if (content != null && !content.isEmpty()) {
                JSONObject contentObj = new JSONObject(content);
                String actualAction = contentObj.optString("action");
                Logger.debug(TAG, "jsCallNative - actualAction: " + actualAction);

                if ("close".equals(actualAction)) {
                    // 执行关闭操作
                    handleClose();
                    return; // handleClose内部已经调用了callback
                } else {
                    Logger.warn(TAG, "Unknown jsCallNative action: " + actualAction);
                }
            } else {
                Logger.warn(TAG, "handleJsCallNative: content is null or empty");
            }
        } catch (JSONException e) {
            Logger.errorWithArgs(TAG, "Failed to parse jsCallNative content: " + content, e);
        }
        // 如果执行到这里，说明action不匹配或解析失败，返回fail
        runTraditionalCallback("fail");
    }

    /**
     * Only http and https URLs, with the scheme compared case-insensitively, are handed to an
     * external browser as a VIEW intent in the BROWSABLE category. A string with no scheme, such
     * as a bare host name, parses to a null scheme and is rejected like any other scheme. An empty
     * string or an exception from startActivity, for example when no app can handle the intent,
     * also leaves success false.
     */
    private void handleOpenURLInAndroidBrower(String content) {
        Logger.debug(TAG, content + " open in browser");
        boolean success = false;
        try {
            if (content != null && !content.isEmpty()) {
                Uri uri = Uri.parse(content);
                String scheme = uri.getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(uri);
                    // Starting an activity from a context that is not an Activity throws without
                    // this flag, and the WebView's context is not guaranteed to be one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mWebView.getContext().startActivity(intent);
                    success = true;
                } else {
                    Logger.error(TAG, "Failed to open url in browser, unsupported scheme: " + scheme);
                }
            } else {
                Logger.error(TAG, "Failed to open url in browser, URL is empty");
            }
        } catch (Exception e) {
            Logger.error(TAG, "Failed to open url in browser, URL: " + content
                    + ", error: " + e.getMessage());
        }
        // 传统callback模式 - 始终回调给前端
        runTraditionalCallback(success ? "success" : "fail");
    }

    private void handleClose() {
        Logger.debug(TAG, "handleClose called - starting close process");
        // 先回调给前端，再关闭Activity
        Logger.debug(TAG, "handleClose: calling runTraditionalCallback with success");
        // The reply is queued before the finish is scheduled, so the page's callback gets its
        // chance to run while the WebView still exists.
        runTraditionalCallback("success");

        // 延迟一小段时间确保回调执行完成后再关闭Activity
        // 使用 postDelayed 确保回调在主线程执行
        Logger.debug(TAG, "handleClose: scheduling Activity finish in " + 200 + "ms");
        // runTraditionalCallback has already posted its script to the WebView's queue, so this
        // delayed task comes after it. The 200 ms leaves time for the asynchronous
        // evaluateJavascript to run before the Activity goes away.
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "handleClose: Executing finish after callback");
                // Activity 完全关闭
                if (mContext instanceof Activity) {
                    Activity activity = (Activity) mContext;
                    Logger.debug(TAG, "handleClose: Context is Activity, calling finish()");
                    activity.finish();
                    Logger.debug(TAG, "handleClose: Activity finished successfully");
                } else {
                    Logger.warn(TAG, "handleClose: Context is not an Activity, cannot finish. " +
                            "Context type: " + mContext.getClass().getName());
                }
            }
        }, 200); // 延迟200ms确保回调执行完成
    }

    /**
     * 执行传统的callback方式给前端
     *
     * @param result 回调数据，"success"或"fail"
     */
    private void runTraditionalCallback(final String result) {
        // Wraps the call in an immediately invoked function. It passes result as a single-quoted
        // string to the stored callback and then sets the callback to null, so each stored
        // callback fires at most once. The function returns a status word (success, error: plus a
        // message, callback_not_found or bridge_not_found) that the ValueCallback below reads
        // back. Backslashes are escaped first so that those added for quotes and newlines are not
        // doubled again; for example, it's becomes it\'s inside the script.
        Logger.debug(TAG, "runTraditionalCallback called with result: " + result);
        // 转义特殊字符，防止JavaScript注入和JSON解析错误
        final String escapedResult = result.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
        
        // 使用立即执行函数返回执行结果，这是 evaluateJavascript 推荐的方式
        final String callbackScript =
                "(function() {" +
                "  console.log('runTraditionalCallback: checking bridge...');" +
                "  if (!window.WebViewJavascriptBridge) {" +
                "    console.warn('WebViewJavascriptBridge not found');" +
                "    return 'bridge_not_found';" +
                "  }" +
                "  console.log('WebViewJavascriptBridge found, callback type: ' + typeof window.WebViewJavascriptBridge.callback);" +
                "  if (window.WebViewJavascriptBridge.callback) {" +
                "    try {" +
                "      console.log('Calling callback with result: " + escapedResult + "');" +
                "      window.WebViewJavascriptBridge.callback('" + escapedResult + "');" +
                "      window.WebViewJavascriptBridge.callback = null;" +
                "      console.log('Callback executed successfully');" +
                "      return 'success';" +
                "    } catch (e) {" +
                "      console.error('Traditional callback error:', e);" +
                "      return 'error: ' + e.message;" +
                "    }" +
                "  } else {" +
                "    console.warn('Callback not found - no callback was provided by frontend');" +
                "    return 'callback_not_found';" +
                "  }" +
                "})()";
        
        final String finalScript = callbackScript;
        // JavaScript interface methods such as postMessage are called off the UI thread, while
        // evaluateJavascript must run on it, hence the post.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "Executing JavaScript callback on main thread");
                mWebView.evaluateJavascript(finalScript, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        String logMessage;
                        String logLevel = "b"; // 默认为 info
                        // value is the JSON encoding of the function's return value. A returned
                        // string such as success arrives as "success" with its quotes, which the
                        // next check strips, and an undefined result arrives as the text null.
                        if (value != null && !value.equals("null")) {
                            // 移除可能的引号
                            String returned = value;
                            if (returned.startsWith("\"") && returned.endsWith("\"")) {
                                returned = returned.substring(1, returned.length() - 1);
                            }
                            if ("success".equals(returned)) {
                                logMessage = "Traditional callback executed successfully with result: " + result;
                            } else if (returned.startsWith("error:")) {
                                // This status comes from the script's catch block and carries the
                                // message of the exception thrown by the page's callback.
                                logMessage = "Traditional callback execution error: " + returned + ", result: " + result;
                                logLevel = "c"; // 设置为错误日志
                            } else if ("callback_not_found".equals(returned)) {
                                // This means the page called callHandler without a callback, or an
                                // earlier reply already cleared it.
                                logMessage = "Callback not found - frontend did not provide callback. Result: " + result;
                                logLevel = "h"; // 设置为警告日志
                            } else if ("bridge_not_found".equals(returned)) {
                                // This is the state of a page before checkBridgeConnect has
                                // injected the object.
                                logMessage = "WebViewJavascriptBridge not found! Bridge may not be initialized.";
                                logLevel = "c"; // 设置为错误日志
                            } else {
                                logMessage = "Traditional callback result: " + returned + ", result: " + result;
                            }
                        } else {
                            logMessage = "evaluateJavascript returned null - check browser console for details";
                            logLevel = "h"; // 设置为警告日志
                        }
                        // c logs at error level, h at warn level, and the default b at debug
                        // level.
                        if ("c".equals(logLevel)) {
                            Logger.error(TAG, logMessage);
                        } else if ("h".equals(logLevel)) {
                            Logger.warn(TAG, logMessage);
                        } else {
                            Logger.debug(TAG, logMessage);
                        }
                    }
                });
            }
        });
    }

    /**
     * 执行JavaScript传统回调方式（用于初始化成功）
     *
     * @param success true表示初始化成功，false表示失败
     */
    private void runInitializationCallback(boolean success) {
        Logger.debug(TAG, "runInitializationCallback called with success: " + success);
        // On success, the stored callback receives the bridge object itself; on failure it
        // receives null. In both cases the callback is then cleared, and the script runs only when
        // a callback is present.
        final String callbackScript = success ? 
                "if (window.WebViewJavascriptBridge && window.WebViewJavascriptBridge.callback) {" +
                "  try {" +
                "    window.WebViewJavascriptBridge.callback(window.WebViewJavascriptBridge);" +
                "    window.WebViewJavascriptBridge.callback = null;" +
                "  } catch (e) {" +
                "    console.error('Bridge init callback error:', e);" +
                "  }" +
                "}" :
                "if (window.WebViewJavascriptBridge && window.WebViewJavascriptBridge.callback) {" +
                "  try {" +
                "    window.WebViewJavascriptBridge.callback(null);" +
                "    window.WebViewJavascriptBridge.callback = null;" +
                "  } catch (e) {" +
                "    console.error('Bridge init callback error:', e);" +
                "  }" +
                "}";
        
        final String finalScript = callbackScript;
        // The script is posted to the UI thread, like the scripts of runTraditionalCallback,
        // before evaluateJavascript runs it.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavascript(finalScript, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (value != null && !value.equals("null")) {
                            Logger.debug(TAG, "Bridge initialization callback executed successfully, success: " + success);
                        } else {
                            Logger.warn(TAG, "Bridge initialization callback returned null");
                        }
                    }
                });
            }
        });
    }

    /**
     * 注册 WebViewJavascriptBridge 对象，支持传统callback方式
     * 只进行一次注入，不使用message队列机制
     */
    public void checkBridgeConnect(String url) {
        // Only this exact string triggers injection, and any other url is ignored. That includes a
        // url that differs only by the trailing slash or by letter case.
        if ("https://__bridge_loaded__/".equals(url)) {
            // 注入 WebViewJavascriptBridge 对象，支持传统callback
            // 只进行一次注入，不使用message队列机制
            String bridgeScript;
            // The guard on window.WebViewJavascriptBridge makes repeat injections no-ops, so an
            // existing bridge keeps its stored callback and handlers. callHandler keeps one
            // callback slot, where a later callback replaces an earlier one, and sends {action,
            // content} to postMessage. registerHandler and _callHandler keep page-side handlers
            // and never call native code. After the object is created, each function queued in
            // WVJBCallbacks receives the new bridge, and the queue is then cleared.
            bridgeScript = "if (!window.WebViewJavascriptBridge) {" +
                    "  window.WebViewJavascriptBridge = {" +
                    "    _handlers: {}," +
                    "    callHandler: function(action, data, callback) {" +
                    "      if (callback) this.callback = callback;" +
                    "      window.AndroidBridge.postMessage(JSON.stringify({action: action, content: data}));" +
                    "    }," +
                    "    callback: null," +
                    "    registerHandler: function(handlerName, handler) {" +
                    "      if (!this._handlers) this._handlers = {};" +
                    "      this._handlers[handlerName] = handler;" +
                    "    }," +
                    "    _callHandler: function(handlerName, data, responseCallback) {" +
                    "      var handler = this._handlers && this._handlers[handlerName];" +
                    "      if (handler && typeof handler === 'function') {" +
                    "        try {" +
                    "          handler(data, responseCallback);" +
                    "        } catch (e) {" +
                    "          console.error('Handler error:', e);" +
                    "        }" +
                    "      }" +
                    "    }" +
                    "  };" +
                    "" +
                    // 处理 WVJBCallbacks 队列
                    "  if (window.WVJBCallbacks) {" +
                    "    for (var i = 0; i < window.WVJBCallbacks.length; i++) {" +
                    "      window.WVJBCallbacks[i](window.WebViewJavascriptBridge);" +
                    "    }" +
                    "    window.WVJBCallbacks = null;" +
                    "  }" +
                    "}";
            
            // runInitializationCallback(true) is queued whatever value the injection returned, so
            // it also runs when the bridge already existed and nothing new was injected.
            mWebView.evaluateJavascript(bridgeScript, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // 触发初始化成功回调（使用传统callback方式）
                    runInitializationCallback(true);
                    Logger.debug(TAG, "Bridge initialized successfully");
                }
            });
        }
    }


}
