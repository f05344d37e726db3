/*
 * Plain data holder for one offer entry parsed from a JSON feed, with a getter and a setter for
 * each of its eight fields. Every field uses a boxed or reference type, so any value absent from
 * the data stays null. The setters store the given list references directly.
 */
package com.belmevia.sdk.thirdparty.supersonic.json;

import java.util.List;

public class Offers {
    private Float avgRank;
    private List<Creatives> creatives;
    private String disclaimer;
    private Integer numOfRanks;
    private Integer offerId;

    public Float getAvgRank() {
        return this.avgRank;
    }

    public List<Creatives> getCreatives() {
        return this.creatives;
    }

    public String getDisclaimer() {
        return this.disclaimer;
    }

    public Integer getNumOfRanks() {
        return this.numOfRanks;
    }

    public Integer getOfferId() {
        return this.offerId;
    }

    public Integer getRewards() {
        return this.rewards;
    }

    public String getRewardsText() {
        return this.rewardsText;
    }

    public List<Scopes> getScopes() {
        return this.scopes;
    }

    /**
     * These fields sit between the getters but work like the ones above.
     */
    private Integer rewards;
    private String rewardsText;
    private List<Scopes> scopes;

    public void setAvgRank(Float avgRank) {
        this.avgRank = avgRank;
    }

    public void setCreatives(List<Creatives> creatives) {
        this.creatives = creatives;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public void setNumOfRanks(Integer numOfRanks) {
        this.numOfRanks = numOfRanks;
    }

    public void setOfferId(Integer offerId) {
        this.offerId = offerId;
    }

    public void setRewards(Integer rewards) {
        this.rewards = rewards;
    }

    public void setRewardsText(String rewardsText) {
        this.rewardsText = rewardsText;
    }

    public void setScopes(List<Scopes> scopes) {
        this.scopes = scopes;
    }
}
