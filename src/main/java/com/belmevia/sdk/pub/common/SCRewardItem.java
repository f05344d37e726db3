/*
 * Holds one reward entry read from a RewardItem XML element, each value coming from the attribute
 * of the same name through Simple XML. No attribute is required, so any absent one leaves its
 * field at the Java default: null for strings, zero for numbers. Unknown attributes are ignored
 * because the root is not strict. Apart from getters and setters there is only a toString for
 * display.
 */
package com.belmevia.sdk.pub.common;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "RewardItem", strict = false)
public class SCRewardItem {

	/**
	 * This int id attribute is separate from the string RewardId below.
	 */
	@Attribute(name = "id", required = false)
	private int id;
	@Attribute(name = "Description", required = false)
	private String description;
	@Attribute(name = "MaxConsume", required = false)
	private int maxConsume;
	@Attribute(name = "RewardId", required = false)
	private String rewardId;
	@Attribute(name = "RewardType", required = false)
	private String rewardType;
	@Attribute(name = "RewardValue", required = false)
	private int rewardValue;
	@Attribute(name = "RewardValueLive", required = false)
	private int rewardValueLive;
	@Attribute(name = "ValidTimeInSeconds", required = false)
	private long validTimeInSeconds;

	public String getDescription() {
		return description;
	}

	public int getId() {
		return id;
	}

	public int getMaxConsume() {
		return maxConsume;
	}

	public String getRewardId() {
		return rewardId;
	}

	public String getRewardType() {
		return rewardType;
	}

	public int getRewardValue() {
		return rewardValue;
	}

	public int getRewardValueLive() {
		return rewardValueLive;
	}

	public long getValidTimeInSeconds() {
		return validTimeInSeconds;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMaxConsume(int maxConsume) {
		this.maxConsume = maxConsume;
	}

	public void setRewardId(String rewardId) {
		this.rewardId = rewardId;
	}

	public void setRewardType(String rewardType) {
		this.rewardType = rewardType;
	}

	public void setRewardValue(int rewardValue) {
		this.rewardValue = rewardValue;
	}

	public void setRewardValueLive(int rewardValueLive) {
		this.rewardValueLive = rewardValueLive;
	}

	public void setValidTimeInSeconds(long validTimeInSeconds) {
		this.validTimeInSeconds = validTimeInSeconds;
	}

	@Override
	public String toString() {
		// Builds the text through the getters rather than the fields, so a subclass overriding a
		// getter changes what is printed here.
		return "SCRewardItem{" +
				"id=" + getId() +
				"', RewardId='" + getRewardId() +
				"', RewardType='" + getRewardType() +
				"', RewardValue='" + getRewardValue() +
				"', RewardValueLive='" + getRewardValueLive() +
				"', Description='" + getDescription() +
				"'', MaxConsume='" + getMaxConsume() +
				"', ValidTimeInSeconds='" + getValidTimeInSeconds() +
				"'}";
	}
}
