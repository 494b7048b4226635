package com.dranetor.room.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.dranetor.room.chat.tools.GlobalTchat;

import chatserver.ChatServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the chat server stand-in on port 80 (stubs/hosts maps the app's host to it) for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	protected ChatServer server;

	@Before
	public void startServer() throws Exception {
		server = new ChatServer(80);
		GlobalTchat.img = "m1";
		GlobalTchat.textColor = "#000000";
		GlobalTchat.textColorIcon = null;
		GlobalTchat.lastMsgId = "0";
		GlobalTchat.roomId = "0";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Signs a new user up through InscriptionActivity and waits for the server's answer; returns the screen. */
	protected static InscriptionActivity signUp(String name, String avatar) throws InterruptedException {
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().commit();
		InscriptionActivity activity = Robolectric.buildActivity(InscriptionActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.editTextUser)).setText(name);
		activity.findViewById(android.R.id.content).findViewWithTag(avatar).performClick();
		int toasts = ShadowToast.shownToastCount();
		activity.goToRooms(null);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return activity;
	}

	/** The class name of the screen that the activity started last. */
	protected static String nextScreen(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** Takes the network away, as on a device with none. */
	protected static void disconnect() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Runs the main looper until the condition holds, while the app's requests go on in the background. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
