/*
 * Shows one item taken from the activity-wide DataViewModel's store. loadItem decodes the item's
 * name and its non-empty fields in type order, plus the note and the attachment name, into
 * ListDisplayItem rows with a last-update line; ItemAdapter draws those rows. The item id comes
 * from saved state, then from the arguments, else -1, which means nothing to load.
 * CopyAttachmentTask fills attachmentFile and then calls openAttachment, which shows images in
 * ViewImageFragment and sends other files to a viewing intent. A nonzero ViewEditItem result
 * reloads the item and sets this dialog's own result.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import com.briderio.pifile.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import app.dialog.PhoneLinks;
import m3.AppUtils;
import kotlin.text.StringsKt;

/**
 * Shows one item: its non-empty fields, note, attachment and last update time.
 */
public final class ItemDetailFragment extends BaseResultDialog {

    /**
     * -1 means no item; loadItem returns at once for it.
     */
    public long itemId = -1;
    /**
     * Copy of the current item's attachment; null until CopyAttachmentTask sets it and reset by
     * every loadItem call.
     */
    public File attachmentFile;
    /**
     * Rows shown by ItemAdapter, rebuilt by loadItem.
     */
    public final ArrayList<ListDisplayItem> items = new ArrayList<ListDisplayItem>();
    /**
     * Text colors of the first inflated row, taken before any row is turned blue, so non-link rows
     * can be reset to them.
     */
    public ColorStateList defaultTextColors;
    public final LinkedHashMap viewCache = new LinkedHashMap();
    public final Lazy resultKeyLazy = LazyKt.lazy(new Function0() {
        @Override
        public Object invoke() {
            return requireArguments().getString("KeyName", "KeyName");
        }
    });
    /**
     * Scoped to the activity, so other fragments of the same activity share this view model and
     * its store.
     */
    public final Lazy viewModelLazy = LazyKt.lazy(new Function0() {
        @Override
        public Object invoke() {
            return new ViewModelProvider(requireActivity()).get(DataViewModel.class);
        }
    });

    public ItemDetailFragment() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(R.layout.itemview, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the current item selection in case we need to recreate the fragment
        outState.putLong("ItemID", itemId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        Bundle arguments = getArguments();
        boolean dualPane;
        if (arguments != null) {
            // With arguments but no DualPane key this is false; with no arguments at all it is
            // true and the toolbar is hidden.
            dualPane = arguments.getBoolean("DualPane", false);
        } else {
            dualPane = true;
        }

        if (dualPane) {
            ((Toolbar) findCachedView(R.id.toolbar)).setVisibility(View.GONE);
        } else {
            ((Toolbar) findCachedView(R.id.toolbar)).setTitle(R.string.app_name);
            ((Toolbar) findCachedView(R.id.toolbar)).setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
            ((Toolbar) findCachedView(R.id.toolbar)).setNavigationOnClickListener(new TextCopyClickListener(this, 0));
            ((Toolbar) findCachedView(R.id.toolbar)).inflateMenu(R.menu.editmenu);
            ((Toolbar) findCachedView(R.id.toolbar)).setOnMenuItemClickListener(new ToolbarListener(this));
        }
        long id;
        if (savedInstanceState != null) {
            // The saved id wins over the arguments, matching what onSaveInstanceState writes.
            id = savedInstanceState.getLong("ItemID");
        } else {
            arguments = getArguments();
            id = arguments != null ? arguments.getLong("ItemID", -1L) : -1L;
        }
        itemId = id;

        ((ListView) findCachedView(R.id.itemlist))
                .setOnItemClickListener(new AttachmentClickListener(this));
        DataViewModel viewModel = getViewModel();
        // Observing with the view's lifecycle owner stops updates when the view is destroyed.
        viewModel.statusLive.observe(getViewLifecycleOwner(), new ToolbarListener(this));
        // ResultCode 0 leaves the shown item and this dialog's result untouched.
        AppUtils.setFragmentResultListener(this, "ViewEditItem", new Function2() {
                    @Override
                    public Object invoke(Object key, Object params) {
                        String requestKey = (String) key;
                        Bundle bundle = (Bundle) params;
                        Intrinsics.checkNotNullParameter(requestKey, "<anonymous parameter 0>");
                        Intrinsics.checkNotNullParameter(bundle, "data");

                        int result = bundle.getInt("ResultCode");
                        if (result != 0) {
                            loadItem(itemId);
                            // Sets this dialog's own result, so its caller learns which item
                            // changed.
                            resultBundle = AppUtils.bundleOf(new Pair("ItemID", itemId));
                            resultCode = Activity.RESULT_OK;
                        }
                        return Unit.INSTANCE;
                    }
                }
        );
    }

    /**
     * Same caching as in the other dialogs: only found views are cached, and a null is looked up
     * again on the next call.
     */
    public View findCachedView(int id) {
        LinkedHashMap cache = viewCache;
        View v = (View) cache.get(id);
        if (v == null) {
            View fragmentView = getView();
            if (fragmentView != null) {
                v = fragmentView.findViewById(id);
                if (v != null) {
                    cache.put(id, v);
                    return v;
                }
            }
        }
        return v;
    }

    public final void clearHeader() {
        ((ImageView)findCachedView(R.id.headericon)).setImageDrawable(null);
        ((TextView)findCachedView(R.id.headertext)).setText("");
        ((ListView)findCachedView(R.id.itemlist)).setAdapter(null);
    }

    public final void loadItem(long id) {
        itemId = id;
        // The copy of the last item's attachment is not this item's.
        attachmentFile = null;
        // Returns before clearing, so the previous rows and header stay on screen for id -1.
        if (itemId == -1)
            return;

        items.clear();
        clearHeader();

        ItemRecord item = getViewModel().piFileStore.getItem(id);
        // A missing item leaves an empty header and no list adapter.
        if (item == null)
            return;
        try {
            PiFileStore store = getViewModel().piFileStore;
            ItemType type = store.getDb().getType(item.typeId, store.textCodec);
            if (type == null)
                return;

            ((ImageView)findCachedView(R.id.headericon))
                    .setImageResource(AppUtils.iconIds[item.imageId]);
            ((TextView)findCachedView(R.id.headertext))
                    .setText(getViewModel().piFileStore.decodeText(item.name));

            for (TypeField field : type.fields) {
                // fieldOrder indexes the item's stored field array; rows follow the order of
                // type.fields.
                String value = getViewModel().piFileStore.decodeText(item.fields[field.fieldOrder]);
                if (value.length() <= 0)
                    continue;
                String name = field.fieldName;
                Intrinsics.checkNotNullParameter(name, "name");
                // Adds a colon unless the name already ends with one: "Email" becomes "Email:",
                // "Email:" stays as it is. For an empty name, lastIndexOf gives -1, which equals
                // length - 1, so nothing is added.
                String text = name + (name.lastIndexOf(":") == name.length() - 1 ? "" : ":");
                items.add(new ListDisplayItem(text, value));
            }

            // Unlike fields, the note is added when present even if it decodes to empty text.
            if (item.note != null) {
                items.add(new ListDisplayItem(
                        getString(R.string.note), getViewModel().piFileStore.decodeText(item.note)));
            }

            // This row is marked as a link and carries the item id; CopyAttachmentTask reads its
            // itemID and uses its display text as the file name.
            if (item.attachedFile != null) {
                items.add(new ListDisplayItem(
                        getString(R.string.attachment), getViewModel().piFileStore.decodeText(item.attachedFile),
                        true, item.itemId));
            }

            // Date, then time in the device's 12- or 24-hour format, joined by a space.
            String formattedDate = String.format(
                    "%s %s",
                    AppUtils.formatDate(requireContext(), item.modifiedDate.getTime()),
                    DateFormat.getTimeFormat(requireContext()).format(item.modifiedDate.getTime()));

            items.add(new ListDisplayItem(
                    getString(R.string.lastupdate), formattedDate));

            ((ListView) findCachedView(R.id.itemlist)).setAdapter(
                    new ItemAdapter());
        }
        catch (Exception ex) {
            // Only decoding failures are reported; anything else is passed on
            if (!(ex instanceof UnsupportedEncodingException
                    || ex instanceof IllegalBlockSizeException
                    || ex instanceof BadPaddingException))
                throw ex;
            // The header may already be set at this point, but no adapter is set, so the rows
            // gathered so far are not shown.
            ShowErrorKt.showError(ex, getContext(), 0);
        }
    }

    public final void openAttachment() {

        // Without a copied attachment there is nothing to open.
        String tempAttachPath = attachmentFile !=null ? attachmentFile.getAbsolutePath() : null;
        if (tempAttachPath == null)
            return;

        String fileExt  = MimeTypeMap.getFileExtensionFromUrl(tempAttachPath);
        // This is a case-sensitive substring test, so "jpg" matches but "PNG" goes the intent
        // route.
        if (fileExt != null && StringsKt.contains("png;jpg;bmp;jpeg;gif", fileExt, false)) {
            ViewImageFragment dialog = new ViewImageFragment();
            String imagePath = attachmentFile != null ? attachmentFile.getAbsolutePath() : null;
            if (imagePath == null)
                return;
            dialog.setArguments(AppUtils.bundleOf(
                    new Pair("AttachImage", imagePath)
            ));
            dialog.show(getParentFragmentManager(), "viewimg");
        }
        else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = attachmentFile;
            if (file == null)
                return;

            Uri fileUri = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Context ctx = requireContext();
                File file1 = attachmentFile;
                fileUri = FileProvider.getUriForFile(ctx, "com.briderio.pifile.fileProvider", file1);
                File file2 = attachmentFile;
                String path = file2.getAbsolutePath();
                intent.setDataAndType(fileUri, AppUtils.guessMimeType(path));
            }
            else {
                File file1 = attachmentFile;
                String path = file1.getAbsolutePath();
                String guessMimeType = AppUtils.guessMimeType(path);
                intent.setDataAndType(fileUri, guessMimeType);
            }
            try {
                // If no app can handle the type, a toast shows the exception message instead of
                // the app crashing.
                startActivity(intent);
            }
            catch (ActivityNotFoundException ex) {
                Toast.makeText(requireContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    @Override
    public void clearCache() {
        viewCache.clear();
    }

    @Override
    public int getLayoutId() {
        return R.layout.itemview;
    }

    @Override
    public String getResultKey() {
        return (String) resultKeyLazy.getValue();
    }

    public final DataViewModel getViewModel() {
        // Created on first use, so it needs the fragment to be attached to an activity.
        return (DataViewModel) viewModelLazy.getValue();
    }

    /**
     * Adapter over the items list; each row is a prefix, its text and a copy button.
     */
    public final class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            View v = view;
            if (v == null) {
                LayoutInflater inflater = ItemDetailFragment.this.getActivity().getLayoutInflater();
                v = inflater.inflate(R.layout.viewrow, parent, false);
            }
            // The listener and the default colors are set only on a freshly inflated row; a
            // recycled row keeps its own.
            if (view == null) {
                v.findViewById(R.id.copy)
                        .setOnClickListener(new TextCopyClickListener(ItemDetailFragment.this,1));
                if (defaultTextColors == null) {
                    defaultTextColors = ((TextView)v.findViewById(R.id.itemdata))
                            .getTextColors();
                }
            }
            // The copy button's tag is reset on every bind to the current position, because
            // recycled rows move between positions.
            ListDisplayItem item = items.get(index);

            ((ImageView) v.findViewById(R.id.copy))
                    .setTag(Integer.valueOf(index));

            ((TextView) v.findViewById(R.id.itemprefix))
                    .setText(item.prefix);
            TextView itemData = (TextView) v.findViewById(R.id.itemdata);
            // Link rows are blue and underlined with no copy button. Other rows must get the
            // default colors and the button back, because a recycled view may have been a link
            // row.
            if (item.isLink) {
                SpannableString content = new SpannableString(item.dispText);
                itemData.setTextColor(Color.BLUE);
                content.setSpan(new UnderlineSpan(), 0, item.dispText.length(), 0);
                itemData.setText(content, TextView.BufferType.SPANNABLE);

                ((ImageView) v.findViewById(R.id.copy)).setVisibility(View.GONE);
            }
            else {
                itemData.setTextColor(defaultTextColors);
                itemData.setText(item.dispText);
                // Web and email links are added first, then phone numbers through PhoneLinks'
                // pattern with a tel: scheme.
                Linkify.addLinks(itemData, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
                Linkify.addLinks(itemData, PhoneLinks.PATTERN, "tel:",
                        PhoneLinks.MATCH_FILTER, PhoneLinks.TRANSFORM_FILTER);
                ((ImageView) v.findViewById(R.id.copy)).setVisibility(View.VISIBLE);
            }
            return v;
        }
    }

}
