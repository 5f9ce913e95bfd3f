/*
 * Builds a themed dialog that asks for a playlist name and reports the choice to a
 * DialogClicksHandler. The four-argument constructor supplies context, activity, handler and a
 * color. After system re-creation the no-argument constructor leaves these empty, and
 * onCreateDialog fills them from the host activity and parent fragment. Done passes the typed text
 * to onPositive, Cancel cancels the dialog and calls onNegative, and the button colors are applied
 * only once the dialog is showing.
 */
package com.quadalia.android.smp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.quadalia.android.smp.Utilitys.HandyTools;

public class CreatePlaylistDialog extends DialogFragment {

    Context context;
    int buttonsColor;
    DialogClicksHandler dialogClicksHandler;
    private FragmentActivity fragmentActivity;

    public CreatePlaylistDialog(Context context, FragmentActivity fragmentActivity, DialogClicksHandler dialogClicksHandler, int buttonsColor) {
        this.context = context;

        this.buttonsColor = buttonsColor;
        this.fragmentActivity = fragmentActivity;
        this.dialogClicksHandler = dialogClicksHandler;
    }

    /**
     * The system re-creates a shown dialog with this one; onCreateDialog then takes the activity
     * and the playlists page that shows it as the handler.
     */
    public CreatePlaylistDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null activity marks the no-argument path; the parent fragment must implement
        // DialogClicksHandler or the cast throws ClassCastException.
        if (fragmentActivity == null) {
            context = getContext();
            fragmentActivity = getActivity();
            dialogClicksHandler = (DialogClicksHandler) getParentFragment();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity, R.style.create_playlist_dialog);
        // Get the layout inflater
        LayoutInflater inflater = fragmentActivity.getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        final View customView = inflater.inflate(R.layout.create_playlist_dialog, null);

        builder.setView(customView)
                // Add action buttons
                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Read when Done is pressed, so it carries whatever is typed at that
                        // moment, an empty string included.
                        TextInputEditText input = customView.findViewById(R.id.playlist_name);
                        String playlist_name = input.getText().toString();
                        dialogClicksHandler.onPositive(playlist_name);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialogClicksHandler.onNegative();
                    }
                });
        final AlertDialog dialog = builder.create();


        // Color the dialog buttons by theme
        dialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // AlertDialog creates its buttons only when shown, so getButton is called inside
                // onShow; each color comes from a theme attribute, with a color resource also
                // passed.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(HandyTools.getColorByThemeAttr(context, R.attr.colorAccent, R.color.colorAccent));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(HandyTools.getColorByThemeAttr(context, R.attr.colorAccent, R.color.colorAccent));

                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setBackgroundColor(HandyTools.getColorByThemeAttr(context, R.attr.browseBackground, R.color.browse_background));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setBackgroundColor(HandyTools.getColorByThemeAttr(context, R.attr.browseBackground, R.color.browse_background));
            }
        });

        return dialog;
    }

    /**
     * Callbacks for the two buttons; on re-creation the parent fragment is expected to implement
     * it.
     */
    interface DialogClicksHandler {
        void onPositive(String name);
        void onNegative();
    }
}
