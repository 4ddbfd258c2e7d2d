package com.belmeno.mgpa.superframe.service

import com.belmeno.mgpa.superframe.VendorAbilityListener
import com.belmeno.mgpa.superframe.VendorDataObserver

object VendorAbilityService {
    fun init(listener: VendorAbilityListener) {
        VendorDataObserver.subscribeSystemInfo(listener)
    }
}
