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
	private TextView countryName;
	private ImageView countryNameImg;
	private List<OneComment> countries = new ArrayList<OneComment>();
	private LinearLayout wrapper;
	private Animation anim;

	public DiscussArrayAdapter(Context context, int textViewResourceId,Animation ani) {
		super(context, textViewResourceId);
		anim=ani;
	}

	public void add(OneComment object) {
		countries.add(object);
		super.add(object);
	}

	public int getCount() {
		return this.countries.size();
	}

	public OneComment getItem(int index) {
		return this.countries.get(index);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		OneComment coment = getItem(position);
		LayoutInflater inflater = (LayoutInflater) this
				.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (coment.left) {
			row = inflater.inflate(R.layout.listitem_discuss, parent, false);
		} else {
			row = inflater
					.inflate(R.layout.listitem_discuss_me, parent, false);
		}
		wrapper = (LinearLayout) row.findViewById(R.id.wrapper);
		countryName = (TextView) row.findViewById(R.id.comment);
		countryNameImg = (ImageView) row.findViewById(R.id.commentImg);
		
		 if(coment.left){
		String userName = coment.user == null ? "" : TextUtils.htmlEncode(coment.user);
		countryName.setText(Html.fromHtml("<font color='#6E6E6E'><b>"+userName+"</b></font> : "+coment.comment));
		
		int resourceId = row.getResources().getIdentifier(coment.img, "drawable", ChatActivity.PACKAGE_NAME);
		
		countryNameImg.setBackgroundResource(resourceId);
		 }
		 else
			 {
			 int resourceId = row.getResources().getIdentifier(GlobalTchat.img, "drawable", ChatActivity.PACKAGE_NAME);
			 countryNameImg.setBackgroundResource(resourceId);
			 
			 countryName.setTextColor(Color.WHITE);
			 countryName.setText(Html.fromHtml(coment.comment));
			 }
		 
		countryName.setBackgroundResource(coment.left ? R.drawable.bubble_left_white : R.drawable.bubble_white);
		countryName.startAnimation(anim);
		
		wrapper.setGravity(coment.left ? Gravity.LEFT : Gravity.RIGHT);
		
       
		return row;
	}

	public Bitmap decodeToBitmap(byte[] decodedByte) {
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

}
