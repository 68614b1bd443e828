/*
 * Shows a cancellable five-star rating dialog and records that the user has rated, as a boolean
 * under the caller's key in the default SharedPreferences. The three lower stars dismiss the
 * dialog, show a thanks toast and mark the user as rated. The top two dismiss the dialog, mark the
 * user as rated and open the store page for packageName, first through the market scheme and, if
 * nothing handles it, through the Play Store web address. Cancel and outside touches close the
 * dialog without recording anything.
 */
package com.garretra.middletier.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.resources.Ids;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.text.ResourceStrings;

public class RatingDialog {
    private Context context;
    private String packageName;
    private String preferenceKey;

    /**
     * preferenceKey names the boolean that markRated sets to true; nothing in this class reads it
     * back.
     */
    public RatingDialog(Context context, String packageName, String preferenceKey) {
        this.context = context;
        this.packageName = packageName;
        this.preferenceKey = preferenceKey;
    }

    private void markRated() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(preferenceKey, true);
        // commit writes synchronously, so the flag is stored before any store page is opened.
        editor.commit();
    }

    public void show(int icon, int theme) {
        View ratingView = View.inflate(context, Layout.rating_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);
        builder.setCancelable(true);
        if (ratingView != null) {
            builder.setView(ratingView);
        }
        builder.setTitle(ResourceStrings.getString(StringResources.rate));
        builder.setMessage(ResourceStrings.getString(StringResources.your_rating));

        builder.setCancelable(true);
        builder.setNegativeButton(ResourceStrings.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // The dialog is created before the star listeners are attached, so each listener can
        // dismiss this same instance.
        final AlertDialog dialog = builder.create();


        ImageButton star1 = (ImageButton) ratingView.findViewById(Ids.imageButton1Star);
        ImageButton star2 = (ImageButton) ratingView.findViewById(Ids.imageButton2Star);
        ImageButton star3 = (ImageButton) ratingView.findViewById(Ids.imageButton3Star);
        ImageButton star4 = (ImageButton) ratingView.findViewById(Ids.imageButton4Star);
        ImageButton star5 = (ImageButton) ratingView.findViewById(Ids.imageButton5Star);

        // Ratings of one to three stars end here: the user is thanked but not sent to the store.
        star1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Toast.makeText(context, StringResources.thanks_for_rating, Toast.LENGTH_LONG).show();
                markRated();
            }
        });

        star2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Toast.makeText(context, StringResources.thanks_for_rating, Toast.LENGTH_LONG).show();
                markRated();
            }
        });

        star3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Toast.makeText(context, StringResources.thanks_for_rating, Toast.LENGTH_LONG).show();
                markRated();
            }
        });

        // Four and five stars send the user to the store; markRated runs first so the flag is
        // saved even if the store launch throws.
        star4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                markRated();
                try {
                    // An installed store app handles the market scheme; when none is present,
                    // startActivity throws ActivityNotFoundException and the web page opens
                    // instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException ex) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });

        // Five stars behave exactly like four stars.
        star5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                markRated();
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException ex) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });


        // The dialog is shown only after all five star listeners are attached.
        dialog.show();
    }

}
