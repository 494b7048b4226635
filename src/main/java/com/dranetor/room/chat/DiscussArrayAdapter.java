/*
 * Adapter that turns OneComment items into chat bubbles. It keeps its own list beside
 * ArrayAdapter's storage, and getCount and getItem read only that list. getView inflates a fresh
 * row on every call, using a left layout for other users (grey bold name prefix, sender's avatar
 * by drawable name) and a right layout for the user's own messages (GlobalTchat.img avatar, white
 * text), and plays the shared animation on the text.
 */
package com.dranetor.room.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetor.room.chat.tools.GlobalTchat;

import java.util.ArrayList;
import java.util.List;

public class DiscussArrayAdapter extends ArrayAdapter<OneComment>  {
	private TextView commentText;
	private ImageView commentImg;
	private List<OneComment> comments = new ArrayList<OneComment>();
	private LinearLayout wrapper;
	private Animation anim;

	public DiscussArrayAdapter(Context context, int textViewResourceId,Animation ani) {
		super(context, textViewResourceId);
		anim=ani;
	}

	/**
	 * Adds to both lists: the local one supplies count and items, and super.add makes ArrayAdapter
	 * notify the list view.
	 */
	public void add(OneComment object) {
		comments.add(object);
		super.add(object);
	}

	public int getCount() {
		return this.comments.size();
	}

	public OneComment getItem(int index) {
		return this.comments.get(index);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		OneComment comment = getItem(position);
		LayoutInflater inflater = (LayoutInflater) this
				.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (comment.left) {
			row = inflater.inflate(R.layout.listitem_discuss, parent, false);
		} else {
			row = inflater
					.inflate(R.layout.listitem_discuss_me, parent, false);
		}
		wrapper = (LinearLayout) row.findViewById(R.id.wrapper);
		commentText = (TextView) row.findViewById(R.id.comment);
		commentImg = (ImageView) row.findViewById(R.id.commentImg);
		
		 if(comment.left){
		// The name is HTML-escaped so its characters display literally, while the message body is
		// rendered as HTML.
		String userName = comment.user == null ? "" : TextUtils.htmlEncode(comment.user);
		commentText.setText(Html.fromHtml("<font color='#6E6E6E'><b>"+userName+"</b></font> : "+comment.comment));
		
		// getIdentifier returns 0 for an unknown name, and a resource id of 0 leaves the image
		// with no background.
		int resourceId = row.getResources().getIdentifier(comment.img, "drawable", ChatActivity.PACKAGE_NAME);
		
		commentImg.setBackgroundResource(resourceId);
		 }
		 else
			 {
			 // Own rows always show the current global avatar, not the one stored in the comment.
			 int resourceId = row.getResources().getIdentifier(GlobalTchat.img, "drawable", ChatActivity.PACKAGE_NAME);
			 commentImg.setBackgroundResource(resourceId);
			 
			 commentText.setTextColor(Color.WHITE);
			 commentText.setText(Html.fromHtml(comment.comment));
			 }
		 
		commentText.setBackgroundResource(comment.left ? R.drawable.bubble_left_white : R.drawable.bubble_white);
		// The same Animation object is started on every bound row, so rows animate as they scroll
		// into view.
		commentText.startAnimation(anim);
		
		wrapper.setGravity(comment.left ? Gravity.LEFT : Gravity.RIGHT);
		
       
		return row;
	}

	/**
	 * Decodes the whole array; BitmapFactory returns null when the bytes are not an image.
	 */
	public Bitmap decodeToBitmap(byte[] decodedByte) {
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

}
