/*
 * Connects the HTTP stack, datastore and repositories into view-model factories, and writes the
 * stored configuration into the shared colors and labels as soon as an instance exists. Most
 * providers are open functions that build a new object on every call, so each createScreen gets
 * its own remote data sources and HTTP clients. The lazily built repository, the labels, the
 * colors and the tracker are shared.
 */
package com.melvinia.beacon.internal.common

import android.app.Application
import androidx.core.content.ContextCompat
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.api.BeaconRemoteDataSource
import com.melvinia.beacon.internal.api.BeaconRemoteDataSourceImpl
import com.melvinia.beacon.internal.api.BeaconUiApiService
import com.melvinia.beacon.internal.common.store.CookieRepository
import com.melvinia.beacon.internal.core.api.BeaconApiService
import com.melvinia.beacon.internal.core.api.BeaconOkHttpClientBuilder
import com.melvinia.beacon.internal.core.api.DeviceIdInterceptor
import com.melvinia.beacon.internal.core.api.UserAgentInterceptor
import com.melvinia.beacon.internal.core.api.cookies.CookieDatastore
import com.melvinia.beacon.internal.core.api.cookies.DocsCookieInterceptor
import com.melvinia.beacon.internal.core.data.BeaconDraftsProvider
import com.melvinia.beacon.internal.core.extensions.parseColor
import com.melvinia.beacon.internal.repository.BeaconRemoteSource
import com.melvinia.beacon.internal.repository.BeaconRepository
import com.melvinia.beacon.internal.domain.BeaconViewModelFactory
import com.melvinia.beacon.internal.domain.BeaconViewModelFactory.Screen
import com.melvinia.beacon.internal.domain.conversation.reply.ReplyRepository
import com.melvinia.beacon.internal.domain.attachments.AttachmentsService
import com.melvinia.beacon.internal.domain.tracking.TimelineEventTracker
import com.melvinia.beacon.internal.push.PushRegistrar
import com.melvinia.beacon.internal.push.PushRegistrarImpl
import com.melvinia.beacon.ui.R
import okhttp3.OkHttpClient

internal open class BeaconComponents constructor(
  private val application: Application
) : BeaconComponent {

  override val labelProvider: LabelStrings = LabelStrings(application)

  override val colors: ThemeStore = ToolbarColors(application)

  /**
   * Kotlin runs property initializers and init blocks in declaration order, so this block must
   * stay below labelProvider and colors; placed above them, applyConfig would find both still
   * null.
   */
  init {
    applyConfig()
  }

  //region Lazy init components
  private val lazyStore by lazy {
    // Built once, on the first read of screenStore, and then reused by every factory; it holds the
    // same colors and labelProvider that applyConfig fills.
    BeaconRepository(
        apiClient = createRepository(),
        datastore = datastore(),
        beaconColours = colors,
        stringResolver = labelProvider)
  }

  open val screenStore: BeaconRemoteSource
    get() = lazyStore
  //endregion

  //region Factories
  override fun createScreen(screen: Screen): BeaconViewModelFactory =
      BeaconViewModelFactory(
          screen = screen,
          datastore = datastore(),
          apiClient = createRepository(),
          repository = screenStore,
          tracker = sharedInstance(),
          attachmentsService = AttachmentsService(createRepository()),
          replyService = replyUseCase(),
          draftsProvider = draftsProvider(),
          pushSubscriptionDelegate = createPushRegistrar())

  override fun replyUseCase(): ReplyRepository =
      ReplyRepository.get(createRepository())

  /**
   * Returns the TimelineEventTracker object itself rather than building one, so all factories
   * share it.
   */
  open fun sharedInstance(): TimelineEventTracker =
      TimelineEventTracker
  //endregion

  private fun applyConfig() {
    val config = datastore().config.withOverrides(datastore().beaconConfigOverrides)

    if (config.isValid()) {
      // Assigning primaryColor also recomputes the dark and text colors inside ToolbarColors.
      colors.primaryColor = config.display.color.parseColor()
      labelProvider.labels = config.labels
    } else {
      // When the config is invalid, only the color falls back to the resource default; the labels
      // keep the Labels() they started with, so LabelStrings lookups fall through to resources and
      // built-in text.
      val fallbackColor = ContextCompat.getColor(application, R.color.hs_beacon_default_color_primary)
      colors.primaryColor = fallbackColor
    }
  }

  open fun datastore(): BeaconDatastore = Beacon.datastore()

  /**
   * Returns a new CookieDatastore on every call, so okHttpClient() and cookieRepository() each
   * get their own instance.
   */
  open fun cookieDatastore(): CookieDatastore =
      CookieDatastore(application.baseContext)

  open fun cookieRepository(): CookieRepository =
      CookieRepository(cookieDatastore())

  open fun draftsProvider(): BeaconDraftsProvider =
      Beacon.draftsProvider()

  /**
   * Each call builds a new client whose interceptors attach docs cookies, the user agent and the
   * device id; logging follows Beacon.logsEnabled() at build time.
   */
  open fun okHttpClient(): OkHttpClient =
      BeaconOkHttpClientBuilder()
          .withLogsEnabled(Beacon.logsEnabled())
          .withCookieInterceptor(DocsCookieInterceptor(cookieDatastore()))
          .withUserAgentInterceptor(UserAgentInterceptor(application))
          .withDeviceIdInterceptor(DeviceIdInterceptor(datastore()))
          .build()

  open fun apiService(): BeaconApiService =
      BeaconApiService.create(okHttpClient())

  open fun uiApiService(): BeaconUiApiService =
      BeaconUiApiService.createService(okHttpClient())

  /**
   * uiApiService() and apiService() each call okHttpClient(), so every remote data source carries
   * two separate clients, and cookieRepository() gets a CookieDatastore of its own.
   */
  open fun createRepository(): BeaconRemoteDataSource =
      BeaconRemoteDataSourceImpl(datastore(), uiApiService(), apiService(), cookieRepository())

  open fun createPushRegistrar(): PushRegistrar =
      PushRegistrarImpl(createRepository(), datastore())
}
