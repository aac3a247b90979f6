/*
 * Dialog that edits one field definition: its name, its edit type and the slot it goes in.
 * onViewCreated sets up the toolbar and fills the slot spinner from the AvailFields argument. For
 * an existing field it also prefills the views from the arguments. OkMenuListener checks the name,
 * stores resultCode and resultBundle, then dismisses the dialog. findCachedView caches view
 * lookups in viewCache, which onDestroyView empties.
 */
package app.ui;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.briderio.pifile.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import m3.AppUtils;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class FieldEditorFragment
  extends BaseResultDialog
{
  public final LinkedHashMap viewCache = new LinkedHashMap();
  
  public final Lazy resultKeyLazy = LazyKt.lazy(new Function0() {
    @Override
    public Object invoke()
    {
      // Without a KeyName argument, the literal "KeyName" becomes the result key.
      return requireArguments().getString("KeyName", "KeyName");
    }
  });
  
  /**
   * Holds the 1-based slot numbers as strings, in spinner order; the OK handler parses the
   * selected one back and subtracts 1.
   */
  public final ArrayList<String> fieldNumbers = new ArrayList();
  
  @Override
  public int getLayoutId()
  {
    return R.layout.fieldeditor;
  }
  
  @Override
  public String getResultKey()
  {
    return (String)this.resultKeyLazy.getValue();
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    Intrinsics.checkNotNullParameter(view, "view");
    ((Toolbar)findCachedView(R.id.toolbar)).setTitle(R.string.typemgr);
    ((Toolbar)findCachedView(R.id.toolbar)).setNavigationIcon(R.drawable.ic_clear_black_24dp);
    ((Toolbar)findCachedView(R.id.toolbar)).setNavigationOnClickListener(new ClickHandler(3, this));
    ((Toolbar)findCachedView(R.id.toolbar)).inflateMenu(R.menu.ok);
    ((Toolbar)findCachedView(R.id.toolbar)).setOnMenuItemClickListener(new OkMenuListener());
    Iterable<Integer> availFields = requireArguments().getIntegerArrayList("AvailFields");
    // A missing AvailFields list is treated as empty, which leaves the slot spinner with no
    // entries.
    Iterator<Integer> iterator = (availFields == null ? new ArrayList<Integer>() : availFields).iterator();
    while (iterator.hasNext())
    {
      Integer fieldNo = iterator.next();
      // -1 marks an entry that is not offered
      if (fieldNo == null || fieldNo.intValue() != -1) {
        // Slots are stored 0-based but shown 1-based, so slot 0 appears as "1" and slot 4 as "5".
        this.fieldNumbers.add(String.valueOf(fieldNo.intValue() + 1));
      }
    }
    ArrayAdapter adapter = new ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, this.fieldNumbers);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    ((Spinner)findCachedView(R.id.availfields)).setAdapter(adapter);
    ((Spinner)findCachedView(R.id.availfields)).setSelection(0);
    // Prefilling only when there is no saved state keeps the user's edits after recreation.
    // NewField defaults to true, so without that key nothing is prefilled. FieldNo is used
    // directly as a spinner position here.
    if ((savedInstanceState == null) && (!requireArguments().getBoolean("NewField", true)))
    {
      ((TextInputEditText)findCachedView(R.id.nameedit)).setText((CharSequence)new SpannableStringBuilder(requireArguments().getString("Name")));
      ((Spinner)findCachedView(R.id.edittype)).setSelection(requireArguments().getInt("EditType", 0));
      ((Spinner)findCachedView(R.id.availfields)).setSelection(requireArguments().getInt("FieldNo", 0));
    }
    ((TextInputEditText)findCachedView(R.id.nameedit)).requestFocus();
  }
  
  /**
   * The toolbar's OK: the field's name, input kind (EditType), slot (FieldNo, 0-based) and
   * PosIndex go out under the KeyName key when the dialog closes. A blank name is refused.
   */
  public final class OkMenuListener implements Toolbar.OnMenuItemClickListener
  {
    @Override
    public boolean onMenuItemClick(MenuItem menuItem)
    {
      // Returning false leaves other menu items to other handlers.
      if (menuItem.getItemId() != R.id.ok) {
        return false;
      }
      String name = String.valueOf(((TextInputEditText)findCachedView(R.id.nameedit)).getText());
      // A name of only whitespace counts as blank. Returning true consumes the click and keeps the
      // dialog open for a correction.
      if (StringsKt.isBlank(name)) {
        Snackbar.make(findCachedView(R.id.nameedit), R.string.nameblank, Snackbar.LENGTH_LONG).show();
        return true;
      }
      // The slot spinner shows field numbers 1-based.
      int fieldNo = Integer.parseInt((String)((Spinner)findCachedView(R.id.availfields)).getSelectedItem()) - 1;
      // -1 is the value of Activity.RESULT_OK.
      resultCode = -1;
      resultBundle = AppUtils.bundleOf(
          new Pair<>("Name", name),
          new Pair<>("EditType", ((Spinner)findCachedView(R.id.edittype)).getSelectedItemPosition()),
          new Pair<>("FieldNo", fieldNo),
          new Pair<>("PosIndex", requireArguments().getInt("PosIndex", -1)));
      // resultCode and resultBundle must be set before dismiss so the result is ready when the
      // dialog closes.
      dismiss();
      return true;
    }
  }

  /**
   * Checks viewCache first. On a miss it searches the fragment's root view and caches only
   * non-null results, so a lookup made before the view exists, or for an absent id, returns null
   * and is tried again next time.
   */
  public View findCachedView(int id)
  {
    Object found = this.viewCache;
    Object cached = (View)((LinkedHashMap)found).get(Integer.valueOf(id));
    Object result = cached;
    if (cached == null)
    {
      found = getView();
      if (found != null)
      {
        found = ((View)found).findViewById(id);
      }
      else
      {
        found = null;
      }
      result = found;
      if (found != null)
      {
        ((LinkedHashMap)this.viewCache).put(Integer.valueOf(id), found);
        result = found;
      }
    }
    return (View)result;
  }
  
  @Override
  public void clearCache()
  {
    ((LinkedHashMap)this.viewCache).clear();
  }
  
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Emptying the cache after the view is destroyed stops a later view from getting views of the
    // old hierarchy.
    clearCache();
  }
}
