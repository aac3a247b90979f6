/*
 * Shows the matches of a text search over the categories and items loaded in the activity's shared
 * DataViewModel. filterResults builds SortableItem rows from category names, item names, decoded
 * item fields and notes, and hands them to a new FindResultsAdapter. Tapping an item row opens its
 * details, in the side pane on dual-pane layouts or in a separate dialog otherwise. Tapping a
 * category row closes this dialog with that CategoryID, and each row's popup menu leads to the
 * editors through FindItemMenuListener. Views looked up by id are cached until the view is
 * destroyed.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briderio.pifile.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import ui.input.ClickListenerAdapter;
import m3.AppUtils;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class FindResultsFragment extends BaseResultDialog {
    public static final int START_INDEX = 0;
    public FindResultsAdapter adapter;
    /**
     * Maps view ids to views found under the root view; emptied in onDestroyView so no view of a
     * destroyed hierarchy is handed out.
     */
    public final LinkedHashMap viewCache = new LinkedHashMap();
    /**
     * Position of the last opened item row, -1 when none; filterResults scrolls back to it and, in
     * dual pane, reopens it.
     */
    public int selectedPosition = -1;
    /**
     * Read from the dualpane boolean resource in onViewCreated; decides whether openResult fills
     * the embedded pane or shows a dialog.
     */
    public boolean dualPane;
    /**
     * Created on the first getViewModel call. A ViewModelProvider keyed on the activity returns
     * the same DataViewModel to every fragment of that activity that asks for it this way.
     */
    public final Lazy viewModelHolder = LazyKt.lazy(new ResultsViewModelSupplier());

    private final class ResultsViewModelSupplier extends Lambda implements Function0 {
        ResultsViewModelSupplier() {
            super(0);
        }

        @Override
        public final Object invoke() {
            // requireActivity throws if the fragment is not attached, so the view model must first
            // be read while attached.
            return (DataViewModel) new ViewModelProvider(FindResultsFragment.this.requireActivity()).get(DataViewModel.class);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.findcontent;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        ((Toolbar)findViewCached(R.id.toolbar)).setTitle(R.string.findresults);
        ((Toolbar)findViewCached(R.id.toolbar)).setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        ((Toolbar)findViewCached(R.id.toolbar)).setNavigationOnClickListener(new ClickDispatcher(0, this));

        boolean isDualPane = getResources().getBoolean(R.bool.dualpane);
        dualPane = isDualPane;
        // The child fragment manager restores an added detail pane after a configuration change,
        // so a new one is added only when the container holds none.
        if (isDualPane && getChildFragmentManager().findFragmentById(R.id.finddetails) == null) {
            Fragment detailFragment = new ItemDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("DualPane", dualPane);
            detailFragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction().add(R.id.finddetails, detailFragment).commit();
        }
        ((RecyclerView)findViewCached(R.id.resultlist)).setHasFixedSize(true);
        RecyclerView resultList = (RecyclerView)findViewCached(R.id.resultlist);
        resultList.setLayoutManager(new LinearLayoutManager(requireContext()));

        // These keys are the KeyName values that FindItemMenuListener and openResult pass to the
        // editors and the detail dialog.
        AppUtils.setFragmentResultListener(this, "FindEditItem", new ItemFindResultCallback(this));
        AppUtils.setFragmentResultListener(this, "FindEditCategory", new CategoryFindResultCallback(this));
        AppUtils.setFragmentResultListener(this, "FindViewItem", new FindViewItemCallback(this));

        // Observing with the view's lifecycle owner stops delivery once the view is destroyed.
        this.getViewModel().dataLive.observe(this.getViewLifecycleOwner(), new ClickListenerAdapter(4, this));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    @Override
    public final void clearCache() {
        viewCache.clear();
    }

    /**
     * Only found views are cached. If the view is not created yet or the id is absent, null is
     * returned and the next call searches again.
     */
    public final View findViewCached(int id) {
        LinkedHashMap map = viewCache;
        View view = (View)map.get(id);
        if (view == null) {
            View root = getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    map.put(id, view);
                    return view;
                }
            }
            view = null;
        }
        return view;
    }

    @Override
    public final String getResultKey() {
        return "FindItems";
    }

    public final DataViewModel getViewModel() {
        return (DataViewModel)viewModelHolder.getValue();
    }

    /**
     * Builds a new wrapper on each call; it holds nothing but the shared view model.
     */
    public final ResultsModel getResultsModel() {
        return new ResultsModel(getViewModel());
    }

    /**
     * Brings the loaded list up to date after an item or a category was edited from the results,
     * before they are filtered again.
     */
    public static final class ResultsModel {
        public final DataViewModel viewModel;

        public ResultsModel(DataViewModel viewModel) {
            this.viewModel = viewModel;
        }

        /** The item's stored name, icon and favourite flag, in every group that lists it. */
        public final void reloadItem(long itemId) {
            viewModel.updateChildEverywhere(itemId);
        }

        /** The category's stored name and icons, on the group that shows it; the groups are then sorted again. */
        public final void reloadCategory(long categoryId) {
            PiFileStore store = viewModel.repository;
            CategoryRecord stored = store.getCategory(categoryId);
            CategoryList list = viewModel.dataLive.getValue();
            // The record is read fresh from the store, and every group with that id is updated,
            // not only the first.
            for (CategoryRecord group : list.groups) {
                if (group.categoryId == categoryId) {
                    group.name = stored.name;
                    // name keeps the stored form and title takes the decodeText output, which is
                    // what SearchEntry reads as the display name.
                    group.title = store.decodeText(stored.name);
                    group.imageId = stored.imageId;
                    group.defaultImageId = stored.defaultImageId;
                }
            }
            list.sortGroups(true);
        }
    }

    /**
     * A category or an item summary as the search reads it: its display name, icon index and id
     * (categoryId or itemId).
     */
    public static final class SearchEntry {
        public final CategoryRecord category;
        public final String name;
        public final int imageId;
        public final long id;
        public final boolean favourite;

        public SearchEntry(CategoryRecord category) {
            // Category entries carry their record so filterResults can ask for the category's
            // items; categories have no favourite flag.
            this.category = category;
            this.name = category.title;
            this.imageId = category.imageId;
            this.id = category.categoryId;
            this.favourite = false;
        }

        public SearchEntry(ItemSummary item) {
            // Item entries have no category record; filterResults takes the category from its
            // enclosing loop.
            this.category = null;
            this.name = item.name;
            this.imageId = item.imageId;
            this.id = item.itemId;
            this.favourite = item.favourite;
        }
    }

    public final void filterResults(String pattern) {
        ArrayList list = new ArrayList();
        ItemDetailFragment itemDetailFragment = (ItemDetailFragment)getChildFragmentManager().findFragmentById(R.id.finddetails);
        if (itemDetailFragment != null) {
            itemDetailFragment.clearHeader();
        }

        // categories must hold at least one entry, since next() is called without hasNext() to
        // skip the first.
        Iterable categories = (Iterable)((CategoryList)getViewModel().dataLive.getValue()).categories;
        Iterator categoryIterator = categories.iterator();
        // groups[0] is the favourites group; its items are listed under their categories too.
        categoryIterator.next();
        while(categoryIterator.hasNext()) {
            SearchEntry categoryEntry = new SearchEntry((CategoryRecord)categoryIterator.next());
            // Matching ignores case, so the pattern bank matches a category titled My Bank. A
            // matching category gets its own row with only categoryId set. Its items are still
            // searched below, so a category and its items can all appear.
            if (StringsKt.contains(categoryEntry.name, pattern, true)) {
                SortableItem categoryResult = new SortableItem(categoryEntry.name, categoryEntry.imageId);
                categoryResult.categoryId = categoryEntry.id;
                list.add(categoryResult);
            }

            Iterable items = (Iterable)((CategoryList)getViewModel().dataLive.getValue()).itemsOf(categoryEntry.category);
            Iterator itemIterator = items.iterator();

            while(itemIterator.hasNext()) {
                SearchEntry itemEntry = new SearchEntry((ItemSummary)itemIterator.next());
                // Each item gets at most one row: a name match skips the field and note search, a
                // field match skips the note, and the break ends the field loop at the first hit.
                if(StringsKt.contains(itemEntry.name, pattern, true)){
                    //Search in item names
                    SortableItem itemResult = new SortableItem(itemEntry.name, itemEntry.imageId);
                    itemResult.categoryName = categoryEntry.name;
                    itemResult.itemId = itemEntry.id;
                    itemResult.favourite = itemEntry.favourite;
                    list.add(itemResult);
                }else{
                    //Search in item data
                    ItemRecord item = getViewModel().repository.getItem(itemEntry.id);
                    if (item == null) {
                        continue;
                    }
                    //Search in fields
                    boolean found = false;
                    // Ten field slots are read, so item.fields must hold at least ten entries.
                    for (int i = 0; i < 10; ++i) {
                        try{
                            if (StringsKt.contains(getViewModel().repository.decodeText(item.fields[i]), pattern, true)) {
                                SortableItem fieldResult = new SortableItem(itemEntry.name, itemEntry.imageId);
                                fieldResult.categoryName = categoryEntry.name;
                                fieldResult.itemId = itemEntry.id;
                                fieldResult.favourite = itemEntry.favourite;
                                list.add(fieldResult);
                                    found = true;
                                    break;
                            }
                        }catch(Exception e){
                            // Encoding and cipher failures are shown to the user and the search
                            // goes on with the next field; any other exception ends the search.
                            if(!(e instanceof UnsupportedEncodingException)&&!(e instanceof IllegalBlockSizeException)&&!(e instanceof BadPaddingException)){
                                throw e;
                            }else{
                                ShowErrorKt.showError(e, this.getContext(), 0);
                            }
                        }
                    }
                    //Search in notes
                    if (!found) {
                        try {
                            if (StringsKt.contains(getViewModel().repository.decodeText(item.note), pattern, true)) {
                                SortableItem notesResult = new SortableItem(itemEntry.name, itemEntry.imageId);
                                notesResult.categoryName = categoryEntry.name;
                                notesResult.itemId = itemEntry.id;
                                notesResult.favourite = itemEntry.favourite;
                                list.add(notesResult);
                            }
                        }catch(Exception e){
                            if(!(e instanceof UnsupportedEncodingException)&&!(e instanceof IllegalBlockSizeException)&&!(e instanceof BadPaddingException)){
                                throw e;
                            }else{
                                ShowErrorKt.showError(e, this.getContext(), 0);
                            }
                        }
                    }
                }
            }
        }

        // Handles a row tap: item rows remember their position and open their details, while
        // category rows end the dialog.
        final class ResultClickHandler extends Lambda implements Function2 {
            ResultClickHandler() {
                super(2);
            }

            @Override
            public final Object invoke(Object view, Object positionObject) {
                int position = ((Number)positionObject).intValue();
                SortableItem result = (SortableItem) adapter.getItem(position);
                if (result.itemId != -1L) {
                    selectedPosition = position;
                    openResult(result);
                } else {
                    // -1 equals Activity.RESULT_OK; the chosen CategoryID is put in resultBundle
                    // before dismiss().
                    resultCode = -1;
                    resultBundle = AppUtils.bundleOf(new Pair<>("CategoryID", result.categoryId));
                    dismiss();
                }
                return Unit.INSTANCE;
            }
        }

        final class ResultMenuHandler extends Lambda implements Function2 {
            ResultMenuHandler() {
                super(2);
            }

            @Override
            public final Object invoke(Object anchor, Object positionObject) {
                View view = (View)anchor;
                int position = ((Number)positionObject).intValue();

                PopupMenu popupMenu = new PopupMenu(requireContext(), view);
                popupMenu.inflate(R.menu.editmenu);
                // The listener keeps the row position so the menu choice acts on the row it was
                // opened from.
                popupMenu.setOnMenuItemClickListener(new FindItemMenuListener(FindResultsFragment.this, position));
                // Show the popup; it can only be shown when it has an anchor view
                popupMenu.show();
                return Unit.INSTANCE;
            }
        }

        // A new adapter replaces the old one on every call, so the list shows only matches for the
        // latest pattern.
        adapter = new FindResultsAdapter(this.requireContext(), list, new ResultClickHandler(), new ResultMenuHandler());

        ((RecyclerView)findViewCached(R.id.resultlist)).setAdapter(adapter);
        // After a rebuild the last opened position is scrolled into view. In dual pane it is
        // reopened through post(), which queues the call on the main thread so it runs after this
        // method returns and the new adapter is set.
        if (selectedPosition != -1) {
            ((RecyclerView)findViewCached(R.id.resultlist)).scrollToPosition(selectedPosition);
            if (dualPane) {
                ((RecyclerView)findViewCached(R.id.resultlist)).post(() -> openResult((SortableItem) adapter.getItem(selectedPosition)));
            }
        }
    }

    /**
     * In dual pane, loads the item into the embedded pane and does nothing if that pane is
     * missing. Otherwise it shows a new detail dialog with KeyName FindViewItem, the key
     * registered in onViewCreated.
     */
    public final void openResult(SortableItem result) {
        if (dualPane) {
            ItemDetailFragment itemDetailFragment = (ItemDetailFragment)getChildFragmentManager().findFragmentById(R.id.finddetails);
            if (itemDetailFragment != null) {
                itemDetailFragment.loadItem(result.itemId);
            }
        } else {
            ItemDetailFragment detailFragment = new ItemDetailFragment();
            detailFragment.setArguments(AppUtils.bundleOf(new Pair<>("KeyName", "FindViewItem"), new Pair<>("ItemID", result.itemId)));
            detailFragment.show(getParentFragmentManager(), "view");
        }
    }
}
