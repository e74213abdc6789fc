/*
 * Tests the Pay screen a signed-in driver opens from the PAYROLL menu action, then one paycheck's
 * detail screen. The list is built from the menu intent and polled until the weekly rows show. A
 * row click starts the detail screen, which is built from that started intent and polled for its
 * line items. Both screens' action bar titles are checked. The event bus is reset after the test.
 */
package com.tordevio.app.payroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tordevio.app.DriverSignIn;
import com.tordevio.app.LoginActivity;
import com.tordevio.app.R;
import com.tordevio.app.Screens;
import com.tordevio.sdk.util.Action;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaycheckListActivityTest {

    @After
    public void resetEventBus() {
        Screens.resetEventBus();
    }

    @Test
    public void listsThePaychecksAndShowsAPaychecksLineItems() {
        LoginActivity signedIn = DriverSignIn.signIn();
        // The menu intent is looked up by action type rather than by label.
        Intent payroll = DriverSignIn.menuIntent(signedIn, Action.Type.PAYROLL);
        PaycheckListActivity list = Robolectric.buildActivity(PaycheckListActivity.class, payroll).setup().get();
        View listRoot = list.getWindow().getDecorView();

        Screens.waitFor("the paychecks", () -> Screens.texts(listRoot).contains("Week ending Jan 3"));
        // Asserted without a wait, so this row must already show once the Jan 3 row does.
        assertTrue(Screens.texts(listRoot).contains("Week ending Jan 10"));
        assertEquals("Pay", list.getSupportActionBar().getTitle());

        RecyclerView rows = list.findViewById(R.id.paycheck_list);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so position
        // 2 must be on screen after the wait. The detail title asserted below shows it is the Jan
        // 10 paycheck.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The detail screen gets exactly the intent the row click started.
        Intent details = shadowOf(list).getNextStartedActivity();
        PaycheckDetailActivity detail = Robolectric.buildActivity(PaycheckDetailActivity.class, details).setup().get();
        View detailRoot = detail.getWindow().getDecorView();

        Screens.waitFor("the line items", () -> Screens.texts(detailRoot).contains("Safety bonus"));
        String shown = Screens.texts(detailRoot);
        // The shown text is the assertion message, so a failure prints what the screen held.
        assertTrue(shown, shown.contains("Loaded miles") && shown.contains("Rate per mile"));
        assertEquals("Pay for Jan 10", detail.getSupportActionBar().getTitle());
    }
}
