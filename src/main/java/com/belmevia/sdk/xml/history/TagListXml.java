/*
 * Simple XML binding for a TagList of TagItem entries placed directly under the root. Missing
 * entries yield a fresh, unstored empty list from getTags.
 */
package com.belmevia.sdk.xml.history;

import com.belmevia.sdk.pub.db.data.SCTagData;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <TagList>
 * 	<TagItem>
 * 	</TagItem>
 * </TagList>
 */
@Root(name="TagList")
public class TagListXml {
	@ElementList(entry="TagItem", inline=true, required=false)
	private List<SCTagData> _tags;
	
	public List<SCTagData> getTags() { return _tags != null ? _tags : new ArrayList<SCTagData>(); }
	
}
