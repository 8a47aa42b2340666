/*
 * Settings screen for measurement units and language. onCreate binds four radio groups to the
 * preference manager: each starts on the button whose tag equals the stored unit, and a later
 * check writes that button's tag back. The language list shows the display names of locale codes
 * from a string array. Picking one passes the code's language and country to the application and
 * refreshes the flag.
 */
package com.aldevio.android;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.utils.LanguageHelper;
import com.aldevio.android.utils.MainApplication;
import com.aldevio.android.utils.MyPreferenceManager;
import com.velmenex.R;

import java.util.ArrayList;
import java.util.Locale;

// Units of distance, capacity, altitude and speed, and the language, each stored when chosen
public class SetupActivity extends BaseActivity {

    /**
     * Lets bindUnit take any of the four preference setters as a method reference, such as
     * prefs::setUnitOfSpeed.
     */
    private interface UnitSetter {
        void set(String unit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        findViewById(R.id.imageView_back).setOnClickListener(v -> onBackPressed());

        MyPreferenceManager prefs = MainApplication.get().getPrefManager();
        // Each group's button tags must be exactly the strings the preference getters return, or
        // no button is checked at start.
        bindUnit(R.id.radioGroup_distance, prefs.getUnitOfDistance(), prefs::setUnitOfDistance);
        bindUnit(R.id.radioGroup_capacity, prefs.getUnitOfCapacity(), prefs::setUnitOfCapacity);
        bindUnit(R.id.radioGroup_altitude, prefs.getUnitOfAltitude(), prefs::setUnitOfAltitude);
        bindUnit(R.id.radioGroup_speed, prefs.getUnitOfSpeed(), prefs::setUnitOfSpeed);

        final ImageView flag = (ImageView) findViewById(R.id.imageView_flag);
        showFlag(flag);
        // Each entry is a locale code, "language" or "language_country", shown by its display name
        final String[] locales = getResources().getStringArray(R.array.setup_languages);
        ArrayList<String> names = new ArrayList<>();
        for (String code : locales) {
            String[] parts = code.split("_");
            // A code such as "en_US" gives Locale("en", "US"), while "de" gives an empty country.
            // Each name's list position matches its index in locales, which the click handler
            // relies on.
            names.add(new Locale(parts[0], parts.length > 1 ? parts[1] : "").getDisplayName());
        }
        ListView listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listview.setOnItemClickListener((parent, view, position, id) -> {
            String[] parts = locales[position].split("_");
            // An empty country replaces a stored one ("-" would keep it)
            MainApplication.get().onLanguageChanged(this, parts[0], parts.length > 1 ? parts[1] : "");
            showFlag(flag);
        });
    }

    // The radio button whose tag is the stored unit is checked; checking another stores its tag
    private void bindUnit(int groupId, String stored, final UnitSetter setter) {
        RadioGroup group = (RadioGroup) findViewById(groupId);
        for (int i = 0; i < group.getChildCount(); i++) {
            // If several buttons carry matching tags, each one is checked in turn and the last one
            // stays checked.
            if (stored.equals(group.getChildAt(i).getTag())) {
                group.check(group.getChildAt(i).getId());
            }
        }
        // The listener is attached after the initial check, so restoring the stored unit does not
        // write it back.
        group.setOnCheckedChangeListener((radioGroup, checkedId) ->
                setter.set((String) radioGroup.findViewById(checkedId).getTag()));
    }

    private void showFlag(ImageView flag) {
        int flagId = LanguageHelper.getCountryFlagResourceId(this);
        // A result of -1 leaves the image that is already shown in place.
        if (flagId != -1) {
            flag.setImageResource(flagId);
        }
    }
}
