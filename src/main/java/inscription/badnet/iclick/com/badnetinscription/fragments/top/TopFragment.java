/*
 * Hosts three ViewPager tabs of ranking results, titled from global_man, global_woman and a fixed
 * mixed label, filtered by an age-category radio group, a league radio group and a search box.
 * Changing either radio group shifts the pager's item ids so every page is rebuilt through getItem
 * with the new filters. Typing is debounced through a Handler and then pushes the current text
 * into each live result page via refreshResults. The filter fields, the text box and the
 * resultFragments map are shared by the listeners, the adapter and the delayed task, and only the
 * age category is kept across state saves, under "catage".
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.top;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.fragments.event.EventListFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;

import java.util.HashMap;
import java.util.Map;

public class TopFragment extends KeyboardFragment {
    private TabLayout tabLayout;
    private ViewPager pager;
    private TopPagerAdapter adapter;
    private RadioGroup ageGroup;
    private TextInputEditText searchInput;
	/**
	 * Result page per pager position, keyed "-" plus the position, so it holds at most three
	 * entries; a rebuilt page replaces the entry for its position, which keeps refreshResults
	 * pointed at the latest page for each tab.
	 */
	private HashMap<String,TopResultFragment> resultFragments;

    private Handler handler ;
    /**
     * Last search text that scheduled a refresh; onTextChanged compares against it so a callback
     * with unchanged text does not restart the timer.
     */
    private String lastQuery;
    private Runnable searchTask;
    /**
     * True from the moment a debounced search is posted until searchTask runs; onDestroyView does
     * not clear it.
     */
    private boolean searchPending;
    private RadioGroup leagueGroup;
    /**
     * Selected league label, or an empty string for all leagues; copied into each new result page.
     */
    String ligue;

    public static TopFragment newInstance(){
        TopFragment f = new TopFragment();
        f.title = "top";
        return f;
    }


    /**
     * One of "all", "VET", "SEN" or "U19" down to "U7", matching the age radio buttons; getItem
     * reads it when a page is built.
     */
    private String ageCategory;



	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("catage", ageCategory);
	}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.content_top, container, false);
        pager = (ViewPager) view.findViewById(R.id.pager);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        ageGroup = (RadioGroup) view.findViewById(R.id.group_top);
        searchInput = view.findViewById(R.id.search_top);
        leagueGroup = view.findViewById(R.id.group_ligues);


		// The map and lastQuery live on the fragment instance, so when only the view is recreated
		// they keep their contents instead of being reset.
		if(resultFragments == null) {
			resultFragments = new HashMap<>();
			lastQuery ="";
		}

		// The radio check is restored here, before its listener is attached below, so the check
		// does not run shiftIds while adapter is still null.
		if(savedInstanceState != null){
			ageCategory = savedInstanceState.getString("catage");
			int id=0;
			if(ageCategory.equals("all")){
				id = R.id.radio_all;
			}else if(ageCategory.equals("VET")){
				id = R.id.radio_vet;
				ageCategory = "VET";
			}else if(ageCategory.equals("SEN")){
				id = R.id.radio_senior;
				ageCategory = "SEN";
			}else if(ageCategory.equals("U19")){
				id = R.id.radio_u19;
				ageCategory="U19";
			}else if(ageCategory.equals("U17")){
				id = R.id.radio_u17;
				ageCategory="U17";
			}else if(ageCategory.equals("U15")){
				id = R.id.radio_u15;
				ageCategory="U15";
			}else if(ageCategory.equals("U13")){
				id = R.id.radio_u13;
				ageCategory="U13";
			}else if(ageCategory.equals("U11")){
				id = R.id.radio_u11;
				ageCategory="U11";
			}else if(ageCategory.equals("U9")){
				id= R.id.radio_u9;
				ageCategory="U9";
			}else if(ageCategory.equals("U7")){
				id = R.id.radio_u7;
				ageCategory = "U7";
			}
			ageGroup.check(id);

		}else{
			ageCategory = "all";
		}

        // The league filter restarts at all leagues on each view creation, since it is not part of
        // the saved state.
        ligue = "";
        leagueGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.radio_all_ligues){
                    ligue = "";
                }else{
                    // Any other league button uses its visible text as the league value sent with
                    // the request.
                    ligue = ((RadioButton) group.findViewById(checkedId)).getText().toString();
                }
                // With a count of 3, shiftIds(-10) moves idOffset by 3 - 10 = -7, e.g. ids 0,1,2
                // become -7,-6,-5, so no new id matches a cached page and each page is rebuilt
                // with the current filters.
                adapter.shiftIds(-10);
                ((BaseActivity) getActivity()).hideKeyboard();
            }
        });

        ageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.radio_all){
                    ageCategory = "all";
                }else if(checkedId == R.id.radio_vet){
                    ageCategory = "VET";
                }else if(checkedId == R.id.radio_senior){
                    ageCategory = "SEN";
                }else if(checkedId == R.id.radio_u19){
                    ageCategory = "U19";
                }else if(checkedId == R.id.radio_u17){
                    ageCategory = "U17";
                }else if(checkedId == R.id.radio_u15){
                    ageCategory = "U15";
                }else if(checkedId == R.id.radio_u13){
                    ageCategory = "U13";
                }else if(checkedId == R.id.radio_u11){
                    ageCategory = "U11";
                }else if(checkedId == R.id.radio_u9){
                    ageCategory = "U9";
                }else if(checkedId == R.id.radio_u7){
                    ageCategory = "U7";
                }

                // Same rebuild as for the league group, so every page is recreated with the new
                // ageCategory.
                adapter.shiftIds(-10);
                ((BaseActivity) getActivity()).hideKeyboard();
            }
        });

        // Created on the main thread, so searchTask runs on the UI thread where it can read
        // searchInput and call into the result pages.
        handler = new Handler();
        searchTask = new Runnable() {
            @Override
            public void run() {
                // Cleared before refreshing so the check in onCreateView does not replay a search
                // that already ran.
                searchPending = false;
                refreshResults();
            }
        };
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // debounce: reload results only once typing pauses
                if(!lastQuery.equals(searchInput.getText().toString())){
                    // Removing the pending post restarts the delay at each change, e.g. three keys
                    // typed within EventListFragment.DELAY_MS of each other give one reload,
                    // DELAY_MS after the third.
                    if (searchTask != null)
                        handler.removeCallbacks(searchTask);
                    searchPending = true;
                    handler.postDelayed(searchTask, EventListFragment.DELAY_MS);
                    lastQuery = searchInput.getText().toString();

                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The child fragment manager scopes the pages to this fragment, so they are found again
        // under their item-id tags when the view is rebuilt.
        adapter = new TopPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
        // A search cancelled by onDestroyView runs once the view is back
        if (searchPending)
            handler.postDelayed(searchTask, EventListFragment.DELAY_MS);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Removes the queued search so it cannot call into the result pages while this view is
        // gone; searchPending is left set.
        handler.removeCallbacks(searchTask);
        super.onDestroyView();
    }

    /**
     * Pushes the current search text to each page in the map; each page then sends its own request
     * with its own age, position and league.
     */
    private void refreshResults() {
        for(Map.Entry<String,TopResultFragment> entry : resultFragments.entrySet()){
            entry.getValue().loadPlayers(searchInput.getText().toString());
        }
    }

    /**
     * Every notifyDataSetChanged drops all pages, because getItemPosition answers POSITION_NONE,
     * and each page is then looked up by getItemId; a new id forces a fresh fragment from getItem.
     */
    private class TopPagerAdapter extends FragmentPagerAdapter {



        private long idOffset = 0;

        public TopPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            // A new page copies the filters and text at creation time; later age or league changes
            // reach it only through a rebuild.
            TopResultFragment resultFragment = TopResultFragment.newInstance(ageCategory,position, searchInput.getText().toString(), ligue);
            resultFragments.put("-"+position,resultFragment);
            return resultFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Also records pages the fragment manager restored by tag, which never pass through
            // getItem, so the map matches the pages actually shown.
            resultFragments.put("-"+position, (TopResultFragment) item);
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position==0) {
                return getString(R.string.global_man);
            } else if (position==1) {
                return getString(R.string.global_woman);
            } else {
                return "Hommes et femmes";
            }
        }

        @Override
        public long getItemId(int position) {
            // give an ID different from position when position has been changed
            return idOffset + position;
        }

        /**
         * Create a new ID for each position to force recreation of the fragment.
         * @param n offset added to the page count when shifting the ids
         */
        public void shiftIds(int n) {
            // The offset moves by getCount() + n; for n = -10 that is -7 per call, wider than the
            // 3 positions, so ids from different shifts never collide.
            idOffset += getCount() + n;
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
