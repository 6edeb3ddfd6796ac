/*
 * Hosts the main screen: a three-tab pager with the QR scanner, the cinema list and the TV list,
 * plus a search box that filters whichever list tab is selected. Searches reach the tabs along
 * four paths: a tab switch, a submitted query, the search intent and a picked suggestion. Each
 * path resolves the current tab's fragment through the pager adapter and calls refreshShows on it.
 * Scanned QR codes come back through onActivityResult and open the matching show, and the feedback
 * configuration is loaded in the background at start-up.
 */
package pl.talmerix.am.mobile.ui;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import pl.talmerix.am.mobile.R;
import pl.talmerix.am.mobile.model.FeedbackConfig;
import pl.talmerix.am.mobile.utils.ConnectionManager;
import pl.talmerix.am.mobile.utils.IntentUtils;
import pl.talmerix.am.mobile.utils.UIUtils;
import pl.talmerix.am.mobile.utils.UrlUtils;

public class StartActivity extends BaseActivity {

    private ViewPager viewPager;
    private SectionPagerAdapter sectionPagerAdapter;
    private TabLayout tabLayout;
    /**
     * Set in onCreateOptionsMenu and null until the menu has been created.
     */
    private SearchView searchView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialization has to come before cleanUp, which works on the downloader's stored
        // records.
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .build();
        PRDownloader.initialize(getApplicationContext(), config);
        PRDownloader.cleanUp(0);
        setContentView(R.layout.activity_start);
        initializeMenuDrawer();
        // Started before the tabs are built; its result arrives later on the UI thread in
        // onPostExecute.
        performActionFeedback();
        UIUtils.attachTBDelegate(findViewById(R.id.drawer_layout));
        tabLayout = (TabLayout) findViewById(R.id.tab);
        viewPager = (ViewPager) findViewById(R.id.pager);
        sectionPagerAdapter = new SectionPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(sectionPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Tab positions are fixed by SectionPagerAdapter as 0 scanner, 1 cinema and 2 TV, and the
        // casts below rely on that order.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                final int tabPos = tabLayout.getSelectedTabPosition();
                // If a tab is selected before the menu exists, searchView is still null and no
                // refresh happens here.
                if (searchView != null) {
                    // The query stays null while the search box is collapsed, so the new tab shows
                    // its unfiltered list. With the box open, the typed text carries over to the
                    // new tab.
                    String query = null;
                    if (!searchView.isIconified()) {
                        query = searchView.getQuery().toString();
                        if (tabPos == 1) {
                            searchView.setQueryHint(getResources().getString(R.string.search_hint_cinema));
                        } else if (tabPos == 2) {
                            searchView.setQueryHint(getResources().getString(R.string.search_hint_tv));
                        }
                    }
                    // On a FragmentPagerAdapter, instantiateItem returns the fragment already
                    // attached for that position instead of creating a second one. The scanner tab
                    // at position 0 is not refreshed.
                    Object o = sectionPagerAdapter.instantiateItem(viewPager, tabPos);
                    if (tabPos == 1) {
                        ((CinemaListTabFragment) o).refreshShows(query);
                    } else if (tabPos == 2) {
                        ((TvListTabFragment) o).refreshShows(query);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.start, menu);
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        MenuItemCompat.OnActionExpandListener expandListener = new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Expanding changes only the hint; the lists are filtered when a query is
                // submitted.
                int tabPos = tabLayout.getSelectedTabPosition();
                if (tabPos == 1) {
                    searchView.setQueryHint(getResources().getString(R.string.search_hint_cinema));
                } else if (tabPos == 2) {
                    searchView.setQueryHint(getResources().getString(R.string.search_hint_tv));
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                int tabPos = tabLayout.getSelectedTabPosition();
                // Collapsing the search box clears the filter by refreshing the current list tab
                // with a null query.
                Object o = sectionPagerAdapter.instantiateItem(viewPager, tabPos);
                if (tabPos == 1) {
                    ((CinemaListTabFragment) o).refreshShows(null);
                } else if (tabPos == 2) {
                    ((TvListTabFragment) o).refreshShows(null);
                }
                return true;
            }
        };
        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search), expandListener);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, StartActivity.class)));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                int tabPos = tabLayout.getSelectedTabPosition();
                Object o = sectionPagerAdapter.instantiateItem(viewPager, tabPos);
                if (tabPos == 1) {
                    ((CinemaListTabFragment) o).refreshShows(query);
                } else if (tabPos == 2) {
                    ((TvListTabFragment) o).refreshShows(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the default SearchView handling and filters
                // nothing until submit.
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // For ACTION_SEARCH the text is read from the search box itself rather than from the
        // intent's query extra.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = searchView.getQuery().toString();
            int tabPos = tabLayout.getSelectedTabPosition();
            Object o = sectionPagerAdapter.instantiateItem(viewPager, tabPos);
            if (tabPos == 1) {
                ((CinemaListTabFragment) o).refreshShows(query);
            } else if (tabPos == 2) {
                ((TvListTabFragment) o).refreshShows(query);
            }
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String data = intent.getDataString();
            if (data != null) {

                // A picked suggestion arrives as a content URI whose last part is the row position
                // set by SearchSuggestionProvider. For example, a URI ending in 2 gives id 2, the
                // third suggestion row, and that row's text becomes the query.
                String idStr = data.replace("content://pl.talmerix.am.searchauthority/", "");
                // A tail that is not a number makes parseInt throw, and the intent is then
                // ignored.
                try {
                    int id = Integer.parseInt(idStr);
                    // The text comes from the suggestions adapter's row at that position, not from
                    // the intent.
                    Cursor item = (Cursor) searchView.getSuggestionsAdapter().getItem(id);
                    String query = item.getString(item.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));

                    int tabPos = tabLayout.getSelectedTabPosition();
                    Object o = sectionPagerAdapter.instantiateItem(viewPager, tabPos);
                    if (tabPos == 1) {
                        ((CinemaListTabFragment) o).refreshShows(query);
                    } else if (tabPos == 2) {
                        ((TvListTabFragment) o).refreshShows(query);
                    }
                } catch (NumberFormatException e) {
                    // no op
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_scan_code) {
            scanCode();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a QR scan whose result comes back to onActivityResult. The menu and the scanner tab
     * both start it.
     */
    void scanCode() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setOrientationLocked(false);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        integrator.setPrompt(getResources().getString(R.string.scan_prompt));
        integrator.setBeepEnabled(true);
        integrator.setBarcodeImageEnabled(true);
        integrator.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that did not come from the scanner, and
        // getContents is null when the scan was cancelled, so only a real code opens a show.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            String scannedActionCode = scanResult.getContents();
            if (scannedActionCode != null) {
                // Announces the successful scan, then starts the activity that IntentUtils builds
                // for the scanned code.
                UIUtils.announceTB(this, getResources().getString(R.string.scan_done));
                Intent playShowIntent = IntentUtils.buildIntentForShow(this, scannedActionCode, null, false);
                startActivity(playShowIntent);
            }
        }
    }

    /**
     * Fetches the feedback configuration off the UI thread. A parse or network error yields null,
     * which is still stored in BaseActivity.feedbackConfig before updateFeedbackVisibility runs.
     */
    private void performActionFeedback() {
        AsyncTask<String, String, FeedbackConfig> loadFeedback = new AsyncTask<String, String, FeedbackConfig>() {
            @Override
            protected FeedbackConfig doInBackground(String... strings) {
                try {
                    return FeedbackConfig.parseSingleXmlResult(ConnectionManager.get(UrlUtils.feedbackConfig()));
                } catch (XmlPullParserException e) {
                    Log.e("AM", "", e);
                } catch (IOException e) {
                    Log.e("AM", "", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(FeedbackConfig result) {
                super.onPostExecute(result);
                // A static field, so every screen that extends BaseActivity shares this config.
                BaseActivity.feedbackConfig = result;
                updateFeedbackVisibility();
            }
        };
        loadFeedback.execute();
    }

    /**
     * Creates one fragment per tab on demand; getItem is called only when no fragment exists yet
     * for a position.
     */
    public class SectionPagerAdapter extends FragmentPagerAdapter {

        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new QrTabFragment();
                case 1:
                    return new CinemaListTabFragment();
                case 2:
                    return new TvListTabFragment();
            }
            // Out-of-range positions fall back to the TV tab; with getCount at 3, only positions 0
            // to 2 are requested.
            return new TvListTabFragment();
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.tab_name_scaner);
                case 1:
                    return getResources().getString(R.string.tab_name_cinema);
                case 2:
                    return getResources().getString(R.string.tab_name_tv);
            }
            // Titles use the same TV fallback as getItem.
            return getResources().getString(R.string.tab_name_tv);
        }
    }
}
