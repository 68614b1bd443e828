package com.garretra.aaspeedometer;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import com.garretra.aaspeedometer.data.DatabaseHelper;

/**
 * Opens a non-cancelable delete confirmation for the session. Both activity fields hold the
 * activity passed in from StatisticsActivity.
 */
class  DeleteClickListener implements View.OnClickListener {

    final StatisticsActivity statisticsActivity;
    final DatabaseHelper database;
    final ImageButton viewTrackButton;
    final ImageButton exportButton;
    final ImageButton emailButton;
    final StatisticsActivity activity;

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
    }

    @Override
    public void onClick(View v) {

        AlertDialog.Builder deleteRecordAlertDialog = new AlertDialog.Builder(
                activity, R.style.AppCompatDarkEmeraldDialog);

        deleteRecordAlertDialog.h(R.string.deleteTrackMessage);
        // With false, a back press or outside tap can't dismiss the dialog, so the user has to
        // choose yes or cancel.
        deleteRecordAlertDialog.d(false);

        // The choice between deleting everything or only the track is offered only while track
        // points exist; otherwise yes deletes the whole session.
        if (statisticsActivity.trackPoints != null) {
            // The view is kept on the activity so DeleteConfirmListener can read the selected
            // option after the dialog closes.
            statisticsActivity.deleteOptionsView = View.inflate(
                    activity, R.layout.delete_data_options, null);
            deleteRecordAlertDialog.q(statisticsActivity.deleteOptionsView);
        }

        deleteRecordAlertDialog.n(R.string.yes, new DeleteConfirmListener(this));

        DialogInterface.OnClickListener cancellableOnClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing.
            }
        };

        deleteRecordAlertDialog.j(android.R.string.cancel, cancellableOnClickListener);
        deleteRecordAlertDialog.a().show();

    }
}
