/*
 * Lets the user pick one of four themes, each shown as an image that stands for one style id. A
 * click saves that style id in preferences and closes the dialog. Nothing here applies the style
 * to a running screen. On opening, the image for the stored style gets its selection layer
 * replaced with the selected-option drawable. Each option image is expected to be a LayerDrawable
 * with a layer of id selected_theme.
 */
package com.quasavia.voicerecording.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.copy.AppPreferences;

public class ThemePickerDialog extends Dialog implements View.OnClickListener {

    /**
     * Package-private fields, filled in onCreate; each holds one option image and is its own click
     * target.
     */
    ImageView thirdOptionImage;
    ImageView firstOptionImage;
    ImageView fourthOptionImage;
    ImageView secondOptionImage;

    public ThemePickerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Reloads all four drawables from resources, so any earlier selection layer is replaced by
     * each option's plain drawable.
     */
    private void setDefaultImages() {
        thirdOptionImage.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.theme_third_option));
        firstOptionImage.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.theme_first_option));
        fourthOptionImage.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.theme_fourth_option));
        secondOptionImage.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.theme_second_option));
    }

    // Resets all options, then swaps the selection layer of the given one
    private void selectImage(ImageView imageView,Drawable image) {
        setDefaultImages();
        // The cast needs the image to be a LayerDrawable, or it throws ClassCastException.
        // setDrawableByLayerId changes nothing if no layer has the id selected_theme.
        LayerDrawable layerDrawable =(LayerDrawable) imageView.getDrawable();
        layerDrawable.setDrawableByLayerId(R.id.selected_theme,image);
    }

    @Override
    public void onClick(View view) {
        // The clicked view's id picks the style; each case maps one option image to one style id.
        switch (view.getId()) {
            case R.id.themeThirdOption: {
                AppPreferences.getInstance(getContext()).setTheme(R.style.OrientationDarkTranslucent_Third);
                break;
            }
            case R.id.themeFirstOption: {
                AppPreferences.getInstance(getContext()).setTheme(R.style.OrientationDarkTranslucent);
                break;
            }
            case R.id.themeFourthOption: {
                AppPreferences.getInstance(getContext()).setTheme(R.style.OrientationDarkTranslucent_Forth);
                break;
            }
            case R.id.themeSecondOption: {
                AppPreferences.getInstance(getContext()).setTheme(R.style.OrientationDarkTranslucent_Second);
                break;
            }
        }
        // Runs for every click, so the dialog closes whether or not a case matched.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_theme);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setDimAmount(0.5f);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        thirdOptionImage = findViewById(R.id.themeThirdOption);
        firstOptionImage = findViewById(R.id.themeFirstOption);
        fourthOptionImage = findViewById(R.id.themeFourthOption);
        secondOptionImage = findViewById(R.id.themeSecondOption);

        // The dialog itself handles all four clicks through onClick.
        thirdOptionImage.setOnClickListener(this);
        firstOptionImage.setOnClickListener(this);
        fourthOptionImage.setOnClickListener(this);
        secondOptionImage.setOnClickListener(this);

        // One drawable is loaded and used as the selection layer for whichever option matches.
        Drawable image = ContextCompat.getDrawable(getContext(),R.drawable.selected_theme_default_option);

        // If the stored style matches none of the four, no image is marked and the layout's own
        // drawables stay, since setDefaultImages runs only inside selectImage.
        switch (AppPreferences.getInstance(getContext()).getTheme()) {
            case R.style.OrientationDarkTranslucent_Third: {
                selectImage(thirdOptionImage,image);
                break;
            }
            case R.style.OrientationDarkTranslucent: {
                selectImage(firstOptionImage,image);
                break;
            }
            case R.style.OrientationDarkTranslucent_Forth: {
                selectImage(fourthOptionImage,image);
                break;
            }
            case R.style.OrientationDarkTranslucent_Second: {
                selectImage(secondOptionImage,image);
                break;
            }
        }
    }
}
