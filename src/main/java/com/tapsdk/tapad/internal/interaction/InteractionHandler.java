package com.tapsdk.tapad.internal.interaction;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tapsdk.tapad.R;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.InteractionInfo;

import java.util.List;

/**
 * Opens what an ad's click leads to through ACTION_VIEW intents.
 */
public class InteractionHandler {

    /** The deep link when something opens it, else the landing page. */
    public static void handle(Context context, InteractionInfo interactionInfo) {
        if (!open(context, interactionInfo.deepLink)) {
            open(context, interactionInfo.landingUrl);
        }
    }

    /** The ad's privacy page. */
    public static void handle(Context context, String link) {
        open(context, link);
    }

    /** The permissions the advertised app asks for, listed in a dialog. */
    public static void handle(Context context, List<String> permissions) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.tapad_banner_permissions)
                .setItems(permissions.toArray(new String[0]), null)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static boolean open(Context context, String uri) {
        if (uri == null || uri.length() == 0) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            TapADLogger.e("nothing opens " + uri);
            return false;
        }
    }
}
