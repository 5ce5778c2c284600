package com.att.digitallife.utilities;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * Formats a phone number as the user types. With a country's PHONE template (for example
 * "(999) 999-9999?9": 9 stands for a digit, the part after "?" is optional) the digits are laid
 * into the template and digits beyond it are dropped; with an empty template the number is
 * formatted the way the region writes it. Deleting only formatting characters is left alone, so
 * the user can move back over them.
 */
public class CustomPhoneNoFormattingTextWatcher implements TextWatcher {
    private final AsYouTypeFormatter formatter;
    private final String template;
    private boolean selfChange;
    private boolean deletedOnlyFormatting;

    /** Formats for the region of the default locale. */
    public CustomPhoneNoFormattingTextWatcher() {
        this(Locale.getDefault().getCountry(), "");
    }

    public CustomPhoneNoFormattingTextWatcher(String regionCode, String template) {
        formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(regionCode);
        this.template = template == null ? "" : template.trim();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (selfChange) return;
        deletedOnlyFormatting = count > 0 && after == 0;
        for (int i = start; deletedOnlyFormatting && i < start + count; i++) {
            deletedOnlyFormatting = !isDialable(s.charAt(i));
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (selfChange || deletedOnlyFormatting) return;
        int cursor = Selection.getSelectionEnd(s);
        int dialableBeforeCursor = 0;
        StringBuilder dialable = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (isDialable(c) && (template.isEmpty() || Character.isDigit(c))) {
                dialable.append(c);
                if (i < cursor) dialableBeforeCursor++;
            }
        }
        String formatted = template.isEmpty() ? formatForRegion(dialable) : applyTemplate(dialable);
        if (formatted.contentEquals(s)) return;
        selfChange = true;
        s.replace(0, s.length(), formatted);
        selfChange = false;
        // The cursor goes back behind the same number of dialable characters as before.
        int pos = 0;
        for (int seen = 0; pos < formatted.length() && seen < dialableBeforeCursor; pos++) {
            if (isDialable(formatted.charAt(pos))) seen++;
        }
        Selection.setSelection(s, Math.min(pos, s.length()));
    }

    private String formatForRegion(CharSequence dialable) {
        formatter.clear();
        String result = "";
        for (int i = 0; i < dialable.length(); i++) {
            result = formatter.inputDigit(dialable.charAt(i));
        }
        return result;
    }

    private String applyTemplate(CharSequence digits) {
        StringBuilder out = new StringBuilder();
        int d = 0;
        for (int i = 0; i < template.length() && d < digits.length(); i++) {
            char t = template.charAt(i);
            if (t == '?') continue;
            out.append(t == '9' ? digits.charAt(d++) : t);
        }
        return out.toString();
    }

    private static boolean isDialable(char c) {
        return Character.isDigit(c) || c == '+' || c == '*' || c == '#';
    }
}
