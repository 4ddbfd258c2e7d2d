/*
 * Routes vendor ability calls by numeric type: MTKFRC queries, switches and render-rate requests
 * go to native functions, and every other type goes to ServiceManager. The enum overloads only
 * unwrap `.type` and delegate to the Int versions, so the routing lives in one place. Registration
 * first runs native `Initialize(true)` and then hands a listener to VendorAbilityService.
 * `registerCallbackDelegate` supplies a listener that turns each event into a VendorAbilityStatus
 * JSON and pushes it to the game through `NotifySuperFrameInfoToGame`.
 */
package com.belmeno.mgpa.superframe

import com.belmeno.mgpa.superframe.cloud.SuperFrameHelper
import com.belmeno.mgpa.superframe.service.ServiceManager
import com.belmeno.mgpa.superframe.service.VendorAbilityService
import com.belmeno.mgpa.toolkit.util.AppUtil

class VendorAbilityManager {
    val versionName: String
        get() = "4.1.0.9"

    /**
     * These `external` declarations have bodies in native code bound through JNI, and calling one
     * before its library is loaded throws `UnsatisfiedLinkError`.
     */
    external fun SetRenderFPS(fps: Int)
    external fun GetMFRCState(): Boolean
    external fun Initialize(status: Boolean)
    external fun IsSupportedMFRC(): Int
    external fun SetMFRCState(open: Boolean): Int
    external fun NotifySuperFrameInfoToGame(json: String)

    fun isSupported(abilityType: VendorAbilityType): Int {
        return isSupported(abilityType.type)
    }

    fun registerCallback() {
        // Default listener that only triggers registration without forwarding events
        val listener = object : VendorAbilityListener {
            override fun isSupported(ability: VendorAbilityType, supported: Int, param: String) {
            }

            override fun switchStateChange(ability: VendorAbilityType, state: Int, param: String) {
            }
        }
        registerCallback(listener)
    }

    fun setAbilityState(abilityType: VendorAbilityType, state: SwitchState): Int {
        return setAbilityState(abilityType.type, state.state)
    }

    /**
     * The native boolean is mapped to the ON/OFF SwitchState codes, so callers get the same int
     * form that ServiceManager returns for other types.
     */
    fun getAbilityState(type: Int): Int {
        if (type == VendorAbilityType.MTKFRC.type) {
            return if (GetMFRCState()) {
                SwitchState.ON.state
            } else {
                SwitchState.OFF.state
            }
        }
        return ServiceManager.getAbilityState(type)
    }

    fun getAbilityState(abilityType: VendorAbilityType): Int {
        return getAbilityState(abilityType.type)
    }

    fun isSupported(type: Int): Int {
        if (type == VendorAbilityType.MTKFRC.type) {
            // The native int is returned as is, with no mapping to a support code.
            return IsSupportedMFRC()
        }
        return ServiceManager.isSupported(type)
    }

    fun setAbilityState(type: Int, state: Int): Int {
        if (type == VendorAbilityType.MTKFRC.type) {
            // Only a state equal to `SwitchState.ON.state` turns MTKFRC on, and any other int,
            // including unknown values, maps to false.
            return SetMFRCState(SwitchState.ON.state == state)
        }
        return ServiceManager.setAbilityState(type, state)
    }

    /**
     * Each event builds a fresh VendorAbilityStatus and sends its JSON to native code. Exceptions
     * are printed and swallowed so they never reach whoever fires the listener.
     */
    fun registerCallbackDelegate() {
        registerCallback(object : VendorAbilityListener {

            override fun isSupported(ability: VendorAbilityType, supported: Int, param: String) {
                try {
                    val obj = VendorAbilityStatus(ability, VendorAbilityAction.IsSupported)
                    obj.isSupported = supported
                    obj.param = param
                    NotifySuperFrameInfoToGame(obj.toJson())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun switchStateChange(ability: VendorAbilityType, state: Int, param: String) {
                try {
                    val obj = VendorAbilityStatus(ability, VendorAbilityAction.SwitchStateChange)
                    // Switch events report 0 here instead of the SERVICE_UNAVAILABLE default that
                    // the status object starts with.
                    obj.isSupported = 0
                    obj.switchState = state
                    obj.param = param
                    NotifySuperFrameInfoToGame(obj.toJson())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }
    /**
     * 注册能力监听
     */
    fun registerCallback(listener: VendorAbilityListener?) {
        // Native `Initialize(true)` runs before the `!!` check, so a null listener still
        // initializes the native side and then throws NullPointerException.
        Initialize(true)
        VendorAbilityService.init(listener!!)

    }

    fun setRenderFPS(type: Int, fps: Int) {
        // Any type other than MTKFRC is silently ignored, with no fallback to ServiceManager.
        if (type == VendorAbilityType.MTKFRC.type) {
            SetRenderFPS(fps)
        }
    }

    fun getMFRCLicense(): ByteArray {
        // The license bytes come straight from SuperFrameHelper on every call and are not cached
        // here.
        return SuperFrameHelper.getMFRCLicense()
    }

    init {
        AppUtil.getAppContext()
    }
}
