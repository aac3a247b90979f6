/*
 * Fills the item edit form each time the view model's status reaches the one state it acts on. It
 * sets the name, the icon and its click handler, and one visible slot per field of the fragment's
 * type with its hint and input type. It also sets the note. Values come from the item held in
 * itemRef and are decoded through the repository's text codec; with no item loaded, only the
 * slots, hints and icon are set. The observer may run more than once, and each run writes the same
 * values again.
 */
package app.ui;

import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageButton;

import androidx.lifecycle.Observer;

import com.briderio.pifile.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import m3.AppUtils;
import kotlin.jvm.internal.Ref;

public final class ItemEditObserver implements Observer {
    public final ItemEditFragment fragment;
    public final Ref.ObjectRef itemRef;
    public final View view;

    @Override
    public final void onChanged(Object obj) {
        AppState state = (AppState) obj;
        // Null states and all other states are ignored.
        if (state == null || state.ordinal() != 3) {
            return;
        }
        PiFileStore piFile = fragment.getViewModel().repository;
        long typeId = fragment.typeId;
        // The lookup uses the fragment's current typeId, so onViewCreated must resolve it before
        // registering this observer. A null type leaves every field slot as the layout has it.
        ItemType itemType = piFile.getDb().getType(typeId, piFile.textCodec);
        if (itemRef.element != null) {
            ((TextInputEditText) fragment.findCachedView(R.id.nameedit))
                    .setText(new SpannableStringBuilder(fragment.getViewModel().repository.decodeText(((ItemRecord) itemRef.element).name)));
        }
        // A new item with nothing loaded takes DefImageID from the arguments, defaulting to 7. A copy has a
        // loaded item, so it keeps that item's image. The index must be valid for
        // AppUtils.iconIds.
        if (fragment.isNew && itemRef.element == null) {
            fragment.imageIndex = fragment.requireArguments().getInt("DefImageID", 7);
        } else {
            Object obj3 = itemRef.element;
            if (obj3 != null) {
                fragment.imageIndex = ((ItemRecord) obj3).imageId;
            }
        }
        ((ImageButton) fragment.findCachedView(R.id.imgbtn)).setImageResource(AppUtils.iconIds[fragment.imageIndex]);
        ((ImageButton) fragment.findCachedView(R.id.imgbtn)).setOnClickListener(new ClickDispatcher(2, fragment));
        if (itemType != null) {
            Iterable fields = itemType.fields;
            if (fields != null) {
                int index = 0;
                for (TypeField field : (Iterable<TypeField>) fields) {
                    // The slot index counts the type's fields in iteration order, which is the
                    // order saveItem reads them back. Every visible field shares the fragment's
                    // focusListener.
                    View findViewById = view.findViewById(fragment.editIds[index]);
                    TextInputEditText textInputEditText2 = (TextInputEditText) findViewById;
                    textInputEditText2.setVisibility(View.VISIBLE);
                    textInputEditText2.setOnFocusChangeListener(fragment.focusListener);
                    TextInputLayout textInputLayout = (TextInputLayout) view.findViewById(fragment.layoutIds[index]);
                    textInputLayout.setVisibility(View.VISIBLE);
                    textInputLayout.setHint(field.fieldName);
                    String str;
                    if (itemRef.element != null) {
                        // The stored value is picked by fieldOrder, not by slot, so slot k shows
                        // entry fields[fieldOrder] of the loaded item.
                        str = fragment.getViewModel().repository.decodeText(((ItemRecord) itemRef.element).fields[field.fieldOrder]);
                    } else {
                        str = "";
                    }
                    int fieldType = field.fieldType;
                    // Any other fieldType keeps the layout's input type.
                    if (fieldType == 0) {
                        textInputEditText2.setInputType(InputType.TYPE_CLASS_TEXT);
                    } else if (fieldType == 1) {
                        textInputEditText2.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else if (fieldType == 3) {
                        textInputEditText2.setInputType(InputType.TYPE_CLASS_PHONE);
                    } else if (fieldType == 4) {
                        textInputEditText2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    } else if (fieldType == 2) {
                        textInputEditText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    }
                    // Empty values are not written, so text already in the field, such as text
                    // restored after recreation, is not cleared.
                    if (str.length() > 0) {
                        textInputEditText2.setText(new SpannableStringBuilder(str));
                    }
                    index++;
                }
            }
        }
        ItemRecord item = (ItemRecord) itemRef.element;
        // The note is set only when the loaded item has one; otherwise the note field keeps its
        // current text.
        if ((item != null ? item.note : null) != null) {
            ((TextInputEditText) fragment.findCachedView(R.id.noteedit))
                    .setText(new SpannableStringBuilder(fragment.getViewModel().repository.decodeText(((ItemRecord) itemRef.element).note)));
        }
    }

    public ItemEditObserver(ItemEditFragment itemEditFragment, Ref.ObjectRef itemRef, View view) {
        this.fragment = itemEditFragment;
        this.itemRef = itemRef;
        this.view = view;
    }
}
