/*
 * Tracks interaction events that are still in progress and publishes the OR of their flags. Press,
 * hover-enter and focus-gained events are stored in the buffer. Release, cancel, hover-exit and
 * focus-lost events remove the start event they reference. After each event the whole buffer is
 * rescanned.
 */
package obfuscated

class FlagAccumulator<T>(
        private val events: EventBuffer<Event>,
        private val flags: FlagMasks) : FlowCollector<Event> {

    override suspend fun emit(it: Event) {
        if (it is HoverEnter || it is FocusGained || it is PressEvent.Press) {
            events.add(it);
        } else {
            // End events name their start event, so removal matches that exact instance. Any other
            // event leaves the buffer unchanged but still triggers the rescan.
            when (it) {
                is HoverExit -> {
                    events.remove(it.enter)
                }
                is FocusLost -> {
                    events.remove(it.gained)
                }
                is PressEvent.Release -> {
                    events.remove(it.press)
                }
                is PressEvent.Cancel -> {
                    events.remove(it.press)
                }
                else -> {}
            }
        }
        // combine the flags of all events that are still active
        val items = events.items
        val count = events.size
        var needsExpressBlockScroll = 0
        // For example, an active FocusGained plus an active Press gives focusFlag or pressFlag. An
        // empty buffer gives 0.
        for (i in 0 until count) {
            val event = items[i] as Event
            if (event is FocusGained)
                needsExpressBlockScroll = needsExpressBlockScroll or flags.focusFlag
            else if (event is HoverEnter)
                needsExpressBlockScroll = needsExpressBlockScroll or flags.hoverFlag
            else if (event is PressEvent.Press)
                needsExpressBlockScroll = needsExpressBlockScroll or flags.pressFlag
        }

        // This is written after every event, even when the set of active events did not change.
        flags.activeFlags.setIntValue(needsExpressBlockScroll)
    }

}
