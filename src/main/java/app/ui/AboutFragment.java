package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.briderio.pifile.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;

import app.dialog.TimestampCalendar;

import androidx.core.text.HtmlCompat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AboutFragment extends DialogFragment {
    /**
     * Maps view ids to views of the current hierarchy. It must be emptied when the view is
     * destroyed, so that a recreated view never gets stale references.
     */
    public final LinkedHashMap viewCache;
    /**
     * Resolves the DataViewModel from the hosting activity on the first getValue(), so it must not
     * be read before the fragment is attached.
     */
    public final kotlin.Lazy viewModelProvider;


    public AboutFragment() {
        super();
        this.viewCache = new LinkedHashMap<>();

        final class ViewModelSupplier extends Lambda implements Function0 {
            ViewModelSupplier() {
                super(0);
            }

            @Override
            public final Object invoke() {
                return (DataViewModel) new ViewModelProvider(AboutFragment.this.requireActivity()).get(DataViewModel.class);
            }
        }

        this.viewModelProvider = kotlin.LazyKt.lazy(new ViewModelSupplier());
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.aboutdlg, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.viewCache.clear();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        String years;
        Intrinsics.checkNotNullParameter(view, "view");
        ((Toolbar) findCachedView(R.id.toolbar)).setTitle(R.string.app_name);
        ((Toolbar) findCachedView(R.id.toolbar)).setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        ((Toolbar) findCachedView(R.id.toolbar)).setNavigationOnClickListener(new ClickHandler(0, this));
        // Makes plain web addresses in the weblink text tappable.
        Linkify.addLinks((TextView) findCachedView(R.id.weblink), Linkify.WEB_URLS);
        TextView privacyLink = (TextView) findCachedView(R.id.privacylink);
        String privacyText = getString(R.string.privacylink);
        // The privacylink string is HTML. API 24 and later go through HtmlCompat.fromHtml in compact mode, and
        // older versions use the one-argument fromHtml.
        privacyLink.setText(Build.VERSION.SDK_INT >= 24 ? HtmlCompat.fromHtml(privacyText, HtmlCompat.FROM_HTML_MODE_COMPACT) : Html.fromHtml(privacyText));
        ((TextView) findCachedView(R.id.privacylink)).setMovementMethod(new LinkMovementMethod());
        try {
            // Reads the app's own package to get its versionName. If the lookup fails, the version
            // view keeps the text the layout gives it.
            PackageInfo packageInfo = requireActivity().getPackageManager().getPackageInfo("com.briderio.pifile", 0);
            ((TextView) findCachedView(R.id.version))
                    .setText(getString(R.string.version, packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException unused) {
        }

        // Both calendars are cut to midnight before their year is read, and only the year is used.
        // A year at or below the start year shows that year alone. A later year gives a range of
        // the form "start - current".
        Calendar calendar = new TimestampCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.get(Calendar.YEAR) <= 2010) {
            years = "2010";
        } else {
            Object[] args = new Object[2];
            args[0] = 2010;
            Calendar today = new TimestampCalendar();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            args[1] = today.get(Calendar.YEAR);
            years = String.format("%d - %d", Arrays.copyOf(args, 2));
        }
        ((TextView) findCachedView(R.id.cp)).setText(getString(R.string.cpmsg, years));
        ((TextView) findCachedView(R.id.demomsg)).setVisibility(!((DataViewModel) this.viewModelProvider.getValue()).demoMode ? View.GONE : View.VISIBLE);
    }

    public final View findCachedView(int id) {
        // A cache miss searches getView(). Before the view exists, or after it is gone, getView()
        // is null and the method returns null without caching. Unknown ids are not cached either,
        // so each later call searches again.
        View view = (View) this.viewCache.get(id);
        if (view == null && (view = getView()) != null) {
            view = view.findViewById(id);
            if (view != null) {
                this.viewCache.put(id, view);
            } else {
                view = null;
            }
        }
        return view;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        super.onDismiss(dialog);
        // A target fragment, if one is set, receives RESULT_OK with null data under its target
        // request code.
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        }
        // This empty-bundle result is sent on every dismissal, with or without a target fragment,
        // so any listener for "About" learns that the dialog closed.
        getParentFragmentManager().setFragmentResult("About", new Bundle());
    }
}
