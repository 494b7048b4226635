package com.dranetor.room.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dranetor.room.chat.tools.GlobalTchat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

public class RoomActivityTest extends ServerTest {

	private static RoomActivity openRooms() throws InterruptedException {
		RoomActivity activity = Robolectric.buildActivity(RoomActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listViewRooms);
		waitFor(() -> list.getAdapter().getCount() == 4);
		return activity;
	}

	private static TextView cell(RoomActivity activity, int position, int id) {
		ListView list = activity.findViewById(R.id.listViewRooms);
		return list.getAdapter().getView(position, null, list).findViewById(id);
	}

	@Test
	public void listsRoomsWithUserCountsAndReloads() throws Exception {
		GlobalTchat.roomId = "2";
		signUp("Alice", "m1");
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class).setup();
		waitFor(() -> chat.get().findViewById(R.id.imageViewRoom).getVisibility() == View.INVISIBLE);
		chat.pause().stop().destroy();

		RoomActivity activity = openRooms();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageViewRoom).getVisibility());
		TextView england = cell(activity, 1, R.id.comment1);
		assertEquals("     England   ", england.getText().toString());
		assertEquals(R.drawable.flag2, shadowOf(england.getCompoundDrawables()[2]).getCreatedFromResId());
		assertEquals("1", cell(activity, 1, R.id.comment2).getText().toString());
		assertEquals("0", cell(activity, 0, R.id.comment2).getText().toString());

		activity.buildView("{\"rooms\":[{\"id\":\"9\",\"name\":\"Test\",\"nbr\":3}]}");
		ListView list = activity.findViewById(R.id.listViewRooms);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("3", cell(activity, 0, R.id.comment2).getText().toString());

		shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.action_refresh, 0);
		waitFor(() -> list.getAdapter().getCount() == 4);
	}

	@Test
	public void tapOnRoomOpensItsChatTitled() throws Exception {
		RoomActivity activity = openRooms();
		ListView list = activity.findViewById(R.id.listViewRooms);
		shadowOf(list).performItemClick(2);
		assertEquals("3", GlobalTchat.roomId);
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		assertEquals("     Germany   ", chat.get().getTitle().toString());
		chat.pause().stop().destroy();
	}

	@Test
	public void goToRoomOpensTheChat() {
		RoomActivity activity = Robolectric.buildActivity(RoomActivity.class).setup().get();
		activity.goToRoom(null);
		assertEquals(ChatActivity.class.getName(), nextScreen(activity));
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
