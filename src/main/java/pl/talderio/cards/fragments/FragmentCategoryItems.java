/*
 * Shows the cards of one category in a grid, with loader, reload and empty views switched around
 * it. newInstance puts the category in the arguments, onCreate reads it, and each onResume calls
 * reloadItems. While nothing is loaded, reloadItems shows the loader and asks CategoryItemsManager
 * for the items. On success it sorts and keeps them, then calls itself to bind the adapter. A tap
 * stores the card in SingletonCardDetails and asks the inherited mCallbacks to open the editor.
 */
package pl.talderio.cards.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.talderio.cards.adapters.AdapterCategoryItems;
import pl.talderio.cards.core.R;
import pl.talderio.cards.core.interfaces.ICategoryItemsResponse;
import pl.talderio.cards.core.managers.CategoryItemsManager;
import pl.talderio.cards.core.managers.SingletonCardDetails;
import pl.talderio.cards.core.models.CardItem;
import pl.talderio.cards.core.models.Category;

public class FragmentCategoryItems extends BaseCardProcess {

	/**
	 * In updateByState only Loading and Error make a view visible, and every other state leaves
	 * all three hidden.
	 */
	enum States {
		None, Loading, Loaded, Error, Empty
	};

	@Bind(R.id.gridview)
	GridView mGridView;

	@Bind(R.id.viewLoader)
	View mViewLoader;

	@Bind(R.id.viewReload)
	View mViewReload;

	@Bind(R.id.tvEmptyList)
	View mViewEmpty;

	private static final String ARGS_CATEGORY = "category";
	private List<CardItem> mItems;

	/**
	 * wasLoaded makes reloadItems bind the cached mItems instead of fetching, and changeCategory
	 * clears both flags so the next reload fetches.
	 */
	boolean wasLoaded = false;
	boolean wasError = false;

	Category mCurrentCategory = null;

	public FragmentCategoryItems() {
	}

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @return A new instance of fragment FragmentCategoryItems.
	 */
	public static FragmentCategoryItems newInstance(Category category) {
		FragmentCategoryItems fragment = new FragmentCategoryItems();
		Bundle args = new Bundle();
		args.putSerializable(ARGS_CATEGORY, category);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();

		// Arguments are read only when no category is set yet, so one already set through
		// changeCategory is kept.
		if (mCurrentCategory == null) {
			if (args != null && args.containsKey(ARGS_CATEGORY)) {
				mCurrentCategory = (Category) args.getSerializable(ARGS_CATEGORY);

			}

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_category_items, container, false);

		ButterKnife.bind(this, rootView);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				CardItem item = (CardItem) parent.getItemAtPosition(position);

				// The card is stored even when null, but navigation happens only for a non-null
				// item, using its Id.
				SingletonCardDetails.getInstance().setCardToEdit(item);

				if (item != null) {
					mCallbacks.goToCardEditor(item.Id);
				}
			}
		});

		return rootView;
	}

	public void changeCategory(final Category item) {
		wasError = false;
		wasLoaded = false;

		mCurrentCategory = item;
		// Without an attached activity the fetch waits, and since wasLoaded is now false the next
		// onResume loads the new category.
		if (getActivity() != null)
			reloadItems();
	}

	public void changeCategory(int id, @Nullable String secondCategoryName) {

	}

	@Override
	public void onResume() {
		super.onResume();
		reloadItems();
	}

	private void reloadItems() {

		// After an error mItems is null, and the adapter shows an empty grid.
		if (wasLoaded) {

			mGridView.setAdapter(new AdapterCategoryItems(getActivity(), mItems));
			if (mGridView.getAdapter().isEmpty()) {
				mViewEmpty.setVisibility(View.VISIBLE);
			} else {
				mViewEmpty.setVisibility(View.GONE);
			}
		} else {
			updateByState(States.Loading);

			CategoryItemsManager.getInstance().getItemsForCategory(new ICategoryItemsResponse() {

				@Override
				public void onCategoryResponseSuccess(List<CardItem> items) {
					wasError = false;
					wasLoaded = true;
					// Items are ordered by rn compared as integers, so rn values 3, 1, 2 end up as
					// 1, 2, 3.
					Collections.sort(items, new Comparator<CardItem>() {
						@Override
						public int compare(CardItem a, CardItem b) {
							return Integer.valueOf(a.rn).compareTo(Integer.valueOf(b.rn));
						}
					});
					mItems = items;
					updateByState(States.Loaded);
					// wasLoaded is now true, so this call takes the first branch and binds the
					// sorted items.
					reloadItems();
				}

				@Override
				public void onCategoryResponseError() {
					wasError = true;
					wasLoaded = true;
					mItems = null;

					// Order matters: reloadItems sets the empty view first, and Error then hides
					// it again and shows the reload view. The next resume asks again.
					reloadItems();
					updateByState(States.Error);
					wasLoaded = false;
				}
			}, mCurrentCategory.Id, null);
		}

	}

	void updateByState(States state) {
		// All three views are hidden first so that only the one for the given state is left
		// visible.
		mViewEmpty.setVisibility(View.GONE);
		mViewReload.setVisibility(View.GONE);
		mViewLoader.setVisibility(View.GONE);

		switch (state) {
		case Loading:
			mViewLoader.setVisibility(View.VISIBLE);
			break;
		case Error:
			mViewReload.setVisibility(View.VISIBLE);

			break;

		default:
			break;
		}

	}

	public int getCurrentCategoryId() {
		return mCurrentCategory.Id;
	}

	@Override
	protected void recycleImages() {
		// The adapter is null before the first bind, and the cast expects the AdapterCategoryItems
		// that reloadItems sets.
		ListAdapter a = mGridView.getAdapter();
		if (a != null) {
			AdapterCategoryItems adapter = (AdapterCategoryItems) a;
			adapter.recycleImages();
		}
	}
}
