/*
 * Runs one chat room screen: it shows the room's messages in a list, polls the server for new ones
 * and sends what the user types. onResume sets isActive and calls getMsgs, which posts the room id
 * and GlobalTchat.lastMsgId to msglist.php and appends only messages with a larger id. Each
 * request's onFinish starts a thread that sleeps 4 seconds and then calls getMsgs again on the UI
 * thread, so polling repeats until isActive turns false or goToRooms interrupts the thread.
 * Sending shows the text at once as the user's own row, then posts it through addMsg. State is
 * shared with other screens through GlobalTchat statics (roomId, lastMsgId, textColor,
 * ajaxProcess).
 */
package com.dranetor.room.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dranetor.room.chat.tools.ChatRestClient;
import com.dranetor.room.chat.tools.GlobalTchat;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends Activity {
	private DiscussArrayAdapter adapter;
	private ListView lv;
	private EditText editText1;
	String myUserId;
	/**
	 * Delay thread between two polls; onFinish creates a new one only when none is alive.
	 */
	private Thread thread = null;
	private Menu menu;
	public static String PACKAGE_NAME;
	 /**
	  * True between onStart/onResume and onPause/onStop/onDestroy; onFinish reschedules polling
	  * only while it is true.
	  */
	 static boolean isActive = false; 
	 private ImageView image;
		private Animation mRotation;
		private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss);
		System.gc();
		// The result is ignored here; offline only shows a toast and the screen still opens.
		isConnected();
		// DiscussArrayAdapter reads this to resolve avatar drawable names.
		PACKAGE_NAME = getApplicationContext().getPackageName();
		// Cached once and compared with each message's id_user to pick which side the row goes on.
		myUserId=GlobalTchat.getCurrentUserId();
		
		lv = (ListView) findViewById(R.id.listView1);
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.bounce);
		adapter = new DiscussArrayAdapter(getApplicationContext(),
				R.layout.listitem_discuss, anim);
		lv.setAdapter(adapter);
		editText1 = (EditText) findViewById(R.id.editText1);

		editText1.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Perform action on key press
					String txt = editText1.getText().toString();
					// Wraps the text so Html.fromHtml in the adapter colours it, e.g. "hi" with
					// "#0055d4" becomes <font color=#0055d4>hi</font>.
					txt="<font color="+GlobalTchat.textColor+">"+txt+"</font>";
					// Local echo as the user's own row (left=false); the "waitmsg" image is not
					// used for such rows.
					adapter.add(new OneComment(false, txt,"waitmsg",GlobalTchat.getCurrentUserId()));
					addMsg(txt);
					lv.setSelection(adapter.getCount() - 1);

					// Returning true consumes Enter, so no newline is inserted into the field.
					return true;
				}
				return false;
			}
		});
		
		
		image = (ImageView) findViewById(R.id.imageViewRoom);
		mRotation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.rotation);
		setTitle(GlobalTchat.room);
		// Starts from zero so the first poll accepts every id above 0.
		GlobalTchat.lastMsgId = "0";
		adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        
        
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    this.menu = menu;
	    getMenuInflater().inflate(R.menu.my, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
/**
 * Each colour item sets the colour used for later messages and copies its icon onto menu item 2;
 * this relies on menu having been stored by onCreateOptionsMenu.
 */
public boolean onOptionsItemSelected(MenuItem item) {
        
	switch (item.getItemId()) {
		// Consumes the tap without fetching.
		case R.id.action_refresh:
			return true;
		case R.id.c1:
			GlobalTchat.textColor="#000000";
			GlobalTchat.textColorIcon=item.getIcon();
			menu.getItem(2).setIcon(item.getIcon());
			break;
		case R.id.c2:
			GlobalTchat.textColor="#0055d4";
			GlobalTchat.textColorIcon=item.getIcon();
			menu.getItem(2).setIcon(item.getIcon());
			break;
		case R.id.c3:
			GlobalTchat.textColor="#008000";
			GlobalTchat.textColorIcon=item.getIcon();
			menu.getItem(2).setIcon(item.getIcon());
			break;
		case R.id.c4:
			GlobalTchat.textColor="#552200";
			GlobalTchat.textColorIcon=item.getIcon();
			menu.getItem(2).setIcon(item.getIcon());
			break;
		case R.id.c5:
			GlobalTchat.textColor="#892ca0";
			GlobalTchat.textColorIcon=item.getIcon();
			menu.getItem(2).setIcon(item.getIcon());
			break;
		case R.id.c6:
			GlobalTchat.textColor="#d45500";
			GlobalTchat.textColorIcon=item.getIcon();
			menu.getItem(2).setIcon(item.getIcon());
			break;
		case R.id.c7:
			GlobalTchat.textColor="#d40000";
			GlobalTchat.textColorIcon=item.getIcon();
			menu.getItem(2).setIcon(item.getIcon());
			break;
		case R.id.c8:
			GlobalTchat.textColor="#ff00ff";
			GlobalTchat.textColorIcon=item.getIcon();
			menu.getItem(2).setIcon(item.getIcon());
			break;

		default:
			break;
		  }

			return super.onOptionsItemSelected(item);
	}
	
	
	 
	 /**
	  * Kills the whole process, which also ends the polling thread.
	  */
	 public void exit(MenuItem item)
	 {
		 android.os.Process.killProcess(android.os.Process.myPid());
		    System.exit(0);
	 }
	 

    
    /**
     * Interrupting a sleeping delay thread makes it return before it calls getMsgs; lastMsgId is
     * reset so the next room is read from the start.
     */
    public void goToRooms(MenuItem item)
    {
    	if (thread != null) {
    		thread.interrupt();
    	}
    	 Intent intent = new Intent(this, RoomActivity.class);
         finish();
         GlobalTchat.lastMsgId="0";
         startActivity(intent);
    	
    }
 
    

	/**
	 * Same steps as the Enter key handler in onCreate.
	 */
	public void send(View v) {

		String txt = editText1.getText().toString();
		txt="<font color="+GlobalTchat.textColor+">"+txt+"</font>";
		adapter.add(new OneComment(false, txt,"waitmsg",GlobalTchat.getCurrentUserId()));
		addMsg(txt);
		lv.setSelection(adapter.getCount() - 1);

	}

	/**
	 * Shows a toast when there is no connected network; it does not block anything.
	 */
	public boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		boolean isConnected = false;
		if (networkInfo != null && networkInfo.isConnected())
			isConnected = true;
		else {
			Toast.makeText(getApplicationContext(), "You are not connected",
					Toast.LENGTH_SHORT).show();
		}

		return isConnected;
	}
	/**
	 * Reloading the animation each time makes the spinner restart from its first frame.
	 */
	public void startAnim() {
		mRotation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.rotation);
		image.setVisibility(View.VISIBLE);
		image.startAnimation(mRotation);
	}

	public void stopAnim() {
		image.clearAnimation();
		image.setVisibility(View.INVISIBLE);
	}
	
	protected void onStop() {
		  super.onStop();
		     isActive = false;
		}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adView.destroy();
		 isActive = false;
	}
	
	public void refresh (MenuItem item)
    {
		try {
			getMsgs();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	
    }

	/**
	 * Swaps the refresh item for a progress layout while a request runs; nothing happens before
	 * the options menu exists.
	 */
	public void setRefreshActionButtonState(boolean refreshing) {
	    if (menu != null) {
	        final MenuItem refreshItem = menu
	            .findItem(R.id.action_refresh);
	        if (refreshItem != null) {
	            if (refreshing) {
	                refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	            } else {
	                refreshItem.setActionView(null);
	            }
	        }
	    }
	}
	
	/**
	 * Asks for messages of GlobalTchat.roomId, sending lastMsgId and the user id.
	 */
	public void getMsgs() throws JSONException {

		Map< String, String > parameters = new HashMap< String, String >();
		parameters.put( "id",GlobalTchat.roomId );
		parameters.put( "lastMsgId", GlobalTchat.lastMsgId );
		parameters.put( "userId",GlobalTchat.getCurrentUserId() );

		RequestParams params = new RequestParams(parameters);

		
		ChatRestClient.post("msglist.php", params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				startAnim();
				setRefreshActionButtonState(true);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// poll again after a short delay while the screen is active
				if(isActive){
					if(thread==null || !thread.isAlive()){
						thread = new Thread(new Runnable() {
							public void run() {
								    try {
										// The delay between the end of one request and the start
										// of the next.
										Thread.sleep(4000);
									} catch (InterruptedException e) {
										return;
									}
								    // getMsgs touches views through its callbacks, so it has to
								    // run on the UI thread.
								    runOnUiThread(new Runnable() {
										public void run() {
											try {
						            getMsgs();} catch (JSONException e) {
											
						            }
											
										}
									});
									  
								
							}
						});
						thread.start();
					}
				}
				
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {

				try {

					JSONArray jsonMainNode = response.getJSONArray("msgs");

					int lengthJsonArr = jsonMainNode.length();
					
					for(int i=0; i < lengthJsonArr; i++) 
					{
					/****** Get Object for each JSON node.***********/
						 JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

					/******* Fetch node values **********/
					String id = jsonChildNode.optString("id");
					String msg = jsonChildNode.optString("msg");
					String userId = jsonChildNode.optString("id_user");
					String user = jsonChildNode.optString("user");
					String img = jsonChildNode.optString("img");
					// a read that was pending alongside another may bring messages already shown
					if (Long.parseLong(id) <= Long.parseLong(GlobalTchat.lastMsgId))
						continue;
					// Assumes ascending ids: with lastMsgId "12" and ids 11, 13, 14, 11 is
					// skipped, 13 and 14 are added and lastMsgId ends as "14"; a smaller id after
					// a larger one is dropped.
					GlobalTchat.lastMsgId = id;
					// Rows from this user go on the right (left=false), all others on the left.
					if(myUserId.equals(userId))
					{
					adapter.add( new OneComment(false, msg,img,user) );
					}
					else
					{
					adapter.add( new OneComment(true, msg,img,user));
					}
					}
					
					// Scrolls whenever the array is non-empty, even if every entry was skipped.
					if(lengthJsonArr>0)
					lv.setSelection(adapter.getCount() - 1);


				} catch (JSONException e) {

				}
				
				// Runs even when the "msgs" array is missing, so the spinner always stops.
				GlobalTchat.ajaxProcess=false;
				setRefreshActionButtonState(false);
				stopAnim();
			}

			// onFinish still follows a failure, so a failed poll does not end the loop.
			@Override
			public void onFailure(int statusCode, Header[] headers ,Throwable throwable, JSONObject rawJsonData) {
				stopAnim();
				setRefreshActionButtonState(false);
				GlobalTchat.ajaxProcess=false;
			}
		});
	}
	
	/**
	 * Posts a message to msgadd.php; the server's reply body is ignored.
	 */
	public void addMsg(String msg) {

		Map< String, String > parameters = new HashMap< String, String >();
		parameters.put( "roomId",GlobalTchat.roomId );
		parameters.put( "msg", msg );
		parameters.put( "userId",GlobalTchat.getCurrentUserId() );
		
		RequestParams params = new RequestParams(parameters);

		
		
		ChatRestClient.post("msgadd.php", params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				startAnim();
				setRefreshActionButtonState(true);
				// The only place ajaxProcess is set true; both handlers clear it.
				GlobalTchat.ajaxProcess=true;
			}

			@Override
			public void onFinish() {
				super.onFinish();
				GlobalTchat.ajaxProcess=false;
				setRefreshActionButtonState(false);
				stopAnim();
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();
				// The field is cleared only when the request ends, whether it succeeded or failed.
				editText1.setText("");
				
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers ,
					Throwable throwable, JSONObject rawJsonData) {
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		 // Marks the screen active before onResume starts polling.
		 isActive = true;
		
	}

	 @Override
	 public boolean onPrepareOptionsMenu( Menu menu ) {
		 
		
		 
		 // Restores the chosen colour icon on item 2 whenever the menu is rebuilt.
		 if(GlobalTchat.textColorIcon!=null)
		 menu.getItem(2).setIcon(GlobalTchat.textColorIcon);
	     return super.onPrepareOptionsMenu( menu );
	 }
	 
	 @Override
		protected void onResume() {
			super.onResume();
			adView.resume();
			// Set before getMsgs so the first request's onFinish schedules the next one.
			isActive = true;
			try {
				getMsgs();} catch (JSONException e) {
				
			}
	 }
	 
	 @Override
	 protected void onPause() {
		 super.onPause();
		 adView.pause();
		 // A delay thread that is already sleeping still fires one more getMsgs, whose onFinish
		 // then stops the chain.
		 isActive = false;
	 }
}
