/*
 * Provides one process-wide component that builds a view-model factory per screen and the reply
 * repository, and shares the theme colors and labels. getInstance creates a BeaconComponents on
 * its first call while holding the lock, and returns that same instance on every later call.
 */
package com.melvinia.beacon.internal.common

import android.app.Application
import android.content.Context
import com.melvinia.beacon.internal.domain.BeaconViewModelFactory
import com.melvinia.beacon.internal.domain.BeaconViewModelFactory.Screen
import com.melvinia.beacon.internal.domain.conversation.reply.ReplyRepository

/**
 * The BeaconComponent creates the BeaconViewModelFactory for each screen and exposes the shared colors and labels.
 */
internal interface BeaconComponent {

  companion object {

    private var sharedComponent: BeaconComponent? = null
    private val lock = Any()

    fun getInstance(context: Context): BeaconComponent {
      return synchronized(lock) {
        if (sharedComponent == null) {
          // The as cast throws ClassCastException if applicationContext is not an Application.
          val ctx = context.applicationContext as Application
          sharedComponent = BeaconComponents(ctx)
        }

        sharedComponent!!
      }
    }
  }

  fun createScreen(screen: Screen): BeaconViewModelFactory

  fun replyUseCase(): ReplyRepository

  val colors: ThemeStore

  val labelProvider: LabelStrings
}
