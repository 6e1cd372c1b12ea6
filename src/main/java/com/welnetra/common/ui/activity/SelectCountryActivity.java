/*
 * Builds the list of countries to pick from the regions libphonenumber supports, with each name
 * shown in the app's language and the list sorted by that language's collation. The list is filled
 * into the ListView when the handler message posted from initData is handled. The side bar jumps
 * to the first row for a touched letter, and tapping a row returns that country's name and dialing
 * code to the caller.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbenia.projectframe.util.AppStateUtils;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.welnetra.common.R;
import com.welnetra.common.adapter.CountryAdapter;
import com.welnetra.common.bean.CountryInfo;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.SideBar;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SelectCountryActivity extends BaseActivity {
    private ListView listView;
    private List<CountryInfo> countries;
    private CountryAdapter adapter;
    private SideBar sideBar;
    private TextView dialogText;

    /**
     * Builds the country list and adapter only when the message sent from initData is handled, so
     * adapter stays null until then and listView must already be set by initView.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            countries= loadCountries();
            adapter = new CountryAdapter(countries,SelectCountryActivity.this);
            listView.setAdapter(adapter);
        }
    };

    /**
     * Makes one CountryInfo per supported region, for example region "FR" gives dialing code 33,
     * stored as the string "33", and then sorts the list by display name.
     */
    private List<CountryInfo> loadCountries() {
        List<CountryInfo> countryList = new ArrayList<>();
        PhoneNumberUtil instance = PhoneNumberUtil.getInstance();
        Set<String> supportedRegions = instance.getSupportedRegions();
        for (String compactCountry : supportedRegions) {
            // The display name is localized to the app language, not the device locale, so the
            // same region reads differently when the app language changes.
            String displayCountry = new Locale(AppStateUtils.getLanguage(), compactCountry).getDisplayCountry();
            int countryCode = instance.getCountryCodeForRegion(compactCountry);
            CountryInfo countryInfo = new CountryInfo();
            countryInfo.setCompactCountry(compactCountry);
            countryInfo.setCountryCode(countryCode + "");
            countryInfo.setDisplayCountry(displayCountry);
            // The index letter is the first character of the pinyin form, upper-cased, so a name
            // such as "France" is indexed under "F".
            countryInfo.setSortLetters(getPinyin(displayCountry).substring(0,1).toUpperCase());
            countryList.add(countryInfo);
        }

        sortCountries(countryList);
        return countryList;
    }

    /**
     * Converts a name to pinyin with no separator between syllables, returning an empty string if
     * the conversion throws.
     */
    public static String getPinyin(String countryName)
    {
        try {
            return com.github.promeg.pinyinhelper.Pinyin.toPinyin(countryName,"");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_country;
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.select_country_titile));
        navBar.setOnNavBarClick(position -> {
            handleNavBarClick(position);
        });


         listView = (ListView) findViewById(R.id.lv_main);
         sideBar = (SideBar) findViewById(R.id.sidebar);
         dialogText = (TextView) findViewById(R.id.tv_dialog);
         sideBar.setTvDialog(dialogText);
    }

    private void handleNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        switch (navBarPosition) {
            case LEFT_FIRST:
                finish();
                break;
        }
    }

    /**
     * Sorts in place by display name with a Collator for the app language, so ordering follows
     * that language's rules rather than raw character codes.
     */
    private void sortCountries(List<CountryInfo> countries) {
        final Locale currentLocale = new Locale(AppStateUtils.getLanguage());
        Collections.sort(countries, new Comparator<CountryInfo>() {
            @Override
            public int compare(CountryInfo countryInfo1, CountryInfo countryInfo2) {
                String name1 = countryInfo1.getDisplayCountry();
                String name2 = countryInfo2.getDisplayCountry();
                // A Collator is fetched for each comparison, so sorting repeats that lookup once
                // per compared pair.
                return Collator.getInstance(currentLocale).compare(name1, name2);
            }
        });
    }

    @Override
    protected void initData() {
        // Posts the load to the handler instead of running it here, so the list is filled after
        // initData returns.
        handler.sendEmptyMessage(0);

        sideBar.setOnTouchLetterChangeListener(new SideBar.OnLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                // Maps the touched letter to the adapter's first row with that section, where -1
                // means no country has it and the list is left where it is.
                int position = adapter.getPositionForSection(letter.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mIntent = new Intent();
                mIntent.putExtra("Country", ((CountryInfo) adapter.getItem(position)).getDisplayCountry());
                mIntent.putExtra("Code", ((CountryInfo) adapter.getItem(position)).getCountryCode());
                // Returns with result code 111 rather than RESULT_OK, so the caller has to check
                // for 111 to read "Country" and "Code".
                setResult(111, mIntent);
                finish();
            }
        });

    }


    @Override
    public void onClick(View v) {

    }

}
