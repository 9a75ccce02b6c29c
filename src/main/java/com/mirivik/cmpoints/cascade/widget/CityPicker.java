/*
 * Builds a three-step address chooser in one dialog. The province and city chosen so far decide
 * which list a tap belongs to, and onStart clears them so each showing begins at the provinces.
 * The JSON is read once in the constructor and kept for every showing.
 */
package com.mirivik.cmpoints.cascade.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区选择: one list that steps from province to city to district, read from assets/city.json
 * (provinces, each with its cities, each with its districts). Choosing a district answers
 * onCitySelected; each show starts again at the provinces.
 */
public class CityPicker extends Dialog {
    private OnAddressSelectListener listener;
    private TextView titleView;
    private ListView listView;
    /**
     * Starts empty, so when the file cannot be read or parsed the dialog shows an empty list
     * instead of failing.
     */
    private JSONArray provinces = new JSONArray();
    private JSONObject province;
    private JSONObject city;

    public CityPicker(Context context) {
        super(context);
        setContentView(R.layout.dialog_city_picker);
        titleView = (TextView) findViewById(R.id.city_tv_title);
        listView = (ListView) findViewById(R.id.city_lv_list);
        try {
            provinces = new JSONArray(FileUtils.readAssetFile(context, "city.json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The step comes from which choices are still null: with none chosen a tap picks a
                // province, with only a province it picks a city, and with both it picks a
                // district.
                if (province == null) {
                    province = provinces.optJSONObject(position);
                    showList("选择城市", province.optJSONArray("cities"));
                } else if (city == null) {
                    // The city is taken from the chosen province's "cities" at the tapped
                    // position, the same order that showList used.
                    city = province.optJSONArray("cities").optJSONObject(position);
                    showList("选择区县", city.optJSONArray("areas"));
                } else if (listener != null) {
                    // Districts are plain strings, so the district is read with optString; the
                    // listener gets all three names.
                    listener.onCitySelected(province.optString("name"), city.optString("name"),
                            city.optJSONArray("areas").optString(position));
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both choices are cleared on every start, so a dialog shown again does not continue from
        // its last steps.
        province = null;
        city = null;
        showList("选择省份", provinces);
    }

    /**
     * Lists the names of the items: the "name" of each object, or the strings themselves.
     */
    private void showList(String title, JSONArray items) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Objects give their "name" and strings give themselves, so one method lists
            // provinces, cities and districts alike.
            names.add(item != null ? item.optString("name") : items.optString(i));
        }
        titleView.setText(title);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
    }

    public void setOnAddressSelectListener(OnAddressSelectListener listener) {
        this.listener = listener;
    }

    public interface OnAddressSelectListener {
        void onCitySelected(String provinceName, String cityName, String areaName);
    }
}
