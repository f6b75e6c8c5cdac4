/*
 * Shows card thumbnails, one item layout per card, each loaded through Picasso with a progress
 * view that is hidden when the load ends. Thumbnail URLs come from a shared template filled with
 * the card's Id and the current language, and the same URLs are used to clear Picasso's cache.
 */
package pl.talderio.cards.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import pl.talderio.cards.core.R;
import pl.talderio.cards.core.models.CardItem;
import pl.talderio.cards.core.utils.StaticValues;

public class AdapterCategoryItems extends BaseAdapter
{
	private List<CardItem> items;
	private FragmentActivity activity;
	private final LayoutInflater layoutInflater;
	private final Picasso mPicasso;

	public AdapterCategoryItems(FragmentActivity activity, List<CardItem> list)
	{
		layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		// A null list becomes an empty one, so getCount and the other accessors work on it.
		items = list == null ? new ArrayList<CardItem>() : list;
		mPicasso = Picasso.with(activity);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int i)
	{
		return items.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		// The card's own Id serves as the row id and also feeds getImageUrl.
		return items.get(i).Id;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup)
	{
		if (view == null)
			view = layoutInflater.inflate(R.layout.item_card, null);

		final ImageView img = (ImageView)view.findViewById(R.id.imageView);
		final View progress = view.findViewById(R.id.progressBar);

		String url = getImageUrl(i);
		// The progress view is hidden on both success and error, so a failed image does not leave
		// it showing.
		mPicasso.load(url).into(img, new Callback()
		{
			@Override
			public void onSuccess()
			{
				progress.setVisibility(View.GONE);
			}

			@Override
			public void onError()
			{
				progress.setVisibility(View.GONE);
			}
		});

		return view;
	}

	public String getImageUrl(int position)
	{
		// The card Id fills the template's format slot, and then "[LANG]" is replaced, so with
		// language "en" the text "en" stands where "[LANG]" was.
		return String.format(StaticValues.CategoryItemThumb, getItemId(position)).replace(
				"[LANG]", StaticValues.Language);
	}

	public void recycleImages()
	{
		// Each URL is rebuilt exactly as getView built it, so invalidate hits the same cache keys
		// and the next load fetches again.
		for (int i = 0; i < items.size(); i++)
		{
			mPicasso.invalidate(getImageUrl(i));
		}
	}
}
