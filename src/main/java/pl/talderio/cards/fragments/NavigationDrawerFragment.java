/*
 * setUp must run after the fragment is attached to its activity and before openDrawer is called,
 * because it stores the drawer and looks up the container view that openDrawer and isDrawerOpen
 * pass to it.
 */
package pl.talderio.cards.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * A fragment that lives in a DrawerLayout's drawer; the action bar is set anew whenever the drawer
 * opens or closes.
 */
public class NavigationDrawerFragment extends Fragment {

    protected DrawerLayout mDrawerLayout;
    protected View mFragmentContainerView;

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // setDrawerListener holds a single listener, so this replaces any listener set earlier;
        // invalidating the options menu makes the activity prepare it again for the new drawer
        // state.
        mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                getActivity().invalidateOptionsMenu();
            }
        });
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp has run instead of failing.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }
}
