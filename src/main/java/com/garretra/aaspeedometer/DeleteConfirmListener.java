package com.garretra.aaspeedometer;

import android.content.DialogInterface;

/**
 * Deletes the session and measure by the owner's count and rank, then closes the helper and the
 * screen.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteClickListener owner;
    DeleteConfirmListener(DeleteClickListener owner)

    {
        this.owner = owner;

    }



    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.databaseHelper.deleteSessionAndMeasure(owner.owner.measure.getCount(),
				owner. owner.measure.getRank());
        // Closed here because the detail screen finishes right after and does not use the helper
        // again.
        owner.databaseHelper.close();
        owner.owner.finish();
    }
}
