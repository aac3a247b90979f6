/*
 * Base fragment that gives subclasses the activity-scoped DataViewModel, created lazily on first
 * use, and a view cache that is emptied when the view is destroyed. It also switches the view
 * model's status between RUNNING and LOCALDIALOG.
 */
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
            return new androidx.lifecycle.ViewModelProvider(ViewModelFragment.this.requireActivity()).get(DataViewModel.class);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * Only RUNNING becomes LOCALDIALOG, and any other status is left as it is; setRunningState
     * below sets RUNNING unconditionally.
     */
    public final void resetRunningState() {
        if (getViewModel().statusLive.getValue() == AppState.RUNNING) {
            getViewModel().statusLive.setValue(AppState.LOCALDIALOG);
        }
    }

    public final void setRunningState() {
        getViewModel().statusLive.setValue(AppState.RUNNING);
    }

    /**
     * Open to overriding; onDestroyView calls it after super.onDestroyView().
     */
    public void clearViewCache() {
        viewCache.clear();
    }

    public final DataViewModel getViewModel() {
        return (DataViewModel) viewModelHolder.getValue();
    }
}
