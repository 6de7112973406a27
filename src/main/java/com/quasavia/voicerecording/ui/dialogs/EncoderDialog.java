/*
 * Shows the EncoderOption list given to the constructor as a single-choice list and checks the row
 * at the stored extension index. A tap saves the tapped position through setExtension and closes
 * the dialog. The stored index and the list positions must line up, or the wrong row appears
 * checked.
 */
package com.quasavia.voicerecording.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.adapters.ChoiceAdapter;
import com.quasavia.voicerecording.copy.AppPreferences;
import com.quasavia.voicerecording.entities.EncoderOption;

import java.util.List;

public class EncoderDialog extends AppCompatDialog {

    private ListView listEncoder;

    /**
     * Leaves items null; the three-argument constructor is the one that supplies the list the
     * adapter shows.
     */
    public EncoderDialog(@NonNull Context context) {
        super(context);
    }

    private List<EncoderOption> items;

    public EncoderDialog(@NonNull Context context, int themeResId, List<EncoderOption> items) {
        super(context, themeResId);
        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_encoder_type);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setDimAmount(0.5f);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        listEncoder = findViewById(R.id.listChoices);
        listEncoder.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        ChoiceAdapter adapter = new ChoiceAdapter(getContext(), R.layout.item_choice, items);
        listEncoder.setAdapter(adapter);
        // Marks the row last saved through setExtension, so reopening shows the previous choice.
        // It is set before the click listener is attached.
        listEncoder.setItemChecked(AppPreferences.getInstance(getContext()).getExtensionIndex(),true);
        listEncoder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the row position in the list, and that position is what gets stored.
                AppPreferences.getInstance(getContext()).setExtension(i);
                dismiss();
            }
        });
    }
}
