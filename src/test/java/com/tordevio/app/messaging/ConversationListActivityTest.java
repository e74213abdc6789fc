/*
 * Robolectric tests for the messaging screens: syncing the inbox, sending a form, replying in a
 * conversation, and filling in a reply form across a rotation. A SignedInDriver, created before
 * each test, opens screens and waits for their text. The tests reach the ConversationManager
 * through the application's object graph, and they treat a message as taken by the server once its
 * stored transaction has a hash. row finds a shown row by its text. Its index is used both to read
 * the child view and to click the row.
 */
package com.tordevio.app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.app.Screens;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.Conversation;
import com.tordevio.sdk.messaging.dao.Tx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConversationListActivityTest {

    @After
    public void resetEventBus() {
        Screens.resetEventBus();
    }

    /**
     * A new driver is created before each test, so no test reuses another test's driver.
     */
    private SignedInDriver mDriver;

    @Before
    public void signIn() {
        mDriver = new SignedInDriver();
    }

    @Test
    public void aSentFormIsStoredByTheServerAndComesBackOnAFreshSync() {
        // The forms arrive with the inbox's sync.
        ConversationListActivity synced = mDriver.open(ConversationListActivity.class, "Messages");
        // The refresh menu item starts the sync that brings the forms and conversations in.
        shadowOf(synced).clickMenuItem(R.id.action_refresh);
        SignedInDriver.waitForText(synced, "Dispatch");

        NewConversationFormActivity form = mDriver.open(NewConversationFormActivity.class, "Fuel Stop");
        EditText[] gallons = {null};
        Screens.waitFor("the Gallons field", () -> (gallons[0] = Screens.first(form.findViewById(R.id.container), EditText.class, edit -> true)) != null);
        gallons[0].setText("42");
        shadowOf(form).clickMenuItem(R.id.action_send);

        Screens.waitFor("the form to be sent", form::isFinishing);
        // The default of -1 applies when the form set no transaction id. That id is then never
        // found in the loop below.
        long txId = shadowOf(form).getResultIntent()
                .getLongExtra(NewConversationFormActivity.RESULT_TRANSACTION_ID, -1);
        ConversationManager manager = ((Application) RuntimeEnvironment.getApplication())
                .getObjectGraph().get(ConversationManager.class);
        // The wait needs both a stored transaction and a hash. A stored message with no hash keeps
        // the loop waiting.
        Screens.waitFor("the server to take the message", () -> {
            Tx tx = manager.getTxById(txId);
            return tx != null && tx.getHash() != null;
        });

        // A device with nothing stored gets the message back from the server.
        manager.destroyEverything();
        // The store is confirmed empty at this point, so the text found later can only have come
        // from the server through the new sync.
        assertNull(manager.getTxById(txId));
        ConversationListActivity inbox = mDriver.open(ConversationListActivity.class, "Messages");
        shadowOf(inbox).clickMenuItem(R.id.action_refresh);
        SignedInDriver.waitForText(inbox, "Gallons: 42");
    }

    @Test
    public void showsTheSyncedConversationUnreadAndNamedByItsContactAfterTheDriversReply() {
        ConversationListActivity inbox = mDriver.open(ConversationListActivity.class, "Messages");
        shadowOf(inbox).clickMenuItem(R.id.action_refresh);
        SignedInDriver.waitForText(inbox, "Welcome aboard! Reply here with any questions.");
        SignedInDriver.waitForText(inbox, "Dispatch");
        ListView rows = inbox.getListFragment().getListView();
        int office = row(rows, "Welcome aboard! Reply here with any questions.");
        // The row index is an index among the laid-out children, which is what getChildAt expects.
        assertEquals(View.VISIBLE, rows.getChildAt(office).findViewById(R.id.message_unread_indicator).getVisibility());

        // The driver opens the conversation and answers in its chat box.
        shadowOf(rows).performItemClick(office);
        ConversationDetailActivity detail = Robolectric.buildActivity(ConversationDetailActivity.class,
                shadowOf(inbox).getNextStartedActivity()).setup().get();
        Screens.waitFor("the chat box", () -> detail.findViewById(R.id.input_chat_message) != null
                && detail.findViewById(R.id.input_chat_message).isShown());
        ((EditText) detail.findViewById(R.id.input_chat_message)).setText("On my way");
        // Sending from the chat box stores a reply, which the reopened inbox below must show under
        // the contact's name.
        detail.findViewById(R.id.button_send_chat).performClick();

        ConversationListActivity after = mDriver.open(ConversationListActivity.class, "Messages");
        SignedInDriver.waitForText(after, "On my way");
        ListView afterRows = after.getListFragment().getListView();
        View reply = afterRows.getChildAt(row(afterRows, "On my way"));
        assertEquals("Dispatch", ((TextView) reply.findViewById(R.id.message_title)).getText().toString());

        // The reply reaches the server before the next test's device syncs.
        long replyId = ((Conversation) afterRows.getItemAtPosition(row(afterRows, "On my way"))).getLastTransaction().getId();
        ConversationManager manager = ((Application) RuntimeEnvironment.getApplication())
                .getObjectGraph().get(ConversationManager.class);
        // Waiting for the hash means the reply has reached the server before this test ends.
        Screens.waitFor("the server to take the reply", () -> manager.getTxById(replyId).getHash() != null);
    }

    @Test
    public void aReplyFormFilledInAcrossARotationJoinsItsConversation() {
        ConversationListActivity inbox = mDriver.open(ConversationListActivity.class, "Messages");
        shadowOf(inbox).clickMenuItem(R.id.action_refresh);
        SignedInDriver.waitForText(inbox, "Send us your next fuel stop.");
        ListView rows = inbox.getListFragment().getListView();
        shadowOf(rows).performItemClick(row(rows, "Send us your next fuel stop."));
        ConversationDetailActivity detail = Robolectric.buildActivity(ConversationDetailActivity.class,
                shadowOf(inbox).getNextStartedActivity()).setup().get();
        // Reply is chosen only after the conversation's response forms have loaded.
        Screens.waitFor("the reply forms", () -> !detail.mResponseForms.isEmpty());
        shadowOf(detail).clickMenuItem(R.id.action_reply);

        // The driver turns the phone while filling in the reply.
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().recreate().get();
        EditText[] gallons = {null};
        Screens.waitFor("the Gallons field", () -> (gallons[0] = Screens.first(reply.findViewById(R.id.fragment_form), EditText.class, edit -> true)) != null);
        gallons[0].setText("77");
        shadowOf(reply).clickMenuItem(R.id.action_send);
        Screens.waitFor("the reply to be sent", reply::isFinishing);

        ConversationListActivity after = mDriver.open(ConversationListActivity.class, "Messages");
        SignedInDriver.waitForText(after, "Gallons: 77");
        ListView afterRows = after.getListFragment().getListView();
        View sent = afterRows.getChildAt(row(afterRows, "Gallons: 77"));
        assertEquals("Dispatch", ((TextView) sent.findViewById(R.id.message_title)).getText().toString());
    }

    /** The position of the shown row with the text. */
    private static int row(ListView rows, String text) {
        // Only views that are currently laid out are searched, so a matching row that has been
        // scrolled out of view is not found.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Screens.texts(rows.getChildAt(i)).contains(text)) {
                return i;
            }
        }
        // Failing with the missing text names the row that was expected.
        throw new AssertionError("No row shows " + text);
    }
}
