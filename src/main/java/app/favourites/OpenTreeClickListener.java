/*
 * Positive-button handler for the access dialog: it opens the system folder-tree picker through
 * the fragment, whose onActivityResult saves the chosen tree URI.
 */
package app.favourites;

import android.content.DialogInterface;
import android.content.Intent;

public class OpenTreeClickListener implements DialogInterface.OnClickListener {

    public final FileActionsFragment fileActionsFragment;

    public OpenTreeClickListener(FileActionsFragment fileActionsFragment) {
        this.fileActionsFragment = fileActionsFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // Started through the fragment so the result returns to the fragment's onActivityResult.
        fileActionsFragment.startActivityForResult(intent, 3);
    }
}
