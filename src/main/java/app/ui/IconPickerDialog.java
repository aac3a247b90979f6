/*
 * Dialog that shows a grid of icons to choose from, with the current one highlighted.
 * onViewCreated sets up the toolbar, maps the Selection argument to an icon resource, finds that
 * icon's grid position and hands it to ImageAdapter. ImageAdapter draws each of the 146 cells and
 * colours the selected one. Views are looked up through a per-instance id cache that onDestroyView
 * empties, and the result key is read lazily from the KeyName argument.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.briderio.pifile.R;

import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import m3.AppUtils;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class IconPickerDialog extends BaseResultDialog {
    public final ImageAdapter imageAdapter = new ImageAdapter();
    /**
     * Resolved on first use, after the arguments are attached; KeyName defaults to the string
     * KeyName.
     */
    public final Lazy resultKeyLazy = LazyKt.lazy(new Function0<String>() {
        @Override
        public final String invoke() {
            Bundle arguments = requireArguments();
            return arguments.getString("KeyName", "KeyName");
        }
    });
    public final LinkedHashMap viewCache = new LinkedHashMap();

    /**
     * Returns the view with id i, searching the current root only on a cache miss. A null root or
     * an id that is not found returns null and stores nothing, so a later call can still find the
     * view once it exists.
     */
    public final View findViewCached(int i) {
        LinkedHashMap map = this.viewCache;
        Integer key = Integer.valueOf(i);
        View view = (View) map.get(key);
        if (view == null) {
            View root = this.getView();
            if (root != null) {
                view = root.findViewById(i);
                if (view != null) {
                    map.put(key, view);
                    return view;
                }
            }
            view = null;
        }
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache here keeps findViewCached from handing out views of the destroyed
        // hierarchy when the view is recreated.
        clearCache();
    }

    @Override
    public final void clearCache() {
        this.viewCache.clear();
    }

    /**
     * Closes the picker, which sends resultCode and resultBundle under the KeyName key. Both flags
     * false (not allowing state loss, not called from onDismiss) is a plain dismiss().
     */
    public final void notifyResult(boolean allowStateLoss, boolean fromOnDismiss) {
        // Both parameters are ignored, so every call is a plain dismiss().
        dismiss();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        ((Toolbar) findViewCached(R.id.toolbar)).setTitle(R.string.app_name);
        ((Toolbar) findViewCached(R.id.toolbar)).setNavigationIcon((int) R.drawable.ic_close_black_24dp);
        ((Toolbar) findViewCached(R.id.toolbar)).setNavigationOnClickListener(new ClickHandler(4, this));
        Bundle arguments = requireArguments();
        int intIcon = arguments.getInt("Selection", 0);
        // "Selection" indexes iconIds and defaults to 0. A value outside that array throws.
        int selectedIcon = AppUtils.iconIds[intIcon];
        ImageAdapter adapter = this.imageAdapter;
        int[] iconIds = AppUtils.iconIds;
        int index = 0;
        int position = 0;
        // find the grid position of the selected icon, -1 if not present
        while (true) {
            // The 146 bound matches getCount. index and position advance together, so on a match
            // position equals the index of the first occurrence; for example, an icon at
            // iconIds[5] gives 5.
            if (index >= 146) {
                position = -1;
                break;
            }
            int iconId = iconIds[index];
            int next = position + 1;
            if (iconId == selectedIcon) {
                break;
            }
            index++;
            position = next;
        }
        // This stays -1 when no icon matches, and then no cell is highlighted.
        adapter.selectedPosition = position;
        ((GridView) findViewCached(R.id.imglist)).setAdapter(this.imageAdapter);
        ((GridView) findViewCached(R.id.imglist)).setSelection(this.imageAdapter.selectedPosition);
        ((GridView) findViewCached(R.id.imglist)).setOnItemClickListener(new IconClickListener(this));
    }

    @Override
    public final int getLayoutId() {
        return R.layout.imglist;
    }

    @Override
    public final String getResultKey() {
        Object value = this.resultKeyLazy.getValue();
        return (String) value;
    }

    /**
     * Grid adapter over the first 146 entries of AppUtils.iconIds; item ids are positions and
     * items are icon resource ids.
     */
    public final class ImageAdapter extends BaseAdapter {
        public final int paddingDp = 6;
        public int selectedPosition = -1;

        @Override
        public final long getItemId(int i) {
            return (long) i;
        }

        public ImageAdapter() {
        }

        @Override
        public final int getCount() {
            return 146;
        }

        @Override
        public final Object getItem(int i) {
            return Integer.valueOf(AppUtils.iconIds[i]);
        }

        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            ImageView imageView = (ImageView) view;
            if (imageView == null) {
                Context context = IconPickerDialog.this.getContext();
                Intrinsics.checkNotNull(context);
                imageView = new ImageView(context);
            }
            // This setup runs only for views created here; recycled views keep the scale type and
            // padding set when they were made. Padding is paddingDp times density, so 6 × 2.0
            // gives 12 pixels on each side.
            if (view == null) {
                DisplayMetrics displayMetrics = IconPickerDialog.this.getResources().getDisplayMetrics();
                imageView.setAdjustViewBounds(false);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                int padding = (int) (((float) this.paddingDp) * displayMetrics.density);
                imageView.setPadding(padding, padding, padding, padding);
            }
            int iconId = (Integer) getItem(i);
            imageView.setImageResource(iconId);
            // Every bind sets the background, because a recycled view may still carry the
            // highlight from another position; resource 0 clears it.
            if (this.selectedPosition == i) {
                int sdkInt = Build.VERSION.SDK_INT;
                Resources resources = IconPickerDialog.this.getResources();
                int color;
                // From API 23 the colour is read through ResourcesCompat with no theme; older
                // levels use the single-argument Resources.getColor.
                if (sdkInt >= 23) {
                    Intrinsics.checkNotNullExpressionValue(resources, "resources");
                    color = ResourcesCompat.getColor(resources, R.color.colorAccent, null);
                } else {
                    color = resources.getColor(R.color.colorAccent);
                }
                imageView.setBackgroundColor(color);
            } else {
                imageView.setBackgroundResource(0);
            }
            return imageView;
        }
    }
}
