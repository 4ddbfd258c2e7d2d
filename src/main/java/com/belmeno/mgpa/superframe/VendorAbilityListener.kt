package com.belmeno.mgpa.superframe

interface VendorAbilityListener {
    fun isSupported(ability: VendorAbilityType, supported: Int, param: String)

    fun switchStateChange(ability: VendorAbilityType, state: Int, param: String)
}
