/*
 * Hosts the card-making flow as three ViewPager pages: the category's card list (0), the card
 * editor (1) and the card preview (2). Picking a category builds the pages once. Navigator
 * callbacks from the fragments then move between pages, and each move also updates the page title
 * and the "n/3" counter. The preview page is reached only through a full-screen interstitial ad,
 * after it closes or fails to load. Back steps from preview to editor to list, and on the list it
 * shows a quit dialog carrying a remote app ad.
 */
package pl.talderio.cards;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import pl.talderio.cards.adapters.AdapterFragments;
import pl.talderio.cards.core.AppBaseContext;
import pl.talderio.cards.core.R;
import pl.talderio.cards.core.interfaces.CallbackSelectCategory;
import pl.talderio.cards.core.managers.AppAdManager;
import pl.talderio.cards.core.managers.PrefsManager;
import pl.talderio.cards.core.managers.ShareManager;
import pl.talderio.cards.core.models.Category;
import pl.talderio.cards.core.models.reponses.AppAdResponse;
import pl.talderio.cards.fragments.FragmentCardEditor;
import pl.talderio.cards.fragments.FragmentCardPreview;
import pl.talderio.cards.fragments.FragmentCategoryItems;
import pl.talderio.cards.fragments.NavigationDrawerFragment;
import pl.talderio.cards.interfaces.IProcessNavigator;
import pl.talderio.cards.notification.NotificationService;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends BaseActivity implements CallbackSelectCategory, IProcessNavigator {

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;


    private FragmentCategoryItems mFragmentCategoryItems;
    private FragmentCardEditor mFragmentCardEditor;
    private FragmentCardPreview mFragmentCardPreview;

    @Bind(R.id.tvPageTitle)
    TextView mTvPageTitle;
    @Bind(R.id.tvPageNumber)
    TextView mTvPageNumber;

    /**
     * Page indices 0, 1 and 2 follow the order in which showCategory adds the fragments to the
     * adapter.
     */
    private ViewPager mViewPager;

    /**
     * A new ad object is created on every move to the preview.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Non-null only while an interstitial is pending. The listener nulls it after dismissing, so a
     * later callback does not dismiss it twice.
     */
    private ProgressDialog mPrepareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // On phones the drawer is set up and opened at start so the user picks a category first;
        // on tablets mNavigationDrawerFragment stays null.
        if(!isTablet) {
            mNavigationDrawerFragment = (NavigationDrawerFragment)
                    getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
            mTitle = getTitle();
            mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
                    (DrawerLayout) findViewById(R.id.drawer_layout));
            mNavigationDrawerFragment.openDrawer();
        }

        // The null check lets this code run with layouts that have no banner view.
        AdView adView = (AdView) findViewById(R.id.adView);
        if(adView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        AppBaseContext.tracker().send(new HitBuilders.EventBuilder()
                .setCategory(getResources().getString(pl.talderio.cards.cards.R.string.app_name))
                .setAction("MainActivity")
                .setLabel("test")
                .build());
        // Runs on every onCreate, including when the activity is recreated.
        NotificationService.runNewAlarm(this);
    }

    /**
     * Puts back the title saved in onCreate when the drawer is closed.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With the drawer open, the drawer decides what goes in the action bar. Otherwise the
        // standard title is restored. Tablets have no drawer and keep the default menu.
        if (mNavigationDrawerFragment != null && !mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void goToCardEditor(int cardId) {
        // The fragments are null until a category has been chosen; in that case only the page
        // changes.
        if(mFragmentCardEditor != null) {
            mFragmentCardEditor.setCardToEdit(cardId);
        }
        moveToCardEditor();
    }

    @Override
    public void goToCardPreview(int cardId) {
        // The preview content is set before the interstitial starts, so it is ready by the time
        // the page is shown.
        if(mFragmentCardPreview != null) {
            mFragmentCardPreview.showCardPreview(cardId);
        }
        moveToCardPreview();
    }

    @Override
    public void goToCardList() {
        moveToCategoryItems();
    }

    @Override
    public void backToCardEditor() {
        moveToCardEditor();
    }

    @Override
    public void onBackPressed() {

        // Back walks the pages in reverse: preview goes to the editor and the editor goes to the
        // list. Only on the list does it fall through to the quit dialog.
        if(mViewPager != null) {
            if (mViewPager.getCurrentItem() == 2) {
                moveToCardEditor();
                return;
            }

            if (mViewPager.getCurrentItem() == 1) {
                moveToCategoryItems();
                return;
            }
        }


        // The ad image starts hidden and stays hidden unless the request returns an ad, so the
        // dialog works the same without it.
        final View dialoglayout = getLayoutInflater().inflate(R.layout.view_app_ad, null);
        final ImageView imgAppAd = (ImageView) dialoglayout.findViewById(R.id.imgAppAd);
        imgAppAd.setVisibility(View.INVISIBLE);


        new AppAdManager().getAppAd(new retrofit.Callback<AppAdResponse>() {
            @Override
            public void success(final AppAdResponse appAdResponse, Response response) {
                // On success the image is loaded from the returned URL and made tappable to open
                // the ad's link.
                if (appAdResponse != null) {
                    Picasso.with(MainActivity.this).load(appAdResponse.mImageURL).into(imgAppAd);
                    imgAppAd.setVisibility(View.VISIBLE);
                    imgAppAd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToAppAdLink(appAdResponse.mLink);
                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError error) {
                imgAppAd.setVisibility(View.INVISIBLE);
            }

            // Closes this activity and fires a view intent for the link, which the system hands to
            // an app that can open it, usually a browser.
            private void goToAppAdLink(final String link) {
                MainActivity.this.finish();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                MainActivity.this.startActivity(browserIntent);
                MainActivity.this.finish();
            }

        });


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.dialog_button_quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
            }
        });
        builder.setNegativeButton(R.string.dialog_btn_cancel, null);
        // The rate button is offered only while PrefsManager's run count is 3 or less.
        int runCount = PrefsManager.getRunCount(this);
        if (runCount <= 3) {
            builder.setNeutralButton(R.string.dialog_button_rate, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Rating closes this activity before ShareManager.rateApp opens the rating
                    // screen.
                    MainActivity.this.finish();
                    ShareManager.rateApp(MainActivity.this);
                }
            });
        }
        builder.setView(dialoglayout);
        builder.create().show();
    }


    @Nullable
    @OnClick(R.id.btnShowNavigator)
    void showNavigatorView() {
        mNavigationDrawerFragment.openDrawer();
    }

    @Override
    public void onCategoryItemSelected(Category category) {
        showCategory(category);
    }

    /**
     * The first call, while any fragment is null, creates all three fragments and a fresh adapter.
     * Later calls reuse them and swap the category only when its id differs, so reselecting the
     * same category keeps the list as it is. Either way the pager returns to page 0.
     */
    void showCategory(Category category) {
        List<Fragment> childs = new ArrayList<>();


        if (mFragmentCategoryItems != null && mFragmentCardEditor != null && mFragmentCardPreview != null) {
            if (mFragmentCategoryItems.getCurrentCategoryId() != category.Id) {
                mFragmentCategoryItems.changeCategory(category);
            }
        } else {
            mViewPager.setAdapter(null);

            mFragmentCategoryItems = FragmentCategoryItems.newInstance(category);
            mFragmentCardEditor = new FragmentCardEditor();
            mFragmentCardPreview = new FragmentCardPreview();


            childs.add(mFragmentCategoryItems);
            childs.add(mFragmentCardEditor);
            childs.add(mFragmentCardPreview);

            AdapterFragments adapter = new AdapterFragments(getSupportFragmentManager(), childs);
            mViewPager.setAdapter(adapter);
        }
        moveToCategoryItems();
    }

    /**
     * Each move method updates the title and counter even when mViewPager is null.
     */
    void moveToCategoryItems() {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(0, true);
        }
        mTvPageTitle.setText(R.string.page_title_first);
        mTvPageNumber.setText("1/3");
    }

    void moveToCardEditor() {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(1, true);
        }
        mTvPageTitle.setText(R.string.page_title_second);
        mTvPageNumber.setText("2/3");
    }

    /**
     * Does not change the page itself: it shows a progress dialog and loads a fresh interstitial,
     * and closeAdsAndGoToPreview makes the move later from the ad listener.
     */
    void moveToCardPreview() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(pl.talderio.cards.cards.R.string.adMobFullScreen));
        requestNewInterstitial();
    }

    void closeAdsAndGoToPreview() {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(2, true);
        }
        mTvPageTitle.setText(R.string.page_title_third);
        mTvPageNumber.setText("3/3");
    }

    private void requestNewInterstitial() {
        mPrepareDialog =  new ProgressDialog(this);
        mPrepareDialog.setMessage(getString(R.string.dialog_message_prepare));
        // A non-cancelable dialog blocks input until one of the listener callbacks dismisses it.
        mPrepareDialog.setCancelable(false);
        mPrepareDialog.setIndeterminate(true);
        mPrepareDialog.show();

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                closeAdsAndGoToPreview();
                if(mPrepareDialog != null) {
                    mPrepareDialog.dismiss();
                    mPrepareDialog = null;
                }
            }

            // The error code is ignored; a failed load still leads to the preview, so the card is
            // never held back by the ad.
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                closeAdsAndGoToPreview();
                if(mPrepareDialog != null) {
                    mPrepareDialog.dismiss();
                    mPrepareDialog = null;
                }
            }

            // Leaving the app through the ad only drops the dialog; the page change waits for
            // onAdClosed.
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                if(mPrepareDialog != null) {
                    mPrepareDialog.dismiss();
                    mPrepareDialog = null;
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }

            // Shows the ad as soon as it has loaded; the preview appears once the user closes it.
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (mInterstitialAd.isLoaded())
                    mInterstitialAd.show();
            }
        });
    }
}
