/*
 * Drives the three-page card process of MainActivity under Robolectric: choosing a card in the
 * grid opens the editor on page 2/3, and showing the preview leads to page 3/3. Network work runs
 * on real threads against the server that AppTestBase starts, so each step waits with waitFor
 * while the main looper is idled. DownloadManager downloads nothing here: completeDownload fetches
 * the request's address itself, writes the file and sends the completion broadcast. The server
 * keeps a list of the posted usage records, and statistics(n) reads the n-th.
 */
package pl.talderio.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import pl.talderio.cards.controls.TouchImageView;
import pl.talderio.cards.core.R;
import pl.talderio.cards.core.managers.PrefsManager;
import pl.talderio.cards.core.managers.SingletonCardDetails;
import pl.talderio.cards.core.models.CardItem;
import pl.talderio.cards.fragments.FragmentCardEditor;

public class CardProcessTest extends AppTestBase {

    private MainActivity activity;

    /**
     * Keeps the CardItem from the grid's adapter so that callers can watch its fields fill in; the
     * wait lasts until its details have arrived and the editor's suggestion list has an adapter.
     */
    private CardItem pickCard(int position) throws Exception {
        final CardItem card = (CardItem) grid(activity).getItemAtPosition(position);
        shadowOf(grid(activity)).performItemClick(position);
        waitFor(() -> card.hasDetails && suggestions().getAdapter() != null);
        return card;
    }

    /**
     * Returns the first FragmentCardEditor among the added fragments, or null when none is added;
     * the instanceof check also passes over null entries in the list.
     */
    private Fragment editor() {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof FragmentCardEditor) {
                return page;
            }
        }
        return null;
    }

    private ListView suggestions() {
        return (ListView) editor().getView().findViewById(R.id.listView);
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    /**
     * A button below the visible part is reached by scrolling the suggestion list to its last row,
     * then running the looper for 100 ms so the layout catches up.
     */
    private void click(int id) {
        if (!activity.findViewById(id).isShown()) {
            // as a user does, scroll the editor down to its buttons
            suggestions().setSelection(suggestions().getCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        activity.findViewById(id).performClick();
    }

    /** Picks the first card, writes "Hello" signed "Ann" and passes the ad step to the preview. */
    private void showPreview() throws Exception {
        activity = launch();
        pickCard(0);
        field(R.id.etbxCardText).setText("Hello");
        field(R.id.etbxSign).setText("Ann");
        click(R.id.btnShowPreview);
        // Showing the preview first puts up a progress dialog, which is closed again once page 3/3
        // is shown.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        // no ad is served here: the interstitial fails to load after about a minute
        waitFor(Duration.ofSeconds(5), () -> text(activity, R.id.tvPageNumber).equals("3/3"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Plays DownloadManager: fetches the enqueued card into its destination and reports success. */
    private File completeDownload() throws Exception {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Request 0 is the first one the app enqueued; the second shadowOf turns that Request into
        // its shadow so its URI and destination can be read.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        File file = new File(request.getDestination().getPath());
        // The address is opened here over the network, so the bytes come from the server that
        // AppTestBase started; Files.copy needs the destination not to exist yet.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, file.toPath());
        }
        // The status is set before the broadcast, so the request already reads as successful when
        // the broadcast is delivered.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        final ImageView preview = (ImageView) activity.findViewById(R.id.imgPreview);
        waitFor(() -> preview.getDrawable() != null);
        return file;
    }

    /**
     * Exactly one file must be in the public Downloads directory; startServer creates that
     * directory, so listFiles does not return null.
     */
    private File savedCard() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    /**
     * Waits until exactly count records have arrived and returns the last of them, so
     * statistics(3) returns the third record.
     */
    private Map<String, String> statistics(final int count) throws Exception {
        waitFor(() -> server.statistics().size() == count);
        return server.statistics().get(count - 1);
    }

    @Test
    public void editorLoadsThePickedCardsDetailsAndSuggestions() throws Exception {
        activity = launch();
        CardItem roses = pickCard(0);
        assertEquals("Red roses for you", roses.Name);
        assertEquals("2/3", text(activity, R.id.tvPageNumber));
        assertEquals("", field(R.id.etbxSign).getText().toString());
        ListView list = suggestions();
        // The editor fills the card text from the suggestion at position 1 and leaves the sign
        // empty.
        assertEquals(list.getItemAtPosition(1).toString(), field(R.id.etbxCardText).getText().toString());

        shadowOf(list).performItemClick(3);
        assertEquals(list.getItemAtPosition(3).toString(), field(R.id.etbxCardText).getText().toString());
        // Keeps the current adapter so that the wait below can tell when a new batch of
        // suggestions has replaced it.
        final ListAdapter batch = list.getAdapter();
        click(R.id.btnLoadRandom);
        waitFor(() -> list.getAdapter() != batch);

        click(R.id.btnChangeCard);
        assertEquals("1/3", text(activity, R.id.tvPageNumber));
        // details still reach the card that asked for them when the editor lets it go first
        final CardItem daisies = (CardItem) grid(activity).getItemAtPosition(1);
        shadowOf(grid(activity)).performItemClick(1);
        SingletonCardDetails.getInstance().clear();
        waitFor(() -> "A bunch of daisies".equals(daisies.Name));

        // suggestions that come after the screen has closed are dropped
        click(R.id.btnLoadRandom);
        // The screen is destroyed while the random suggestions are still loading; the loop then
        // gives the response about a second (50 × 20 ms) to arrive, and the test passes as long as
        // nothing throws.
        controller.pause().stop().destroy();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void tapsBeforeTheCardsDetailsCameDoNothing() throws Exception {
        activity = launch();
        // From here the card's details cannot be fetched, so the editor stays without them.
        System.setProperty("http.proxyPort", closedPort());
        shadowOf(grid(activity)).performItemClick(0);
        final View loader = editor().getView().findViewById(R.id.viewLoader);
        // The loader is hidden once the failed request has ended.
        waitFor(() -> loader.getVisibility() == View.GONE);

        // a swipe takes the user on to the preview; the pager scrolls only as it is drawn
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // With no page margin, page i sits at scrollX = i × width, so a scrollX equal to the width
        // means the editor page, index 1, has settled.
        waitFor(() -> {
            pager.computeScroll();
            return pager.getScrollX() == pager.getWidth();
        });
        pager.beginFakeDrag();
        // Dragging left by 60% of the width carries the pager past the middle of a page, so it
        // settles on index 2, the preview.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        assertEquals(2, pager.getCurrentItem());
        // Taps the preview image, share and download in turn; idling after each lets any posted
        // work run before the checks.
        for (int id : new int[] {R.id.imgPreview, R.id.btnShare, R.id.btnDownload}) {
            click(id);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Without details, nothing may be started or shown: no activity and no dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void previewDownloadsTheRenderedCardAndNotifies() throws Exception {
        showPreview();
        // Showing the preview stores the text and sign as the defaults for later cards.
        assertEquals("Hello", PrefsManager.getDefaultCardText());
        assertEquals("Ann", PrefsManager.getDefaultCardSign());
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download address carries the text and the sign joined by a newline, which is encoded
        // as %0A.
        assertEquals("http://greetings.example/gen.php?jezyk=en&kartka=102&tresc=Hello%0AAnn",
                shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());

        File file = completeDownload();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 1 opens NotificationIntent, which is then started with the
        // intent saved in it.
        Intent opened = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(NotificationIntent.class.getName(), opened.getComponent().getClassName());
        NotificationIntent viewer = Robolectric.buildActivity(NotificationIntent.class, opened).setup().get();
        // It hands the downloaded file to a viewer and finishes itself.
        Intent view = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());
        assertTrue(viewer.isFinishing());

        // Back from the preview returns to the editor, and picking another card keeps the stored
        // text and sign.
        click(R.id.btnBack);
        assertEquals("2/3", text(activity, R.id.tvPageNumber));
        click(R.id.btnChangeCard);
        pickCard(1);
        assertEquals("Hello", field(R.id.etbxCardText).getText().toString());
        assertEquals("Ann", field(R.id.etbxSign).getText().toString());
    }

    @Test
    public void notificationIntentWithoutPathJustFinishes() {
        // Started with no extras, it opens nothing and finishes.
        NotificationIntent viewer = Robolectric.buildActivity(NotificationIntent.class).setup().get();
        assertEquals(null, shadowOf(viewer).getNextStartedActivity());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void tapOnPreviewMovesTheCardToDownloadsAndShowsItFullScreen() throws Exception {
        showPreview();
        File tmp = completeDownload();
        // The tap moves the downloaded file into Downloads, so the temporary file is gone and one
        // card file is there instead.
        click(R.id.imgPreview);
        assertFalse(tmp.exists());
        File card = savedCard();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenPreviewActivity.class.getName(), started.getComponent().getClassName());
        FullscreenPreviewActivity fullscreen = Robolectric.buildActivity(FullscreenPreviewActivity.class, started).setup().get();
        final TouchImageView image = (TouchImageView) fullscreen.findViewById(R.id.imageView);
        waitFor(() -> image.getDrawable() != null);
        assertTrue(card.getName().startsWith("Card_102_"));

        // Laying the view out at 600x400 triggers onSizeChanged, so the matrix read next is the
        // fitted one; index 0 of its values is the x scale.
        image.layout(0, 0, 600, 400);
        float[] fitted = new float[9];
        image.getImageMatrix().getValues(fitted);
        // Spreads two fingers from 100 to 300 px, a threefold growth that stays under the zoom cap
        // of four.
        pinch(image, 100, 300);
        float[] zoomed = new float[9];
        image.getImageMatrix().getValues(zoomed);
        assertTrue(zoomed[0] > fitted[0]);
    }

    /**
     * Two pointers centred on (300, 200) move apart in steps of 50 px, 20 ms apart; from 100 to
     * 300 the spans are 100, 150, 200, 250 and 300, five steps in all.
     */
    private static void pinch(TouchImageView view, float from, float to) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        long t = 0;
        for (float spread = from; spread <= to; spread += 50, t += 20) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = 300 - spread / 2;
            at[1].x = 300 + spread / 2;
            at[0].y = at[1].y = 200;
            // On the first step the second pointer goes down, and its index, 1, is shifted into
            // the action's pointer-index bits.
            int action = spread == from ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            if (spread == from) {
                // The first pointer must go down alone, with a pointer count of one, before the
                // second joins it.
                view.onTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            }
            view.onTouchEvent(MotionEvent.obtain(0, t, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void shareSendsTheSavedFileAndTheStatistics() throws Exception {
        showPreview();
        completeDownload();
        click(R.id.btnShare);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(savedCard()), send.getParcelableExtra(Intent.EXTRA_STREAM));
        Map<String, String> sent = statistics(1);
        // gid carries the ANDROID_ID that startServer writes.
        assertEquals("7", sent.get("app_id"));
        assertEquals("102", sent.get("card_id"));
        assertEquals("device-1", sent.get("gid"));
        assertEquals("en", sent.get("lang_device"));
        assertEquals("Hello", sent.get("tresc"));
        assertEquals("Ann", sent.get("podpis"));
    }

    @Test
    public void saveDownloadsAMissingCardElseOpensTheSavedFileAndSendsStatistics() throws Exception {
        showPreview();
        // No file is on disk yet, so saving puts up a progress dialog and enqueues a second
        // request besides the preview's own.
        click(R.id.btnDownload);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(2, shadowOf(manager).getRequestCount());
        // Cancelling closes the dialog, and the next save enqueues yet another request.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.btnDownload);
        assertEquals(3, shadowOf(manager).getRequestCount());
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // However many saves have started, only one completion receiver is registered.
        assertEquals(1, shadowOf(app).getReceiversForIntent(done).size());

        // Once the download completes, the progress dialog is closed; a further save then enqueues
        // nothing, opens the saved file as an image and posts a record.
        completeDownload();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.btnDownload);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(savedCard()), view.getData());
        assertEquals("image/*", view.getType());
        assertEquals(3, shadowOf(manager).getRequestCount());
        assertEquals("102", statistics(3).get("card_id"));
        controller.pause().stop().destroy();
        // Destroying the activity removes the completion receiver.
        assertTrue(shadowOf(app).getReceiversForIntent(done).isEmpty());
    }

    @Test
    public void backKeyStepsBackPageByPageThenOffersQuitWithThePromo() throws Exception {
        showPreview();
        activity.onBackPressed();
        assertEquals("2/3", text(activity, R.id.tvPageNumber));
        activity.onBackPressed();
        assertEquals("1/3", text(activity, R.id.tvPageNumber));
        // The latest alert dialog is still the preview's ProgressDialog, a subclass of
        // AlertDialog, so the two back presses opened no new dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

        // The third back press, on the first page, opens the quit dialog; its promo image becomes
        // visible once it has loaded, and tapping it opens the promo link and finishes the
        // activity.
        activity.onBackPressed();
        final ImageView promo = (ImageView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imgAppAd);
        waitFor(() -> promo.getVisibility() == View.VISIBLE);
        promo.performClick();
        assertEquals("http://apps.example/promo", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }
}
