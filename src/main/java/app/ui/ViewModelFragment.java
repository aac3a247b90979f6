package app.ui;

import java.util.LinkedHashMap;

public class ViewModelFragment extends androidx.fragment.app.p_2 {
    public final LinkedHashMap viewCache = new LinkedHashMap<>();
    public final v2.c viewModelHolder = new v2.c<>(new ViewModelSupplier());

    private final class ViewModelSupplier extends e3.g_2 implements d3.a_2 {
        ViewModelSupplier() {
            super(0);
        }

        @Override
        public final Object b() {
            return (DataViewModel) new androidx.lifecycle.g0_2(ViewModelFragment.this.X()).a(DataViewModel.class);
        }
    }

    @Override
    public void J() {
        G = true;
        clearViewCache();
    }

    public final void resetRunningState() {
        if (getViewModel().statusLive.d() == AppState.RUNNING) {
            getViewModel().statusLive.j(AppState.LOCALDIALOG);
        }
    }

    public final void setRunningState() {
        getViewModel().statusLive.j(AppState.RUNNING);
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    public final DataViewModel getViewModel() {
        return (DataViewModel) viewModelHolder.a();
    }
}
