package app.dialog;

/**
 * An activity that implements this gets ConfirmDialogFragment's button presses directly, instead
 * of a fragment result.
 */
public interface ConfirmDialogListener {
   void onCancelled();

   void onConfirmed();

   void onNegativeButtonClick();
}
