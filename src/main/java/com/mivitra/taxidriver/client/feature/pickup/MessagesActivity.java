/*
 * Chat screen for one booking. It loads the booking by id from LocalDataStore, fills a
 * MessageAdapter with the stored messages, and sends new ones over the socket as "chat" requests.
 * Outgoing messages are added to the list and saved locally before sending. Updates arrive as
 * ChatMessage bus events in updateMessage, which changes the status of sent messages or appends
 * received ones. Without a stored booking, the screen redirects to QUpMainActivity and closes.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.yepdrive.driver.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;

import org.json.JSONObject;

import unnamed.ActionEvent;
import unnamed.Booking;
import unnamed.ChatMessage;
import unnamed.BaseDriverActivity;
import unnamed.DateFormatter;
import unnamed.LocalDataStore;
import unnamed.MessageAdapter;
import unnamed.RequestJsonBuilder;
import unnamed.RequestResult;
import unnamed.SocketRequest;

public class MessagesActivity extends BaseDriverActivity {

  private Booking booking;
  private MessageAdapter messageAdapter;

  @BindView(R.id.edtContentMessage) EditText edtContentMessage;
  @BindView(R.id.btnSendMessage) ImageButton btnSendMessage;
  @BindView(R.id.lvMessage) ListView mListViewMessage;
  @Inject ActionBar actionBar;

  @Override public int getLayoutResId() {
    return R.layout.messages_activity;
  }

  @Override public void onSocketResponse(String event, RequestResult result) {

  }

  /**
   * Switches the send icon between its empty and non-empty images as the field is cleared or
   * filled.
   */
  @OnTextChanged(R.id.edtContentMessage)
  void onTextChanged(CharSequence text) {
    btnSendMessage.setImageResource(
        TextUtils.isEmpty(text) ? R.drawable.ic_action_un_send : R.drawable.ic_action_send);
  }

  @OnClick(R.id.btnSendMessage)
  void onSendClick() {
    final String content = edtContentMessage.getText().toString();
    // Empty input sends nothing and leaves the field untouched.
    if (!TextUtils.isEmpty(content)) {
      String date = DateFormatter.formatDate(DateFormatter.formatDatePickUpTime(new Date()), this);
      // The id joins the booking id and the send time; for example, booking "B1" at 12345 ms gives
      // "chat-B1-12345". The same id is stored locally and sent in the request.
      String id = "chat-" + booking.getBookId() + "-" + System.currentTimeMillis();
      // Created with status 2 and flagged as sent by this driver.
      ChatMessage newChat = new ChatMessage(booking.getBookId(), id, true, content, date, 2);
      messageAdapter.add(newChat);
      messageAdapter.notifyDataSetChanged();
      // Saved before the socket call, so the message stays in the local store even if sending
      // fails.
      LocalDataStore.getInstance(this).addMessageSend(newChat, booking.getBookId());
      JSONObject j = RequestJsonBuilder.getJSONSendMessage(booking.getPsgUserId(),
          booking.getPsgFleetId(), booking.getBookId(), booking.getPsgPhone(), content, id,
          booking.getBookFrom());

      // Both send paths use the "chat" event with mode 15.
      SocketRequest event = new SocketRequest(j, "chat", this);
      event.setMode(15);
      callSocket(event);
      edtContentMessage.getText().clear();
    }
  }

  /**
   * Rebuilds the request with the chat's existing id instead of creating a new one, and neither
   * re-adds nor re-stores the message. Any exception is only printed.
   */
  public void reSendMessage(ChatMessage chat) {
    try {
      String content = chat.getMessage();
      JSONObject j = RequestJsonBuilder.getJSONSendMessage(booking.getPsgUserId(),
          booking.getPsgFleetId(), booking.getBookId(), booking.getPsgPhone(), content, chat.getId(),
          booking.getBookFrom());

      SocketRequest event = new SocketRequest(j, "chat", this);
      event.setMode(15);
      callSocket(event);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupToolbar();
    // Restored state takes precedence over the intent extra, so the same booking is reloaded after
    // the activity is recreated.
    String bookId = savedInstanceState != null ? savedInstanceState.getString("bookId")
        : getIntent().getStringExtra("bookId");
    booking = LocalDataStore.getInstance(this).getBooking(bookId);
    // With no stored booking for this id, the main screen opens and this one closes before any
    // view setup.
    if (booking == null) {
      startActivityWithEvent(QUpMainActivity.class, new ActionEvent(1));
      finish();
      return;
    }
    setUpMessageList();
    actionBar.setTitle(booking.getPsgName());
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    // Saves the booking id so onCreate can reload the same booking after recreation.
    outState.putString("bookId", booking.getBookId());
    super.onSaveInstanceState(outState);
  }

  @Override public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  /**
   * Builds a fresh adapter from the stored messages of this booking and attaches it to the list; a
   * null list leaves the adapter empty.
   */
  private void setUpMessageList() {
    messageAdapter = new MessageAdapter(this);
    ArrayList<ChatMessage> chatMessageList =
        LocalDataStore.getInstance(this).getMessages(booking.getBookId());
    if (chatMessageList != null)
      messageAdapter.addAll(chatMessageList);
    mListViewMessage.setAdapter(messageAdapter);
    messageAdapter.notifyDataSetChanged();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // When this screen was not started for a result, QUpMainActivity is relaunched with
        // clear-top, so leaving the chat lands on the main screen.
        if (getCallingActivity() == null)
          startActivityClearTop(QUpMainActivity.class);
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public void onBackPressed() {
    if (getCallingActivity() == null)
      startActivityClearTop(QUpMainActivity.class);
    finish();
  }

  /**
   * Events for other bookings are dropped. For messages this driver sent, only the status of an
   * item already in the adapter is updated, and one not found is ignored. Messages from the other
   * side are appended.
   */
  @Subscribe public void updateMessage(ChatMessage chatMessage) {
    if (!booking.getBookId().equals(chatMessage.getBookId()))
      return;
    if (chatMessage.isSender()) {
      if (messageAdapter.getPosition(chatMessage) != -1) {
        messageAdapter.getItem(messageAdapter.getPosition(chatMessage))
            .setStatus(chatMessage.getStatus());
      }
    } else
      messageAdapter.add(chatMessage);
    messageAdapter.notifyDataSetChanged();
  }

  public Booking getBook() {
    return booking;
  }
}
