/*
 * Describes a tag with a name, a featured flag, a reference URL, a description and a reward, read
 * from XML and stored in c2call_tags under a generated key. The name, featured flag and reward
 * come from the attributes TagName, featured and Reward, and the URL and description from the
 * child elements RefrenceUrl and Description. The annotations declare ascending tag as the default
 * order, and each instance owns an SCTagManager created over itself.
 */
package com.belmevia.sdk.pub.db.data;

import com.belmevia.sdk.pub.db.datamanager.SCTagManager;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.DefaultSortOrder;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.db.util.core.UriPaths;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@UriPaths(value = { "tagss", "tagss/#" })
@Root(strict = false)
@DefaultSortOrder(SCTagData.TAG + " ASC")
@DatabaseTable(tableName = "c2call_tags")
public class SCTagData extends SCBaseData<Long> {

	public static final String	   ENTITY = "tags";
	public static final String	   ENTITY_PL = "tagss";

	public static final String	   TAG = "tag";
	public static final String	   FEATURED = "featured";
	public static final String	   URL = "url";
	public static final String	   DESCRIPTION = "description";
	public static final String	   REWARD = "reward";

	// Key plus all five data columns.
	public static final String[]   PROJECTION_ALL = new String[] { "_id", SCTagData.TAG, SCTagData.FEATURED,
			SCTagData.URL, SCTagData.DESCRIPTION, SCTagData.REWARD };

	@DatabaseField(columnName = "_id", generatedId = true)
	private Long				   _id;

	// featured and TagName are required XML attributes, so reading an element that lacks either
	// fails, while the other mapped values may be absent.
	@DatabaseField(columnName = FEATURED, index = true)
	@Attribute(name = "featured")
	private boolean				   _featured;

	// url, description and reward lack the leading underscore the other fields use, yet their
	// column names come from the constants like the rest.
	@Element(name = "RefrenceUrl", required = false)
	@DatabaseField(columnName = URL)
	private String				   url;

	@Attribute(name = "TagName")
	@DatabaseField(columnName = TAG, index = true)
	private String				   _tag;

	@Element(name = "Description", required = false)
	@DatabaseField(columnName = DESCRIPTION)
	private String				   description;

	@Attribute(name = "Reward", required = false)
	@DatabaseField(columnName = REWARD)
	private String				   reward;

	private final SCTagManager _manager = new SCTagManager(this);

	public SCTagData() {
	}

	public static ObservableDao<SCTagData, Long> dao() {
		return DatabaseHelper.getDefaultDao(SCTagData.class);
	}

	public String getDescription() {
		return description;
	}

	// Returns false for rows created without setFeatured, the primitive default.
	public boolean getFeatured() {
		return _featured;
	}

	@Override
	public Long getId() {
		return _id;
	}

    public SCTagManager getManager() {
        return _manager;
    }

	public String getReward() {
		return reward;
	}

	public String getTag() {
		return _tag;
	}

	public String getUrl() {
		return url;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFeatured(boolean isFeatured) {
		this._featured = isFeatured;
	}

	public void setId(Long id) {
		this._id = id;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public void setTag(String tagName) {
		this._tag = tagName;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
