/*
 * Stores tags in a table with numeric ids and looks them up by tag text. Before any query, store
 * or delete, each apostrophe is replaced with an acute accent, so every path uses the same text.
 * store copies the id of an existing row with that text, so saving a known tag updates the row
 * instead of adding one. listTags returns stored rows or unsaved placeholders.
 */
package com.belmevia.sdk.pub.db.datamanager;

import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.pub.db.data.SCTagData;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SCTagManager {
	
	private final SCTagData _data;
	
	public SCTagManager(SCTagData data){
		_data = data;
	}
			
	public static SCTagData load(String tag){
		try{			
			return find(tag);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;		
	}
	
	/**
	 * A null tag makes replaceAll throw, which load turns into null. Example: "it's" is queried as
	 * "it´s".
	 */
	private static SCTagData find(String tag) throws Exception{
		String sql = tag.replaceAll("'", "´");
		Dao<SCTagData, Long> dao = DatabaseHelper.getDefaultDao(SCTagData.class);
		List<SCTagData> result = dao.queryForEq("tag", sql);
		return result != null && result.isEmpty() == false ? result.get(0) : null;
	}
	
	public static ArrayList<SCTagData> listTags(Collection<String> tags){
		ArrayList<SCTagData> result = new ArrayList<SCTagData>();
		if (tags == null || tags.isEmpty())
			return result;

		
		// A tag with no stored row gets a new, unsaved SCTagData holding the raw text. The result
		// has one entry per input tag, in input order, duplicates included.
		for(String tag : tags){
			SCTagData data = SCTagManager.load(tag);
			if (data == null){
				data = new SCTagData();
				data.setTag(tag);
			}
			
			result.add(data);
		}
		
		return result;
	}
	
	/**
	 * Unknown tags and lookup errors both count as not featured.
	 */
	public static boolean isFeatured(String tag){
		SCTagData data = load(tag);
		if (data == null)
			return false;
		return data.getFeatured();
	}
	
	/**
	 * The replacement is written into the wrapped data object, so the caller's object keeps the
	 * changed text afterwards.
	 */
	public boolean store(){
		try{
			String tag = _data.getTag();
			if (tag.indexOf("'") != -1){
				String fixedTag = tag.replaceAll("'", "´");
				_data.setTag(fixedTag);
			}
			
			// Copying the existing id makes createOrUpdate update that row instead of inserting a
			// second one with the same text.
			SCTagData existing = find(_data.getTag());
			if (existing != null)
				_data.setId(existing.getId());
			
			Dao<SCTagData, Long> dao = DatabaseHelper.getDefaultDao(SCTagData.class);
			dao.createOrUpdate(_data);		
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return  false;
	}
	
	public static boolean clearAll(){
		try{			
			TableUtils.clearTable(DatabaseHelper.getDefaultConnectionSource(), SCTagData.class);
			return  true;
		}catch(SQLException e){
			e.printStackTrace();
		}
		return  false;
	}
	
	
	/**
	 * Applies the same apostrophe replacement, so the delete matches the text that store wrote.
	 */
	public static boolean clear(String tag){
		if (StringExtra.isNullOrEmpty(tag))
			return false;
		
		String sql = tag.replaceAll("'", "´");
		try{			
			Dao<SCTagData, Long> dao = DatabaseHelper.getDefaultDao(SCTagData.class);
			DeleteBuilder<SCTagData, Long> deleteBuilder = dao.deleteBuilder();
			deleteBuilder.where().eq("tag", sql);			
			deleteBuilder.delete();
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	

}
