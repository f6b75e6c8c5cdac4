/*
 * Shows a saved card image full screen in a zoomable view. On creation it asks the card-details
 * singleton for the card, passing itself as the callback. Only when the card arrives does it build
 * the card's file path in the public Downloads directory and hand that file to Picasso. Picasso
 * decodes the file, the inline transformation shrinks it so its longer side is at most 3000
 * pixels, and the result goes into the touch image view. If the file does not exist, nothing is
 * loaded.
 */
package pl.talderio.cards;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;

import pl.talderio.cards.controls.TouchImageView;
import pl.talderio.cards.core.AppBaseContext;
import pl.talderio.cards.core.R;
import pl.talderio.cards.core.interfaces.ICardDetailsResponse;
import pl.talderio.cards.core.managers.SingletonCardDetails;
import pl.talderio.cards.core.models.CardItem;
import pl.talderio.cards.core.utils.StaticValues;

public class FullscreenPreviewActivity extends Activity implements ICardDetailsResponse {
    private static final String ARGS_CARD_ID = "args_card_id";

    private TouchImageView mTouchImageView;
    private CardItem mCurrentCard;
    private int mAngle = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set before setContentView, so the layout is measured without the status bar
        // from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fullscreen_preview);
        mTouchImageView = (TouchImageView) findViewById(R.id.imageView);

        // The card request is made only when the activity was started with extras, such as those
        // built by prepareExtras.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int cardId = extras.getInt(ARGS_CARD_ID, -1);
            SingletonCardDetails.getInstance().getCard(this);
        }
        // Sends one analytics event per creation, with the app name as category and the class name
        // as action.
        AppBaseContext.tracker().send(new HitBuilders.EventBuilder()
                .setCategory(getResources().getString(pl.talderio.cards.cards.R.string.app_name))
                .setAction("FullscreenPreviewActivity")
                .setLabel("test")
                .build());
    }

    /**
     * Builds the extras that onCreate reads; the key is private, so callers must use this rather
     * than putting the id themselves.
     */
    public static Bundle prepareExtras(int cardId) {
        Bundle out = new Bundle();
        out.putInt(ARGS_CARD_ID, cardId);
        return out;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void configureImage() {
        final Picasso pic = Picasso.with(this);
        RequestCreator loader = null;
        File cardFile = getCardFile();
        // A missing file leaves loader null, which the check below turns into an early return.
        if(cardFile != null && cardFile.exists()) {
            loader = pic.load(cardFile);
            loader.transform(new Transformation() {

                int targetWidth = 0;

                @Override
                public Bitmap transform(Bitmap source) {

                    int width = source.getWidth();
                    int height = source.getHeight();

                    // The 3800 requested here is clamped to 3000 inside calculateSize, so for
                    // example a 4000x2000 source becomes 3000x1500.
                    int[] arrImageDimension = calculateSize(width, height, 3800);
                    Log.d("IMAGE HELPER",
                            String.format("W:%d H:%d", arrImageDimension[0], arrImageDimension[1]));

                    // Passing false turns off bilinear filtering while scaling.
                    Bitmap result = Bitmap.createScaledBitmap(
                            source, arrImageDimension[0], arrImageDimension[1], false);

                    // Picasso expects a transformation to recycle the source when it returns a
                    // different bitmap. createScaledBitmap can return the source itself when the
                    // size is unchanged, and recycling it then would destroy the image being
                    // returned.
                    if (result != source) {
                        source.recycle();
                        System.gc();
                    }
                    return result;
                }

                // Keeps the aspect ratio while fitting the longer side within the limit, and
                // leaves sides that are already within it alone; the shorter side is truncated by
                // the int cast. For example, 1000x5000 gives height 3000 and width 0.2*3000 = 600,
                // 3500x3500 gives 3000x3000, and 800x600 stays 800x600.
                private int[] calculateSize(int iSrcWidth, int iSrcHeight, int iMaxDimension) {
                    int[] iNewSize = new int[2];
                    final int iMaxSize = 3000;
                    if (iMaxDimension > iMaxSize) {
                        iMaxDimension = iMaxSize;
                    }

                    if (iSrcWidth == iSrcHeight) {
                        iNewSize[0] = iSrcWidth > iMaxDimension ? iMaxDimension : iSrcWidth;
                        iNewSize[1] = iSrcHeight > iMaxDimension ? iMaxDimension : iSrcHeight;
                    } else if (iSrcWidth > iSrcHeight) {
                        double dImagePropotions = (double) iSrcHeight / (double) iSrcWidth;
                        iNewSize[0] = iSrcWidth > iMaxDimension ? iMaxDimension : iSrcWidth;
                        iNewSize[1] = (int) (iNewSize[0] * dImagePropotions);

                    } else if (iSrcWidth < iSrcHeight) {
                        double dImagePropotions = (double) iSrcWidth / (double) iSrcHeight;
                        iNewSize[1] = iSrcHeight > iMaxDimension ? iMaxDimension : iSrcHeight;
                        iNewSize[0] = (int) (iNewSize[1] * dImagePropotions);
                    }
                    return iNewSize;
                }

                // Picasso caches transformed results under this key, so it must differ from other
                // transformations' keys; targetWidth is part of it.
                @Override
                public String key() {
                    return "cropPosterTransformation" + targetWidth;
                }
            });
        }
        // Nothing to show until the card file has been saved
        if (loader == null) {
            return;
        }
        // Puts this load ahead of normal-priority Picasso requests, since it is the only content
        // of the screen.
        loader.priority(Picasso.Priority.HIGH);
        loader.into(mTouchImageView, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseBitmap();
    }

    public void releaseBitmap() {
    }

    /**
     * The name combines the card id with the hash of the card URL, so a change in the card's text
     * or sign gives a new file name for the same card. It reads mCurrentCard.Id, so it needs the
     * card to be set first.
     */
    private File getCardFile() {
        String url = getCardUrl();
        File downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return new File(downloadsDirectory,
                String.format("Card_%d_%d.jpg", mCurrentCard.Id, url.hashCode()));
    }

    /**
     * Joins the card text and, when non-empty, the sign on a new line, and has StaticValues build
     * the URL from the id and that text; returns an empty string while no card is set.
     */
    String getCardUrl() {
        String path = "";
        if(mCurrentCard == null) {
            return path;
        }

        String textToCard = mCurrentCard.Text;
        if (!TextUtils.isEmpty(mCurrentCard.Sign)) {
            textToCard += "\n" + mCurrentCard.Sign;
        }

        path = StaticValues.getCardUrl(mCurrentCard.Id, textToCard);
        return path;
    }

    /**
     * mCurrentCard must be assigned before configureImage, because the file name is derived from
     * it.
     */
    @Override
    public void onCardDetailsResponseSuccess(CardItem card) {
        mCurrentCard = card;
        configureImage();
    }

    @Override
    public void onCardDetailsResponseError() {

    }
}
