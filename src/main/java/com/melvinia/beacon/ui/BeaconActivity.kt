package com.melvinia.beacon.ui

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.common.BaseBeaconActivity
import com.melvinia.beacon.internal.common.BeaconComponent
import com.melvinia.beacon.internal.common.widget.BeaconLoadingView
import com.melvinia.beacon.internal.common.widget.BeaconMessageView
import com.melvinia.beacon.internal.domain.BeaconViewModelFactory
import com.melvinia.beacon.internal.domain.send.BeaconSendMessageActivity
import com.melvinia.beacon.internal.domain.suggestions.BeaconSuggestionsActivity
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.BeaconRequest
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.ConfigState
import com.melvinia.beacon.internal.store.ViewState

/**
 * The widget's entry: loads the config, then opens the help home (when docs are on) or the
 * contact form as the first screen.
 */
internal class BeaconActivity : BaseBeaconActivity() {
    private val loading by lazy { findViewById<BeaconLoadingView>(R.id.beacon_loading)!! }
    private val message by lazy { findViewById<BeaconMessageView>(R.id.beacon_message)!! }

    private val viewModel by lazy {
        ViewModelProviders.of(this, BeaconComponent.getInstance(this).createScreen(BeaconViewModelFactory.Screen.CONFIG))
            .get(BeaconViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_beacon)
        setUpActionBar()
        viewModel.viewState.observe(this, Observer { it?.let(::render) })
        if (savedInstanceState == null) load()
    }

    override fun setUpViews() {
        title = stringResolver.homeTitle()
    }

    private fun load() {
        val signature = Beacon.datastore().signature
        viewModel.dispatch(
            if (signature.isEmpty()) BeaconRequest.GetBeacon() else BeaconRequest.GetSecureBeacon(signature)
        )
    }

    private fun render(state: ViewState) {
        when (state) {
            is ViewState.Ready -> {
                message.hide()
                loading.show()
            }
            is ConfigState -> {
                if (state.config.docsEnabled) BeaconSuggestionsActivity.start(this)
                else BeaconSendMessageActivity.startAsRoot(this)
                finish()
            }
            is ViewState.ErrorState -> {
                loading.hide()
                message.showError(state, if (state.isSdkInitError()) null else ::load)
            }
        }
    }
}
