/*
 * Abstract base for the widget's screens. It applies the widget theme before any views are
 * created, and colours the toolbar, status bar and menu icons with colours read from
 * BeaconComponent. Subclasses set a layout containing R.id.toolbar, then call setUpActionBar or
 * setUpBackToolbar, which install the toolbar, colour it and only then invoke the subclass's
 * setUpViews. A close travels back through the screen stack: finishWithResult ends a screen with
 * resultClosedCode, and each parent's onActivityResult repeats that. Each resume asks for portrait
 * orientation.
 */
package com.melvinia.beacon.internal.common

import android.content.Intent
import android.view.Menu
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import com.melvinia.beacon.internal.extensions.requestPortraitOrientation
import com.melvinia.beacon.internal.extensions.tint
import com.melvinia.beacon.internal.extensions.tintItems
import com.melvinia.beacon.ui.R

internal abstract class BaseBeaconActivity : AppCompatActivity() {

    /**
     * Resolved on first access and cached after that. Reading it before setContentView, or with a
     * layout lacking this id, throws a NullPointerException through the !!.
     */
    val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar)!! }
    val root by lazy { findViewById<View>(R.id.beacon_root)!! }

    /**
     * Each colour is read once per activity instance, so a later change in BeaconComponent does
     * not reach a screen that is already open.
     */
    val primaryTextColor by lazy {
        BeaconComponent.getInstance(this).colors.textColor
    }

    val primaryColor by lazy {
        BeaconComponent.getInstance(this).colors.primaryColor
    }

    val primaryColorDark by lazy {
        BeaconComponent.getInstance(this).colors.darkColor
    }

    val stringResolver by lazy {
        BeaconComponent.getInstance(this).labelProvider
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For example, a child calls finishWithResult and returns 2001. This activity then also
        // sets 2001 and finishes, and its own parent does the same. Any other result code is left
        // to subclasses.
        if (resultCode == resultClosedCode) {
            setResult(resultClosedCode)
            finish()
        }
    }

    companion object {
        private val defaultRequestCode = 1002
        /**
         * The setters are private, so other classes can read these codes but cannot change them.
         */
        var firstRequestCode = 1003
            private set
        var secondRequestCode = 1004
            private set
        var thirdRequestCode = 1005
            private set
        var fourthRequestCode = 1009
            private set
        var fifthRequestCode = 1010
            private set
        /**
         * Kept private, so it is set only through finishWithResult and checked only in
         * onActivityResult.
         */
        private var resultClosedCode = 2001
        var resultOtherCode = 2002
            private set
    }

    abstract fun setUpViews()

    /** The widget's screens draw their own toolbar, in the widget's theme. */
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        // setTheme has to run before super.onCreate and before any view is inflated, or the theme
        // does not reach those views.
        setTheme(R.style.HsBeaconTheme)
        super.onCreate(savedInstanceState)
    }

    /**
     * The action bar is installed and coloured before setUpViews runs, so subclass code there can
     * rely on supportActionBar.
     */
    private fun setUpToolbar() {
        setSupportActionBar(toolbar)
        applyToolbarColors()
        setUpViews()
    }

    fun applyToolbarColors() {
        toolbar.setTitleTextColor(primaryTextColor)
        toolbar.setBackgroundColor(primaryColor)
        window.statusBarColor = primaryColorDark
    }

    fun applyNavigationIcon() {
        val drawable = AppCompatResources.getDrawable(this, R.drawable.hs_beacon_ic_back)
        // If the drawable cannot be loaded, the navigation icon is left as it was.
        drawable?.let {
            it.tint(primaryTextColor)
            toolbar.navigationIcon = drawable
            supportActionBar?.setHomeAsUpIndicator(drawable)
        }
    }

    fun finishWithResult() {
        setResult(BaseBeaconActivity.resultClosedCode)
        finish()
    }

    fun setUpActionBar() {
        setUpToolbar()
    }

    fun setUpBackToolbar() {
        setUpToolbar()
        applyNavigationIcon()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Unlike setUpBackToolbar, this neither applies the toolbar colours nor calls setUpViews.
     */
    fun setUpNavigationToolbar() {
        setSupportActionBar(toolbar)
        applyNavigationIcon()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun hideHomeUp() {
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setHomeButtonEnabled(false)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Runs after a subclass has inflated its items and before super, so every item the menu
        // holds at this point gets the text colour.
        menu?.tintItems(primaryTextColor)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        requestPortraitOrientation()
    }
}
