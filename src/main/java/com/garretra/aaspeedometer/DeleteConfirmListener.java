package com.garretra.aaspeedometer;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

/**
 * Runs the delete the user confirmed. For a measure it deletes the session and measure by the
 * owner's measure id and session id, then closes the helper and the screen. For a session with track points,
 * the options view picks between deleting the whole session and deleting only its track points.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteClickListener owner;
    final DeleteClickListener parent;

    DeleteConfirmListener(DeleteClickListener owner)

    {
        this.owner = owner;
        this.parent = owner;

    }



    @Override
    public void onClick(DialogInterface dialog, int id) {
        if (owner.owner != null) {
            owner.databaseHelper.deleteSessionAndMeasure(owner.owner.measure.getId(),
                    owner. owner.measure.getSessionId());
            // Closed here because the detail screen finishes right after and does not use the helper
            // again.
            owner.databaseHelper.close();
            owner.owner.finish();
            return;
        }

        if (parent.statisticsActivity.trackPoints != null) {

            // deleteOptionsView is inflated by DeleteClickListener only when track points exist,
            // so it is read only in this branch.
            boolean deleteAllRecordData = ((RadioButton) parent.statisticsActivity.deleteOptionsView.findViewById(
                    R.id.radioButtonDeleteBothData)).isChecked();
            if (deleteAllRecordData) {

                parent.database.deleteSessionRecords(parent.statisticsActivity.sessionId);
                Toast.makeText(
                        parent.activity, parent.statisticsActivity.recordDeletedMessage,
                        Toast.LENGTH_SHORT).show();
                parent.statisticsActivity.finish();

            } else {
                // Keeps the session and its statistics but removes the points, hides the track
                // actions and clears trackPoints, so later deletes skip the options.
                parent.database.deleteTrackPoints(parent.statisticsActivity.sessionId);
                parent.viewTrackButton.setVisibility(View.GONE);
                parent.exportButton.setVisibility(View.GONE);
                parent.emailButton.setVisibility(View.GONE);
                parent.statisticsActivity.trackPoints = null;

                Toast.makeText(
                        parent.activity, parent.statisticsActivity.recordDeletedMessage,
                        Toast.LENGTH_SHORT).show();
            }

        } else {
            parent.database.deleteSessionRecords(parent.statisticsActivity.sessionId);
            Toast.makeText(
                    parent.activity, parent.statisticsActivity.recordDeletedMessage,
                    Toast.LENGTH_SHORT).show();
            parent.statisticsActivity.finish();
        }
    }
}
