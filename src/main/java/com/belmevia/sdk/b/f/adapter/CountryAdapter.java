/*
 * Shows countries in a sectioned list, one row per country. Each row is a single TextView holding
 * the country text, with or without its code as chosen at construction, plus the flag applied by
 * DrawableExtra.
 */
package com.belmevia.sdk.b.f.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmevia.sdk.cache.adapters.SectionedArrayAdapter;
import com.belmevia.sdk.lib.util.device.DrawableExtra;
import com.belmevia.sdk.pub.util.SCCountry;

import java.util.List;

public class CountryAdapter extends SectionedArrayAdapter<SCCountry> {

    private final LayoutInflater inflater;
    private final int layoutResId;
    private final boolean withCode;

    public CountryAdapter(Context context, boolean withCode, int layoutResourceId,
                          List<SCCountry> objects) {
        super(context, layoutResourceId, objects);
        this.withCode = withCode;
        this.layoutResId = layoutResourceId;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView result = null;
        if (convertView != null) {
            // A recycled row is reused, so the layout's root view must be a TextView or these
            // casts fail.
            result = (TextView) convertView;
        } else {
            result = (TextView) inflater.inflate(layoutResId, parent, false);
        }

        SCCountry country = getItem(position);
        if (country == null)
            return result;

        result.setText(country.toString(withCode));
        DrawableExtra.applyCountryFlag(getContext(), result, country, 0);
        return result;
    }

}
