/*
 * Registration screen: a stored "user" preference sends the user straight to RoomActivity,
 * otherwise the user enters a name, picks a radio option and an avatar. goToRooms checks the name
 * and runs SendPostReqAsyncTask, which stages the name, radio tag and avatar in the
 * shared-preferences editor, posts them as a form and returns the response body. onPostExecute
 * treats null as failure and "no" as a taken name. Any other body is used as the user id: it is
 * saved to GlobalTchat, committed with the staged values, and RoomActivity opens.
 */
package com.dranetor.room.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dranetor.room.chat.tools.GlobalTchat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class InscriptionActivity extends Activity {

	public static final String USER_NAME = "ANO";
	private RadioGroup civRadioGroup;
	private EditText nameEditText;
	private RadioButton civRadioButton;
	SharedPreferences sharedpreferences;
	SharedPreferences.Editor editor;
	/**
	 * Avatar drawable name sent with the registration; changeUserPic replaces it.
	 */
	private String img = "m1";
	private Menu menu;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inscription);
		
		 // Keeps the chat adapter's own-row avatar equal to the one chosen here.
		 GlobalTchat.img=img;
		// When offline, this finishes the activity after the toast.
		isConnected();
		sharedpreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		editor = sharedpreferences.edit();
		

		// "user" reaches storage only through the commit after a successful registration.
		if (sharedpreferences.contains("user")) {
			Intent intent = new Intent(this, RoomActivity.class);
			// Finishing first keeps the registration screen out of the back stack.
			finish();
			startActivity(intent);
		} 
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.inscription, menu);
		 this.menu=menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

public void goToRooms(View view) {

		
		nameEditText = (EditText) findViewById(R.id.editTextUser);
		civRadioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		String name = nameEditText.getEditableText().toString();

		// Counts every character, including spaces: "Al" is rejected, "Ali" passes.
		if (name.length() < 3) {
			Toast.makeText(getApplicationContext(), R.string.ar_user_name_error,
					Toast.LENGTH_LONG).show();
			
		} else {
			int selectedId = civRadioGroup.getCheckedRadioButtonId();
			civRadioButton = (RadioButton) findViewById(selectedId);
			// The selected radio button's tag is the value sent as "civ".
			String civ = civRadioButton.getTag().toString();
            Intent intent = new Intent(this, RoomActivity.class);
			SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask(intent);
			sendPostReqAsyncTask.execute(name, civ, img);
		}
	}
	
	
	/**
	 * The tapped view's tag names the avatar drawable; it updates the field, menu item 0's icon
	 * and GlobalTchat, so the menu must already exist.
	 */
	public void changeUserPic(View v)
	{
		img=v.getTag().toString();
		menu.getItem(0).setIcon(v.getResources().getIdentifier(v.getTag().toString(), "drawable", getPackageName()));
		GlobalTchat.img=v.getTag().toString();
	}
	


	public boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		boolean isConnected = false;
		if (networkInfo != null && networkInfo.isConnected())
			isConnected = true;
		else {
			Toast.makeText(getApplicationContext(), "You are not connected",
						Toast.LENGTH_SHORT).show();
			// Closes the screen when there is no network.
			finish();
		}

		return isConnected;
	}

	
	
	/**
	 * Inner class so it can use the activity's preferences, editor and context.
	 */
	class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

		String paramName;
		String paramCiv;
		String paramImg;
		/**
		 * Created with the activity as context when the task is constructed.
		 */
		private ProgressDialog dialog = new ProgressDialog(InscriptionActivity.this);
		Intent intent;
		private SendPostReqAsyncTask(Intent intent) {
			this.intent = intent; 
		} 

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Please wait..");
	        dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			paramName = params[0];
			paramCiv = params[1];
			paramImg = params[2];
			// Only stages the values; they are written by the commit in onPostExecute on success.
			editor = sharedpreferences.edit();
			editor.putString("user", paramName);
			editor.putString("civ", paramCiv);
			editor.putString("img", paramImg);

			// Create Apache HttpClient
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(
					"http://chat-rooms.example/inscription.php");
			// In a POST request, we don't pass the values in the URL.
			// Therefore we use only the web page URL as the parameter of the
			// HttpPost argument

			BasicNameValuePair nameBasicNameValuePair = new BasicNameValuePair(
					"name", paramName);
			BasicNameValuePair civBasicNameValuePair = new BasicNameValuePair(
					"civ", paramCiv);
			BasicNameValuePair imgBasicNameValuePair = new BasicNameValuePair(
					"img", paramImg);

			// We add the content that we want to pass with the POST request to
			// as name-value pairs
			// Now we put those sending details to an ArrayList with type safe
			// of NameValuePair
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
			nameValuePairList.add(nameBasicNameValuePair);
			nameValuePairList.add(civBasicNameValuePair);
			nameValuePairList.add(imgBasicNameValuePair);

			try {
				// UrlEncodedFormEntity is an entity composed of a list of url-encoded pairs.
				// This is typically useful while sending an HTTP POST request.
				UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
						nameValuePairList, "UTF-8");

				// setEntity() hands the entity (here it is urlEncodedFormEntity) to the request.
				httpPost.setEntity(urlEncodedFormEntity);

				try {
					HttpResponse httpResponse = httpClient.execute(httpPost);
					InputStream inputStream = httpResponse.getEntity()
							.getContent();
					InputStreamReader inputStreamReader = new InputStreamReader(
							inputStream);
					BufferedReader bufferedReader = new BufferedReader(
							inputStreamReader);

					StringBuilder stringBuilder = new StringBuilder();

					String bufferedStrChunk = null;

					// readLine drops line breaks, so a body of "42\n" comes back as "42".
					while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
						stringBuilder.append(bufferedStrChunk);
					}
					bufferedReader.close();
					httpClient.getConnectionManager().shutdown();

					return stringBuilder.toString();

				} catch (ClientProtocolException cpe) {
				} catch (IOException ioe) {
				}

			} catch (UnsupportedEncodingException uee) {
			}

			// Any encoding, protocol or I/O error ends here as null.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();

			if (result == null) {
				Toast.makeText(getApplicationContext(),"Registration failed ..." ,Toast.LENGTH_LONG).show();
			} else if (result.equals("no")) {
				Toast.makeText(getApplicationContext(),"User Exist ..." ,Toast.LENGTH_LONG).show();
			} else {
				
				Toast.makeText(getApplicationContext(),

				" Hello " + paramName, Toast.LENGTH_LONG).show();

				// The whole response body is taken as the new user id.
				GlobalTchat.setUserId(result);
				GlobalTchat.setUser(paramName);
				editor.putString("userId", result);
				editor.commit();

                
				// As in onCreate, the registration screen is closed before the rooms screen opens.
				finish();
                startActivity(intent);
               
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		super.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

}
