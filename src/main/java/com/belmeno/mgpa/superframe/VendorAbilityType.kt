package com.belmeno.mgpa.superframe

enum class VendorAbilityType(val type: Int) {
    UNKNOWN(0),
    MTKFRC(1),
    VendorFrameInterpolation(2),
    VendorSuperResolution(3)
}
