/*
 * Holds a room row's id, name, number value and side flag, set once in the constructor.
 */
package com.dranetor.room.chat;

public class OneRoom {
	public boolean left;
	public String id;
	public String name;
	public Integer nbr;
	
	public OneRoom(boolean left, String name,String id, Integer nbr) {
		super();
		this.left = left;
		this.id = id;
		this.name = name;
		this.nbr = nbr;
	}
}
