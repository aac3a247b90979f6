/*
 * Dialog that asks the user to pick the folder holding the old data so it can be moved. It shows
 * an HTML message and a select button. It registers a document-tree picker whose result goes to
 * ClickListenerAdapter. It then watches selectionLive on the activity-scoped DataViewModel to
 * react when the move ends or the folder is rejected. Views are found through an id cache that is
 * emptied when the view is destroyed.
 */
package app.ui;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.briderio.pifile.R;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import ui.input.ClickListenerAdapter;

public final class MigrateFragment extends BaseResultDialog {
   /**
    * Maps view ids to views already found. Only hits are stored, and it is cleared in
    * onDestroyView so no entry outlives its layout.
    */
   public final LinkedHashMap viewCache;
   /**
    * Resolved on the first getValue from the activity's ViewModelProvider, so this dialog and the
    * activity share one DataViewModel.
    */
   public final kotlin.Lazy viewModel;
   public final androidx.activity.result.ActivityResultLauncher pickerLauncher;

   public MigrateFragment() {
      this.viewCache = new LinkedHashMap();
      // lazily obtains the view model shared with the activity
      final class ViewModelInitializer extends Lambda implements Function0 {
         ViewModelInitializer() {
            super(0);
         }

         @Override
         public final Object invoke() {
            return new ViewModelProvider(MigrateFragment.this.requireActivity()).get(DataViewModel.class);
         }
      }
      ViewModelInitializer initializer = new ViewModelInitializer();
      this.viewModel = kotlin.LazyKt.lazy(initializer);
      // Activity-result launchers must be registered before the fragment is created, so the
      // contract and launcher are made in the constructor.
      OpenDocumentTreeContract contract = new OpenDocumentTreeContract();
      // The document picker is set up at construction time together with OpenDocumentTreeContract.
      this.pickerLauncher = this.registerForActivityResult(contract, new ClickListenerAdapter(3, this));
   }

   public String getResultKey() {
      return "KeyName";
   }

   public int getLayoutId() {
      return R.layout.migrateprg;
   }

   public void onStart() {
      super.onStart();
      Dialog dialog = this.getDialog();
      if (dialog != null) {
         // Set in onStart, when the dialog exists. The null check skips it when this fragment has
         // no dialog.
         dialog.setOnKeyListener(new DialogKeyListener(this, 0));
      }

   }

   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      ((MaterialToolbar)this.findViewCached(R.id.toolbar)).setTitle(R.string.app_name);
      ((MaterialToolbar)this.findViewCached(R.id.toolbar)).setNavigationIcon(null);
      TextView msgView = (TextView)this.findViewCached(R.id.msg);
      String message = this.getString(R.string.migratemsg);
      // From API 24 the compact HtmlCompat mode is used. Older platforms use the one-argument
      // Html.fromHtml.
      msgView.setText(Build.VERSION.SDK_INT >= 24 ? HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT) : Html.fromHtml(message));
      ((Button)this.findViewCached(R.id.select)).setOnClickListener(new ClickHandler(2, this));
      ((DataViewModel)this.viewModel.getValue()).selectionLive.observe(this.getViewLifecycleOwner(), new MigrateStateObserver(this));
   }

   /**
    * Looks an id up under the fragment's root view once, then serves it from the cache. It returns
    * null when there is no view yet or the id is absent. Such misses are not cached, so a later
    * call tries again.
    */
   public View findViewCached(int i) {
      Integer key = i;
      LinkedHashMap cache = this.viewCache;
      View view;
      if ((view = (View)cache.get(key)) == null) {
         View root = this.getView();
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

   /**
    * Same lookup as findViewCached, under the name other callers use.
    */
   public View findCachedView(int i) {
      return this.findViewCached(i);
   }

   public void onDestroyView() {
      super.onDestroyView();
      // Emptying the cache here makes a recreated view get looked up afresh instead of through
      // references to the old layout.
      this.clearCache();
   }

   public void clearCache() {
      this.viewCache.clear();
   }

   /**
    * Follows the move of the old data. 1 (the files were moved) closes this dialog and posts 2, on
    * which the activity opens the moved database. 3 (the chosen folder held no data file) brings
    * back the message and the folder button, so another folder can be chosen.
    */
   public static final class MigrateStateObserver implements Observer<Integer> {
      public final MigrateFragment fragment;

      public MigrateStateObserver(MigrateFragment fragment) {
         this.fragment = fragment;
      }

      @Override
      public final void onChanged(Integer state) {
         MigrateFragment fragment = this.fragment;
         // A null value is ignored.
         if (state == null) {
            return;
         }

         if (state == 1) {
            // The dialog is dismissed before 2 is posted. setValue must run on the main thread,
            // where onChanged is called.
            fragment.dismiss();
            ((DataViewModel)fragment.viewModel.getValue()).selectionLive.setValue(2);
         } else if (state == 3) {
            // The message is rebuilt with HtmlCompat directly, without the API-level branch used
            // in onViewCreated.
            String message = fragment.getString(R.string.migratemsg);
            ((TextView)fragment.findViewCached(R.id.msg)).setText(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT));
            ((Button)fragment.findViewCached(R.id.select)).setVisibility(View.VISIBLE);
            ((ProgressBar)fragment.findViewCached(R.id.prgBar)).setVisibility(View.GONE);
         }
      }
   }
}
