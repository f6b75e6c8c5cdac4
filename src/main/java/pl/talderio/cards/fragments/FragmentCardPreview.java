/*
 * Shows a card image fetched from a URL made from the card's id, text and sign, and lets the user
 * open it full screen, share it or save it. showCardPreview requests the card from
 * SingletonCardDetails. On success, downloadCardFile picks the public Downloads file if one
 * exists, or else a temporary file in the external cache. It then either loads that file into
 * imgPreview with Picasso or has DownloadManager fetch it there. A receiver for finished downloads
 * hides the loader, closes the download dialog, posts a notification and loads the image. The
 * click handlers first call checkCardFile, which moves a finished temporary file into Downloads.
 */
package pl.talderio.cards.fragments;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.io.File;

import pl.talderio.cards.FullscreenPreviewActivity;
import pl.talderio.cards.NotificationIntent;
import pl.talderio.cards.core.R;
import pl.talderio.cards.core.interfaces.ICardDetailsResponse;
import pl.talderio.cards.core.managers.OwnStatisticsManager;
import pl.talderio.cards.core.managers.ShareManager;
import pl.talderio.cards.core.managers.SingletonCardDetails;
import pl.talderio.cards.core.models.CardItem;
import pl.talderio.cards.core.utils.StaticValues;

public class FragmentCardPreview extends BaseCardProcess implements ICardDetailsResponse {

    @Bind(R.id.imgPreview)
    ImageView imgPreview;

    @Bind(R.id.viewLoader)
    View viewLoader;

    /**
     * The file shown in imgPreview: the Downloads copy when present, otherwise the temporary path;
     * it is reset to null for each new card.
     */
    private File mCardFile;
    private CardItem mCard;

    /**
     * Non-null while the download dialog is showing. onDownloadClick does its main work only when
     * this is null, so it also blocks repeated download taps.
     */
    private ProgressDialog mAlertDownload;
    private boolean shouldBeShared;
    /**
     * Tracks whether broadcastReceiver is registered, so registration happens once and
     * unregistering, which throws for a receiver that is not registered, happens only when needed.
     */
    private boolean mReceiverRegistered;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_detail, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    public void showCardPreview(int cardId) {
        viewLoader.setVisibility(View.VISIBLE);
        // Clears the previous card's image so it is not shown while the new one loads; cardId is
        // not used.
        imgPreview.setImageDrawable(null);
        SingletonCardDetails.getInstance().getCard(this);
    }

    @Override
    public void onCardDetailsResponseSuccess(CardItem item) {
        mCard = item;
        // Dropping the old file makes downloadCardFile choose fresh paths for this card, whose
        // text or sign may differ.
        mCardFile = null;
        downloadCardFile();
    }

    @Override
    public void onCardDetailsResponseError() {
    }

    String getCardUrl() {
        // Example: Text "Hello" and Sign "Bye" give "Hello\nBye", while an empty or null Sign
        // leaves just "Hello"; that string and the Id go to StaticValues.getCardUrl.
        if (mCard == null)
            return "";
        String text = mCard.Text;
        if (!TextUtils.isEmpty(mCard.Sign))
            text += "\n" + mCard.Sign;
        return StaticValues.getCardUrl(mCard.Id, text);
    }

    @OnClick(R.id.imgPreview)
    void onPreviewClick() {
        // Taps before a card is loaded do nothing.
        if (mCard == null)
            return;
        // checkCardFile may move the temp file into Downloads first.
        File cardFile = checkCardFile();
        if (cardFile != null && cardFile.exists()) {
            Intent intent = new Intent(getActivity(), FullscreenPreviewActivity.class);
            intent.putExtras(FullscreenPreviewActivity.prepareExtras(mCard.Id));
            startActivity(intent);
        }
    }

    @OnClick(R.id.btnBack)
    void onBackClick() {
        mCallbacks.backToCardEditor();
    }

    @OnClick(R.id.btnShare)
    void onShareClick() {
        if (mCard == null)
            return;
        File cardFile = checkCardFile();
        if (cardFile != null && cardFile.exists())
            ShareManager.shareFile(getActivity(),getCardFile(), getString(pl.talderio.cards.cards.R.string.app_name));

        // Statistics go out whether or not a file was there to share.
        new OwnStatisticsManager().sendStatistics(getResources().getInteger(pl.talderio.cards.cards.R.integer.categoryId), mCard.Id, mCard.Text, mCard.Sign);

    }

    @OnClick(R.id.btnDownload)
    void onDownloadClick() {
        if (mCard == null)
            return;
        // The dialog doubles as a busy flag: while it is showing, a tap skips straight to the
        // statistics call. Its cancel button only closes the dialog; an enqueued download keeps
        // going and the receiver still loads the image.
        if (mAlertDownload == null) {
            mAlertDownload = new ProgressDialog(getActivity());
            mAlertDownload.setCancelable(false);
            mAlertDownload.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mAlertDownload.dismiss();
                    mAlertDownload = null;
                }
            });
            mAlertDownload.setMessage(getString(R.string.dialog_message_downloading));
            mAlertDownload.setIndeterminate(true);
            mAlertDownload.show();

            File cardFile = checkCardFile();
            // An existing Downloads file is opened in an image viewer through a file URI, and the
            // dialog is left open until onStop or the receiver closes it.
            if (cardFile != null && cardFile.exists()) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + cardFile.getPath()), "image/*");
                startActivity(intent);
            }
            // With no Downloads file, the card is fetched again into mCardFile, and the receiver
            // closes the dialog when a download ends.
            if (cardFile == null)
            {
                tryDownloadCardFile();
            }
        }

        // Statistics are sent on every tap with a loaded card, even while the dialog blocks the
        // rest.
        new OwnStatisticsManager().sendStatistics(getResources().getInteger(pl.talderio.cards.cards.R.integer.categoryId), mCard.Id, mCard.Text, mCard.Sign);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiverRegistered) {
            getActivity().unregisterReceiver(broadcastReceiver);
            mReceiverRegistered = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closing the dialog on stop keeps it from outliving the activity window and clears the
        // busy state, so the next download tap works again.
        if (mAlertDownload != null) {
            mAlertDownload.dismiss();
            mAlertDownload = null;
        }
    }

    /**
     * Moves the finished temporary file to its Downloads name only when no Downloads copy exists,
     * then asks the media scanner to index it so gallery apps can list it. Returns the Downloads
     * file, or null when it still does not exist afterwards, for example while the download is
     * unfinished.
     */
    private File checkCardFile() {
        File fileTmp = getTMPCardFile();
        File fileCard = getCardFile();

        if (fileTmp.exists() && !fileCard.exists()) {
            fileTmp.renameTo(fileCard);

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(fileCard);
            intent.setData(contentUri);
            getActivity().sendBroadcast(intent);
        }

        if (!fileCard.exists())
            fileCard = null;

        return fileCard;
    }

    /**
     * Tapping the notification starts NotificationIntent with the file's absolute path. The fixed
     * id 1 and request code 0 with FLAG_UPDATE_CURRENT mean a newer notification replaces the last
     * one along with its path extra.
     */
    private void showNotification(File cardFile) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity())
                .setSmallIcon(R.drawable.ic_notification_download)
                .setContentTitle(getString(R.string.notification_downloading_title));
        Intent resultIntent = new Intent(getActivity(), NotificationIntent.class);
        resultIntent.putExtra(NotificationIntent.ARGS_URL_TO_FILE, cardFile.getAbsolutePath());
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(getActivity(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setAutoCancel(true);

        NotificationManager mNotifyMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(1, mBuilder.build());
    }

    /**
     * Names the file from the card id and the String hashCode of its URL, so a changed text or
     * sign yields a new name and an unchanged one reuses the file. For example, id 7 with hash
     * -1234 gives tmpCard_7_-1234.jpg in the external cache folder. Needs mCard set.
     */
    private File getTMPCardFile() {
        String uri = getCardUrl();
        File path = getActivity().getExternalCacheDir();
        return new File(path, String.format("tmpCard_%d_%d.jpg",
                mCard.Id, uri.hashCode()));
    }

    /**
     * Uses the same naming as getTMPCardFile without the tmp prefix, in the public Downloads
     * folder, so checkCardFile can pair the two files of one card.
     */
    private File getCardFile() {
        String uri = getCardUrl();
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return new File(path, String.format("Card_%d_%d.jpg",
                mCard.Id, uri.hashCode()));
    }

    /**
     * Prefers the Downloads copy, then the temporary file; if the chosen file exists it is shown
     * at once, otherwise it is downloaded to that path.
     */
    private void downloadCardFile() {
        File oldFile = getCardFile();
        if (oldFile != null && oldFile.exists())
            mCardFile = oldFile;
        else
            mCardFile = getTMPCardFile();
        if (mCardFile.exists())
            tryLoadCardFile();
        else
            tryDownloadCardFile();
    }

    private void tryLoadCardFile() {
        // The loader is hidden even when there is no file to load.
        viewLoader.setVisibility(View.GONE);
        if (mCardFile != null && mCardFile.exists())
            Picasso.with(getActivity()).load(mCardFile).into(imgPreview);
    }

    private void tryDownloadCardFile() {
        // Does nothing while mCardFile is null, which is the case before a card has been received.
        if (mCardFile != null) {
            String uri = getCardUrl();
            viewLoader.setVisibility(View.VISIBLE);

            // The receiver is registered once, until the fragment is destroyed, and is also
            // triggered by other apps' completed downloads.
            if (!mReceiverRegistered) {
                getActivity().registerReceiver(broadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                mReceiverRegistered = true;
            }
            DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));
            // allow wifi and cellular
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            // set download destination
            Uri name = Uri.parse("file://" + mCardFile);
            request.setDestinationUri(name);
            // set Description and Title
            request.setDescription(getString(R.string.notification_downloading_card));
            request.setTitle(getString(R.string.notification_downloading_title));
            // allowScanningByMediaScanner exists only from Honeycomb (API 11), hence the version
            // check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
            }
            dm.enqueue(request);
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent i) {
            String action = i.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                viewLoader.setVisibility(View.GONE);
                if (mAlertDownload != null) {
                    mAlertDownload.dismiss();
                    mAlertDownload = null;
                }
                // The status is read back from DownloadManager using the finished download's id,
                // with 0 when the intent carries none.
                long downloadId = i.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = dm.query(query);
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);

                    int statusFlag = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // This branch only writes the byte counts to the log.
                    if (statusFlag == DownloadManager.STATUS_RUNNING) {
                        int bytes_downloaded = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int bytes_total = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                        Log.d("TEST", String.format("%d/%d", bytes_downloaded, bytes_total));
                    }

                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                        String fileName = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        fileName = fileName.replace("file://","");
                        showNotification(new File(fileName));
                        tryLoadCardFile();
                    } else {
                        Log.i("handleData()", "Reason: " + c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON)));
                    }
                }
                // The cursor is closed whether or not a row was found.
                c.close();
            }
        }
    };

    @Override
    protected void recycleImages() {
        if (mCardFile != null && mCardFile.exists()) {
            Picasso.with(getActivity()).cancelRequest(imgPreview);
            Picasso.with(getActivity()).invalidate(mCardFile);
        }
    }
}
