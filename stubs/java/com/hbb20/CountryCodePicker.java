/*
 * Stand-in for the CountryCodePicker view (an AAR that can't be had here): shows the selected
 * country's dial code and name code, and a tap offers the list of countries. Countries and codes
 * come from libphonenumber; a country's code is always the same String object.
 */
package com.hbb20;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CountryCodePicker extends TextView {

    public interface OnCountryChangeListener {
        void onCountrySelected();
    }

    private static final PhoneNumberUtil PHONE_NUMBERS = PhoneNumberUtil.getInstance();

    private String nameCode;
    private OnCountryChangeListener listener;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String region = Locale.getDefault().getCountry();
        nameCode = PHONE_NUMBERS.getSupportedRegions().contains(region) ? region : "US";
        showSelection();
        setOnClickListener(v -> offerCountries());
    }

    public String getSelectedCountryCode() {
        return String.valueOf(PHONE_NUMBERS.getCountryCodeForRegion(nameCode)).intern();
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + getSelectedCountryCode();
    }

    public String getSelectedCountryName() {
        return nameOf(nameCode);
    }

    public String getSelectedCountryNameCode() {
        return nameCode;
    }

    /** Selects the main country of the dial code; an unknown code changes nothing. */
    public void setCountryForPhoneCode(int code) {
        String region = PHONE_NUMBERS.getRegionCodeForCountryCode(code);
        if (PHONE_NUMBERS.getSupportedRegions().contains(region)) {
            select(region);
        }
    }

    /** Selects the country of the two-letter code; an unknown code changes nothing. */
    public void setCountryForNameCode(String code) {
        String region = code == null ? "" : code.toUpperCase(Locale.ROOT);
        if (PHONE_NUMBERS.getSupportedRegions().contains(region)) {
            select(region);
        }
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        this.listener = listener;
    }

    private void select(String region) {
        if (!region.equals(nameCode)) {
            nameCode = region;
            showSelection();
            if (listener != null) {
                listener.onCountrySelected();
            }
        }
    }

    private void showSelection() {
        setText(getSelectedCountryCodeWithPlus() + " " + nameCode);
    }

    private static String nameOf(String region) {
        return new Locale("", region).getDisplayCountry(Locale.ENGLISH);
    }

    private void offerCountries() {
        List<String> regions = new ArrayList<>(PHONE_NUMBERS.getSupportedRegions());
        Collections.sort(regions, (a, b) -> nameOf(a).compareTo(nameOf(b)));
        String[] names = new String[regions.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = nameOf(regions.get(i)) + " (+" + PHONE_NUMBERS.getCountryCodeForRegion(regions.get(i)) + ")";
        }
        new AlertDialog.Builder(getContext())
                .setItems(names, (dialog, which) -> select(regions.get(which)))
                .show();
    }
}
