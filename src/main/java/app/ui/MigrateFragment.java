package app.ui;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.briderio.pifile.R;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.LinkedHashMap;

import d3.Function0;
import e3.Intrinsics;
import e3.Lambda;
import ui.input.ClickListenerAdapter;

/**
 * Dialog that asks the user to select a document. It shares AuthViewModel with its activity and
 * reacts to selectionLive.
 */
public final class MigrateFragment extends BaseResultDialog {
   public static final int NO_RESULT = 0;
   public final LinkedHashMap viewCache;
   public final v2.c viewModel$delegate;
   public final androidx.fragment.app.o_2 pickerLauncher;

   public MigrateFragment() {
      this.viewCache = new LinkedHashMap();
      // lazily obtains the view model shared with the activity
      final class ViewModelInitializer extends Lambda implements Function0 {
         ViewModelInitializer() {
            super(0);
         }

         @Override
         public final Object invoke() {
            return (AuthViewModel) new ViewModelProvider(MigrateFragment.this.X()).get(AuthViewModel.class);
         }
      }
      ViewModelInitializer initializer = new ViewModelInitializer();
      this.viewModel$delegate = new v2.c(initializer);
      OpenDocumentContract contract = new OpenDocumentContract();
      // The document picker is set up at construction time together with OpenDocumentContract.
      this.pickerLauncher = (androidx.fragment.app.o_2)this.W(new ClickListenerAdapter(3, this), contract);
   }

   public String getResultKey() {
      return "KeyName";
   }

   public int getLayoutId() {
      return R.layout.migrateprg;
   }

   public void onStart() {
      super.onStart();
      Dialog dialog = this.l0;
      // The key listener is set only when a dialog is present.
      if (dialog != null) {
         dialog.setOnKeyListener(new DialogKeyListener(this, 0));
      }

   }

   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.d(view, "view");
      ((MaterialToolbar)this.findViewCached(R.id.toolbar)).setTitle(R.string.app_name);
      ((MaterialToolbar)this.findViewCached(R.id.toolbar)).setNavigationIcon(null);
      TextView msgView = (TextView)this.findViewCached(R.id.msg);
      String message = this.r(R.string.migratemsg);
      // The message resource holds HTML markup. The one-argument Html.fromHtml is used only below
      // API 24.
      msgView.setText(Build.VERSION.SDK_INT >= 24 ? h0.b_2.a(message, 63) : Html.fromHtml(message));
      ((Button)this.findViewCached(R.id.select)).setOnClickListener(new ClickHandler(2, this));
      ((AuthViewModel)this.viewModel$delegate.a()).selectionLive.e(this.v(), new androidx.fragment.app.b0_2(1, this));
   }

   /**
    * Same caching rule as the other fragments: hits come from the map, misses are not stored.
    */
   public View findViewCached(int i) {
      Integer key = i;
      LinkedHashMap cache = this.viewCache;
      View view;
      if ((view = (View)cache.get(key)) == null) {
         View root = this.I;
         if (root != null) {
            view = root.findViewById(i);
            if (view == null) {
               view = null;
            } else {
               cache.put(key, view);
            }
         } else {
            view = null;
         }
      }

      return view;
   }

   public void onDestroyView() {
      super.onDestroyView();
      this.clearCache();
   }

   public void clearCache() {
      this.viewCache.clear();
   }
}
