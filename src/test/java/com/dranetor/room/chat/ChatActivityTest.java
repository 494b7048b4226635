package com.dranetor.room.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranetor.room.chat.tools.GlobalTchat;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ChatActivityTest extends ServerTest {

	private ActivityController<ChatActivity> chat;

	/** Opens room 1 and waits for its first read. */
	private ChatActivity openChat() throws InterruptedException {
		GlobalTchat.roomId = "1";
		chat = Robolectric.buildActivity(ChatActivity.class).setup();
		waitFor(() -> chat.get().findViewById(R.id.imageViewRoom).getVisibility() == View.INVISIBLE);
		return chat.get();
	}

	/** Pauses and destroys the screen, so that its 4 s poll stops. */
	@After
	public void closeChat() {
		if (chat != null) {
			chat.pause().stop().destroy();
			chat = null;
		}
	}

	private static void send(ChatActivity activity, String text) throws InterruptedException {
		EditText field = activity.findViewById(R.id.editText1);
		field.setText(text);
		activity.send(null);
		waitFor(() -> field.getText().length() == 0);
	}

	private static ListView list(ChatActivity activity) {
		return activity.findViewById(R.id.listView1);
	}

	private static OneComment item(ChatActivity activity, int position) {
		return (OneComment) list(activity).getAdapter().getItem(position);
	}

	private static void refresh(ChatActivity activity) {
		shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.action_refresh, 0);
	}

	@Test
	public void othersMessagesShowOnTheLeftWithNameAndAvatar() throws Exception {
		signUp("Bob", "m2");
		send(openChat(), "hi :)");
		closeChat();

		signUp("Alice", "m1");
		ChatActivity alice = openChat();
		waitFor(() -> list(alice).getAdapter().getCount() == 1);
		OneComment bob = item(alice, 0);
		assertTrue(bob.left);
		assertEquals("m2", bob.img);
		View row = list(alice).getAdapter().getView(0, null, list(alice));
		Spanned text = (Spanned) ((TextView) row.findViewById(R.id.comment)).getText();
		assertEquals("Bob : hi :)", text.toString());
		ForegroundColorSpan smiley = text.getSpans(text.length() - 1, text.length(), ForegroundColorSpan.class)[0];
		assertEquals(Color.GREEN, smiley.getForegroundColor());
		assertEquals(R.drawable.m2, shadowOf(row.findViewById(R.id.commentImg).getBackground()).getCreatedFromResId());

		send(alice, "me too");
		refresh(alice);
		waitFor(() -> list(alice).getAdapter().getCount() >= 3);
		assertEquals(3, list(alice).getAdapter().getCount());
		assertFalse(item(alice, 2).left);
	}

	@Test
	public void sentMessageIsPendingThenKept() throws Exception {
		signUp("Alice", "m1");
		ChatActivity alice = openChat();
		EditText field = alice.findViewById(R.id.editText1);
		field.setText("hello");
		alice.send(null);
		assertEquals("waitmsg", item(alice, 0).img);
		waitFor(() -> field.getText().length() == 0);

		closeChat();
		ChatActivity again = openChat();
		waitFor(() -> list(again).getAdapter().getCount() == 1);
		assertFalse(item(again, 0).left);
		assertEquals("<font color=#000000>hello</font>", item(again, 0).comment);
	}

	@Test
	public void refreshWhileReadingShowsEachMessageOnce() throws Exception {
		signUp("Alice", "m1");
		ChatActivity alice = openChat();
		send(alice, "hello");
		refresh(alice);
		refresh(alice);
		waitFor(() -> list(alice).getAdapter().getCount() >= 2);
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, list(alice).getAdapter().getCount());
	}

	@Test
	public void colourItemColoursTheNextMessageAndStaysOnTheMenu() throws Exception {
		signUp("Alice", "m1");
		ChatActivity alice = openChat();
		Menu menu = shadowOf(alice).getOptionsMenu();
		menu.performIdentifierAction(R.id.c3, 0);
		assertEquals(R.drawable.color3, shadowOf(menu.getItem(2).getIcon()).getCreatedFromResId());
		send(alice, "green");
		assertEquals("<font color=#008000>green</font>", item(alice, 0).comment);

		alice.invalidateOptionsMenu();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(R.drawable.color3, shadowOf(shadowOf(alice).getOptionsMenu().getItem(2).getIcon()).getCreatedFromResId());
	}

	@Test
	public void roomsItemOpensTheRoomList() throws Exception {
		ChatActivity activity = openChat();
		shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.action_rooms, 0);
		assertTrue(activity.isFinishing());
		assertEquals(RoomActivity.class.getName(), nextScreen(activity));
	}

	@Test
	public void noNetworkIsShown() throws Exception {
		disconnect();
		openChat();
		assertEquals("You are not connected", ShadowToast.getTextOfLatestToast());
	}
}
