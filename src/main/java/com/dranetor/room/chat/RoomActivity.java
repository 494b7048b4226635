/*
 * Shows the chat rooms fetched from the server and opens the chat screen for the room the user
 * taps. onCreate restores the saved user into GlobalTchat, wires the list to a RoomsArrayAdapter
 * and calls getRooms, and the refresh menu item calls getRooms again. getRooms sends an
 * asynchronous GET whose callbacks show a spinning image and a progress action view while loading,
 * then clear and refill the adapter from the "rooms" array. The chosen room reaches ChatActivity
 * through GlobalTchat's static fields, and pending requests on the shared queue are cancelled when
 * the screen stops or is destroyed.
 */
package com.dranetor.room.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.dranetor.room.chat.tools.ChatRestClient;
import com.dranetor.room.chat.tools.GlobalTchat;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomActivity extends Activity {

	/**
	 * Tag used to cancel this screen's requests on the shared GlobalTchat queue in onStop and
	 * onDestroy.
	 */
	public static final String TAG = "MyTag";
	/**
	 * Set in onCreate; RoomsArrayAdapter reads it to look up flag drawables, so it must be
	 * assigned before the list draws any row.
	 */
	public static String PACKAGE_NAME;
	SharedPreferences sharedpreferences;
	private Intent intent;
	private ListView lv;
	private RoomsArrayAdapter adapter;
	private Animation mRotation;
	private ImageView image;
	/**
	 * Captured in onCreateOptionsMenu and null until then, which setRefreshActionButtonState
	 * checks for.
	 */
	private Menu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room);
		PACKAGE_NAME = getApplicationContext().getPackageName();

		// Restores the saved user identity into GlobalTchat; keys that are absent become empty
		// strings rather than null.
		sharedpreferences = getSharedPreferences("user", Context.MODE_PRIVATE);

		GlobalTchat.setUserId(sharedpreferences.getString("userId", ""));
		GlobalTchat.setUser(sharedpreferences.getString("user", ""));
		GlobalTchat.img = sharedpreferences.getString("img", "");


		lv = (ListView) findViewById(R.id.listViewRooms);

		adapter = new RoomsArrayAdapter(getApplicationContext(), R.layout.listitem_rooms);

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				TextView roomName = (TextView) v.findViewById(R.id.comment1);
				// The room id comes from the tag that RoomsArrayAdapter.getView puts on this same
				// view, so both sides must use the same view id.
				GlobalTchat.roomId = roomName.getTag().toString();
				GlobalTchat.room = roomName.getText().toString();
				// Resets the last message id so no value from a previously opened room carries
				// over.
				GlobalTchat.lastMsgId = "0";

				intent = new Intent(RoomActivity.this, ChatActivity.class);
				// The room list is finished before the chat opens, so going back from the chat
				// does not return to this screen.
				finish();
				startActivity(intent);
			}
		});

		this.image = (ImageView) findViewById(R.id.imageViewRoom);
		// Loaded once here; getRooms starts it on the image while a request runs, and both
		// callbacks clear it.
		this.mRotation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.rotation);

		try {
			getRooms();
		} catch (JSONException e) {}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.room, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Does nothing while ChatActivity.isActive is true.
	 */
	public void goToRoom(View view) {
		// Otherwise opens the chat for whatever room GlobalTchat currently holds, closing this
		// list first.
		if (!ChatActivity.isActive) {
			Intent intent = new Intent(RoomActivity.this, ChatActivity.class);
			finish();
			startActivity(intent);
		}
	}

	public void exit(MenuItem item) {
		// Ends the whole process rather than finishing only this activity.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public void refresh(MenuItem item) {
		try {
			getRooms();
		} catch (JSONException e) {}
	}

	/**
	 * When there is no connected active network, this shows a toast and finishes the activity, so
	 * a false result also means the screen is closing.
	 */
	public boolean isConnected() {
		boolean connected = false;
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			connected = true;
		} else {
			Toast.makeText(getApplicationContext(), "You are not connected",
					Toast.LENGTH_SHORT).show();
			finish();
		}

		return connected;
	}

	/**
	 * Rebuilds the list from a JSON string holding a "rooms" array, as onSuccess does, but leaves
	 * the refresh action and scroll position alone; a JSONException stops the loop, yet the
	 * spinner is still hidden afterwards.
	 */
	public void buildView(String result) {
		try {
			JSONObject jsonResponse = new JSONObject(result);
			JSONArray jsonMainNode = jsonResponse.getJSONArray("rooms");
			int lengthJsonArr = jsonMainNode.length();

			Drawable bgStyle = getResources().getDrawable(R.drawable.rounded_textview);
			adapter.clear();
			// clear empties ArrayAdapter's own list and removeAll empties the adapter's private
			// rooms list that getCount reads; both are needed for the list to start empty.
			adapter.removeAll();

			for (int i = 0; i < lengthJsonArr; i++) {
				JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

				String name = jsonChildNode.optString("name");
				String id = jsonChildNode.optString("id");
				// A missing "nbr" gives 0 and a missing name or id gives an empty string, so
				// incomplete entries still produce a row.
				Integer nbr = jsonChildNode.optInt("nbr");

				TextView myText = new TextView(getApplication().getApplicationContext());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					myText.setBackground(bgStyle);
				} else {
					myText.setBackgroundDrawable(bgStyle);
				}
				TableRow.LayoutParams lpView = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				myText.setLayoutParams(lpView);
				myText.setCompoundDrawablePadding(5);

				Drawable image = getApplication().getApplicationContext().getResources().getDrawable(R.drawable.ic_launcher);

				image.setBounds(0, 0, 60, 60);

				myText.setCompoundDrawables(image, null, null, null);

				myText.setTextSize(15);
				myText.setTextColor(Color.parseColor("#000000"));
				myText.setText(name);

				adapter.add(new OneRoom(false, name, id, nbr));
			}
		} catch (JSONException e) {}

		// Here image is the activity's spinner again, because the Drawable named image exists only
		// inside the loop body.
		image.clearAnimation();
		image.setVisibility(ImageView.INVISIBLE);
	}

	protected void onStop() {
		super.onStop();
		// Cancels this screen's queued requests and the shared string request; nothing is
		// cancelled while no queue exists.
		if (GlobalTchat.queue != null) {
			GlobalTchat.queue.cancelAll(TAG);
			GlobalTchat.strReq.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (GlobalTchat.queue != null) {
			GlobalTchat.queue.cancelAll(TAG);
			GlobalTchat.strReq.cancel();
		}
	}

	/**
	 * Swaps the refresh menu item for an indeterminate progress view while refreshing and removes
	 * it afterwards; does nothing before the menu has been created.
	 */
	public void setRefreshActionButtonState(final boolean refreshing) {
		if (this.menu != null) {
			final MenuItem refreshItem = this.menu.findItem(R.id.action_refresh);
			if (refreshItem != null) {
				if (refreshing) {
					refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
				} else {
					refreshItem.setActionView(null);
				}
			}
		}
	}

	public void getRooms() throws JSONException {
		// The callbacks arrive later, so the list keeps its old rows until onSuccess replaces
		// them.
		ChatRestClient.get("rooms.php", null, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				image.setVisibility(ImageView.VISIBLE);
				image.startAnimation(mRotation);
				setRefreshActionButtonState(true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				JSONArray jsonMainNode = response.optJSONArray("rooms");
				// A response without a "rooms" array is treated as a failure, so the spinner and
				// the progress view are still reset.
				if (jsonMainNode == null) {
					onFailure(statusCode, headers, null, response);
					return;
				}
				int lengthJsonArr = jsonMainNode.length();

				Drawable bgStyle = getResources().getDrawable(R.drawable.rounded_textview);
				adapter.clear();
				adapter.removeAll();

				for (int i = 0; i < lengthJsonArr; i++) {
					JSONObject jsonChildNode = null;

					try {
						jsonChildNode = jsonMainNode.getJSONObject(i);
					} catch (JSONException e) {}

					String name = jsonChildNode.optString("name");
					String id = jsonChildNode.optString("id");
					Integer nbr = jsonChildNode.optInt("nbr");

					TextView myText = new TextView(getApplication().getApplicationContext());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						myText.setBackground(bgStyle);
					} else {
						myText.setBackgroundDrawable(bgStyle);
					}
					TableRow.LayoutParams lpView = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

					myText.setLayoutParams(lpView);
					myText.setCompoundDrawablePadding(5);

					Drawable image = getApplication().getApplicationContext().getResources().getDrawable(R.drawable.ic_launcher);

					image.setBounds(0, 0, 60, 60);

					myText.setCompoundDrawables(image, null, null, null);

					myText.setTextSize(15);
					myText.setTextColor(Color.parseColor("#000000"));
					myText.setText(name);

					adapter.add(new OneRoom(false, name, id, nbr));
				}

				// After the loop, image again means the spinner field, not the per-row Drawable.
				image.clearAnimation();
				image.setVisibility(ImageView.INVISIBLE);
				setRefreshActionButtonState(false);
				// Scrolls back to the top so the refreshed list is seen from its first room.
				lv.smoothScrollToPosition(0, 0);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject rawJsonData) {
				// Only resets the loading indicators; rows from the last successful load stay on
				// screen.
				image.clearAnimation();
				image.setVisibility(ImageView.INVISIBLE);
				setRefreshActionButtonState(false);
			}
		});
	}
}
