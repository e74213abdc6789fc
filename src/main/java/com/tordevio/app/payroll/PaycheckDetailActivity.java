/*
 * Hosts one detail fragment for a line item passed in the launching intent and titles the action
 * bar from that item. Leaving by back or the up button plays a slide-right animation.
 */
package com.tordevio.app.payroll;

import android.os.Bundle;
import android.view.MenuItem;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;
import com.tordevio.sdk.loads.dao.LineItem;

public class PaycheckDetailActivity extends InjectingActionBarMotionActivity {

    public static final String ARG_PAYCHECK_ID = "ARG_PAYCHECK_ID";
    public static final String ARG_DETAIL = "ARG_DETAIL";

    protected static final String TAG_PAYCHECK_DETAIL_FRAGMENT =
            "TAG_PAYCHECK_DETAIL_FRAGMENT";

    protected long mPaycheckId;
    protected LineItem mDetail;
    protected String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_paycheck_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        if (getIntent().hasExtra(ARG_PAYCHECK_ID)) {
            mPaycheckId = getIntent().getLongExtra(ARG_PAYCHECK_ID, 0);
        }
        // Without ARG_DETAIL the title is left as is, and the fragment gets no item, so its list
        // stays empty.
        if (getIntent().hasExtra(ARG_DETAIL)) {
            mDetail = getIntent().getParcelableExtra(ARG_DETAIL);
            // The item's details title is used when set. Otherwise its label, formatted by label
            // type, becomes the title.
            if (mDetail.getDetailsTitle() != null) {
                getSupportActionBar().setTitle(mDetail.getDetailsTitle());
            } else {
                getSupportActionBar().setTitle(PaycheckHelper.formatLabel(mDetail));
            }
        }

        // Runs on every create, recreation included, and replaces whatever fragment is in the
        // container with a new one built from mDetail.
        showPaycheckDetails();
    }

    protected void showPaycheckDetails() {
        PaycheckDetailFragment fragment = PaycheckDetailFragment.newInstance(mDetail);
        getSupportFragmentManager().beginTransaction().replace(R.id.paycheck_detail_container,
                fragment, TAG_PAYCHECK_DETAIL_FRAGMENT).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed so it gets the same exit animation.
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slide back out to the right
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    protected PaycheckDetailFragment getFragment() {
        // Returns null until the replace transaction committed in showPaycheckDetails has
        // executed.
        return (PaycheckDetailFragment) getSupportFragmentManager().findFragmentByTag(TAG_PAYCHECK_DETAIL_FRAGMENT);
    }
}
