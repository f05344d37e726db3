/*
 * Models one invitation record that the Simple XML framework reads from an InvitedItem element,
 * taking each field from an optional attribute. The record is exposed through the IInvitedItem
 * Binder stub with getters and setters.
 */
package com.belmevia.sdk.pub.common;

import com.belmevia.sdk.lib.common.aidl.IInvitedItem;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "InvitedItem", strict=false)
public class SCInvitedItem extends IInvitedItem.Stub {
	
	/**
	 * An absent optional attribute leaves its field at the Java default, so id stays 0 and
	 * confirmed stays false.
	 */
	@Attribute(name = "id", required = false)
	private int id;	
	
	@Attribute (name = "InvitedUserid", required = false)
	private String invitedUserid;
	
	@Attribute(name = "Confirmed", required = false)
	private boolean confirmed;
	
	@Attribute(name = "ByUserid", required = false)
	private String byUserid;
	
	@Attribute(name = "Comment", required = false)
	private String comment;
	
	/**
	 * The timestamp is kept as the raw attribute string and is not parsed.
	 */
	@Attribute(name = "TStamp", required = false)
	private String tstamp;
	
	
	
	
	
	public String getByUserid()
	{
		return byUserid;
	}
	public String getComment()
	{
		return comment;
	}
	public int getId()
	{
		return id;
	}
	public String getInvitedUserid()
	{
		return invitedUserid;
	}
	public String getTstamp()
	{
		return tstamp;
	}
	public boolean isConfirmed()
	{
		return confirmed;
	}
	public void setByUserid(String byUserid)
	{
		this.byUserid = byUserid;
	}
	public void setComment(String comment)
	{
		this.comment = comment;
	}
	public void setConfirmed(boolean confirmed)
	{
		this.confirmed = confirmed;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public void setInvitedUserid(String invitedUserid)
	{
		this.invitedUserid = invitedUserid;
	}
	public void setTstamp(String tstamp)
	{
		this.tstamp = tstamp;
	}
	
		
}
