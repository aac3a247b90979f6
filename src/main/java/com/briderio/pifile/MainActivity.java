/*
 * Main screen of the app: a drawer layout whose navigation menu lists the stored collections and
 * switches the loaded one, with a MainFragment as the main content. onCreate sets up the toolbar
 * and drawer, then reaches initMainScreen in one of two ways: directly, or below Android Q after
 * the storage permission is granted. It skips that call while a legacy data file waits for
 * migration. initMainScreen copies old settings into the default preferences, picks demo or full
 * mode by looking for a separate full-key activity, and binds the drawer menu to the view model's
 * collection list. The lazily created DataViewModel is the state shared by the drawer, back and
 * destroy handling.
 */
package com.briderio.pifile;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteClosable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import kotlin.Lazy;
import kotlin.Pair;

import app.dialog.MessageDialogFragment;

import kotlin.jvm.functions.Function0;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import pub.devrel.easypermissions.helper.PermissionHelper;

import kotlin.jvm.internal.Lambda;

import app.ui.ActivationResultHandler;
import app.ui.CollectionEditFragment;
import app.ui.CollectionRecord;
import app.ui.DataViewModel;
import app.ui.ManageCollectionsFragment;
import app.ui.MigrateFragment;
import app.ui.ItemDatabase;
import app.ui.PiFileStore;
import app.ui.TypeEditFragment;

import m3.AppUtils;

public final class MainActivity extends AppCompatActivity
  implements NavigationView.OnNavigationItemSelectedListener {
  /**
   * Cache of views by resource id, filled by findViewByIdCached; keys are boxed ints.
   */
  public final LinkedHashMap viewById;
  /**
   * True when onCreate ran without saved state, so initMainScreen adds the MainFragment only then;
   * after recreation the FragmentManager restores the fragment tagged "main" itself.
   */
  public boolean isFirstLaunch;
  /**
   * Holds the DataViewModel until its first use; see the constructor.
   */
  public final Lazy viewModelHolder;
  /**
   * Starts the full-key check activity; its result goes to the ActivationResultHandler registered
   * in the constructor.
   */
  public final ActivityResultLauncher resultLauncher;

  /**
   * EasyPermissions calls this method again once request code 101 is fully granted, so a grant
   * leads back into the first branch and on to initMainScreen.
   */
  @AfterPermissionGranted(101)
  private final void checkStoragePermission() {
    if (EasyPermissions.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
      this.initMainScreen();
    } else {
      String askStorage = this.getString(R.string.askstorage);
      String[] requested = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
      PermissionHelper permissionsHelper = PermissionHelper.newInstance(this);
      // If the storage prompt string is null, the library's default rationale text is used.
      String rationale = askStorage != null ? askStorage : permissionsHelper.getContext().getString(R.string.rationale_ask);
      String positiveButton = permissionsHelper.getContext().getString(android.R.string.ok);
      String negativeButton = permissionsHelper.getContext().getString(android.R.string.cancel);
      int requestCode = 101;
      String[] perms = requested.clone();
      if (EasyPermissions.hasPermissions(permissionsHelper.getContext(), perms.clone())) {
        // Already granted: report every permission as granted.
        String[] granted = perms.clone();
        // Zero is PackageManager.PERMISSION_GRANTED, so the default-filled array marks each entry
        // as granted.
        EasyPermissions.onRequestPermissionsResult(
          requestCode,
          granted,
          new int[granted.length],
          permissionsHelper.getHost()
        );
      } else {
        String[] toRequest = perms.clone();
        int count = toRequest.length;

        boolean needsRationale;
        // A rationale is needed if the system asks for one for any single permission; the labelled
        // block is left at the first match.
        search: {
          for (int i = 0; i < count; ++i) {
            if (permissionsHelper.shouldShowRequestPermissionRationale(toRequest[i])) {
              needsRationale = true;
              break search;
            }
          }

          needsRationale = false;
        }

        // With a rationale, the request follows the user's acceptance of the dialog; otherwise the
        // system prompt appears at once.
        if (needsRationale)
          permissionsHelper.showRequestPermissionRationale(rationale, positiveButton, negativeButton, -1, requestCode, toRequest);
        else
          permissionsHelper.directRequestPermissions(requestCode, toRequest);
      }
    }
  }

  /**
   * Adds the main page, settles demo or full mode and binds the drawer menu to the collection
   * list.
   */
  public final void initMainScreen() {
    FragmentManager fm;
    int containerId;
    MainFragment mainPage;
    if (this.isFirstLaunch) {
      fm = this.getSupportFragmentManager();
      FragmentTransaction transaction = fm.beginTransaction();
      containerId = R.id.rootlayout;
      mainPage = new MainFragment();
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.add(containerId, mainPage, "main");
      transaction.commit();
    }

    PackageManager packageManager = this.getPackageManager();
    Intent intent = new Intent("android.intent.action.MAIN");
    intent.addCategory("android.intent.category.INFO");
    ComponentName componentName = new ComponentName(
            "com.briderio.pifile.fullkey",
            "com.briderio.pifile.fullkey.CheckActivity");
    intent.setComponent(componentName);
    // resolveActivity returns null when no installed app provides the full-key CheckActivity, and
    // that case selects demo mode below.
    ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // Copy the settings from the old preference file once.
    if (prefs.getInt("Version", 0) == 0) {
      // Each key keeps its old value or, if it is absent there, a default such as PwdLen 10;
      // writing Version 101 makes later calls skip this block.
      SharedPreferences sharedPrefs = this.getSharedPreferences(
              "AndroidPIFileConfigs",
              Context.MODE_PRIVATE);
      SharedPreferences.Editor e = prefs.edit();
      e.putBoolean("LockAuto", sharedPrefs.getBoolean("LockAuto", true));
      e.putBoolean("FullCheck", sharedPrefs.getBoolean("FullCheck", false));
      e.putInt("PwdLen", sharedPrefs.getInt("PwdLen", 10));
      e.putString("Symbols", sharedPrefs.getString("Symbols", "!@#$%^&*()-+="));
      e.putBoolean("IncSymbols", sharedPrefs.getBoolean("IncSymbols", false));
      e.putBoolean("IncAZ", sharedPrefs.getBoolean("IncAZ", true));
      e.putBoolean("Incaz", sharedPrefs.getBoolean("Incaz", true));
      e.putBoolean("IncNum", sharedPrefs.getBoolean("IncNum", true));
      e.putInt("Version", 101);
      // commit writes synchronously, so the FullCheck read below already sees the copied value.
      e.commit();
    }

    if (resolveInfo != null) {
      // FullCheck false means the key has not been confirmed, so the check activity is launched
      // and its result goes to the registered callback; true skips the check and sets full mode.
      if (!prefs.getBoolean("FullCheck", false)) {
        // A failed launch is ignored, leaving demoMode as the view model already holds it.
        try {
          this.resultLauncher.launch(intent);
        } catch (ActivityNotFoundException ignored) {
        }
      } else {
        this.getMainViewModel().demoMode = false;
        boolean demo = this.getMainViewModel().demoMode;
        SharedPreferences.Editor dmode = prefs.edit();
        // DemoStatus mirrors the view model flag in the preferences.
        dmode.putBoolean("DemoStatus", demo);
        dmode.apply();
      }
    } else {
      // Without the full-key app the program runs in demo mode.
      SharedPreferences.Editor e = prefs.edit();
      // With FullCheck removed it reads as false again, so a later install of the full-key app
      // triggers the check anew.
      e.remove("FullCheck");
      e.commit();
      this.getMainViewModel().demoMode = true;
      boolean demo = this.getMainViewModel().demoMode;
      SharedPreferences.Editor dmode = prefs.edit();
      dmode.putBoolean("DemoStatus", demo);
      dmode.apply();
    }

    // Rebuilds the drawer's collection entries and the header count whenever the collection list
    // changes. An entry's id is its list position plus one, which onNavigationItemSelected reads.
    final class CollectionMenuObserver implements Observer<ArrayList<CollectionRecord>> {
      @Override
      public final void onChanged(ArrayList<CollectionRecord> collections) {
        NavigationView nav = (NavigationView)MainActivity.this.findViewByIdCached(R.id.nav_view);
        Menu menu = nav.getMenu();
        // Removing the whole group first keeps repeated updates from stacking duplicate entries;
        // the fixed add and manage items stay.
        menu.removeGroup(COLLECTION_GROUP);
        PiFileStore store = MainActivity.this.getMainViewModel().repository;
        for (int i = 0; i < collections.size(); ++i) {
          CollectionRecord coll = collections.get(i);
          // Names are stored encoded and shown through decodeText; imageId indexes
          // AppUtils.iconIds.
          menu.add(COLLECTION_GROUP, i + 1, Menu.NONE, store.decodeText(coll.name))
              .setIcon(AppUtils.iconIds[coll.imageId]);
        }
        TextView title = (TextView)nav.getHeaderView(0).findViewById(R.id.coltitle);
        title.setText(MainActivity.this.getString(R.string.numcols, collections.size()));
      }
    }

    // The activity is the lifecycle owner, so updates arrive only while it is active, and a list
    // value already present is delivered on the first observation.
    this.getMainViewModel().dataCollections.observe(this, new CollectionMenuObserver());
  }

  @Override
  public final boolean onNavigationItemSelected(MenuItem item) {
    switch(item.getItemId()) {
      case R.id.addcol: {
        // Every action needs the main page; without it false is returned and the drawer stays
        // open.
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("main");
        if (fragment == null) {
          return false;
        }

        MainFragment mainPage = (MainFragment)fragment;
        DataViewModel vm = mainPage.getViewModel();
        // In demo mode adding is refused once the store counter reaches 4: at 3 the add dialog
        // opens, at 4 the message dialog shows.
        boolean limitReached = vm.demoMode && vm.store.counter >= 4;
        if (limitReached) {
          String message = mainPage.getString(R.string.maxdemomsg);
          MessageDialogFragment dialog = new MessageDialogFragment();
          Bundle args = new Bundle();
          args.putString("Message", message);
          dialog.setArguments(args);
          dialog.show(mainPage.getParentFragmentManager(), "message");
          // break rather than return, so the drawer also closes after the message.
          break;
        }

        CollectionEditFragment addDialog = new CollectionEditFragment();
        addDialog.setArguments(AppUtils.bundleOf(new Pair<>("KeyName", "AddCollection")));
        addDialog.show(mainPage.getParentFragmentManager(), "addcoll");
        break;
      }
      case R.id.managecols: {
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("main");
        if (fragment != null) {
          MainFragment mainPage = (MainFragment)fragment;
          (new ManageCollectionsFragment())
                  .show(mainPage.getParentFragmentManager(), "managecoll");
          break;
        } else {
          return false;
        }
      }

      // Any other id is a collection entry created by CollectionMenuObserver.
      default: {
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("main");
        if (fragment == null) {
          return false;
        }

        ((MainFragment)fragment).resetPositions();
        DataViewModel vm = this.getMainViewModel();
        // Collection items use their list position plus one as id.
        int index = item.getItemId() - 1;
        ArrayList<CollectionRecord> collections = vm.dataCollections.getValue();
        // Entry id 3 gives index 2, the third collection in the list.
        CollectionRecord selected = collections.get(index);
        long collId = selected.collectionId;
        PiFileStore store = vm.store;
        // The store is pointed at the chosen collectionId before the view model reloads its data.
        store.setCollectionId(collId);
        vm.loadData();
      }
    }

    ((DrawerLayout)this.findViewByIdCached(R.id.drawer_layout)).closeDrawers();
    // Every path that reaches this line has closed the drawer and reports the item as handled.
    return true;
  }

  @Override
  public final void onBackPressed() {
    boolean drawerOpen = ((DrawerLayout)this.findViewByIdCached(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);

    // An open drawer takes the back press. Otherwise a modified TypeEditFragment gets confirmExit
    // in place of the default back handling.
    if (drawerOpen) {
      ((DrawerLayout)this.findViewByIdCached(R.id.drawer_layout)).closeDrawers();
    } else {
      FragmentManager fm = this.getSupportFragmentManager();
      Fragment found = fm.findFragmentByTag("edittype");
      if (found != null) {
        TypeEditFragment fe = (TypeEditFragment)found;
        if (fe.modified) {
          fe.confirmExit();
        } else {
          super.onBackPressed();
        }
      } else {
        super.onBackPressed();
      }
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // FLAG_SECURE blocks screenshots and screen recording of this window and hides its contents in
    // the recent-apps view.
    this.getWindow()
         .setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE);
    this.setContentView(R.layout.activity_main);
    Toolbar toolbar = (Toolbar)this.findViewByIdCached(R.id.toolbar);
    this.getDelegate()
         .setSupportActionBar(toolbar);
    // Set before any call to initMainScreen, which reads it.
    this.isFirstLaunch = savedInstanceState == null;
    // The toggle draws the toolbar's drawer icon; syncState matches the icon to the drawer's
    // current open or closed state.
    ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
            this,
            (DrawerLayout)this.findViewByIdCached(R.id.drawer_layout),
            (Toolbar)this.findViewByIdCached(R.id.toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    ((DrawerLayout)this.findViewByIdCached(R.id.drawer_layout))
            .addDrawerListener(drawerToggle);
    drawerToggle.syncState();
    ((DrawerLayout)this.findViewByIdCached(R.id.drawer_layout))
            .addDrawerListener(new DrawerLayout.DrawerListener() {
                       @Override
                       public final void onDrawerStateChanged(int newState) {
                       }

                       @Override
                       public final void onDrawerOpened(View drawerView) {
                         // Refreshes the header count on each opening; with no list value yet it
                         // shows 0.
                         TextView title = (TextView)((NavigationView)
                                 MainActivity.this.findViewByIdCached(R.id.nav_view))
                                 .getHeaderView(0)
                                 .findViewById(R.id.coltitle);
                         Object[] formatArgs = new Object[1];
                         ArrayList<CollectionRecord> collections = MainActivity.this.getMainViewModel().dataCollections.getValue();
                         formatArgs[0] = collections != null ? collections.size() : 0;
                         title.setText(
                                         MainActivity.this.getString(R.string.numcols, formatArgs));
                       }

                       @Override
                       public final void onDrawerClosed(View drawerView) {
                       }

                       @Override
                       public final void onDrawerSlide(View drawerView, float slideOffset) {
                       }
                    }
            );
    ((NavigationView)this.findViewByIdCached(R.id.nav_view)).setItemIconTintList(null);
    ((NavigationView)this.findViewByIdCached(R.id.nav_view))
            .setNavigationItemSelectedListener(this);

    // Below Android Q, storage access needs the runtime permission first; from Q on, the app's own
    // data file is checked instead.
    boolean scopedStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    if (!scopedStorage) {
      this.checkStoragePermission();
    } else {
      try {
        // A missing data file plus an existing legacy file shows MigrateFragment and holds back
        // initMainScreen; in every other case the main screen starts at once.
        File piFile = this.getMainViewModel().store.getDataFile(this);
        boolean migrating = false;
        if (!piFile.exists()) {
          File legacyFile = this.getMainViewModel().store.getLegacyDataFile();
          if (legacyFile.exists()) {
            (new MigrateFragment()).show(this.getSupportFragmentManager(), "migrate");
            migrating = true;
          }

          if (!migrating) {
            this.initMainScreen();
          }
        } else {
          this.initMainScreen();
        }
      } catch (IOException e) {
        // An IOException from the file lookup is rethrown unchecked, ending the activity.
        throw new RuntimeException(e);
      }
    }

    // SDK 29 is Android Q, so this observer is added on exactly the devices that took the branch
    // above.
    if (Build.VERSION.SDK_INT >= 29) {
      this.getMainViewModel().activationEvent.observe(this, new ActivationResultHandler(this));
    }

  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    // isFinishing is false during configuration changes, when the view model and its database
    // outlive this instance; only a real exit closes the database.
    if (this.isFinishing()) {
      PiFileStore store = this.getMainViewModel().store;
      if (store.db != null) {
        ItemDatabase itemDb = store.getDb();
        SQLiteClosable db = itemDb.database;
        if (db != null) {
          db.close();
        }

        // Set to null after closing, so the field no longer holds a closed database.
        itemDb.database = null;
      }

    }
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode,
                                         String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // EasyPermissions dispatches the result and, on full grant, invokes the method annotated with
    // the matching code, here checkStoragePermission.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  /**
   * Searches the hierarchy only on the first call for a resid; a null result is not cached, so a
   * missing view is searched for again each time.
   */
  public final View findViewByIdCached(int resid) {
    LinkedHashMap cache = this.viewById;
    View view = (View)cache.get(resid);
    if (view == null) {
      view = this.findViewById(resid);
      if (view != null) {
        cache.put(resid, view);
      }
    }

    return view;
  }

  /**
   * The first call creates the view model, scoped to this activity so the same instance survives
   * configuration changes.
   */
  public final DataViewModel getMainViewModel() {
    return (DataViewModel)this.viewModelHolder.getValue();
  }

  public MainActivity() {
    this.viewById = new LinkedHashMap<>();
    // Creation waits until first use because ViewModelProvider needs the activity's
    // ViewModelStore, which is unavailable before the activity is attached.
    final class ViewModelInitializer extends Lambda implements Function0 {
      ViewModelInitializer() {
        super(0);
      }

      @Override
      public final Object invoke() {
        return new ViewModelProvider(MainActivity.this)
                .get(DataViewModel.class);
      }
    }

    Function0 init = new ViewModelInitializer();
    this.viewModelHolder = kotlin.LazyKt.lazy(init);
    StartActivityForResult contract = new StartActivityForResult();
    ActivationResultHandler callback = new ActivationResultHandler(this);
    // registerForActivityResult must run before the activity reaches STARTED, which registering in
    // the constructor guarantees.
    this.resultLauncher = registerForActivityResult(
      contract,
      callback);
  }

  /**
   * Menu group of the drawer's collection entries, apart from the fixed add and manage items.
   */
  public static final int COLLECTION_GROUP = 1;
}
