/*
 * Click handler for the access dialog's Cancel button that ignores its fragment and does nothing.
 */
package app.favourites;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {

    public CancelClickListener(FileActionsFragment fileActionsFragment) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
