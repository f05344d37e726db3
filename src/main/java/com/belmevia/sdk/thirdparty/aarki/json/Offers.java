package com.belmevia.sdk.thirdparty.aarki.json;

/**
 * Plain data holder for one offer entry. Payout values are kept as strings, so no number parsing
 * or rounding happens here.
 */
public class Offers {

    private String ad_copy;
    private String gross_payout;
    private String image_url;
    /**
     * Boolean wrapper rather than primitive: null means the value was never set, which differs
     * from false. Callers that unbox must check for null first.
     */
    private Boolean install;
    private String name;
    private String payout;
    private Boolean purchase;
    private String reward;
    private String url;

    /**
     * 
     * @return
     *     The ad_copy
     */
    public String getAd_copy() {
        return ad_copy;
    }

    /**
     * 
     * @return
     *     The gross_payout
     */
    public String getGross_payout() {
        return gross_payout;
    }

    /**
     * 
     * @return
     *     The image_url
     */
    public String getImage_url() {
        return image_url;
    }

    /**
     * 
     * @return
     *     The install
     */
    public Boolean getInstall() {
        return install;
    }

    /**
     * 
     * @return
     *     The name
     */
    public String getName() {
        return name;
    }

    /**
     * 
     * @return
     *     The payout
     */
    public String getPayout() {
        return payout;
    }

    /**
     * 
     * @return
     *     The purchase
     */
    public Boolean getPurchase() {
        return purchase;
    }

    /**
     * 
     * @return
     *     The reward
     */
    public String getReward() {
        return reward;
    }

    /**
     * 
     * @return
     *     The url
     */
    public String getUrl() {
        return url;
    }

    /**
     * 
     * @param ad_copy
     *     The ad_copy
     */
    public void setAd_copy(String ad_copy) {
        this.ad_copy = ad_copy;
    }

    /**
     * 
     * @param gross_payout
     *     The gross_payout
     */
    public void setGross_payout(String gross_payout) {
        this.gross_payout = gross_payout;
    }

    /**
     * 
     * @param image_url
     *     The image_url
     */
    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    /**
     * 
     * @param install
     *     The install
     */
    public void setInstall(Boolean install) {
        this.install = install;
    }

    /**
     * 
     * @param name
     *     The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 
     * @param payout
     *     The payout
     */
    public void setPayout(String payout) {
        this.payout = payout;
    }

    /**
     * 
     * @param purchase
     *     The purchase
     */
    public void setPurchase(Boolean purchase) {
        this.purchase = purchase;
    }

    /**
     * 
     * @param reward
     *     The reward
     */
    public void setReward(String reward) {
        this.reward = reward;
    }

    /**
     * 
     * @param url
     *     The url
     */
    public void setUrl(String url) {
        this.url = url;
    }


    /**
     * Null fields print as "null". The order here differs from the declaration order, so output
     * should not be matched by position.
     */
    @Override
    public String toString() {
        return "Offers{" +
                "payout='" + payout + '\'' +
                ", purchase=" + purchase +
                ", install=" + install +
                ", image_url='" + image_url + '\'' +
                ", name='" + name + '\'' +
                ", ad_copy='" + ad_copy + '\'' +
                ", url='" + url + '\'' +
                ", gross_payout='" + gross_payout + '\'' +
                ", reward='" + reward + '\'' +
                '}';
    }
}
