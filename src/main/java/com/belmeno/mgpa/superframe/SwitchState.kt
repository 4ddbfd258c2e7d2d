package com.belmeno.mgpa.superframe

enum class SwitchState(val state: Int) {
    OFF(0),
    ON(1)
}
