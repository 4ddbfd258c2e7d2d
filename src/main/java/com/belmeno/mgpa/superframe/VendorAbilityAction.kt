package com.belmeno.mgpa.superframe

enum class VendorAbilityAction(val action: Int) {
    IsSupported(1),
    SwitchStateChange(2)
}
