/*
 * Hosts a child fragment stack for the pages tab. On attach it puts a page list into the
 * pageContainerFragment slot, and choosing a page replaces it with that page's video list,
 * recorded on the back stack. Search and back presses are passed down to the children, which are
 * found by the tags "page_fragment" and "video_fragment". Class lookups through getFragmentType
 * return the live child of a given type, or null when there is none.
 */
package fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import connections.FacebookProvider;

import fb.video.down.R;

import interfaces.BackableFragment;
import interfaces.SearchableFragment;

public class ContainerPageFragment extends Fragment implements SearchableFragment, BackableFragment {

    public static ContainerPageFragment newInstance() {
        return new ContainerPageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_container_fragment, container, false);
    }


    @SuppressWarnings("rawtypes")
    public Fragment getFragmentType(Class c) {
        if (getChildFragmentManager().getFragments() != null) {
            for (Fragment f : getChildFragmentManager().getFragments()) {
                if (f != null && f.getClass().equals(c)) {
                    return f;
                }
            }
        }
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each attach replaces the current child with a new page list, dropping any page list or
        // video list that was shown before.
        showPageFragment();
    }

    public PageFragment getPageFragment() {
        return (PageFragment) getFragmentType(PageFragment.class);
    }
    public VideoFragment getVideoFragment() {
        return (VideoFragment) getFragmentType(VideoFragment.class);
    }

    public void showVideoFragment(FacebookProvider.Page page) {
        VideoFragment videoListFragment = VideoFragment.newInstance(page);
        // The tag "video_fragment" is what search uses to reach this child. Adding the transaction
        // to the back stack is what lets onBackPressed return to the page list.
        getChildFragmentManager().beginTransaction().replace(R.id.pageContainerFragment, videoListFragment, "video_fragment")
                .addToBackStack(null)
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitAllowingStateLoss();

    }

    public void showPageFragment() {
        PageFragment fragment = PageFragment.newInstance();
        // Committed without the back stack, so the page list stays as the bottom state;
        // commitAllowingStateLoss does not throw if state was already saved.
        getChildFragmentManager().beginTransaction().replace(R.id.pageContainerFragment, fragment, "page_fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitAllowingStateLoss();
    }

    @Override
    public void search(String query) {
        PageFragment pageFragment = (PageFragment) getChildFragmentManager().findFragmentByTag("page_fragment");
        if (pageFragment != null) {
            pageFragment.search(query);
        }

        VideoFragment videoFragment = (VideoFragment) getChildFragmentManager().findFragmentByTag("video_fragment");
        if (videoFragment != null) {
            videoFragment.search(query);
        }
    }

    @Override
    public boolean onBackPressed() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        } else {
            return false;
        }
    }
}
