/*
 * Holds one ability report for the game and serializes it into a flat JSON object with the keys
 * type, action, isSupported, switchState and param, where each enum is written as its numeric
 * code.
 */
package com.belmeno.mgpa.superframe

import org.json.JSONObject

/**
 * @description: SuperFrame SDK 支持或关闭上报信息结构
 */
class VendorAbilityStatus(
        val type: VendorAbilityType = VendorAbilityType.UNKNOWN,
        val action: VendorAbilityAction
) {
    /**
     * Starts at the SERVICE_UNAVAILABLE code until the caller sets a real support value.
     */
    var isSupported = SuperFrameErrorCode.SERVICE_UNAVAILABLE.code

    var switchState = SwitchState.OFF.state

    var param: String = ""

    fun toJson(): String {
        val jsonObject = JSONObject()
        jsonObject.put("type", type.type)
        jsonObject.put("action", action.action)
        jsonObject.put("isSupported", isSupported)
        jsonObject.put("switchState", switchState)
        jsonObject.put("param", param)
        return jsonObject.toString()
    }

}
