/*
 * Dialog that shows an attached image from a file whose path comes in the AttachImage argument.
 * onViewCreated starts or restarts loader 0 with that path. AttachImageLoader turns it into a
 * bitmap, and onLoadFinished puts that into the zoomable view. The file is deleted when the
 * fragment is destroyed. Views are found through an id cache that is cleared with the view.
 */
package app.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LifecycleOwner;

import com.briderio.pifile.R;
import com.briderio.utility.ZoomableImageView;

import java.io.File;
import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ViewImageFragment extends BaseResultDialog implements androidx.loader.app.LoaderManager.LoaderCallbacks {
   public final LinkedHashMap viewCache;
   /**
    * Set from the argument in onViewCreated and deleted in onDestroy. onDestroy dereferences it,
    * so onViewCreated must have run first.
    */
   public java.io.File fileToDel;
   /**
    * Starts false. The first onViewCreated uses initLoader and sets it, and any later view of the
    * same fragment uses restartLoader.
    */
   public boolean loaderInitialized;

   public ViewImageFragment() {
      this.viewCache = new LinkedHashMap();
   }

   public String getResultKey() {
      return "KeyName";
   }

   public int getLayoutId() {
      return R.layout.viewimage;
   }

   public void onDestroy() {
      super.onDestroy();
      File file = this.fileToDel;
      file.delete();
   }

   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      ((Toolbar)this.findViewCached(R.id.toolbar)).setTitle(R.string.app_name);
      ((Toolbar)this.findViewCached(R.id.toolbar)).setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
      ((Toolbar)this.findViewCached(R.id.toolbar)).setNavigationOnClickListener(new ClickHandler(12, this));
      String path = this.requireArguments().getString("AttachImage");
      // A missing path stops with IllegalArgumentException before any loader is touched.
      if (path == null) {
         throw new IllegalArgumentException();
      } else {
         this.fileToDel = new File(path);
         Bundle bundle = new Bundle();
         File file = this.fileToDel;
         // The loader gets the file's absolute path in a fresh bundle, not the raw argument.
         bundle.putString("AttachImage", file.getAbsolutePath());
         androidx.loader.content.Loader loader;
         if (!this.loaderInitialized) {
            this.loaderInitialized = true;
            androidx.loader.app.LoaderManager loaderManager = androidx.loader.app.LoaderManager.getInstance(this);
            androidx.loader.content.Loader result;
            // LoaderManager calls must be made on the main thread. Otherwise this throws before
            // any loader call.
            if (Looper.getMainLooper() == Looper.myLooper()) {
               result = loaderManager.initLoader(0, bundle, this);

               loader = result;
            } else {
               throw new IllegalStateException("initLoader must be called on the main thread");
            }
         } else {
            // Restart path: a new loader is created for id 0. The old entry, if there is one, is
            // destroyed by restartLoader.
            androidx.loader.app.LoaderManager loaderManager = androidx.loader.app.LoaderManager.getInstance(this);
            androidx.loader.content.Loader result;
            if (Looper.getMainLooper() == Looper.myLooper()) {
               result = loaderManager.restartLoader(0, bundle, this);
               loader = result;
            } else {
               throw new IllegalStateException("restartLoader must be called on the main thread");
            }
         }

         // onContentChanged forces a new load if the loader is started, or marks it to load when
         // it next starts.
         loader.onContentChanged();

      }
   }

   public void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
      Intrinsics.checkNotNullParameter(loader, "loader");
      Bitmap bm;
      // A null result leaves the image view as it was.
      if ((bm = (Bitmap)data) != null) {
         ((ZoomableImageView)this.findViewCached(R.id.attachview)).setImageBitmap(bm);
      }

   }

   public void onLoaderReset(androidx.loader.content.Loader loader) {
      Intrinsics.checkNotNullParameter(loader, "loader");
   }

   /**
    * The id is not checked. Every loader this fragment creates reads the path from args.
    */
   public AttachImageLoader onCreateLoader(int id, Bundle args) {
      return new AttachImageLoader(this.requireContext(), args);
   }

   public void onDestroyView() {
      super.onDestroyView();
      this.clearCache();
   }

   /**
    * Looks an id up under the fragment's root view once, then serves it from the cache. It returns
    * null when there is no view yet or the id is absent, and misses are not cached.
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
    * Called from onDestroyView so cached views do not outlive their layout.
    */
   public void clearCache() {
      this.viewCache.clear();
   }
}
