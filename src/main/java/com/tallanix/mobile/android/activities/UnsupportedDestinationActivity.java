/*
 * Shows a dialog over a transparent window for a number that the intent marks as an unsupported
 * destination, offering the next step that fits the number's country. determineState reads the
 * number and message id from the intent and looks up the country. It picks ChooseNumber when one
 * of the user's lines shares the country's dialling prefix. Otherwise it queries the pricing table
 * in the background and picks BuyNumber if the country is listed there, falling back to Default.
 * onUpdateState builds the dialog, and the activity finishes on cancel, after starting the
 * purchase flow, or when a SelectLineDialogFinshedEvent arrives.
 */
package com.tallanix.mobile.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.activities.SCBaseActivity;
import com.belmevia.sdk.pub.client.SCDidPricingTable;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.facade.SCDidFacade;
import com.belmevia.sdk.pub.util.SCCountry;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.db.NumberData;
import com.tallanix.mobile.android.db.NumberDataManager;
import com.tallanix.mobile.android.events.SelectLineDialogFinshedEvent;
import com.tallanix.mobile.android.util.ServiceUtil;

import java.util.List;

public class UnsupportedDestinationActivity extends SCBaseActivity {
    /**
     * Message id, used to load the board event whose description is passed on with the line
     * selection.
     */
    private String _mid;
    private String _unsupportedNumber;
    /**
     * Null when the number's country is unknown. Its code is read only on paths reached after
     * determineState has checked it for null.
     */
    private SCCountry _unsupportedCountry;

    /**
     * Each state sets the dialog message. Every state except Default also gets a positive button
     * with its own action.
     */
    private enum State {
        ChooseNumber,
        BuyNumber,
        Default,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        SCCoreFacade.instance().subscribe(this);

        // Subscribing before this call means the activity is already registered for
        // SelectLineDialogFinshedEvent before any dialog appears.
        determineState();
    }

    @Override
    protected void onDestroy() {
        SCCoreFacade.instance().unsubscribe(this);

        super.onDestroy();
    }

    @SCEventCallback(threadMode = SCThreadMode.MainThread)
    private void onEvent(SelectLineDialogFinshedEvent evt){
        Ln.d("tallanix", "UnsupportedDestinationActivity.onEvent() - evt: %s", evt);

        // close the transparent activity once the line selection is finished
        finish();

    }

    private void onUpdateState(State state) {
        Ln.d("tallanix", "UnsupportedDestinationActivity.onUpdateState() - state: %s", state);

        String message = null;
        String buttonTitle = null;
        // Stays null for Default, which leaves the dialog with only the cancel button.
        DialogInterface.OnClickListener listener = null;

        switch(state) {
            case ChooseNumber:
                // The unsupported number is formatted into the message resource.
                message = getString(R.string.sw_unsupported_destination_msg_choose_number, _unsupportedNumber);
                buttonTitle = getString(R.string.sw_unsupported_destination_btn_choose_number);
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onChooseNumberClicked();
                    }
                };
                break;
            case BuyNumber:
                message = getString(R.string.sw_unsupported_destination_msg_buy_number, _unsupportedNumber);
                buttonTitle = getString(R.string.sw_unsupported_destination_btn_buy_number);
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onBuyNumber();
                    }
                };
                break;
            case Default:
                message = getString(R.string.sw_unsupported_destination_msg_default, _unsupportedNumber);
                break;
        }



        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppThemeDialogTransparent)
                .setTitle(R.string.sw_unsupported_destination_title)
                .setMessage(message)
                .setNegativeButton(R.string.sc_std_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Cancelling also finishes the activity, because it never sets a content
                        // view and exists only behind the transparent dialog.
                        finish();
                    }
                });

        if(listener != null) {
            builder = builder.setPositiveButton(buttonTitle, listener);
        }

        builder.create().show();
    }

    private void onBuyNumber() {
        // Direct user to buy line flow
        Ln.d("tallanix", "UnsupportedDestinationActivity.onBuyNumber()");
        startActivity(new Intent(this, NumberManagerActivity.class));
        // Finishing here means the transparent activity is not shown again when the user returns
        // from the number manager.
        finish();
    }

    private void onChooseNumberClicked() {
        Ln.d("tallanix", "UnsupportedDestinationActivity.onChooseNumberClicked()");


        SCBoardEventData boardEvent = null;

        try {
            // Any exception during the lookup is printed and treated the same as a missing row.
            boardEvent = SCBoardEventData.dao().queryForId(_mid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Ln.d("tallanix", "UnsupportedDestinationActivity.onChooseNumberClicked() - boardEvent: %s", boardEvent);

        // Without the stored message there is no description to pass on, so the activity just
        // closes.
        if(boardEvent == null) {
            Ln.w("tallanix", "* * * Warning: UnsupportedDestinationActivity.onChooseNumberClicked() - message not found: %s", _mid);
            finish();
            return;
        } else {
            // The activity stays open here and closes when SelectLineDialogFinshedEvent arrives.
            ServiceUtil.messageWithLineSelect(this, _unsupportedNumber, boardEvent.getDescription());
        }
    }


    public void determineState() {
        _unsupportedNumber = getIntent().getStringExtra("com.tallanix.mobile.android.UnsupportedDestination.NUMBER");
        _mid = getIntent().getStringExtra("com.tallanix.mobile.android.UnsupportedDestination.MID");

        _unsupportedCountry = SCCoreFacade.instance().getCountry(this, _unsupportedNumber);

        Ln.d("tallanix", "UnsupportedDestinationActivity.determineState() - number: %s -> %s", _unsupportedNumber, _unsupportedCountry);

        // With an unknown country no prefix can be matched, so only the Default message is shown.
        if(_unsupportedCountry == null) {
            onUpdateState(State.Default);
            return;
        }

        List<NumberData> lines = NumberDataManager.getSortedNumbers();

        // A null list means there are no lines to compare against, so the Default dialog is shown
        // without querying prices.
        if(lines == null) {
            Ln.w("tallanix", "* * * Warning: UnsupportedDestinationActivity.determineState() - no tallanix lines found!");
            onUpdateState(State.Default);
            return;
        }

        for(NumberData line : lines) {
            // Lines are matched by prefix. Example: for country code 44, a line "+447700…"
            // matches, and the first hit shows ChooseNumber.
            if(line.getNumber() != null && line.getNumber().startsWith("+" + _unsupportedCountry.getCode())) {
                onUpdateState(State.ChooseNumber);
                return;
            }
        }

        // No owned line matches, so the remaining question is whether a number in that country can
        // be bought. The answer arrives asynchronously.
        checkPricingTable();
    }

    private void checkPricingTable() {
        new SimpleAsyncTask<SCDidPricingTable>(this, 0L, null, null) {
            @Override
            protected SCDidPricingTable doInBackground(Void... voids) {
                try {
                    Ln.d("tallanix", "UnsupportedDestinationActivity.checkPricingTable()");
                    // Exceptions are printed here and null is returned in their place.
                    return SCDidFacade.instance().getTarifInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onSuccess(SCDidPricingTable pricingTable) {
                Ln.d("tallanix", "UnsupportedDestinationActivity.checkPricingTable() - pricingTable: %s", pricingTable);

                // Applies the same prefix rule to the purchasable countries; the first match shows
                // BuyNumber.
                for(SCDidPricingTable.Country c : pricingTable.countries) {
                    if(c.countryCode.startsWith("+" + _unsupportedCountry.getCode())) {
                        onUpdateState(State.BuyNumber);
                        return;
                    }
                }

                Ln.d("tallanix", "UnsupportedDestinationActivity.checkPricingTable() - no matching country found");
                onUpdateState(State.Default);
            }

            @Override
            protected void onFailure() {
                Ln.w("tallanix", "* * * Warning: UnsupportedDestinationActivity.checkPricingTable() - failed: unable to query pricingTable");

                // If the query fails, the Default message is still shown, so the user can at least
                // cancel.
                onUpdateState(State.Default);
            }
        }.execute();

    }

    @Override
    public boolean onSupportNavigateUp(){
        this.onBackPressed();

        return true;
    }
}
