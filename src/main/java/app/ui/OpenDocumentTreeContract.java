/*
 * Produces the intent that asks the user to pick a document tree, carrying read and write URI
 * permission grants along with the pick.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.ComponentActivity;

import kotlin.jvm.internal.Intrinsics;

public final class OpenDocumentTreeContract extends androidx.activity.result.contract.ActivityResultContracts.OpenDocumentTree {
   @Override
   public final Intent createIntent(android.content.Context context, Uri uri) {
      Intrinsics.checkNotNullParameter(context, "context");
      // setFlags replaces, rather than adds to, any flags the superclass intent already carries.
      Intent intent;
      (intent = super.createIntent(context, uri)).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      return intent;
   }
}
