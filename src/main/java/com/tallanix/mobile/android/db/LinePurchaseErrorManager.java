/*
 * Keeps a reference to the one LinePurchaseError it was created for.
 */
package com.tallanix.mobile.android.db;

public class LinePurchaseErrorManager {
    private LinePurchaseError _data;

    LinePurchaseErrorManager(LinePurchaseError data){
        _data = data;
    }


}
