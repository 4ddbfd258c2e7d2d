package com.belmeno.mgpa.superframe.service

import com.belmeno.mgpa.gradish.VendorSyncHelper
import com.belmeno.mgpa.superframe.SuperFrameErrorCode
import com.belmeno.mgpa.superframe.SwitchState
import com.belmeno.mgpa.superframe.VendorAbilityListener
import com.belmeno.mgpa.superframe.VendorAbilityType
import com.belmeno.mgpa.superframe.VendorDataObserver
import com.belmeno.mgpa.superframe.vendor.AbilityKey
import com.belmeno.mgpa.vendor.VendorKey
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * Support as the vendor last reported it; switch requests go to the vendor as game data, and the
 * state is the one last switched here or by the vendor.
 */
object ServiceManager {
    private val states = ConcurrentHashMap<Int, Int>()

    private val vendorListener = object : VendorAbilityListener {
        override fun isSupported(ability: VendorAbilityType, supported: Int, param: String) {
        }

        override fun switchStateChange(ability: VendorAbilityType, state: Int, param: String) {
            states[ability.type] = state
        }
    }

    init {
        VendorDataObserver.subscribeSystemInfo(vendorListener)
    }

    private fun abilityOf(type: Int): VendorAbilityType {
        return VendorAbilityType.values().firstOrNull { it.type == type } ?: VendorAbilityType.UNKNOWN
    }

    fun isSupported(type: Int): Int {
        return if (VendorDataObserver.isSupported(abilityOf(type))) {
            SuperFrameErrorCode.SUPPORTED.code
        } else {
            SuperFrameErrorCode.SERVICE_UNAVAILABLE.code
        }
    }

    fun getAbilityState(type: Int): Int {
        return states[type] ?: SwitchState.OFF.state
    }

    fun setAbilityState(type: Int, state: Int): Int {
        val abilityType = abilityOf(type)
        val vendorKey = when (abilityType) {
            VendorAbilityType.VendorFrameInterpolation -> VendorKey.FrameInterpolation
            VendorAbilityType.VendorSuperResolution -> VendorKey.SuperResolution
            else -> return SuperFrameErrorCode.SERVICE_UNAVAILABLE.code
        }
        if (!VendorDataObserver.isSupported(abilityType)) {
            return SuperFrameErrorCode.SERVICE_UNAVAILABLE.code
        }
        val payload = JSONObject().put(AbilityKey.SWITCH_STATE.key, (state == SwitchState.ON.state).toString())
        VendorSyncHelper.sendGameInfo(vendorKey.key, payload.toString())
        states[type] = if (state == SwitchState.ON.state) SwitchState.ON.state else SwitchState.OFF.state
        return SuperFrameErrorCode.SUCCESS.code
    }
}
