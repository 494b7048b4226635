/*
 * Holds one chat row: side, HTML text, avatar name and sender; the constructor adds coloured
 * markup around "@", smileys and "<3".
 */
package com.dranetor.room.chat;

public class OneComment {
	public boolean left;
	public String comment;
	public String img;
	public String user;
	

	public OneComment(boolean left, String comment,String img,String user) {
		super();
		this.left = left;
		
		// Applied in order on the raw text; a null comment throws NullPointerException.
		this.comment=comment.replace("@", "<font color='green'><b>@</b></font>").replace(":*", "<font color='red'><b>:*</b></font>").replace(":)", "<font color='green'><b>:)</b></font>").replace(":(", "<font color='blue'><b>:(</b></font>").replace(":|", "<font color='yellow'><b>:|</b></font>").replace("<3", "<font color='red'><b>\u2665</b></font>");
		this.img=img;
		this.user=user;
	}
}
