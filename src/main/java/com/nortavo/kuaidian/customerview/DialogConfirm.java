/*
 * Confirmation dialog with a title, a message and two buttons, each of which runs the matching
 * callback method and then closes the dialog. The constructors only keep the texts in fields;
 * onCreate applies them once the layout is inflated.
 */
package com.nortavo.kuaidian.customerview;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortavo.kuaidian.R;

public class DialogConfirm extends AlertDialog {

    public interface DialogCallback {
        void confirm();
        void cancel();
    }

    DialogCallback dialogCallback;

    Context mContext;

    TextView textViewTitle;
    TextView textViewContent;

    String strTitle;
    String strContent;

    String strConfirm = "";
    String strCancel = "";

    /**
     * Custom labels passed here replace the layout's button text in onCreate; null or empty ones
     * leave the layout text as is.
     */
    public DialogConfirm(Context context, DialogCallback callback, String title,
                         String content, String confirm, String cancel) {
        super(context);
        mContext = context;
        strTitle = title;
        strContent = content;
        dialogCallback = callback;
        strConfirm = confirm;
        strCancel = cancel;
    }

    /**
     * Leaves both labels at the empty string, so onCreate keeps the button text defined in the
     * layout.
     */
    public DialogConfirm(Context context, DialogCallback callback, String title,
                         String content) {
        super(context);
        mContext = context;
        strTitle = title;
        strContent = content;
        dialogCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_confirm);
        // These lookups must follow setContentView; before it the ids are not in the dialog's view
        // tree and findViewById returns null.
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewContent = (TextView) findViewById(R.id.textViewContent);

        textViewTitle.setText(strTitle);
        textViewContent.setText(strContent);

        final Button btnConfirm = (Button) findViewById(R.id.btnConfirm);
        final Button btnCancel = (Button) findViewById(R.id.btnCancel);

        if (strConfirm != null && strConfirm.length() > 0) {
            btnConfirm.setText(strConfirm);
        }

        if (strCancel != null && strCancel.length() > 0) {
            btnCancel.setText(strCancel);
        }

        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Disabling the button first stops a quick second tap from running the callback
                // twice before the dismiss takes effect.
                btnConfirm.setClickable(false);
                // A null callback is allowed; the button then only closes the dialog.
                if (dialogCallback != null) {
                    dialogCallback.confirm();
                }
                dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                btnCancel.setClickable(false);
                if (dialogCallback != null) {
                    dialogCallback.cancel();
                }
                dismiss();

            }
        });

    }
}
