// The ad stand-ins' shared full-screen placeholder: a dialog filled with one colour and a white label, closed by a tap or back.
package standin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class FullScreenStandIn {

    private FullScreenStandIn() {
    }

    /**
     * Shows label on a full-screen dialog of the given colour; onDismiss hears it close.
     */
    public static void show(Context context, String label, int color, DialogInterface.OnDismissListener onDismiss) {
        TextView text = new TextView(context);
        text.setText(label + "\n(tap to close)");
        text.setTextColor(Color.WHITE);
        text.setTextSize(24);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(color);
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(text);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
    }
}
