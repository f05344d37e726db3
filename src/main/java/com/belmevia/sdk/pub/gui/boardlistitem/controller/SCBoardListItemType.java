/*
 * Names the eight board item kinds, each with a fixed integer code from value(), counting one to
 * eight.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

public enum SCBoardListItemType {
	Text(1),
	Call(2),
	Image(3),
	Audio(4),
	Video(5),
	Location(6),
	Friend(7),
	File(8);
	
	private int _value;
	SCBoardListItemType(int value){
		_value = value;
	}
	
	public int value(){ return _value; }
}
