/*
 * Exercises the scanning code on a picture drawn in code rather than a camera shot. One test runs
 * corner finding and image scoring on a synthetic page. The other runs a full scan flow that
 * imports pages, uploads them and sends a document. pictureOfPage draws a light quadrilateral page
 * on a dark ground. importAndCropPage saves it as a JPEG, returns it to the capture screen as a
 * picked file, and walks it through preview and crop. runUploadService runs the upload service
 * each step starts, and the flow waits on the app's DocumentManager for uploads to drain.
 */
package com.tordevio.sdk.scanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.app.DriverSignIn;
import com.tordevio.app.LoginActivity;
import com.tordevio.app.R;
import com.tordevio.app.Screens;
import com.tordevio.app.documents.DocumentListActivity;
import com.tordevio.app.scanning.CaptureActivity;
import com.tordevio.app.scanning.ImageCropActivity;
import com.tordevio.app.scanning.ImagePreviewActivity;
import com.tordevio.app.scanning.PageListActivity;
import com.tordevio.app.scanning.PageListFragment;
import com.tordevio.sdk.util.Action;
import com.tordevio.stubs.backend.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The native autocrop and image-score libraries, loaded by CropManager and ImageManager. All
 * tests that load them belong in this class, so they share one sandbox (one class loader).
 * Native graphics, so decoded pictures hold their pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeScanningTest {

    /**
     * Null until runUploadService first creates the service. JUnit makes a new test instance for
     * each test, so each test starts with none.
     */
    private ServiceController<UploadService> mUploadService;

    @Test
    public void findsCornersOfLightPageOnDarkBackgroundAndScoresIt() {
        // The same size bounds the CropManager and the drawn picture.
        int width = 640, height = 480;
        // top-left, top-right, bottom-right, bottom-left of a slightly skewed page
        int[] page = {130, 60, 500, 85, 480, 430, 110, 400};
        Bitmap picture = pictureOfPage(width, height, page);

        // findCropCorners fills the eight slots in page's order: x,y pairs clockwise from
        // top-left.
        int[] corners = new int[8];
        assertTrue(new CropManager(new Rect(0, 0, width, height)).findCropCorners(width, height, picture, corners));
        for (int i = 0; i < 8; i++) {
            // Each coordinate may be off by up to 6 pixels. For example, a top-left x anywhere
            // from 124 to 136 passes for 130.
            assertEquals(page[i], corners[i], 6);
        }

        ImageManager imageManager = new ImageManager();
        float score = imageManager.scoreImageQuality(picture);
        // An all-zero pixel array is transparent black everywhere, a picture with no page and no
        // edges.
        Bitmap blank = Bitmap.createBitmap(new int[width * height], width, height, Bitmap.Config.ARGB_8888);
        // The drawn page must score above 0.6 and at most 1. The blank picture below must score
        // under 0.3.
        assertTrue(score > 0.6f && score <= 1f);
        assertTrue(imageManager.scoreImageQuality(blank) < 0.3f);
    }

    @Test
    public void scanFlowSendsTheImportedPagesLeftInThePageList() throws IOException {
        BackendStandIn.start();
        LoginActivity login = DriverSignIn.signIn();
        Intent toPageList = DriverSignIn.menuIntent(login, Action.Type.SCAN_FLOW);
        PageListActivity passthru = Robolectric.buildActivity(PageListActivity.class, toPageList).setup().get();
        // The page list started capture for a result, and that intent starts importAndCropPage.
        ImageCropActivity crop = importAndCropPage(shadowOf(passthru).getNextStartedActivityForResult().intent);
        // Cropping starts the upload service, which is run here.
        runUploadService(crop);
        PageListActivity onePage = Robolectric.buildActivity(PageListActivity.class, shadowOf(crop).getNextStartedActivity()).setup().get();
        // The title counts the pages, so "Pages (1)" means the first import is listed.
        Screens.waitFor("the page list", () -> "Pages (1)".equals(String.valueOf(onePage.getSupportActionBar().getTitle())));

        // The first page reaches the server before the driver adds a second one and deletes the first.
        DocumentManager manager = ((com.tordevio.app.Application) onePage.getApplication()).getObjectGraph().get(DocumentManager.class);
        Document document = ((com.tordevio.app.Application) onePage.getApplication()).getCurrentDocument();
        // getNextDocumentPage returning null is taken to mean no page is left to upload.
        Screens.waitFor("the first page to be uploaded", () -> manager.getNextDocumentPage(document) == null);
        onePage.findViewById(R.id.button_add_page).performClick();
        crop = importAndCropPage(shadowOf(onePage).getNextStartedActivityForResult().intent);
        runUploadService(crop);
        PageListActivity pages = Robolectric.buildActivity(PageListActivity.class, shadowOf(crop).getNextStartedActivity()).setup().get();
        Screens.waitFor("the page list", () -> "Pages (2)".equals(String.valueOf(pages.getSupportActionBar().getTitle())));
        // The page list is the fragment held in R.id.container.
        PageListFragment list = (PageListFragment) pages.getSupportFragmentManager().findFragmentById(R.id.container);
        // Page rows come after any header rows, so the first page's position equals the header
        // count. For example, one header puts it at position 1.
        int first = list.getListView().getHeaderViewsCount();
        // The menu item carries menu info for the first page and is passed straight to the
        // fragment's handler, as a long press on that row followed by Delete would be.
        list.onContextItemSelected(new RoboMenuItem(R.id.deletePageMenuItem) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // The view is null, and both position and id are the first page's row.
                return new AdapterView.AdapterContextMenuInfo(null, first, first);
            }
        });
        Screens.waitFor("the page list", () -> "Pages (1)".equals(String.valueOf(pages.getSupportActionBar().getTitle())));
        // The primary action sends the document, which starts the upload service again.
        pages.findViewById(R.id.action_primary).performClick();
        runUploadService(pages);

        // remainingDocumentCount reaching 0 is taken as the document having been sent.
        Screens.waitFor("the document to be sent", () -> manager.remainingDocumentCount() == 0);
        DocumentListActivity documents = Robolectric.buildActivity(DocumentListActivity.class, shadowOf(pages).getNextStartedActivity()).setup().get();
        ListView sent = documents.findViewById(android.R.id.list);
        // The new document joins the seeded one, with the confirmation number the server gave it
        // and only the page left in the page list.
        Screens.waitFor("the sent document", () -> Screens.texts(sent).contains("Conf: C-9002"));
        // Only the row showing the new confirmation is checked. Its page badge must read 1, since
        // the first page was deleted.
        for (int i = 0; i < sent.getChildCount(); i++) {
            if (Screens.texts(sent.getChildAt(i)).contains("Conf: C-9002")) {
                assertEquals("1", ((TextView) sent.getChildAt(i).findViewById(R.id.badge_page_count)).getText().toString());
            }
        }
    }

    /** The driver imports a JPEG of a page from a file on the capture screen, previews and crops it. */
    private static ImageCropActivity importAndCropPage(Intent toCapture) throws IOException {
        // The capture screen is built from the intent the page list started for a result.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, toCapture).setup().get();
        capture.findViewById(R.id.import_button).performClick();
        // The import button starts a picker for a result. Its intent is kept so the result below
        // answers that request.
        Intent chooser = shadowOf(capture).getNextStartedActivityForResult().intent;
        // The JPEG is written to the capture screen's cache dir so a file URI can be returned as
        // the picked image.
        File file = new File(capture.getCacheDir(), "page.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Drawn with the same corners as the corner test, and compressed at quality 90.
            pictureOfPage(640, 480, new int[] {130, 60, 500, 85, 480, 430, 110, 400}).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with the file URI as data answers the picker as if page.jpg had been chosen.
        shadowOf(capture).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, shadowOf(capture).getNextStartedActivity()).setup().get();
        // The wait takes an enabled rotate button to mean the picture has loaded.
        Screens.waitFor("the preview", () -> preview.findViewById(R.id.button_rotate).isEnabled());
        preview.findViewById(R.id.action_primary).performClick();
        // peekNextStartedActivity does not consume the intent, so it is still there for
        // getNextStartedActivity below.
        Screens.waitFor("the crop screen", () -> shadowOf(preview).peekNextStartedActivity() != null);
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, shadowOf(preview).getNextStartedActivity()).setup().get();
        // The wait ends when the latest dialog is no longer showing, which the test takes as the
        // corners being found.
        Screens.waitFor("the crop corners", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Confirms the crop. The caller reads the started page list and the queued upload from
        // this screen.
        crop.findViewById(R.id.action_primary).performClick();
        return crop;
    }

    /** Android runs the UploadService that the app starts: one instance, started again on each start. */
    private void runUploadService(Activity from) {
        // getNextStartedService consumes the queued start, so each start the app makes is read
        // once.
        Intent start = shadowOf(from.getApplication()).getNextStartedService();
        if (mUploadService == null) {
            // The service is created and bound only once, and later calls reuse it.
            mUploadService = Robolectric.buildService(UploadService.class, start).create();
            DriverSignIn.serveBinds(mUploadService.get());
        }
        // Each call runs onStartCommand with flags 0 and start id 1.
        mUploadService.startCommand(0, 1);
    }

    /** A light page with dark lines of "text" on a dark background; corners clockwise from top-left. */
    private static Bitmap pictureOfPage(int width, int height, int[] page) {
        // Pixels are stored row by row, so (x, y) lies at y * width + x.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean inside = true;
                // (i + 2) % 8 wraps the last corner back to the first, so the fourth edge closes
                // the page.
                for (int i = 0; i < 8; i += 2) {
                    int x1 = page[i], y1 = page[i + 1], x2 = page[(i + 2) % 8], y2 = page[(i + 3) % 8];
                    // A pixel is inside only if its cross product with all four clockwise edges is
                    // at least 0, with y growing downward. For example, (300, 200) gives 47550,
                    // 66700, 79700 and 60600 for the test page, so it is inside. (0, 0) gives
                    // -18950 on the first edge, so it is outside.
                    inside &= (x2 - x1) * (y - y1) - (y2 - y1) * (x - x1) >= 0;
                }
                // Dark lines of "text" every 12 rows on the page.
                int grey = !inside ? 40 : (y % 12 < 3 && x % 50 < 40) ? 60 : 225;
                // The grey goes into red, green and blue under full alpha, so 225 becomes
                // 0xffe1e1e1.
                pixels[y * width + x] = 0xff000000 | grey << 16 | grey << 8 | grey;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
