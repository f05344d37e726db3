/*
 * Carries the data the backend needs to verify a Google Play payment, and can cross process
 * boundaries both as a Parcelable and as the IBillingReceipt binder stub. Its public fields are
 * filled by SCBillingManager.getBillingReceipt or by the five-argument constructor, and both then
 * call updateToken, which derives token from the current profile's e-mail and orderid.
 */
package com.belmevia.sdk.pub.billing.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.affiliate.AffiliateManager;
import com.belmevia.sdk.lib.util.HashUtil;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.billing.util.aidl.IBillingReceipt;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.SCProfileHandler;

public class SCBillingReceipt extends IBillingReceipt.Stub implements Parcelable {
    public String token;
    public String sku;
    public String serviceEmail;
    public String orderid;
    public String receipt;
    public String prvkey;



    @Override
    public String toString() {
        return "SCBillingReceipt{" +
                "sku='" + sku + '\'' +
                ", serviceEmail='" + serviceEmail + '\'' +
                ", orderid='" + orderid + '\'' +
                ", token='" + token + '\'' +
                ", receipt='" + receipt + '\'' +
                ", prvkey='" + prvkey + '\'' +
                "} " + super.toString();
    }

    /**
     * Returns false and leaves token unchanged when there is no profile, the profile e-mail is
     * empty or there is no primary affiliate entry.
     */
    public boolean updateToken(){
        final SCProfile profile = SCProfileHandler.instance().getProfile();
        if(profile == null){
            Ln.e("error", "SCBillingReceipt.updateToken() - profile is null!");
            return false;
        }
        final String username = profile.getEmail();
        if(StringUtil2.isEmpty(username)){
            Ln.e("error", "SCBillingReceipt.updateToken() - profile's email address is empty!");
            return false;
        }

        // The password is the e-mail and the order id joined by a colon. For e-mail e and order 42
        // it is "e:42", and it is then hashed together with the e-mail and the primary affiliate
        // entry.
        final String password = String.format("%s:%s", username, orderid);
        if(AffiliateManager.getInstance().getPrimaryEntry() == null){
            Ln.e("error", "SCBillingReceipt.updateToken() - AffiliateApp is null!");
            return false;
        }
        token = HashUtil.md5CredentialsFixed(username, password, AffiliateManager.getInstance().getPrimaryEntry());
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor: token, sku,
        // serviceEmail, orderid, receipt, prvkey. A new field needs the same position in both.
        dest.writeString(token);
        dest.writeString(sku);
        dest.writeString(serviceEmail);
        dest.writeString(orderid);
        dest.writeString(receipt);
        dest.writeString(prvkey);
    }

    public static final Parcelable.Creator<SCBillingReceipt> CREATOR
            = new Parcelable.Creator<SCBillingReceipt>() {
        public SCBillingReceipt createFromParcel(Parcel in) {
            return new SCBillingReceipt(in);
        }

        public SCBillingReceipt[] newArray(int size) {
            return new SCBillingReceipt[size];
        }
    };

    private SCBillingReceipt(Parcel in){
        token = in.readString();
        sku = in.readString();
        serviceEmail = in.readString();
        orderid = in.readString();
        receipt = in.readString();
        prvkey = in.readString();
    }

    /**
     * orderid is assigned before updateToken because the token depends on it.
     */
    public SCBillingReceipt(String serviceEmail, String sku, String orderid, String receipt, String prvkey) {
        this.orderid = orderid;
        this.prvkey = prvkey;
        this.receipt = receipt;
        this.serviceEmail = serviceEmail;
        this.sku = sku;
        this.updateToken();
    }

    /**
     * Leaves every field null. getBillingReceipt fills the fields and then calls updateToken.
     */
    public SCBillingReceipt(){}
}
