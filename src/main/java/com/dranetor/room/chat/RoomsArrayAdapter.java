/*
 * Backs the room list, drawing each OneRoom as a row with its name, a flag drawable chosen by room
 * id and its count. Items are kept in a private list beside ArrayAdapter's own, and size and
 * lookup read only the private one, so adding and clearing must update both lists to keep them in
 * step.
 */
package com.dranetor.room.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RoomsArrayAdapter extends ArrayAdapter<OneRoom> {

	private TextView roomName;
	private TextView roomNbr;
	/**
	 * The list that getCount and getItem read; removeAll clears only this one.
	 */
	private List<OneRoom> rooms = new ArrayList<OneRoom>();
	private LinearLayout wrapper;

	public RoomsArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public void add(OneRoom object) {
		rooms.add(object);
		super.add(object);
	}

	@Override
	public int getCount() {
		return this.rooms.size();
	}

	@Override
	public OneRoom getItem(int index) {
		return this.rooms.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given and inflates a new row only when convertView is
		// null.
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.listitem_rooms, parent, false);
		}
		wrapper = (LinearLayout) row.findViewById(R.id.wrapper);

		OneRoom room = getItem(position);

		roomName = (TextView) row.findViewById(R.id.comment1);
		roomNbr = (TextView) row.findViewById(R.id.comment2);

		if (room.left) {

		}
		// Flag drawables are named "flag" followed by the room id
		int resId = row.getResources().getIdentifier("flag" + room.id, "drawable", RoomActivity.PACKAGE_NAME);

		roomName.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);

		roomName.setText("     " + Html.fromHtml(room.name) + "   ");
		roomNbr.setText(Html.fromHtml(room.nbr.toString()));

		// RoomActivity's click handler reads this tag back as the room id.
		roomName.setTag(room.id);

		// RoomActivity builds every room with left set to false, so those rows align right.
		wrapper.setGravity(room.left ? Gravity.LEFT : Gravity.RIGHT);

		return row;
	}

	public Bitmap decodeToBitmap(byte[] decodedByte) {
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

	public void removeAll() {
		this.rooms.clear();
	}
}
