package com.tordevio.app.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tordevio.app.DriverSignIn;
import com.tordevio.app.LoginActivity;
import com.tordevio.app.R;
import com.tordevio.app.Screens;
import com.tordevio.sdk.scanning.UploadService;
import com.tordevio.sdk.util.Action;
import com.tordevio.stubs.backend.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void sentDocumentsMenuListsTheDriversSentDocuments() {
        LoginActivity login = DriverSignIn.signIn();
        Intent intent = DriverSignIn.menuIntent(login, Action.Type.DOCUMENTS_LIST);
        assertEquals(DocumentListActivity.class.getName(), intent.getComponent().getClassName());

        DriverSignIn.serveBinds(Robolectric.buildService(UploadService.class).create().get());
        DocumentListActivity documents = Robolectric.buildActivity(DocumentListActivity.class, intent).setup().get();

        Screens.waitFor("the sent document", () -> Screens.texts(documents.findViewById(R.id.document_list_container)).contains("ORD-0990"));
        String shown = Screens.texts(documents.findViewById(R.id.document_list_container));
        assertTrue(shown, shown.contains("Proof of Delivery") && shown.contains("Conf: C-9001"));
    }
}
