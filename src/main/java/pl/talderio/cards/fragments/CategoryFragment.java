/*
 * Fills the drawer list in two independent asynchronous requests started on each resume. One
 * downloads the categories, and the other fetches recommended entries using the app's run count.
 * Both feed one AdapterCategory. The recommended list is kept in a field, so it lands in the
 * adapter whichever request finishes first. A static selected position survives instance
 * recreation through the saved state and is used to select or restore a row once categories
 * arrive. Selecting a row closes the drawer and reports the category to the attached activity.
 */
package pl.talderio.cards.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import pl.talderio.cards.ActivityWebPage;
import pl.talderio.cards.adapters.AdapterCategory;
import pl.talderio.cards.core.R;
import pl.talderio.cards.core.interfaces.CallbackSelectCategory;
import pl.talderio.cards.core.interfaces.OnCategoriesResponse;
import pl.talderio.cards.core.managers.CategoryManager;
import pl.talderio.cards.core.managers.PrefsManager;
import pl.talderio.cards.core.managers.RecommendedManager;
import pl.talderio.cards.core.models.Category;
import pl.talderio.cards.core.models.Recommended;
import pl.talderio.cards.core.models.reponses.RecommendedResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Navigation drawer fragment listing the categories and recommended apps.
 */
public class CategoryFragment extends NavigationDrawerFragment {

    /**
     * Bundle key for the selected position. Without it, a recreated fragment would fall back to
     * selecting the first row.
     */
    private static final String ARG_LAST_SELECTED_ITEM_POSITION = "lastPosition";
    private static final String ARG_SEARCH_TEXT = "searchText";
    @Bind(R.id.llLoading) View viewLoading;
    @Bind(R.id.listView) ListView mListView;
    @Bind(R.id.ll_download_error) View mViewDownloadError;

    /**
     * Position of the selected category, -1 when nothing is selected yet.
     */
    private static int mCurrentSelectedPosition = -1;

    /**
     * Callbacks
     */
    private CallbackSelectCategory mCallbacks;
    /**
     * Set to true once a category download finishes, whether it succeeds or fails. While it is
     * true, reloadList rebuilds the adapter from the cached lists instead of downloading again.
     */
    boolean wasLoaded = false;

    private List<Category> mItems;
    /**
     * Kept between callbacks so an early recommended response can be passed into the next adapter
     * that reloadList builds.
     */
    private List<Recommended> mRecommendedList;
    private Category mSearchCategory;

    @OnClick(R.id.btnRecomended)
    void onRecommendedClick(){
        Intent intent = new Intent(getActivity(), ActivityWebPage.class);
        startActivity(intent);
    }

    // no-op callback used once the fragment is detached
    private CallbackSelectCategory mFakeCallback = new CallbackSelectCategory() {
        @Override
        public void onCategoryItemSelected(Category items) {

        }
    };

    public CategoryFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The field is static, so it must be reset to -1 here. Otherwise a value left by an
        // earlier instance would skip the default selection of the first row.
        if (savedInstanceState != null){
            mCurrentSelectedPosition = savedInstanceState.getInt(ARG_LAST_SELECTED_ITEM_POSITION);

        }else{
            mCurrentSelectedPosition = -1;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_LAST_SELECTED_ITEM_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        // Must happen before onViewCreated, which uses mListView.
        ButterKnife.bind(this, view);
        return view;
    }

    private void filterList(String s) {
        if(mListView != null){
            if(mListView.getAdapter() != null){
                AdapterCategory adap = (AdapterCategory)mListView.getAdapter();
                adap.getFilter().filter(s);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter mixes categories and recommended entries, so the click is routed by the
        // item's type. Any other type is ignored.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if(item instanceof Category)
                    selectItem(position, (Category)item);
                else if(item instanceof Recommended)
                    goToRecommendedLink((Recommended)item);
            }

            private void goToRecommendedLink(Recommended item) {
                // Opens the entry's link with whatever app handles ACTION_VIEW.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.Link));
                startActivity(browserIntent);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the activity does not implement the callback, mCallbacks stays as it was, and
        // selectItem's null check skips the report.
        if (activity instanceof CallbackSelectCategory) {
            mCallbacks = (CallbackSelectCategory) activity;
       }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = mFakeCallback;
    }

    /**
     * Stores the position before reporting, so onSaveInstanceState and a later reloadList see the
     * current row. Each step is guarded because this can run before the views are bound.
     */
    private void selectItem(int position, Category category) {

        mCurrentSelectedPosition = position;
        if (mListView != null) {
            mListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onCategoryItemSelected(category);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The two requests run independently and can finish in either order.
        reloadList();
        reloadRecommendedList();
    }

    private void reloadRecommendedList(){
        // The run count becomes the request's counter, and the app id comes from an integer
        // resource.
        int counter = PrefsManager.getRunCount(getActivity());
        int appId = getResources().getInteger(pl.talderio.cards.cards.R.integer.categoryId);
        new RecommendedManager().getRecommendedApps(appId, counter,  new retrofit.Callback<RecommendedResponse>() {
            @Override
            public void success(RecommendedResponse recommendedResponse, Response response) {
                // A null response or list keeps the previous list rather than clearing it.
                if(recommendedResponse != null && recommendedResponse.Items != null){
                   mRecommendedList = recommendedResponse.Items;
                }
                // If the category adapter does not exist yet, this adds nothing. The stored list
                // is used when reloadList builds the adapter.
                tryReloadRecommendedList();

            }

            // Failure is ignored, so the drawer shows only the categories.
            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    private void reloadList() {
        // Builds a new adapter every time, so the recommended entries stored so far are included.
        if (wasLoaded) {
            AdapterCategory adapter = new AdapterCategory(getActivity(), mItems, mRecommendedList);
            mListView.setAdapter(adapter);


            // With a stored position of -1, the first category is selected, which also notifies
            // the activity. Otherwise the row is only checked, with no callback.
            if (mItems != null && mItems.size() > 0) {
                if (mCurrentSelectedPosition == -1) {
                    // we select first by default
                    selectItem(0, mItems.get(0));
                    mListView.smoothScrollToPosition(0);
                } else {
                    // restore the previously selected category
                    mListView.setItemChecked(mCurrentSelectedPosition, true);
                    mListView.smoothScrollToPosition(mCurrentSelectedPosition);
                }
            }
        } else {

            // init downloading all categories
            mViewDownloadError.setVisibility(View.GONE);
            viewLoading.setVisibility(View.VISIBLE);
            CategoryManager.getInstance().downloadCategories(new OnCategoriesResponse() {
                @Override
                public void onCategoryResponseSuccess(List<Category> items) {
                    mViewDownloadError.setVisibility(View.GONE);
                    wasLoaded = true;
                    mItems = items;
                    // Runs again now that wasLoaded is true, so it takes the adapter branch and
                    // does not download a second time.
                    reloadList();
                    viewLoading.setVisibility(View.GONE);
                }

                @Override
                public void onCategoryResponseError() {
                    // Because this sets wasLoaded as well, a later onResume builds the adapter
                    // from whatever mItems holds. Only the error view's click starts a new
                    // download.
                    wasLoaded = true;
                    viewLoading.setVisibility(View.GONE);
                    mViewDownloadError.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void tryReloadRecommendedList(){
        AdapterCategory adapter = (AdapterCategory)mListView.getAdapter();
        // Only adds the entries when both an adapter and a non-empty list exist.
        if(adapter != null && mRecommendedList != null && mRecommendedList.size() > 0){
            adapter.addRecommendedItems(mRecommendedList);
        }
    }

    @OnClick(R.id.ll_download_error)
    void tryDownloadAgain(){
        // Clearing the flag makes reloadList take the download branch again.
        wasLoaded = false;
        reloadList();
    }

}
