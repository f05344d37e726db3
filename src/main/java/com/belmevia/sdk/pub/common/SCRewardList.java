/*
 * Wraps the reward items read from a RewardList element and exposes them through the RewardList
 * AIDL stub. Because the ElementList is inline, each RewardItem child element maps straight into
 * the list.
 */
package com.belmevia.sdk.pub.common;

import com.belmevia.sdk.lib.common.aidl.RewardList;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "RewardList", strict = false)
public class SCRewardList extends RewardList.Stub {
	/**
	 * Starts as an empty list, so get returns null only after set has been given null. set
	 * replaces the list reference, not its contents.
	 */
	@ElementList(inline=true, name="RewardItem", required=false)
	private List<SCRewardItem> rewardItems = new ArrayList<SCRewardItem>();
	
	public List<SCRewardItem> get() {
		return rewardItems;
	}
	public void set(List<SCRewardItem> rewardItems) {
		this.rewardItems = rewardItems;
	}

	@Override
	public String toString() {
		// Each item is written on its own line as a tab, its index, a colon and the item's
		// toString.
		StringBuilder desc = new StringBuilder();
		desc.append("SCRewardList{");
		for (int i = 0; i < rewardItems.size(); i++) {
			final SCRewardItem item = rewardItems.get(i);
			desc.append('\t');
			desc.append(i);
			desc.append(": ");
			desc.append(item);
			desc.append('\n');
		}
		desc.append('}');
		return desc.toString();
	}
}
