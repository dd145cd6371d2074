/*
 * Hosts two grid pages, one for the incoming-status folder and one for the saved folder, and keeps
 * a bottom tab bar and a ViewPager on the same page. selectedTab holds the current tab id. A swipe
 * moves the bar, which fires the tab listener again; that id check ignores the repeat so the pager
 * is not moved a second time. Each page selection also calls refresh on that page's fragment.
 */
package app.statussaver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.funny.hot.trending.tiktok.video.R;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import app.fragment.BaseFragment;

public class StatusPagerFragment extends BaseFragment {

    private BottomBar bottomBar;
    private ViewPager viewPager;
    private int selectedTab = 0;
    private StatusPagerAdapter pagerAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_status_saver, container, false);

        bottomBar = v.findViewById(R.id.bottomBarStatusDownloader);
        viewPager = v.findViewById(R.id.pagerStatusDownloader);

        setupTabs();

        return v;
    }

    private void setupTabs() {
        pagerAdapter = new StatusPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // selectedTab is set to the default tab too, so a select callback for the tab already
        // showing returns early.
        bottomBar.setDefaultTab(R.id.tab_whatsapp_status);
        selectedTab = R.id.tab_whatsapp_status;

        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                if (selectedTab == tabId) {
                    return;
                }

                if (tabId == R.id.tab_whatsapp_status) {
                    viewPager.setCurrentItem(0);
                } else if (tabId == R.id.tab_status_saved) {
                    viewPager.setCurrentItem(1);
                }
            }
        });


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    // selectedTab is updated before the bar moves, so the onTabSelected this
                    // triggers sees a matching id and returns.
                    selectedTab = R.id.tab_whatsapp_status;
                    bottomBar.selectTabAtPosition(0, true);
                } else if (position == 1) {
                    selectedTab = R.id.tab_status_saved;
                    bottomBar.selectTabAtPosition(1, true);
                }

                // instantiateItem returns the fragment already attached for this position and
                // creates one through getItem only if none exists, so refresh reaches the live
                // page.
                BaseFragment f = (BaseFragment) pagerAdapter.instantiateItem(viewPager, position);
                if (f != null) {
                    f.refresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private class StatusPagerAdapter extends FragmentPagerAdapter {

        public StatusPagerAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return StatusGridFragment.newInstance(StatusUtils.FROM_WHATSAPP);
            } else if (position == 1) {
                return StatusGridFragment.newInstance(StatusUtils.FROM_APP);
            }

            // Not reached while getCount is 2; an empty BaseFragment is returned instead of null.
            return new BaseFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
