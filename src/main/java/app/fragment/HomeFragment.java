/*
 * Home screen with a two-page ViewPager of video lists and two tab labels that switch pages and
 * are recolored on each page change. Page 0 loads from_tab 10 when AppUtil reports the latest tab
 * visible, and from_tab 1 otherwise; page 1 loads from_tab 2. One header button opens the WhatsApp
 * status saver when AppUtil.requestStoragePermission returns true. Another opens a bottom-sheet
 * language picker built from language JSON cached in prefs. Choosing a different language updates
 * AppUtil.languageId and posts the new id on the bus.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.CustomApp;

import com.belrerix.core.WhatsAppStatusSaverActivity;
import com.funny.hot.trending.tiktok.video.R;

import app.adapter.ItemClickAdapter;
import app.adapter.LanguageDialogAdapter;

import app.data.AppUtil;
import app.data.BusProvider;
import app.data.JsonParser;

import app.model.Language;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeFragment extends BaseFragment {

    private ViewPager pager;
    private HomePagerAdapter pagerAdapter;
    private ImageView popularIcon, randomIcon;
    private TextView randomTab, popularTab;
    /**
     * Set in onCreateView before setupPager, because HomePagerAdapter.getItem reads it when
     * building page 0.
     */
    private boolean latestTabVisible = false;


    private LanguageDialogAdapter languageAdapter;
    /**
     * Parsed from prefs only while empty, then kept for later openings of the dialog.
     */
    private ArrayList<Language> languages = new ArrayList<>();


    /**
     * Needs the tab views already looked up, because updateTabColors runs at once to color the
     * initial page.
     */
    private void setupPager() {
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        updateTabColors();

        // Only onPageSelected acts. setCurrentItem also fires it when the page changes, so swipes
        // and tab taps are both recolored here.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabColors();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Page 0 highlights the random tab, and every other page, here only page 1, highlights the
     * popular tab.
     */
    private void updateTabColors() {

        if (pager.getCurrentItem() == 0) {

            randomTab.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.tab_home_selected));
            randomIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.tab_home_selected));

            popularTab.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.tab_home_de_selected));
            popularIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.tab_home_de_selected));

        } else {
            randomTab.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.tab_home_de_selected));
            randomIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.tab_home_de_selected));

            popularTab.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.tab_home_selected));
            popularIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.tab_home_selected));
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_home, container, false);

        pager = (ViewPager) view.findViewById(R.id.pagerHomeTab);
        randomTab = (TextView) view.findViewById(R.id.txtTabRandomHome);
        popularTab = (TextView) view.findViewById(R.id.txtTabPopularHome);


        randomIcon = (ImageView) view.findViewById(R.id.imgTabRandomHome);
        popularIcon = (ImageView) view.findViewById(R.id.imgTabPopularHome);

        // Read once per view creation, so pages built later keep the value read here.
        latestTabVisible = AppUtil.isLatestTabVisible();


        randomTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(0);
            }
        });

        popularTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(1);
            }
        });

        view.findViewById(R.id.imgWhatsAppStatusSaverHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Request code 1008 tags this permission request. When the call returns false,
                // nothing opens on this tap.
                if (AppUtil.requestStoragePermission(getActivity(), 1008)) {
                    Intent intent = new Intent(getActivity(), WhatsAppStatusSaverActivity.class);
                    startActivity(intent);
                }
            }
        });

        view.findViewById(R.id.imgChangeLanguage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog();
            }
        });

        setupPager();


        return view;
    }


    /**
     * Builds pages on demand. getCount() reports 2 pages, and any position past 1 gets a plain
     * BaseFragment.
     */
    private class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when a page's fragment is not already in the child
         * manager, so a page's from_tab is fixed when that page is first built.
         */
        @Override
        public Fragment getItem(int position) {

            if (position == 0) {
                VideoListFragment fragment = new VideoListFragment();
                Bundle bundle = new Bundle();
                if (latestTabVisible) {

                    bundle.putInt("from_tab", 10);
                } else {

                    bundle.putInt("from_tab", 1);
                }
                bundle.putBoolean("load_before_visibility_hind", true);
                fragment.setArguments(bundle);
                return fragment;
            } else if (position == 1) {
                VideoListFragment fragment = new VideoListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("from_tab", 2);
                fragment.setArguments(bundle);
                return fragment;
            }

            return new BaseFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }


    /**
     * With no cached language JSON, it shows a toast, asks the app to fetch languages and returns,
     * so a later tap can open the dialog. Otherwise it parses the JSON into languages if that list
     * is empty, and if the list is still empty it shows a toast and returns.
     */
    private void showLanguageDialog() {

        if (TextUtils.isEmpty(CustomApp.getInstance().getPrefs().getLanguageRes())) {
            AppUtil.showToast(getActivity(), "Wait while fetching language");
            CustomApp.getInstance().fetchLanguages();
            return;
        }


        if (languages.isEmpty()) {
            try {
                // A malformed cached string is only logged, which leaves languages empty so the
                // check below shows the toast.
                JsonParser.parseLanguages(new JSONArray(CustomApp.getInstance().getPrefs().getLanguageRes()), languages, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        if (languages.isEmpty()) {
            AppUtil.showToast(getActivity(), "Language is not loaded");
            return;
        }


        final com.google.android.material.bottomsheet.BottomSheetDialog dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_language, null);
        dialog.setContentView(view);

        RecyclerView languageList = view.findViewById(R.id.recyclerViewLanguage);
        // Two-column grid. A new adapter is built each time the dialog opens and is given the
        // current language id through setSelectedLanguageId.
        languageList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        languageAdapter = new LanguageDialogAdapter(getActivity(), languages);
        languageList.setAdapter(languageAdapter);
        languageAdapter.setSelectedLanguageId(AppUtil.languageId);

        languageAdapter.setListener(new ItemClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // The dialog closes on any pick. The id is updated and posted only when it
                // differs, so picking the current language does nothing more.
                dialog.dismiss();
                Language language = languages.get(position);
                if (AppUtil.languageId != language.id) {
                    AppUtil.languageId = language.id;
                    BusProvider.postPosition(language.id);
                }
            }
        });


        dialog.show();
    }

}
