package com.dranetor.room.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.dranetor.room.chat.tools.GlobalTchat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class InscriptionActivityTest extends ServerTest {

	@Test
	public void appStartsOnInscription() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(InscriptionActivity.class.getName(), launch.getComponent().getClassName());
		assertFalse(Robolectric.buildActivity(InscriptionActivity.class).setup().get().isFinishing());
	}

	@Test
	public void shortNameShowsErrorAndSendsNothing() throws Exception {
		InscriptionActivity activity = Robolectric.buildActivity(InscriptionActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.editTextUser)).setText("ab");
		activity.goToRooms(null);
		assertEquals(activity.getString(R.string.ar_user_name_error), ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void tappedAvatarIsChosen() {
		InscriptionActivity activity = Robolectric.buildActivity(InscriptionActivity.class).setup().get();
		View avatar = activity.findViewById(android.R.id.content).findViewWithTag("m2");
		assertTrue(avatar.performClick());
		assertEquals("m2", GlobalTchat.img);
	}

	@Test
	public void signUpSavesUserAndOpensRooms() throws Exception {
		InscriptionActivity activity = signUp("Alice", "f1");
		assertEquals(" Hello Alice", ShadowToast.getTextOfLatestToast());
		SharedPreferences prefs = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
		assertEquals("Alice", prefs.getString("user", null));
		assertEquals("m", prefs.getString("civ", null));
		assertEquals("f1", prefs.getString("img", null));
		assertEquals("1", prefs.getString("userId", null));
		assertEquals(RoomActivity.class.getName(), nextScreen(activity));
	}

	@Test
	public void takenNameShowsUserExistAndSavesNothing() throws Exception {
		shadowOf(signUp("Alice", "m1")).getNextStartedActivity();
		InscriptionActivity activity = signUp("Alice", "m2");
		assertEquals("User Exist ...", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertFalse(activity.getSharedPreferences("user", Context.MODE_PRIVATE).contains("user"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void failedRequestShowsErrorAndStays() throws Exception {
		server.stop();
		InscriptionActivity activity = signUp("Alice", "m1");
		assertEquals("Registration failed ...", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void returningUserGoesStraightToRooms() {
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("user", "Alice").commit();
		InscriptionActivity activity = Robolectric.buildActivity(InscriptionActivity.class).setup().get();
		assertTrue(activity.isFinishing());
		assertEquals(RoomActivity.class.getName(), nextScreen(activity));
	}

	@Test
	public void noNetworkClosesTheScreen() {
		disconnect();
		InscriptionActivity activity = Robolectric.buildActivity(InscriptionActivity.class).setup().get();
		assertEquals("You are not connected", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
