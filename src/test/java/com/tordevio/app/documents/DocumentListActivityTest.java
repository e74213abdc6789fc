/*
 * Opens the sent-documents screen the way the signed-in driver's menu does, then checks its list
 * and the resend flow that starts from the document detail. openSentDocuments signs in, takes the
 * DOCUMENTS_LIST menu intent and makes binds to UploadService reach a created instance. It then
 * builds the list and waits until ORD-0990 appears, and both tests start from that screen. The
 * backend is started before each test, and the EventBus is reset after each one.
 */
package com.tordevio.app.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import com.tordevio.app.DriverSignIn;
import com.tordevio.app.LoginActivity;
import com.tordevio.app.R;
import com.tordevio.app.Screens;
import com.tordevio.app.scanning.ResendDocumentActivity;
import com.tordevio.sdk.scanning.SentDocumentResponse;
import com.tordevio.sdk.scanning.UploadService;
import com.tordevio.sdk.util.Action;
import com.tordevio.stubs.backend.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DocumentListActivityTest {

    @After
    public void resetEventBus() {
        Screens.resetEventBus();
    }

    @Before
    public void startBackend() {
        BackendStandIn.start();
    }

    /** The sent documents screen as the signed-in driver's menu opens it, once it lists ORD-0990. */
    private static DocumentListActivity openSentDocuments() {
        LoginActivity login = DriverSignIn.signIn();
        Intent intent = DriverSignIn.menuIntent(login, Action.Type.DOCUMENTS_LIST);
        // The menu's DOCUMENTS_LIST action must target this very screen.
        assertEquals(DocumentListActivity.class.getName(), intent.getComponent().getClassName());

        // Registered before the activity is built, so any bind it makes while setting up reaches
        // this service instance.
        DriverSignIn.serveBinds(Robolectric.buildService(UploadService.class).create().get());
        DocumentListActivity documents = Robolectric.buildActivity(DocumentListActivity.class, intent).setup().get();

        // Only the list container is read, so the row's text can't match text elsewhere in the
        // window.
        Screens.waitFor("the sent document", () -> Screens.texts(documents.findViewById(R.id.document_list_container)).contains("ORD-0990"));
        return documents;
    }

    @Test
    public void sentDocumentsMenuListsTheDriversSentDocuments() {
        DocumentListActivity documents = openSentDocuments();
        String shown = Screens.texts(documents.findViewById(R.id.document_list_container));
        assertTrue(shown, shown.contains("Proof of Delivery") && shown.contains("Conf: C-9001"));
    }

    @Test
    public void sentDocumentsDetailResendsItToAnotherAddress() {
        DocumentListActivity documents = openSentDocuments();
        ListView list = documents.getListFragment().getListView();
        // Clicks every row that holds a SentDocument, skipping rows of any other type.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof SentDocumentResponse.SentDocument) {
                shadowOf(list).performItemClick(i);
            }
        }
        // The detail screen is built from the intent the row click started.
        DocumentDetailActivity detail = Robolectric.buildActivity(DocumentDetailActivity.class,
                shadowOf(documents).getNextStartedActivity()).setup().get();

        // A RoboMenu passed to onCreateOptionsMenu gets the detail screen's menu items without any
        // action bar.
        RoboMenu menu = new RoboMenu(detail);
        detail.onCreateOptionsMenu(menu);
        MenuItem resend = menu.findItem(R.id.action_resend);
        assertEquals("Resend", resend.getTitle().toString());
        // Selecting Resend must start ResendDocumentActivity, which the test builds from the
        // popped intent.
        detail.onOptionsItemSelected(resend);
        ResendDocumentActivity resending = Robolectric.buildActivity(ResendDocumentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) resending.findViewById(R.id.input_email)).setText("billing@globex.mobile-platform.example");
        // Sends the document to the address just typed in.
        resending.findViewById(R.id.button_send).performClick();

        // The server shares the document and answers; the screen says so and closes.
        Screens.waitFor("the resend", resending::isFinishing);
        // The success toast must show exactly the message_document_resent string.
        assertEquals(detail.getString(R.string.message_document_resent), ShadowToast.getTextOfLatestToast());
    }
}
