/*
 * Keeps one process-wide, insertion-ordered set of timeline events, ignoring duplicates, and hands
 * out at most the newest fifteen.
 */
package com.melvinia.beacon.internal.domain.tracking

import com.melvinia.beacon.internal.model.TimelineEvent

internal object TimelineEventTracker {

    private var events: MutableSet<TimelineEvent> = mutableSetOf()

    fun clear() {
        events.clear()
    }

    fun track(activity: TimelineEvent) {
        events.add(activity)
    }

    fun getRecentEvents(): List<TimelineEvent> {
        val limit = 15
        val eventsSize = events.size

        // With 20 events, drop(5) returns events six to twenty.
        return if (eventsSize > limit) {
            events.drop(eventsSize - limit)
        } else {
            events.toList()
        }
    }
}
