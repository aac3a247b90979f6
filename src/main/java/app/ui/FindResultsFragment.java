package app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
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

public final class FindResultsFragment extends BaseResultDialog {
    public static final int START_INDEX = 0;
    public FindResultsAdapter adapter;
    public final LinkedHashMap viewCache = new LinkedHashMap();
    public int selectedPosition = -1;
    public boolean dualPane;
    public final v2.c viewModelHolder = new v2.c<>(new ResultsViewModelSupplier());

    private final class ResultsViewModelSupplier extends e3.g_2 implements d3.a_2 {
        ResultsViewModelSupplier() {
            super(0);
        }

        @Override
        public final Object b() {
            return (DataViewModel) new androidx.lifecycle.g0_2(FindResultsFragment.this.X()).a(DataViewModel.class);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.findcontent;
    }

    @Override
    public final void S(View view, Bundle savedInstanceState) {
        ((Toolbar)findViewCached(R.id.toolbar)).setTitle(R.string.findresults);
        ((Toolbar)findViewCached(R.id.toolbar)).setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        ((Toolbar)findViewCached(R.id.toolbar)).setNavigationOnClickListener(new ClickHandler2(0, this));

        boolean booleanValue = q().getBoolean(R.bool.dualpane);
        dualPane = booleanValue;
        if (booleanValue && k().C(R.id.finddetails) == null) {
            androidx.fragment.app.p_2 detailFragment = new ItemDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("DualPane", dualPane);
            detailFragment.c0(bundle);
            androidx.fragment.app.g0_2 fragmentManager = k();
            androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
            transaction.c(R.id.finddetails, detailFragment, null, 1);
            transaction.f();
        }
        ((RecyclerView)findViewCached(R.id.resultlist)).setHasFixedSize(true);
        RecyclerView resultList = (RecyclerView)findViewCached(R.id.resultlist);
        Z();
        resultList.setLayoutManager(new LinearLayoutManager(1));

        AppUtils.setFragmentResultListener(this, "FindEditItem", new ItemFindResultCallback(this));
        AppUtils.setFragmentResultListener(this, "FindEditCategory", new CategoryAddedCallback(this));
        AppUtils.setFragmentResultListener(this, "FindViewItem", new ItemAddedCallback(this));

        this.getViewModel().dataLive.e(this.v(), new ClickListenerAdapter(4, this));
    }

    @Override
    public final void J() {
        super.J();
        clearCache();
    }

    @Override
    public final void clearCache() {
        viewCache.clear();
    }

    public final View findViewCached(int id) {
        LinkedHashMap map = viewCache;
        View view = (View)map.get(id);
        if (view == null) {
            View root = I;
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
        return (DataViewModel)viewModelHolder.a();
    }

    public final void filterResults(String pattern) {
        ArrayList list = new ArrayList();
        ItemDetailFragment itemDetailFragment = (ItemDetailFragment)k().C(R.id.finddetails);
        if (itemDetailFragment != null) {
            itemDetailFragment.clearHeader();
        }

        Iterable categories = (Iterable)((CategoryList)getViewModel().dataLive.d()).categories;
        Iterator categoryIterator = categories.iterator();
        while(categoryIterator.hasNext()) {
            CategoryRecord it = (CategoryRecord)categoryIterator.next();
            if (l3.e_2.z0(it.name, pattern, true)) {
                SortableItem categoryResult = new SortableItem(it.name, it.imageId);
                categoryResult.modifiedTime = it.id;
                list.add(categoryResult);
            }

            Iterable items = (Iterable)((CategoryList)getViewModel().dataLive.d()).itemsOf(it);
            Iterator itemIterator = items.iterator();

            while(itemIterator.hasNext()) {
                Attachment af = (Attachment)itemIterator.next();
                if(l3.e_2.z0(af.name, pattern, true)){
                    //Search in item names
                    SortableItem itemResult = new SortableItem(af.name, af.imageId);
                    itemResult.label = it.name;
                    itemResult.createdTime = af.id;
                    list.add(itemResult);
                }else{
                    //Search in item data
                    ItemRecord item = getViewModel().repository.getItem(af.id);
                    if (item == null) {
                        continue;
                    }
                    //Search in fields
                    boolean found = false;
                    for (int i = 0; i < 10; ++i) {
                        try{
                            if (l3.e_2.z0(getViewModel().repository.decodeText(item.fieldValues[i]), pattern, true)) {
                                SortableItem fieldResult = new SortableItem(af.name, af.imageId);
                                fieldResult.label = it.name;
                                fieldResult.createdTime = af.id;
                                list.add(fieldResult);
                                    found = true;
                                    break;
                            }
                        }catch(Exception e){
                            if(!(e instanceof UnsupportedEncodingException)&&!(e instanceof IllegalBlockSizeException)&&!(e instanceof BadPaddingException)){
                                throw e;
                            }else{
                                androidx.fragment.app.q_2.p(e, this.l(), 0);
                            }
                        }
                    }
                    //Search in notes
                    if (!found) {
                        try {
                            if (l3.e_2.z0(getViewModel().repository.decodeText(item.notes), pattern, true)) {
                                SortableItem notesResult = new SortableItem(af.name, af.imageId);
                                notesResult.label = it.name;
                                notesResult.createdTime = af.id;
                                list.add(notesResult);
                            }
                        }catch(Exception e){
                            if(!(e instanceof UnsupportedEncodingException)&&!(e instanceof IllegalBlockSizeException)&&!(e instanceof BadPaddingException)){
                                throw e;
                            }else{
                                androidx.fragment.app.q_2.p(e, this.l(), 0);
                            }
                        }
                    }
                }
            }
        }

        final class ResultClickHandler extends e3.g_2 implements d3.p_2 {
            ResultClickHandler() {
                super(2);
            }

            @Override
            public final Object c(Object view, Object itemObject) {
                int position = ((Number)itemObject).intValue();
                SortableItem sfi = (SortableItem) adapter.getItem(position);
                if (sfi.createdTime != -1L) {
                    selectedPosition = position;
                    openResult(sfi);
                } else {
                    resultCode = -1;
                    resultBundle = AppUtils.bundleOf(new v2.a_2<>("CategoryID", sfi.modifiedTime));
                    f0(false, false);
                }
                return v2.e_2.a;
            }
        }

        final class ResultMenuHandler extends e3.g_2 implements d3.p_2 {
            ResultMenuHandler() {
                super(2);
            }

            @Override
            public final Object c(Object anchor, Object positionObject) {
                View view = (View)anchor;
                int intValue = ((Number)positionObject).intValue();

                androidx.appcompat.widget.x0 popupMenu = new androidx.appcompat.widget.x0(Z(), view);
                popupMenu.a(R.menu.editmenu);
                popupMenu.d = new FindItemMenuListener(FindResultsFragment.this, intValue);
                // Show the popup; it can only be shown when it has an anchor view
                androidx.appcompat.view.menu.i_2 popupHelper = popupMenu.c;
                boolean shown;
                if (!popupHelper.b()) {
                    shown = false;
                    if (popupHelper.f != null) {
                        popupHelper.d(0, 0, false, false);
                        shown = true;
                    }
                } else {
                    shown = true;
                }
                if (!shown) {
                    throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
                }
                return v2.e_2.a;
            }
        }

        adapter = new FindResultsAdapter(this.Z(), list, new ResultClickHandler(), new ResultMenuHandler());

        ((RecyclerView)findViewCached(R.id.resultlist)).setAdapter(adapter);
        if (selectedPosition != -1) {
            ((RecyclerView)findViewCached(R.id.resultlist)).Z(selectedPosition);
            if (dualPane) {
                ((RecyclerView)findViewCached(R.id.resultlist)).post((new androidx.activity.b_2(4, this)));
            }
        }
    }

    public final void openResult(SortableItem sfi) {
        if (dualPane) {
            ItemDetailFragment itemDetailFragment = (ItemDetailFragment)k().C(R.id.finddetails);
            if (itemDetailFragment != null) {
                itemDetailFragment.loadItem(sfi.createdTime);
            }
        } else {
            ItemDetailFragment detailFragment = new ItemDetailFragment();
            detailFragment.c0(AppUtils.bundleOf(new v2.a_2<>("KeyName", "FindViewItem"), new v2.a_2<>("ItemID", sfi.createdTime)));
            detailFragment.k0(p(), "view");
        }
    }
}
