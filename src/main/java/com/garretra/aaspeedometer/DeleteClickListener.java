package com.garretra.aaspeedometer;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import com.garretra.aaspeedometer.data.DatabaseHelper;

/**
 * Asks for confirmation before deleting the measure shown by its owner, or the session shown by
 * the statistics screen. The dialog cannot be cancelled, and "no" does nothing.
 */
class DeleteClickListener implements View.OnClickListener {

	final MeasureDetailActivity owner; final MeasureDetailActivity outerContext; final DatabaseHelper databaseHelper;

    final StatisticsActivity statisticsActivity;
    final DatabaseHelper database;
    final ImageButton viewTrackButton;
    final ImageButton exportButton;
    final ImageButton emailButton;
    final StatisticsActivity activity;

    DeleteClickListener(MeasureDetailActivity owner, MeasureDetailActivity outerContext, DatabaseHelper databaseHelper)

    {
        this.owner = owner;
        this.outerContext = outerContext;
		this.databaseHelper = databaseHelper;
        this.statisticsActivity = null;
        this.activity = null;
        this.database = null;
        this.viewTrackButton = null;
        this.exportButton = null;
        this.emailButton = null;
    }

    /**
     * Both activity fields hold the activity passed in from StatisticsActivity.
     */
    DeleteClickListener(StatisticsActivity statisticsActivity,
    					StatisticsActivity activity,
                        DatabaseHelper database,
                        ImageButton viewTrackButton,
                        ImageButton exportButton,
                        ImageButton emailButton) {
        this.statisticsActivity = statisticsActivity;
        this.activity = activity;
        this.database = database;
        this.viewTrackButton = viewTrackButton;
        this.exportButton = exportButton;
        this.emailButton = emailButton;
        this.owner = null;
        this.outerContext = null;
        this.databaseHelper = null;
    }

    @Override
    public void onClick(View v) {

        Context context = owner != null ? outerContext : activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(
                context, R.style.AppCompatDarkEmeraldDialog);
        builder.setMessage(R.string.deleteTrackMessage);
        // With false, a back press or outside tap can't dismiss the dialog, so the user has to
        // choose yes or no.
        builder.setCancelable(false);

        // The choice between deleting everything or only the track is offered only while track
        // points exist; otherwise yes deletes the whole session.
        if (statisticsActivity != null && statisticsActivity.trackPoints != null) {
            // The view is kept on the activity so DeleteConfirmListener can read the selected
            // option after the dialog closes.
            statisticsActivity.deleteOptionsView = View.inflate(
                    activity, R.layout.delete_data_options, null);
            builder.setView(statisticsActivity.deleteOptionsView);
        }

        // Only the "yes" button goes on to delete.
        builder.setPositiveButton(R.string.yes, new DeleteConfirmListener(this));
        builder.setNegativeButton(owner != null ? R.string.no : android.R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
