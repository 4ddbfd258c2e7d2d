package com.belmeno.mgpa.superframe.cloud

import com.belmeno.mgpa.gradish.AppConfigHolder

object SuperFrameHelper {
    /**
     * The MFRC licence from the cloud config; empty when it has none.
     */
    fun getMFRCLicense(): ByteArray {
        return AppConfigHolder.getInstance().config.mfrcLicense ?: ByteArray(0)
    }
}
