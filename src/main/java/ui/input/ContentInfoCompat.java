package ui.input;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputContentInfo;

/**
 * On API 25+ this is backed by a framework InputContentInfo; on older versions a plain holder is
 * used instead.
 */
public final class ContentInfoCompat {

    public static final class InputContentInfoApi25 implements ContentInfoImpl {
        public final InputContentInfo inputContentInfo;

        /**
         * obj must be an InputContentInfo, or the cast throws.
         */
        public InputContentInfoApi25(Object obj) {
            this.inputContentInfo = (InputContentInfo) obj;
        }

        public InputContentInfoApi25(Uri uri, ClipDescription clipDescription, Uri uri2) {
            this.inputContentInfo = new InputContentInfo(uri, clipDescription, uri2);
        }

        @Override
        public final ClipDescription getDescription() {
            return this.inputContentInfo.getDescription();
        }

        @Override
        public final Object getInputContentInfo() {
            return this.inputContentInfo;
        }

        @Override
        public final Uri getContentUri() {
            return this.inputContentInfo.getContentUri();
        }

        @Override
        public final void requestPermission() {
            this.inputContentInfo.requestPermission();
        }

        @Override
        public final Uri getLinkUri() {
            return this.inputContentInfo.getLinkUri();
        }
    }

    /**
     * This holder is used below API 25. It has no framework object, so getInputContentInfo returns
     * null and requestPermission does nothing.
     */
    public static final class InputContentInfoStub implements ContentInfoImpl {
        /**
         * Holds the content URI that getContentUri returns.
         */
        public final Uri contentDescription;
        public final ClipDescription description;
        public final Uri linkUri;

        @Override
        public final void requestPermission() {
        }

        public InputContentInfoStub(Uri uri, ClipDescription clipDescription, Uri uri2) {
            this.contentDescription = uri;
            this.description = clipDescription;
            this.linkUri = uri2;
        }

        @Override
        public final ClipDescription getDescription() {
            return this.description;
        }

        @Override
        public final Object getInputContentInfo() {
            return null;
        }

        @Override
        public final Uri getContentUri() {
            return this.contentDescription;
        }

        @Override
        public final Uri getLinkUri() {
            return this.linkUri;
        }
    }

    public interface ContentInfoImpl {
        ClipDescription getDescription();

        Object getInputContentInfo();

        Uri getContentUri();

        void requestPermission();

        Uri getLinkUri();
    }

    public final ContentInfoImpl info;

    public ContentInfoCompat(Uri uri, ClipDescription clipDescription, Uri uri2) {
        // The backing type is fixed at construction, based on the running API level.
        if (Build.VERSION.SDK_INT >= 25) {
            this.info = new InputContentInfoApi25(uri, clipDescription, uri2);
        } else {
            this.info = new InputContentInfoStub(uri, clipDescription, uri2);
        }
    }

    /**
     * This always uses the API 25 wrapper, whatever the running version is.
     */
    public ContentInfoCompat(InputContentInfoApi25 inputContentInfoApi25) {
        this.info = inputContentInfoApi25;
    }
}
