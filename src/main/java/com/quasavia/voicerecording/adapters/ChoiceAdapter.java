/*
 * Builds the rows of a single-choice list of encoder options, each with a title, subtitle, size
 * label and radio button. Two theme colors are resolved once at construction and reused on every
 * bind. getView compares each row's position with the extension index stored in AppPreferences to
 * pick the one row drawn checked and accent-tinted, so the list order must match the indices
 * stored there.
 */
package com.quasavia.voicerecording.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.quasavia.voicerecording.copy.AppPreferences;
import com.quasavia.voicerecording.entities.EncoderOption;
import com.quasavia.voicerecording.R;

import java.util.List;

public class ChoiceAdapter extends ArrayAdapter<EncoderOption> {

    /**
     * Both color fields stay 0 until resolveColors runs from the constructor.
     */
    @ColorInt
    int textPrimaryColor = 0;
    @ColorInt
    int accentColor = 0;

    public ChoiceAdapter(@NonNull Context context, int resource, @NonNull List<EncoderOption> options) {
        super(context, resource, options);
        resolveColors();
    }

    /**
     * One TypedValue serves both lookups, so each color is copied out right after its
     * resolveAttribute call, before the next lookup overwrites data.
     */
    private void resolveColors() {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getContext().getTheme();
        theme.resolveAttribute(R.attr.colorTextPrimary, typedValue, true);
        textPrimaryColor = typedValue.data;
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        accentColor = typedValue.data;
    }

    @SuppressLint("RestrictedApi")
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choice, parent, false);
        }

        EncoderOption item = getItem(position);
        if (item != null) {
            TextView title = convertView.findViewById(R.id.choice_title);
            TextView subtitle = convertView.findViewById(R.id.choice_subtitle);
            TextView size = convertView.findViewById(R.id.choice_size);
            AppCompatRadioButton selected = convertView.findViewById(R.id.choice_selected);
            // Both branches set the checked state and the tint, because a recycled row may still
            // carry the previous row's state.
            if (position == AppPreferences.getInstance(getContext()).getExtensionIndex()) {
                selected.setChecked(true);
                selected.setSupportButtonTintList(ColorStateList.valueOf(accentColor));
            } else {
                selected.setSupportButtonTintList(ColorStateList.valueOf(textPrimaryColor));
                selected.setChecked(false);
            }

            title.setText(item.title);
            subtitle.setText(item.subtitle);
            size.setText(item.size);
        }

        return convertView;
    }

    /**
     * Returning true keeps every row clickable, including the one already selected.
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
