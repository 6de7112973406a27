/*
 * Settings row that inflates setting_item_view into itself and fills its icon, title, subtitle,
 * optional switch and optional spinner from SettingItemView XML attributes. The switch and spinner
 * are looked up and shown only when their show attributes are true; the switch then starts at the
 * activated attribute, and a tap anywhere on the row clicks it. The public setters then change
 * texts, activation, enabled state, the switch listener and the spinner adapter on those child
 * views.
 */
package com.quasavia.voicerecording.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.quasavia.voicerecording.R;

public class SettingItemView extends LinearLayout {

    /**
     * Held here rather than in View's own activated state; isActivated and setActivated read and
     * write only this field.
     */
    private boolean activated = false;

    private TextView subtitleView;

    private TextView titleView;

    private Spinner spinner;

    private SwitchCompat switchView;

    private AppCompatImageView iconView;

    public SettingItemView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.setting_item_view, this, true);
        // Inflation must come first, since applyAttributes looks up child views inside the layout
        // just attached to this view.
        applyAttributes(context, attributeSet);
    }

    void applyAttributes(Context context, AttributeSet attributeSet) {
        final TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.SettingItemView);
        // Attribute indices within the styleable array
        boolean showSwitch = typedArray.getBoolean(R.styleable.SettingItemView_settingShowSwitch, false);
        boolean showSpinner = typedArray.getBoolean(R.styleable.SettingItemView_settingShowSpinner, false);
        String title = typedArray.getString(R.styleable.SettingItemView_settingTitle);
        String subtitle = typedArray.getString(R.styleable.SettingItemView_settingSubtitle);
        // -11111 marks "no icon attribute given"; the check below then leaves the icon view
        // untouched.
        int icon = typedArray.getResourceId(R.styleable.SettingItemView_settingIcon, -11111);
        activated = typedArray.getBoolean(R.styleable.SettingItemView_settingActivated, false);
        iconView = findViewById(R.id.setting_item_icon);
        titleView = findViewById(R.id.setting_title);
        subtitleView = findViewById(R.id.setting_subtitle);
        // spinner stays null unless settingShowSpinner is true, so setSpinnerAdapter applies only
        // to rows declared with it.
        if (showSpinner) {
            spinner = findViewById(R.id.setting_item_spinner);
            spinner.setVisibility(View.VISIBLE);
        }
        if (showSwitch) {
            switchView = findViewById(R.id.setting_item_switch);
            switchView.setVisibility(View.VISIBLE);
            switchView.setChecked(activated);
            // Row clicks go to the switch's performClick, which toggles it and fires any listener
            // set through setCheckedChangeListener.
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingItemView.this.switchView.performClick();
                }
            });
        }
        if (icon != -11111) {
            iconView.setImageDrawable(ContextCompat.getDrawable(context, icon));
        }
        titleView.setText(title);
        subtitleView.setText(subtitle);
        // Recycled only after every attribute has been read.
        typedArray.recycle();
    }

    @Override
    public boolean isActivated() {
        return activated;
    }

    @Override
    public void setActivated(boolean activated) {
        this.activated = activated;
        // Keeps the switch in step with the field; like setEnabled and setCheckedChangeListener,
        // this uses switchView, which is assigned only when settingShowSwitch is true.
        this.switchView.setChecked(activated);
    }

    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        subtitleView.setEnabled(enabled);
        switchView.setEnabled(enabled);
    }

    public void setSpinnerAdapter(SpinnerAdapter spinnerAdapter){
        spinner.setAdapter(spinnerAdapter);
    }

    public void setSubtitle(String subtitle) {
        this.subtitleView.setText(subtitle);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }
}
