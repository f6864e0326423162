/*
 * Shows a ViewPager of tabs from CustomPageAdapter, plus a separate container where showStream
 * places the stream list on the fragment back stack. A back stack listener shows the container
 * only while it holds a fragment. Search queries and back presses go to the stream fragment while
 * the container is occupied, and to the current tab otherwise. download() pops the stream if it is
 * shown, switches to the Downloads tab and passes the entry to that tab's fragment.
 */
package activities;

import adapters.CustomPageAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import fb.video.down.R;

import fragments.DownloadSectionFragment;
import fragments.StreamFragment;

import interfaces.BackableFragment;
import interfaces.SearchableFragment;

/**
 * The main screen: the five tabs of CustomPageAdapter, and the stream list shown over them.
 */
public class MainActivity extends ActionBarActivity {

    /**
     * Created once in onCreate; tests reach it through getPagerAdapter to look up tab fragments
     * and titles.
     */
    private CustomPageAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Its visibility is never set directly, only through updateStreamVisibility, so it follows
     * whether a fragment sits in it.
     */
    private View streamContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        pagerAdapter = new CustomPageAdapter(this, getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Every tab stays alive, so the Downloads tab can take an entry from any other tab.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);

        streamContainer = findViewById(R.id.stream_container);
        // Runs after every back stack change, so the container appears after showStream's commit
        // and hides after a pop, including the pop done by a back press.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateStreamVisibility();
            }
        });
        // Sets the starting visibility, since the listener only fires on later changes: with no
        // fragment in the container it starts GONE.
        updateStreamVisibility();
    }

    public CustomPageAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * Hands the entry to the Downloads tab and shows that tab.
     */
    public void download(DownloadSectionFragment.DownloadInfo info) {
        // popBackStack is asynchronous; the container hides later, when the back stack listener
        // fires.
        if (isStreamShown()) {
            getSupportFragmentManager().popBackStack();
        }
        // The tab switch comes first so the Downloads list is the one on screen when the entry is
        // added.
        viewPager.setCurrentItem(pagerAdapter.getDownloadFragmentIndex());
        // The setOffscreenPageLimit call in onCreate keeps every tab alive, so the Downloads
        // fragment is in place even if its tab was never opened.
        pagerAdapter.getDownloadFragment().addDownload(info);
    }

    /**
     * The fragment of the tab showing now.
     */
    private Fragment getCurrentFragment() {
        // Looks up the fragment at the current pager position through the adapter, rather than
        // through the fragment manager.
        return (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
    }

    private boolean isStreamShown() {
        // The container is filled only by showStream and emptied by popping the back stack, so
        // this check tells which of the two screens is on top.
        return getSupportFragmentManager().findFragmentById(R.id.stream_container) != null;
    }

    private void updateStreamVisibility() {
        streamContainer.setVisibility(isStreamShown() ? View.VISIBLE : View.GONE);
    }

    private void showStream() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.stream_container, StreamFragment.newInstance())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting runs the same filter as typing, so pressing enter re-applies the
                // current text.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // While the stream list is shown over the tabs, the query filters it instead.
                Fragment current = isStreamShown()
                        ? getSupportFragmentManager().findFragmentById(R.id.stream_container)
                        : getCurrentFragment();
                // Tabs that do not implement SearchableFragment ignore the query; true is still
                // returned so the SearchView takes no default action.
                if (current instanceof SearchableFragment) {
                    ((SearchableFragment) current).search(newText);
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                Utils.share(this);
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_stream:
                showStream();
                return true;
        }
        // Unknown item ids fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The stream list closes first; then the current tab may step back inside itself.
     */
    @Override
    public void onBackPressed() {
        // While the stream is shown, the tab is skipped, so super pops the stream entry. With
        // nothing left to pop, super finishes the activity, as the Pages test checks.
        if (!isStreamShown()) {
            Fragment current = getCurrentFragment();
            // A tab that returns true has handled the press itself, for example by going from a
            // video list back to its own list.
            if (current instanceof BackableFragment && ((BackableFragment) current).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
