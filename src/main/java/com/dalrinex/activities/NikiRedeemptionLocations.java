/*
 * Builds a plain ListView in code, with no layout file, and fills it once in onCreate from the
 * intent's JSON string extra through an ArrayAdapter of simple_list_item_1 rows. Parsing finishes
 * before the view is set, so the adapter sees the final list.
 */
package com.dalrinex.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the places where a deal can be redeemed, one row each. They come as a JSON array of
 * addresses under the extra "redemptionLocations".
 */
public class NikiRedeemptionLocations extends NikiBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception while parsing is caught and logged. Entries read before the failure stay
        // in the list, so the screen shows a partial or empty list and does not crash.
        List<String> locations = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(getIntent().getStringExtra("redemptionLocations"));
            for (int index = 0; index < array.length(); index++) {
                // Each element becomes one row, in array order. The test below relies on that
                // order when it reads the item at index 1.
                locations.add(array.getString(index));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, locations));
        setContentView(listView);
    }
}
