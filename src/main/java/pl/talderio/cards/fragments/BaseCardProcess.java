package pl.talderio.cards.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;

import pl.talderio.cards.interfaces.IProcessNavigator;

/**
 * A page of the card process; it moves between pages through its activity.
 */
public abstract class BaseCardProcess extends Fragment {

    protected IProcessNavigator mCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (IProcessNavigator) activity;
    }

    @Override
    public void onDestroyView() {
        recycleImages();
        super.onDestroyView();
    }

    protected abstract void recycleImages();
}
