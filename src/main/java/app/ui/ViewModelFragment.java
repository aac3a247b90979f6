package app.ui;

import java.util.LinkedHashMap;

public class ViewModelFragment extends androidx.fragment.app.Fragment {
    public final LinkedHashMap viewCache = new LinkedHashMap<>();
    public final kotlin.Lazy viewModelHolder = kotlin.LazyKt.lazy(new ViewModelSupplier());

    private final class ViewModelSupplier extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
        ViewModelSupplier() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return (DataViewModel) new androidx.lifecycle.ViewModelProvider(ViewModelFragment.this.requireActivity()).get(DataViewModel.class);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public final void resetRunningState() {
        if (getViewModel().statusLive.getValue() == AppState.RUNNING) {
            getViewModel().statusLive.setValue(AppState.LOCALDIALOG);
        }
    }

    public final void setRunningState() {
        getViewModel().statusLive.setValue(AppState.RUNNING);
    }

    /** setRunningState under the name the result handlers call. */
    public final void i0() {
        setRunningState();
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    public final DataViewModel getViewModel() {
        return (DataViewModel) viewModelHolder.getValue();
    }

    /**
     * The category row menu listener under the names MenuItemHandler implements; MainFragment
     * inherits these member types, so MainFragment.OnItemMenuListener names this one.
     */
    public interface OnItemMenuListener extends com.briderio.pifile.MainFragment.OnCatBtnClickListener {
        boolean onItemSelected(int groupIndex, android.view.MenuItem item);

        @Override
        default boolean onCatBtnClick(int groupIndex, android.view.MenuItem item) {
            return onItemSelected(groupIndex, item);
        }
    }

    /** The item row menu listener under the names MenuItemHandler implements. */
    public interface OnChildMenuListener extends com.briderio.pifile.MainFragment.OnMoreBtnClickListener {
        boolean onChildSelected(int groupIndex, int childIndex, android.view.MenuItem item);

        @Override
        default boolean onChildClick(int groupIndex, int childIndex, android.view.MenuItem item) {
            return onChildSelected(groupIndex, childIndex, item);
        }
    }
}
