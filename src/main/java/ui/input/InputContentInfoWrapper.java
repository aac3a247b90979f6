/*
 * Gives input-method content a single ContentInfoImpl view, so callers read the content URI,
 * description and link URI the same way on any API level. On API 25 and up the implementation
 * delegates to the framework InputContentInfo. Below that a stub just holds the three values: its
 * requestPermission does nothing and it returns null for the framework object. The three-argument
 * constructor picks one at run time, and the other constructor takes an already built
 * framework-backed implementation.
 */
package ui.input;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoWrapper {

    /**
     * Delegates every call to the framework object, so it must only be created on API 25 or later.
     */
    public static final class InputContentInfoApi25 implements ContentInfoImpl {
        public final InputContentInfo inputContentInfo;

        /**
         * inputContentInfo must be an InputContentInfo, or the cast throws.
         */
        public InputContentInfoApi25(Object inputContentInfo) {
            this.inputContentInfo = (InputContentInfo) inputContentInfo;
        }

        public InputContentInfoApi25(Uri contentUri, ClipDescription description, Uri linkUri) {
            // Builds a new framework object from the three values.
            this.inputContentInfo = new InputContentInfo(contentUri, description, linkUri);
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
     * Used below API 25, where it just returns the values it was given.
     */
    public static final class InputContentInfoStub implements ContentInfoImpl {
        public final Uri contentUri;
        public final ClipDescription description;
        public final Uri linkUri;

        /**
         * Does nothing; onCommitContent only requests permission on API 25 and above.
         */
        @Override
        public final void requestPermission() {
        }

        public InputContentInfoStub(Uri contentUri, ClipDescription description, Uri linkUri) {
            this.contentUri = contentUri;
            this.description = description;
            this.linkUri = linkUri;
        }

        @Override
        public final ClipDescription getDescription() {
            return this.description;
        }

        @Override
        public final Object getInputContentInfo() {
            // There is no framework object on these API levels.
            return null;
        }

        @Override
        public final Uri getContentUri() {
            return this.contentUri;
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

    /**
     * Chosen once at construction and never reassigned.
     */
    public final ContentInfoImpl info;

    public InputContentInfoWrapper(Uri contentUri, ClipDescription description, Uri linkUri) {
        // 25 is the API level of N_MR1.
        if (Build.VERSION.SDK_INT >= 25) {
            this.info = new InputContentInfoApi25(contentUri, description, linkUri);
        } else {
            this.info = new InputContentInfoStub(contentUri, description, linkUri);
        }
    }

    public InputContentInfoWrapper(InputContentInfoApi25 info) {
        this.info = info;
    }
}
