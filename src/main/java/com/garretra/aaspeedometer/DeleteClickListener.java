package com.garretra.aaspeedometer;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.garretra.aaspeedometer.data.DatabaseHelper;

/**
 * Asks for confirmation before deleting the measure shown by its owner. The dialog cannot be
 * cancelled, and "no" does nothing.
 */
class DeleteClickListener implements View.OnClickListener {

	final MeasureDetailActivity owner; final MeasureDetailActivity outerContext; final DatabaseHelper databaseHelper; DeleteClickListener(MeasureDetailActivity owner, MeasureDetailActivity outerContext, DatabaseHelper databaseHelper)

    {
        this.owner = owner;
        this.outerContext = outerContext;
		this.databaseHelper = databaseHelper;
    }

    @Override
    public void onClick(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                outerContext, R.style.AppCompatDarkEmeraldDialog);
        builder.h(R.string.deleteTrackMessage);
        builder.d(false);

        // Only the "yes" button goes on to delete.
        builder.n(R.string.yes, new DeleteConfirmListener(this));
        builder.j(R.string.no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {

            }
        });

        AlertDialog dialog = builder.a();
        dialog.show();
    }
}
