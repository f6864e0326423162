/*
 * Feeds five fixed tabs to a ViewPager: friends, own videos, tagged videos, pages and downloads.
 * The fragment list built in the constructor sets each tab's position, and getPageTitle must keep
 * the same order in its title array. The typed getters look fragments up through the
 * FragmentManager rather than the list, so they return the instances actually attached.
 */
package adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.facebook.widget.FriendPickerFragment;

import fb.video.down.R;

import fragments.ContainerFriendsFragment;
import fragments.ContainerPageFragment;
import fragments.DownloadSectionFragment;
import fragments.VideoFragment;

import java.util.ArrayList;
import java.util.List;

public class CustomPageAdapter extends FragmentPagerAdapter {

    /**
     * A fragment's index in this list is its tab position, and the titles in getPageTitle follow
     * the same order.
     */
    private List<Fragment> fragments;
    private FragmentManager fragmentManager;

    public FriendPickerFragment getFriendPickerFragment() {
        return friendPickerFragment;
    }

    private FriendPickerFragment friendPickerFragment;
    private Activity activity;

    public CustomPageAdapter(Activity activity, FragmentManager fm) {
        super(fm);

        this.activity = activity;
        this.fragmentManager = fm;

        fragments = new ArrayList<>();

        fragments.add(ContainerFriendsFragment.newInstance());

        // Going by the titles at positions 1 and 2, false builds the own-videos tab and true the
        // tagged-videos tab.
        fragments.add(VideoFragment.newInstance(false));

        fragments.add(VideoFragment.newInstance(true));

        fragments.add(ContainerPageFragment.newInstance());

        fragments.add(DownloadSectionFragment.newInstance());
    }

    /**
     * Matches the exact class, so subclasses are not found. Returns the first match, or null when
     * nothing matches or the manager reports no fragments.
     */
    public Fragment getFragmentByType(Class classF) {
        Fragment result = null;
        if (fragmentManager.getFragments() != null) {
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment.getClass().equals(classF)) {
                    result = fragment;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Both video tabs are VideoFragment instances, so this returns whichever one the manager lists
     * first.
     */
    public VideoFragment getVideoListFragment() {
        return (VideoFragment) getFragmentByType(VideoFragment.class);
    }

    public ContainerFriendsFragment getContainerFriendsFragment() {
        return (ContainerFriendsFragment) getFragmentByType(ContainerFriendsFragment.class);
    }

    public ContainerPageFragment getContainerPageFragment() {
        return (ContainerPageFragment) getFragmentByType(ContainerPageFragment.class);
    }

    public DownloadSectionFragment getDownloadFragment() {
        return (DownloadSectionFragment) getFragmentByType(DownloadSectionFragment.class);
    }

    /**
     * With the constructor's order (friends 0, my videos 1, tagged 2, pages 3, downloads 4), this
     * returns 4. A missing downloads tab also yields 0, the friends tab.
     */
    public int getDownloadFragmentIndex() {
        int result = 0;
        for (Fragment f : fragments) {
            if (f instanceof DownloadSectionFragment) {
                result = fragments.indexOf(f);
                break;
            }
        }
        return result;
    }

    /**
     * FragmentPagerAdapter asks for an item only when no fragment for that position is already
     * attached, so this hands over the pre-built instance.
     */
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String[] tabs = new String[]{activity.getString(R.string.friends),
                activity.getString(R.string.my_videos),
                activity.getString(R.string.tagged_videos),
                activity.getString(R.string.pages),
                activity.getString(R.string.downloads)};
        // Positions outside 0 to 4 throw ArrayIndexOutOfBoundsException.
        return tabs[position];
    }
}
