/*
 * Loads the region tree once from assets into a static cache and fills three NumberPicker wheels.
 * The province wheel drives the city wheel, and the city wheel drives the district wheel. Each
 * refill reads the current value of the wheel above it, so wheels must be filled top-down. On
 * confirm, the selected regions are turned into CityBeans for the listener.
 */
package com.calnelor.education.shop.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;

import com.calnelor.baselib.core.Logger;
import com.calnelor.education.R;
import com.calnelor.education.shop.model.CityListModel;
import com.calnelor.education.shop.model.CityModel;
import com.calnelor.pickview.model.CityBean;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks province, city and district from the region data (assets/city_data.json) in three wheels,
 * preset to the names given; "confirm" hands the three to the activity that showed it.
 */
public class CityPickerDialog extends Dialog {
    /**
     * Shared by every dialog and loaded on first use by regions().
     */
    private static List<CityModel> provinces;

    private final String provinceName;
    private final String cityName;
    private final String districtName;
    private OnCityPickedListener listener;
    private NumberPicker provincePicker;
    private NumberPicker cityPicker;
    private NumberPicker districtPicker;

    public CityPickerDialog(@NonNull Context context, String provinceName, String cityName, String districtName) {
        super(context, R.style.Dialog);
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.districtName = districtName;
    }

    /** Shows the picker for the activity, which hears the pick if it is an OnCityPickedListener. */
    public void show(Activity activity) {
        // An activity that is not a listener still gets the dialog, but confirm then only
        // dismisses it.
        if (activity instanceof OnCityPickedListener) {
            listener = (OnCityPickedListener) activity;
        }
        show();
    }

    /**
     * Synchronized so that concurrent first calls parse the file only once. A read failure caches
     * an empty list, so it is not retried and every wheel shows one blank row.
     */
    static synchronized List<CityModel> regions(Context context) {
        if (provinces == null) {
            try (Reader in = new InputStreamReader(context.getAssets().open("city_data.json"), StandardCharsets.UTF_8)) {
                provinces = new Gson().fromJson(in, CityListModel.class).city;
            } catch (IOException e) {
                Logger.error("CityPickerDialog", "no region data: " + e);
                provinces = new ArrayList<>();
            }
        }
        return provinces;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_city_picker);
        provincePicker = findViewById(R.id.np_province);
        cityPicker = findViewById(R.id.np_city);
        districtPicker = findViewById(R.id.np_district);
        // all is the same cached list that fillCities and fillDistricts read again through
        // regions().
        List<CityModel> all = regions(getContext());
        fill(provincePicker, all, provinceName);
        // This must run after the province wheel is set, because fillCities reads that wheel's
        // value to choose the cities.
        fillCities(cityName, districtName);
        // Passing null names matches nothing, so a new province resets the city and district
        // wheels to their first entries.
        provincePicker.setOnValueChangedListener((picker, oldVal, newVal) -> fillCities(null, null));
        cityPicker.setOnValueChangedListener((picker, oldVal, newVal) -> fillDistricts(null));
        findViewById(R.id.tv_city_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_city_confirm).setOnClickListener(v -> {
            CityModel p = selected(provincePicker, all);
            // Each level is looked up inside the one chosen above it, so a missing province or
            // city leaves the levels below it null.
            CityModel c = p == null ? null : selected(cityPicker, p.city);
            CityModel d = c == null ? null : selected(districtPicker, c.city);
            // With no province data there is no callback. A missing city or district reaches the
            // listener as an empty CityBean.
            if (listener != null && p != null) {
                listener.onCityPicked(bean(p), bean(c), bean(d));
            }
            dismiss();
        });
    }

    /**
     * Refills the city wheel for the selected province, then the district wheel for the city that
     * ends up selected.
     */
    private void fillCities(String city, String district) {
        CityModel p = selected(provincePicker, regions(getContext()));
        fill(cityPicker, p == null ? null : p.city, city);
        fillDistricts(district);
    }

    private void fillDistricts(String district) {
        CityModel p = selected(provincePicker, regions(getContext()));
        CityModel c = p == null ? null : selected(cityPicker, p.city);
        fill(districtPicker, c == null ? null : c.city, district);
    }

    /** Puts the regions' names on the wheel and turns it to the named one (else the first). */
    private static void fill(NumberPicker picker, List<CityModel> regions, String name) {
        // An empty or null list still gives a one-row wheel with a blank name. For example, with
        // [A, B, C] and the name "B" the wheel turns to 1; a null name or no match turns it to 0,
        // and with duplicate names the last match wins.
        int size = regions == null ? 0 : regions.size();
        String[] names = new String[Math.max(size, 1)];
        names[0] = "";
        int at = 0;
        for (int i = 0; i < size; i++) {
            names[i] = regions.get(i).name;
            if (names[i].equals(name)) at = i;
        }
        // Clearing the old names first lets the range change to any size without the old array
        // being indexed past its length; the new names are set only after the range fits them.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(at);
        picker.setWrapSelectorWheel(false);
    }

    private static CityModel selected(NumberPicker picker, List<CityModel> regions) {
        if (regions == null || regions.isEmpty()) return null;
        // The value is limited to the list's last index, so a wheel value left over from a longer
        // list still finds a region.
        return regions.get(Math.min(picker.getValue(), regions.size() - 1));
    }

    private static CityBean bean(CityModel region) {
        // A null region becomes an empty CityBean, so the listener always receives three beans.
        return region == null ? new CityBean("", "") : new CityBean(region.code, region.name);
    }

    public interface OnCityPickedListener {
        void onCityPicked(CityBean province, CityBean city, CityBean district);
    }
}
