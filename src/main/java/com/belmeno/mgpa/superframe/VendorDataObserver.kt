/*
 * Process-wide singleton that receives vendor data strings keyed by VendorKey, parses them to
 * update cached support and switch flags, and notifies subscribed listeners. `offer` parses first,
 * and parsing publishes synchronously on the caller's thread. Only after that does the raw string
 * go into a per-key deque, so listeners see a change before a poller can take the value. Only
 * FrameInterpolation and SuperResolution are cached or queued. Other keys can still be parsed, but
 * they publish nothing and are dropped. Consumers drain the queues with `pollFirst`, and `clear`
 * empties the queues without touching the flags or listeners.
 */
package com.belmeno.mgpa.superframe

import com.belmeno.mgpa.superframe.vendor.AbilityKey
import com.belmeno.mgpa.toolkit.util.LogUtil
import com.belmeno.mgpa.vendor.VendorKey
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit
import org.json.JSONObject

object VendorDataObserver {

    /**
     * Written only by the publish methods and false until the vendor reports, so an ability counts
     * as unsupported by default.
     */
    private var sIsFRCSupported: Boolean = false
    private var sIsSRSupported: Boolean = false
    private var sIsFRCEnabled: Boolean = false
    private var sIsSREnabled: Boolean = false

    /**
     * These deques are unbounded, so `offer` always succeeds, and they hold raw strings whether or
     * not those strings parsed.
     */
    private var sNotifyDequeFRC = LinkedBlockingDeque<String>()
    private var sNotifyDequeSR = LinkedBlockingDeque<String>()

    // 能力监听列表
    private var sAbilityListenerList: MutableList<VendorAbilityListener> = ArrayList()

    fun offer(dataKey: VendorKey, value: String) {
        // The parse result is only logged, and the value is queued even when parsing failed or the
        // string was empty.
        val parseRet = parseVendorData(dataKey, value)
        LogUtil.debug("[SuperFrame] vendor data key: ${dataKey.key} , value: $value, parse ret: $parseRet")

        when (dataKey) {
            VendorKey.FrameInterpolation -> {
                sNotifyDequeFRC.offer(value)
            }
            VendorKey.SuperResolution -> {
                sNotifyDequeSR.offer(value)
            }
            else -> {
            }
        }
    }

    /**
     * Returns the cached flag, which is false before any support report and always false for any
     * other ability type.
     */
    fun isSupported(abilityType: VendorAbilityType): Boolean {
        return when (abilityType) {
            VendorAbilityType.VendorFrameInterpolation -> {
                sIsFRCSupported
            }
            VendorAbilityType.VendorSuperResolution -> {
                sIsSRSupported
            }
            else -> {
                false
            }
        }
    }

    fun clear() {
        sNotifyDequeFRC.clear()
        sNotifyDequeSR.clear()
    }

    /**
     * Blocks for up to `timeOut` milliseconds and returns null on timeout. A zero or negative
     * timeout returns at once, and keys other than the two tracked ones return null without
     * waiting.
     */
    fun pollFirst(dataKey: VendorKey, timeOut: Long): String? {
        return when (dataKey) {
            VendorKey.FrameInterpolation -> {
                sNotifyDequeFRC.pollFirst(timeOut, TimeUnit.MILLISECONDS)
            }

            VendorKey.SuperResolution -> {
                sNotifyDequeSR.pollFirst(timeOut, TimeUnit.MILLISECONDS)
            }
            else -> {
                return null
            }
        }
    }

    fun subscribeSystemInfo(listener: VendorAbilityListener?) {
        // A null listener is ignored rather than stored.
        if (listener == null) {
            return
        }
        sAbilityListenerList.add(listener)
    }

    //发布能力状态回调
    fun publishAbilityEnabled(abilityType: VendorAbilityType, state: SwitchState, reason: String) {
        // The flag is updated before listeners run, so a listener that reads state sees the new
        // value. Types other than the two tracked ones update nothing and notify no one.
        val result = state == SwitchState.ON
        when (abilityType) {
            VendorAbilityType.VendorFrameInterpolation -> {
                sIsFRCEnabled = result
                for (listener in sAbilityListenerList) {
                    listener.switchStateChange(VendorAbilityType.VendorFrameInterpolation, state.state, reason)
                }
            }
            VendorAbilityType.VendorSuperResolution -> {
                sIsSREnabled = result
                for (listener in sAbilityListenerList) {
                    listener.switchStateChange(VendorAbilityType.VendorSuperResolution, state.state, reason)
                }
            }
            else -> {
            }
        }
    }

    fun publishAbilityIsSupported(abilityType: VendorAbilityType, supported: Boolean, reason: String) {
        LogUtil.debug("[SuperFrame]: publish ability type: $abilityType , supported: $supported")
        // Listeners receive the SupportState code, while the cached flag keeps the plain boolean.
        val isSupported = if (supported) SupportState.SUPPORTED else SupportState.UNSUPPORTED

        when (abilityType) {
            VendorAbilityType.VendorFrameInterpolation -> {
                sIsFRCSupported = supported
                for (listener in sAbilityListenerList) {
                    listener.isSupported(abilityType, isSupported.state,reason)
                }
            }
            VendorAbilityType.VendorSuperResolution -> {
                sIsSRSupported = supported
                for (listener in sAbilityListenerList) {
                    listener.isSupported(abilityType, isSupported.state,reason)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Maps a VendorKey to its ability type and passes an empty reason. Untracked keys do nothing.
     */
    fun publishAbilityEnabled(vendorKey: VendorKey,enabled: Boolean){
        LogUtil.debug("[SuperFrame]: publish ability key: ${vendorKey.key} , enabled: $enabled")
        val state = if(enabled) SwitchState.ON else SwitchState.OFF
        when(vendorKey){
            VendorKey.FrameInterpolation ->{
                publishAbilityEnabled(VendorAbilityType.VendorFrameInterpolation,state,"")
            }

            VendorKey.SuperResolution ->{
                publishAbilityEnabled(VendorAbilityType.VendorSuperResolution,state,"")
            }
            else -> {
            }
        }
    }

    /**
     * Same key-to-type mapping as the enabled bridge, also with an empty reason.
     */
    fun publishAbilityIsSupported(vendorKey: VendorKey,supported: Boolean){
        when(vendorKey){
            VendorKey.FrameInterpolation ->{
                publishAbilityIsSupported(VendorAbilityType.VendorFrameInterpolation,supported,"")
            }

            VendorKey.SuperResolution ->{
                publishAbilityIsSupported(VendorAbilityType.VendorSuperResolution,supported,"")
            }
            else -> {
            }
        }
    }

    /**
     * Returns a status code and publishes as a side effect. A null or empty response returns
     * VENDOR_RESPONSE_EMPTY without publishing. Otherwise, if the JSON has a member named
     * `key.keyStr`, the fields are read from that nested object, and if not they are read from the
     * top level. For example, a response of `{keyStr: {isSupportKey: "true"}}` publishes supported
     * and returns SUPPORTED.
     */
    private fun parseVendorData(key: VendorKey, response: String?): SuperFrameErrorCode {
        return if (response.isNullOrEmpty()) {
            SuperFrameErrorCode.VENDOR_RESPONSE_EMPTY
        } else {
            try {
                LogUtil.debug("[SuperFrame] vendor callback data key: ${key.key} , response: $response")
                val supportJsonObj = JSONObject(response)
                var jsonObj = supportJsonObj
                if (supportJsonObj.has(key.keyStr)) {
                    jsonObj = supportJsonObj.getJSONObject(key.keyStr)
                }
                when {
                    // The support field is checked first, so an object that carries both fields
                    // publishes only support.
                    jsonObj.has(AbilityKey.IS_SUPPORT.key) -> {
                        val value = jsonObj.getString(AbilityKey.IS_SUPPORT.key)
                        when {
                            "true".equals(value) -> {
                                publishAbilityIsSupported(key, true)
                                SuperFrameErrorCode.SUPPORTED
                            }
                            "false".equals(value) -> {
                                publishAbilityIsSupported(key, false)
                                SuperFrameErrorCode.SERVICE_UNAVAILABLE
                            }
                            else -> {
                                //未设置的值，默认为不支持
                                publishAbilityIsSupported(key, false)
                                SuperFrameErrorCode.VENDOR_SUPPORT_DATA_INCORRECT
                            }
                        }
                    }
                    jsonObj.has(AbilityKey.SWITCH_STATE.key) -> {
                        val value = jsonObj.getString(AbilityKey.SWITCH_STATE.key)
                        when {
                            "true".equals(value) -> {
                                publishAbilityEnabled(key,true)
                                // Both true and false return SUCCESS here, unlike the support
                                // branch, where false returns SERVICE_UNAVAILABLE.
                                SuperFrameErrorCode.SUCCESS
                            }
                            "false".equals(value) -> {
                                publishAbilityEnabled(key,false)
                                SuperFrameErrorCode.SUCCESS
                            }
                            else -> {
                                //未设置的值，默认为Disable状态
                                publishAbilityEnabled(key,false)
                                SuperFrameErrorCode.VENDOR_SWITCH_STATE_DATA_INCORRECT
                            }
                        }
                    }
                    else -> {
                        // An object with neither field publishes nothing.
                        SuperFrameErrorCode.VENDOR_RESPONSE_INVALID_ACTION
                    }
                }
            } catch (e: Exception) {
                // This also catches exceptions thrown by a listener during publishing, so the
                // result can report a JSON error after some listeners were already notified.
                SuperFrameErrorCode.VENDOR_SUPPORT_DATA_JSON_EXCEPTION
            }
        }
    }
}
