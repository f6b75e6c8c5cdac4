/*
 * Feeds a list with two kinds of rows, categories first and recommended items after them, held
 * together in one mixed objects list that getView inspects by type. The category and recommended
 * lists are also kept apart so that filtering and addRecommendedItems can rebuild the mixed list.
 * Filtering narrows only the categories by name prefix and appends the full recommended list after
 * them. Category rows show the name and an image loaded by Picasso from a URL built from the
 * category Id, while recommended rows show only the image from the item's own URL.
 */
package pl.talderio.cards.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import pl.talderio.cards.core.R;
import pl.talderio.cards.core.models.Category;
import pl.talderio.cards.core.models.Recommended;
import pl.talderio.cards.core.utils.StaticValues;

public class AdapterCategory extends BaseAdapter implements Filterable
{
	private final Picasso mPicasso;
	private List<Category> mCategoryList;
	private List<Recommended> mRecommendedList;
	/**
	 * This is the list actually shown. It is rebuilt whole rather than edited in place, so
	 * positions always run through the categories first and then the recommended items.
	 */
	private List<Object> objects;
	private LayoutInflater mLayoutInflater;

	public static final int ROW_CATEGORY = 1;
	public static final int ROW_RECOMMENDED = 2;
	/**
	 * Android needs type values from 0 up to count minus one, and the three values 0, 1 and 2
	 * cover that range.
	 */
	public static final int ROW_TYPE_COUNT = 3;

	public AdapterCategory(FragmentActivity context, List<Category> items, List<Recommended> recommendedList)
	{
		mPicasso = Picasso.with(context);
		mCategoryList = items;
		mRecommendedList = recommendedList;
		objects = new ArrayList<Object>();
		objects.addAll(mCategoryList);
		// A null recommended list leaves only the categories, so 5 categories give a count of 5.
		if (mRecommendedList != null)
			objects.addAll(mRecommendedList);

		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getItemViewType(int position) {
		Object o = objects.get(position);
		// An object that is neither kind gets type 0, which has no layout in getView.
		return o instanceof Category ? ROW_CATEGORY : (o instanceof Recommended ? ROW_RECOMMENDED : 0);
	}

	@Override
	public int getViewTypeCount()
	{
		return ROW_TYPE_COUNT;
	}

	public void removedSearchCategory()
	{

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int rowType = getItemViewType(position);

		// ListView only hands back a recycled view of the same row type, so a non-null convertView
		// already has the right layout.
		if (convertView == null) {
			switch (rowType) {
				case ROW_CATEGORY:
					convertView = mLayoutInflater.inflate(R.layout.row_category_item, null);
					break;
				case ROW_RECOMMENDED:
					convertView = mLayoutInflater.inflate(R.layout.row_recommended_item, null);
					break;
			}
		}

		Object o = objects.get(position);
		if (o instanceof Category)
		{
			TextView tvName = (TextView)convertView.findViewById(R.id.tvName);
			ImageView img = (ImageView)convertView.findViewById(R.id.ivCatImage);
			Category cat = (Category) o;

			if (cat != null)
			{
				tvName.setText(cat.toString());
				mPicasso.load(StaticValues.getCategoryItemUrl(cat.Id)).into(img);
			}
		}
		else if (o instanceof Recommended)
		{
			Recommended recommended = (Recommended) o;
			ImageView imageView = (ImageView)convertView.findViewById(R.id.image);
			mPicasso.load(recommended.Img).into(imageView);
		}

		return convertView;
	}

	@Override
	public int getCount()
	{
		return objects == null ? 0 : objects.size();
	}

	@Override
	public Object getItem(int position)
	{
		return objects.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids shift whenever filtering moves rows.
		return position;
	}

	@Override
	public Filter getFilter()
	{
		return new Filter()
		{
			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults filterResults = new FilterResults();
				List<Category> filteredItems = new ArrayList<Category>();

				// Both sides are lower-cased, so "ro" matches "Roses" but not "Red roses", because
				// only prefixes match.
				String temp = constraint.toString().toLowerCase();

				// Each pass scans the full category list, so a shorter constraint brings back rows
				// an earlier filter hid, and an empty constraint matches every name.
				for (int i = 0; i < mCategoryList.size(); i++)
				{
					Category category = mCategoryList.get(i);

					if (category.Name.toLowerCase().startsWith(temp))
						filteredItems.add(category);
				}

				filterResults.count = filteredItems.size();
				filterResults.values = filteredItems;
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence charSequence, FilterResults filterResults)
			{
				// A new list is built and assigned here; the previous objects list is not changed.
				objects = new ArrayList<Object>();
				objects.addAll((List<Category>)filterResults.values);
				// Recommended items are never filtered; they always follow the matching
				// categories.
				if (mRecommendedList != null)
					objects.addAll(mRecommendedList);
				notifyDataSetChanged();
			}
		};
	}

	/**
	 * Null input is ignored. Otherwise the mixed list is rebuilt from the full category list,
	 * which drops any filter applied before.
	 */
	public void addRecommendedItems(List<Recommended> recommendedList)
	{
		if (recommendedList != null) {
			mRecommendedList = recommendedList;
			objects = new ArrayList<Object>();
			objects.addAll(mCategoryList);
			objects.addAll(mRecommendedList);
			notifyDataSetChanged();
		}
	}
}
