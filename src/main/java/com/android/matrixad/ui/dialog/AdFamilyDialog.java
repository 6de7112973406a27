/*
 * Dialog that shows the first item from AdFamilyLoader: loadContent fills the image, icon, texts
 * and call-to-action button and marks the dialog loaded, and show does nothing until then. Each
 * dismiss, whether by the close button, an outside touch or the call-to-action, clears the loaded
 * flag and starts a new load, so the dialog must load again before it can show again.
 */
package com.android.matrixad.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.library.adfamily.loader.AdFamilyLoaderCallback;
import com.android.library.adfamily.loader.AdFamilyContent;
import com.android.library.adfamily.loader.AdFamilyLoader;
import com.android.library.admatrix.R;
import com.android.matrixad.ui.CircleImageView;

import java.util.ArrayList;

public class AdFamilyDialog extends Dialog implements DialogInterface.OnDismissListener {

    private final Context context;
    private final TextView bodyView;
    private final TextView titleView;
    private final ImageView imageView;
    private final TextView ctaView;
    private final CircleImageView avatarView;
    /**
     * When true, each dismiss triggers a fresh load.
     */
    private boolean autoReload = true;

    private boolean loaded = false;

    public AdFamilyDialog(@NonNull Context context) {
        super(context, R.style.MatrixAdDialog);
        this.context = context;
        setContentView(R.layout.dialog_ad_family);
        setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        if (window != null) {
            // Makes the dialog span the screen width while its height follows its content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        imageView = findViewById(R.id.family_dialog_image);
        avatarView = findViewById(R.id.family_dialog_icon);
        titleView = findViewById(R.id.family_dialog_title);
        bodyView = findViewById(R.id.family_dialog_body);
        ctaView = findViewById(R.id.family_dialog_action);
        findViewById(R.id.family_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setOnDismissListener(this);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadContent() {
        AdFamilyLoader.loadContents(new AdFamilyLoaderCallback() {
            @Override
            public void onContentsLoaded(ArrayList<AdFamilyContent> list) {
                // An empty or null list leaves loaded false and the views as they were, so show
                // stays a no-op.
                if (list != null && list.size() > 0) {
                    final AdFamilyContent content = list.get(0);
                    content.loadImage(imageView);
                    content.loadIcon(avatarView);
                    titleView.setText(content.getTitle());
                    bodyView.setText(content.getDescription());
                    ctaView.setText(content.getCallToAction());
                    ctaView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the item with the dialog's own context, then dismisses, which
                            // also starts the next load.
                            content.open(context);
                            dismiss();
                        }
                    });
                    loaded = true;
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (autoReload) {
            // Cleared before loading so show is refused until new content arrives.
            loaded = false;
            loadContent();
        }
    }

    @Override
    public void show() {
        // Silently skips showing when nothing is loaded; callers can check isLoaded first.
        if (loaded) {
            super.show();
        }
    }
}
