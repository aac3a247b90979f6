package app.ui;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.ComponentActivity;

import e3.Intrinsics;

public final class OpenDocumentContract extends b.d_2 {
   @Override
   public final Intent a(ComponentActivity context, Uri uri) {
      Intrinsics.d(context, "context");
      Intent intent;
      (intent = super.a(context, uri)).setFlags(3);
      return intent;
   }
}
