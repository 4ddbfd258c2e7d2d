package com.belmeno.mgpa.superframe.vendor

/**
 * Member names of the vendor's ability payloads.
 */
enum class AbilityKey(val key: String) {
    IS_SUPPORT("isSupport"),
    SWITCH_STATE("switchState")
}
