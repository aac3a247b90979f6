/*
 * Shows the open data file's categories and items in an expandable list, and wires the floating
 * action button, the options menu, search and the activity-result launchers around it. Data
 * reaches the list through viewModel.dataLive, observed by FileActionHandler, and is drawn by
 * CategoryAdapter. Status changes go to MainFragmentListener. A lifecycle observer locks a running
 * session on pause and, on resume, asks for login through checkLogin or for a new password.
 * Dialogs report back under the fragment result keys registered in onViewCreated. Selection
 * positions and the photo path survive recreation through onSaveInstanceState and onCreate.
 */
package com.briderio.pifile

import android.annotation.SuppressLint
import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.ui.showError
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.material.floatingactionbutton.FloatingActionButton
import m3.AppUtils.iconIds
import java.io.File
import java.io.UnsupportedEncodingException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import app.model.ViewDataAdapter
import app.model.GroupedItemStore
import app.auth.BiometricLoginFragment
import app.auth.ChangePasswordFragment
import app.auth.LoginDialogFragment
import app.auth.NewPasswordFragment
import app.ui.AboutFragment
import ui.AboutListener
import ui.AddAttachmentMenuListener
import ui.AddCategoryListener
import ui.AddCollectionListener
import ui.AddPhotoAttachmentListener
import app.ui.AppState
import app.ui.AttachMenuListener
import app.ui.ItemSummary
import ui.BiometricsLoginListener
import app.ui.CategoryList
import app.ui.CategoryRecord
import ui.ChangeBioPasswordListener
import ui.ChangePasswordListener
import ui.ChangeTypeListener
import app.ui.ChildClickHandler
import app.ui.ClickHandler
import app.ui.ClickDispatcher
import ui.DeleteAttachmentListener
import ui.DeleteCategoryListener
import ui.DeleteItemListener
import ui.EditCategoryListener
import ui.EditItemListener
import ui.ExportListener
import app.ui.FavouriteToggler
import app.ui.FileActionHandler
import ui.FindItemsListener
import app.ui.GroupClickListener
import app.ui.ItemDetailFragment
import app.ui.ItemEditFragment
import ui.LoginDialogListener
import app.ui.MainFragmentCallback
import app.ui.MainFragmentListener
import ui.MoveCategoryListener
import ui.MoveToListener
import ui.NewItemListener
import ui.NewItemTypeListener
import ui.NewPasswordListener
import app.ui.TypeManagerFragment
import ui.ViewItemListener
import app.ui.ViewModelFragment
import app.ui.MenuOpenClickListener
import kotlin.jvm.internal.Ref
import m3.AppUtils
import app.dialog.ConfirmDialogFragment

class MainFragment: ViewModelFragment() {

	/**
	 * Filled lazily by findCachedView and emptied in onDestroyView, so views from a destroyed
	 * hierarchy are never handed out.
	 */
	private val cachedViews = mutableMapOf<Int, View>()

	/**
	 * Launchers are created as field initialisers because registration has to happen before the
	 * fragment is created. The same handler classes serve several launchers and observers, each
	 * instance paired with its own number.
	 */
	val settingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainFragmentCallback(this, 0))
	@JvmField
	val chooseFileLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument(), FileActionHandler(this, 0))
	@JvmField
	val exportAttachmentLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument(), MainFragmentCallback(this, 1))
	@JvmField
	val takePhotoLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), FileActionHandler(this, 1))
	@JvmField
	val exportLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree(), MainFragmentCallback(this, 2))
	/**
	 * Launched from the backup menu item with a null input, so the tree picker opens without a
	 * starting location.
	 */
	val backupLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree(), FileActionHandler(this, 2))

	@JvmField
	var photoFile: File? = null
	lateinit var searchView: SearchView
	@JvmField
	var editItem: ItemSummary? = null
	@JvmField
	var dualPane = false
	lateinit var adapter: CategoryAdapter
	@JvmField
	var groupPos = -1
	@JvmField
	var childPos = -1
	@JvmField
	var flatPos = -1

	// 暂停时锁定，恢复时检查登录
	val lockObserver = object : LifecycleObserver {
		// The two checks run in order, so a RUNNING session becomes LOCKED and stays LOCKED, while
		// a SEARCH session becomes RUNNING and is not locked on this pause.
		@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
		fun onCheckLock() {
			if(viewModel.status.value == AppState.RUNNING) {
				viewModel.status.value = AppState.LOCKED
			}
			if(viewModel.status.value == AppState.SEARCH) {
				viewModel.status.value = AppState.RUNNING
			}
		}

		@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
		fun onLock() {
			// On resume, an opened data file (UNAUTHORISED) asks for login. LOCKED asks only when "LockAuto" is on,
			// which defaults to true. No data file yet (NEWFILE) hides the FAB and opens the new-password dialog.
			when(viewModel.status.value) {
				AppState.UNAUTHORISED -> checkLogin()

				AppState.LOCKED -> {
					val c = requireContext()
					val prefs = PreferenceManager.getDefaultSharedPreferences(c)
					// One-time migration: while "Version" is unset (reads as 0), settings are
					// copied from the "AndroidPIFileConfigs" file with the same defaults, and
					// Version is set to 101 so the copy is skipped from then on. commit() updates
					// the in-memory preferences before returning, so the LockAuto read below
					// already sees the copied value.
					if(prefs.getInt("Version", 0) == 0) {
						val oldPrefs = c.getSharedPreferences("AndroidPIFileConfigs", Context.MODE_PRIVATE)
						val editor = prefs.edit()
						editor.putBoolean("LockAuto", oldPrefs.getBoolean("LockAuto", true))
						editor.putBoolean("FullCheck", oldPrefs.getBoolean("FullCheck", false))
						editor.putInt("PwdLen", oldPrefs.getInt("PwdLen", 10))
						editor.putString("Symbols", oldPrefs.getString("Symbols", "!@#\$%^&*()-+="))
						editor.putBoolean("IncSymbols", oldPrefs.getBoolean("IncSymbols", false))
						editor.putBoolean("IncAZ", oldPrefs.getBoolean("IncAZ", true))
						editor.putBoolean("Incaz", oldPrefs.getBoolean("Incaz", true))
						editor.putBoolean("IncNum", oldPrefs.getBoolean("IncNum", true))
						editor.putInt("Version", 101)
						editor.commit()
					}
					if(prefs.getBoolean("LockAuto", true)) checkLogin()
				}

				AppState.NEWFILE -> {
					// The FAB is hidden while the new-password dialog is up.
					hideFab()
					NewPasswordFragment().show(parentFragmentManager, "newpwd")
				}

				else -> {}
			}
		}
	}

	// 将新项目加入当前分类列表
	fun onItemAdded(bundle: Bundle) {
		// The FAB is shown again whatever the result code is.
		showFab()
		if(bundle.getInt("ResultCode") == Activity.RESULT_OK) {
			try {
				val vm = viewModel
				// A missing "ItemID" gives -1; if no summary comes back, or no group is selected,
				// nothing is inserted, but the list is still refreshed below.
				val item = vm.repository.getItemSummary(bundle.getLong("ItemID", -1L))
				if(item != null && vm.selectedGroup != null) {
					val data = vm.dataLive
					// The new item is appended to the selected group's children, and that list is
					// then sorted ascending in place.
					val list = data.value?.getChildren(vm.selectedGroup!!)
					list?.add(item)
					data.value?.sortList(true, list!!)
				}
				adapter.notifyDataSetChanged()
				(findCachedView(R.id.itemlist) as ExpandableListView).expandGroup(groupPos)
				// In dual pane the detail load is posted to the list view, so it runs after the
				// refresh and expansion above have been handled.
				if(dualPane) {
					(findCachedView(R.id.itemlist) as ExpandableListView).post {
						(parentFragmentManager.findFragmentById(R.id.details) as ItemDetailFragment?)?.loadItem(bundle.getLong("ItemID", -1L))
					}
				}
			} catch(e: Exception) {
				// Only encoding and cipher failures go to showError; every other exception is
				// rethrown.
				when(e) {
					is UnsupportedEncodingException, is IllegalBlockSizeException, is BadPaddingException -> e.showError(context, 0)
					else -> throw e
				}
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setHasOptionsMenu(true)
		// Restores the values written by onSaveInstanceState.
		if(savedInstanceState != null) {
			if(savedInstanceState.getString("PhotoPath") != null) {
				photoFile = File(savedInstanceState.getString("PhotoPath") ?: "")
			}
			groupPos = savedInstanceState.getInt("GroupPos")
			childPos = savedInstanceState.getInt("ChildPos")
			flatPos = savedInstanceState.getInt("FlatPos")
		}
		// Added in onCreate, so the observer gets pause and resume for the fragment's whole
		// lifetime, not just its view's.
		lifecycle.addObserver(lockObserver)
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		inflater.inflate(R.menu.main, menu)
		// The `!!` makes a menu without the search item fail here.
		val menuItem = menu.findItem(R.id.menusearch)!!
		searchView = menuItem.actionView as SearchView
		val sm = requireContext().getSystemService(Context.SEARCH_SERVICE) as SearchManager
		// Suggestions and search configuration come from the hosting activity's searchable info.
		searchView.setSearchableInfo(sm.getSearchableInfo(requireActivity().componentName))
		searchView.queryHint = getString(R.string.findhint)
		searchView.setIconifiedByDefault(true)
		// Both listeners get the menu item so they can collapse the search view after acting.
		searchView.setOnQueryTextListener(SearchQueryListener(menuItem, this))
		searchView.setOnSuggestionListener(SuggestionClickListener(menuItem, this))
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
							  savedInstanceState: Bundle?): View {
		return inflater.inflate(R.layout.maincontent, container, false)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// Returns true for every handled item and false otherwise, so unhandled items fall through
		// to other handlers.
		when (item.itemId) {
			R.id.Lock -> {
				// Manual lock always asks for login, whatever the "LockAuto" setting is.
				viewModel.status.value = AppState.LOCKED
				checkLogin()
			}

			R.id.chgpwd -> {
				val dialog = ChangePasswordFragment()
				dialog.show(parentFragmentManager, "chgpwd")
			}

			R.id.export -> {
				// The question key equals the "Export" result key registered for ExportListener in
				// onViewCreated.
				val key = "Export"
				val args = bundleOf(
					"QuestionKey" to key,
					"Message" to getString(R.string.exportmsg),
					"PosBtnText" to getString(R.string.export),
					"NegBtnText" to getString(android.R.string.cancel)
				)
				val frag = ConfirmDialogFragment()
				frag.arguments = args
				frag.show(parentFragmentManager, "dialog")
			}

			R.id.backup -> {
				prepareLaunch()
				backupLauncher.launch(null)
			}

			R.id.about -> {
				hideFab()
				val frag = AboutFragment()
				frag.show(parentFragmentManager, "dialog")
			}

			R.id.guide -> {
				// The guide document is chosen by layout: one for dual pane and another for a
				// single pane.
				val url = if(dualPane) "http://www.vendor.example/AnPIFileTGuide.pdf"
				else "http://www.vendor.example/AnPIFileGuide.pdf"
				startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
			}

			R.id.edittypes -> {
				TypeManagerFragment().show(parentFragmentManager, "typemgr")
			}

			R.id.action_settings -> {
				val intent = Intent(requireContext(), OptionsActivity3::class.java)
				// Settings runs through settingsLauncher, so its result is delivered to
				// MainFragmentCallback(this, 0).
				settingsLauncher.launch(intent)
			}

			else -> {
				return false
			}
		}
		return true
	}

	override fun onSaveInstanceState(outState: Bundle) {
		// Writes null when there is no photo; onCreate checks for null before rebuilding the File.
		outState.putString("PhotoPath", photoFile?.absolutePath)
		outState.putInt("GroupPos", groupPos)
		outState.putInt("ChildPos", childPos)
		outState.putInt("FlatPos", flatPos)
		if(editItem != null) outState.putLong("EditItem", editItem!!.itemId)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// False when the activity has no details view, because the null visibility never equals
		// View.VISIBLE.
		dualPane = (activity?.findViewById<View?>(R.id.details))?.visibility ==  View.VISIBLE
		// Adds a detail pane only if none is attached, so a recreated fragment manager that
		// already restored one does not get a second.
		if(dualPane && parentFragmentManager.findFragmentById(R.id.details) == null) {
			val detailFragment = ItemDetailFragment()
			val args = Bundle()
			args.putBoolean("DualPane", dualPane)
			detailFragment.arguments = args
			parentFragmentManager.beginTransaction().add(R.id.details, detailFragment).commit()
		}

		val lv = findCachedView(R.id.itemlist) as ExpandableListView
		lv.setOnCreateContextMenuListener(this)
		lv.setOnChildClickListener(ChildClickHandler(this))
		lv.setOnGroupClickListener(GroupClickListener(this))

		// The FAB belongs to the activity's layout, not to this fragment's view.
		requireActivity().findViewById<View>(R.id.fab).setOnClickListener(ClickDispatcher(3, this))

		// Observers are tied to viewLifecycleOwner, so they are removed when the view is destroyed
		// and re-added when it is created again.
		viewModel.status.observe(viewLifecycleOwner, MainFragmentListener(this, savedInstanceState))
		viewModel.loadingLive.observe(viewLifecycleOwner, MainFragmentCallback(this, 3))
		viewModel.dataLive.observe(viewLifecycleOwner, FileActionHandler(this, 3))
		viewModel.errorLive.observe(viewLifecycleOwner, MainFragmentCallback(this, 4))

		// Each key pairs a dialog's result with its listener; for example "ViewItem" and
		// "EditItem" match the "KeyName" values passed by showItem and openEditItem.
		setFragmentResultListener("AddCategory", AddCategoryListener(this))
		setFragmentResultListener("LoginDialog", LoginDialogListener(this))
		setFragmentResultListener("NewPassword", NewPasswordListener(this))
		setFragmentResultListener("ChangePassword", ChangePasswordListener(this))
		setFragmentResultListener("ChangeBioPassword", ChangeBioPasswordListener(this))
		setFragmentResultListener("About", AboutListener(this))
		setFragmentResultListener("ViewItem", ViewItemListener(this))
		setFragmentResultListener("EditCategory", EditCategoryListener(this))
		setFragmentResultListener("NewItemType", NewItemTypeListener(this))
		setFragmentResultListener("NewItem", NewItemListener(this))
		setFragmentResultListener("DeleteItem", DeleteItemListener(this))
		setFragmentResultListener("ChangeType", ChangeTypeListener(this))
		setFragmentResultListener("AddAttachmentMenu", AddAttachmentMenuListener(this))
		setFragmentResultListener("MoveTo", MoveToListener(this))
		setFragmentResultListener("DeleteAttachment", DeleteAttachmentListener(this))
		setFragmentResultListener("AddCollection", AddCollectionListener(this))
		setFragmentResultListener("AddPhotoAttachment", AddPhotoAttachmentListener(this))
		setFragmentResultListener("FindItems", FindItemsListener(this))
		setFragmentResultListener("EditItem", EditItemListener(this))
		setFragmentResultListener("DeleteCategory", DeleteCategoryListener(this))
		setFragmentResultListener("MoveCategory", MoveCategoryListener(this))
		setFragmentResultListener("Export", ExportListener(this))
		setFragmentResultListener("BiometricsLogin", BiometricsLoginListener(this))
	}

	/**
	 * Returns null before the view exists, after it is destroyed, or when the id is absent. Misses
	 * are not cached, so a later call looks again.
	 */
	fun findCachedView(id: Int): View? {
		// 检查缓存
		var view = cachedViews[id]
		if(view == null) {
			// 缓存未命中，在视图层级中查找
			val rootView = this.view
			if(rootView != null) {
				view = rootView.findViewById(id)
				// 只缓存找到的非空视图
				if(view != null) {
					cachedViews[id] = view
				}
			}
		}
		return view
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// 清除缓存
		clearCache()
	}

	@SuppressLint("RestrictedApi")
	fun checkLogin() {
		val c = requireContext()
		val prefs = PreferenceManager.getDefaultSharedPreferences(c)
		if(prefs.getInt("Version", 0) == 0) {
			val oldPrefs = c.getSharedPreferences("AndroidPIFileConfigs", Context.MODE_PRIVATE)
			val editor = prefs.edit()
			editor.putBoolean("LockAuto", oldPrefs.getBoolean("LockAuto", true))
			editor.putBoolean("FullCheck", oldPrefs.getBoolean("FullCheck", false))
			editor.putInt("PwdLen", oldPrefs.getInt("PwdLen", 10))
			editor.putString("Symbols", oldPrefs.getString("Symbols", "!@#\$%^&*()-+="))
			editor.putBoolean("IncSymbols", oldPrefs.getBoolean("IncSymbols", false))
			editor.putBoolean("IncAZ", oldPrefs.getBoolean("IncAZ", true))
			editor.putBoolean("Incaz", oldPrefs.getBoolean("Incaz", true))
			editor.putBoolean("IncNum", oldPrefs.getBoolean("IncNum", true))
			editor.putInt("Version", 101)
			editor.commit()
		}
		val fm = parentFragmentManager
		// Biometric login is used only when an "eiv" entry exists and the fingerprint preference
		// is on; otherwise the password dialog is used.
		if(prefs.contains("eiv") && prefs.getBoolean("use_fingerprint_to_authenticate_key", false)) {
			val bio = fm.findFragmentByTag("biologin")
			// An existing biometric dialog is dismissed and replaced, while a password dialog that
			// is already showing is left alone and not duplicated.
			if(bio != null) (bio as DialogFragment).dismiss()
			val loginFrag = BiometricLoginFragment()
			loginFrag.arguments = Bundle()
			loginFrag.show(fm, "biologin")
		} else {
			val login = fm.findFragmentByTag("login")
			if(login == null) {
				// The FAB is hidden only in the password branch.
				hideFab()
				val dialog = LoginDialogFragment()
				dialog.show(fm, "login")
			}
		}
	}

	fun clearCache() {
		cachedViews.clear()
	}

	/**
	 * Group 0 is drawn with the star icon and no more-button. Other groups take their icon from
	 * iconIds indexed by their imageId.
	 */
	inner class CategoryAdapter(activity: FragmentActivity, val data: CategoryList, val categoryMenuListener: OnCatBtnClickListener, val itemMenuListener: OnMoreBtnClickListener, val toggleFavourite: (View, ItemSummary) -> Unit): ViewDataAdapter<CategoryRecord, ItemSummary>(data) {
		val inflater = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)

		/**
		 * Listeners are attached once, when a row is inflated. Group and child positions are
		 * re-tagged on every bind because recycled rows move between positions.
		 */
		override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
			val view: View
			val holder: RowData
			if(convertView == null) {
				view = inflater.inflate(R.layout.itemrow, parent, false)
				val btn = view.findViewById<View>(R.id.morebtn) as ImageView
				btn.setOnClickListener(AttachMenuListener(view, this, this@MainFragment))
				val favView = view.findViewById<ImageView>(R.id.favrating)
				favView.setOnClickListener(ClickHandler(7, this))
				val img = view.findViewById<ImageView>(R.id.image)
				val nameTV = view.findViewById<TextView>(R.id.name)
				view.tag = RowData(img, nameTV, favView)
				holder = view.tag as RowData
			} else {
				view = convertView
				holder = view.tag as RowData
			}

			val btn = view.findViewById<View>(R.id.morebtn) as ImageView
			btn.setTag(R.id.grouppos, groupPosition)
			btn.setTag(R.id.childpos, childPosition)

			val favView = holder.favView
			favView.setTag(R.id.grouppos, groupPosition)
			favView.setTag(R.id.childpos, childPosition)

			// When getItem returns null, the recycled row's image, name and star are not updated.
			val item = data.getItem(groupPosition, childPosition)
			if(item != null) {
				holder.image.setImageResource(iconIds[item.imageId])

				holder.name.setText(item.name)

				val context = favView.context
				val resId = R.drawable.ic_star_black_24dp
				val star = AppUtils.getDrawableCompat(context, resId)
				val color: Int
				// The star is tinted with the accent colour for favourites and light grey
				// otherwise. API 23 and later use the theme-aware getColor overload.
				color = if(item.favourite) {
					val res = favView.resources
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) res.getColor(
						R.color.colorAccent, null
					) else {
						@Suppress("DEPRECATION")
						res.getColor(R.color.colorAccent)
					}
				} else {
					Color.LTGRAY
				}
				// wrap plus mutate gives this row its own drawable state, so the tint does not
				// spread to other uses of the same star resource.
				val wrappedDrawable = DrawableCompat.wrap(star)
				DrawableCompat.setTint(wrappedDrawable.mutate(), color)
				favView.setImageDrawable(wrappedDrawable)
			}
			return view
		}

		override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
			var convertView = convertView
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.caterow, parent, false)
				val btn = convertView.findViewById<View>(R.id.morebtn) as ImageView
				// The click listener receives the inflated row through an ObjectRef.
				btn.setOnClickListener(MenuOpenClickListener(Ref.ObjectRef<View>().apply { element = convertView }, this))
			}
			val btn = convertView!!.findViewById<View>(R.id.morebtn) as ImageView
			// The listener reads the group position from this tag on each click.
			btn.tag = groupPosition

			val cat = data.getGroup(groupPosition)
			val img = convertView.findViewById<ImageView>(R.id.image)
			if(groupPosition == 0) {
				img.setImageResource(R.drawable.star)
				convertView.findViewById<ImageView>(R.id.morebtn).visibility = View.GONE
			} else {
				img.setImageResource(iconIds[cat.imageId])
				convertView.findViewById<ImageView>(R.id.morebtn).visibility = View.VISIBLE
			}

			val nameTV = convertView.findViewById<TextView>(R.id.name)
			nameTV.setText(cat.title)
			return convertView
		}

		/**
		 * Holder stored in the row's tag, so a recycled row skips the findViewById lookups for
		 * these three views.
		 */
		inner class RowData(val image: ImageView, val name: TextView, val favView: ImageView)
	}

	interface OnCatBtnClickListener {
		fun onCatBtnClick(groupIndex: Int, item: MenuItem?): Boolean
	}

	interface OnMoreBtnClickListener {
		fun onChildClick(groupIndex: Int, childIndex: Int, item: MenuItem): Boolean
	}

	fun resetPositions() {
		// 重置位置和状态
		groupPos = -1
		childPos = -1
		editItem = null
		flatPos = -1

		// 在分屏模式下，清除详情面板
		if(dualPane) {
			(parentFragmentManager.findFragmentById(R.id.details) as ItemDetailFragment?)?.clearHeader()
		}
	}

	/**
	 * When no group is selected, the editor is not opened. "KeyName" routes the editor's result to
	 * the "EditItem" listener.
	 */
	fun openEditItem(item: ItemSummary, copy: Boolean) {

		val itemEdit = ItemEditFragment()
		val sel = viewModel.selectedGroup
		if(sel != null) {
			val extras = bundleOf(
				"KeyName" to "EditItem",
				"ItemID" to item.itemId,
				"CategoryID" to sel.categoryId,
				"Copy" to copy
			)
			itemEdit.arguments = extras
			itemEdit.show(parentFragmentManager, "edititem")
		}
	}

	/**
	 * Auto-hide is turned off before hiding, so the coordinator behavior does not change the FAB's
	 * visibility while it should stay hidden. showFab shows the FAB first and then turns auto-hide
	 * back on.
	 */
	fun hideFab() {
		if(activity != null) {
			val act = activity as MainActivity
			val params = act.findViewById<FloatingActionButton>(R.id.fab).layoutParams as CoordinatorLayout.LayoutParams
			val behavior = params.behavior as FloatingActionButton.Behavior?
			if(behavior != null) behavior.isAutoHideEnabled = false
			act.findViewById<FloatingActionButton>(R.id.fab).hide()
		}
	}

	/**
	 * Called before an activity is launched for a result: the session is not locked while that
	 * activity is in front.
	 */
	fun prepareLaunch() = resetRunningState()

	/** Called when a launched activity or a dialog has returned its result. */
	fun onResultReceived() = setRunningState()

	fun clearSelection() = resetPositions()

	fun dataViewModel() = viewModel

	fun showFab() {
		if(activity != null) {
			val act = activity as MainActivity
			act.findViewById<FloatingActionButton>(R.id.fab).show()
			val params = act.findViewById<FloatingActionButton>(R.id.fab).layoutParams as CoordinatorLayout.LayoutParams
			val behavior = params.behavior as FloatingActionButton.Behavior?
			if(behavior != null) behavior.isAutoHideEnabled = true
		}
	}

	/**
	 * In dual pane the item loads into the existing detail pane, and nothing happens if that pane
	 * is missing. Otherwise the item opens as a dialog whose result comes back under "ViewItem".
	 */
	fun showItem(item: ItemSummary) {
		if(dualPane) {
			val itemFrag = parentFragmentManager.findFragmentById(R.id.details) as ItemDetailFragment?
			if(itemFrag != null) itemFrag.loadItem(item.itemId)
		} else {
			val frag = ItemDetailFragment()
			val args = bundleOf("KeyName" to "ViewItem", "ItemID" to item.itemId)
			frag.arguments = args
			frag.show(parentFragmentManager, "view")
		}
	}

	/**
	 * The result handlers take every contract's output as Any?, so they are registered without the
	 * output type.
	 */
	@Suppress("UNCHECKED_CAST")
	@JvmName("registerResultHandler")
	private fun <I, O> registerForActivityResult(contract: ActivityResultContract<I, O>, callback: ActivityResultCallback<*>) =
		registerForActivityResult(contract, callback as ActivityResultCallback<O>)

	private fun CategoryList.getChildren(group: CategoryRecord) = getItems(group)

	/**
	 * The receiver is not used; sorting is delegated to GroupedItemStore.
	 */
	private fun CategoryList.sortList(ascending: Boolean, list: ArrayList<*>) = GroupedItemStore.sortList(ascending, list)

	companion object {
		/** The result of a new item's editor is handled as an added item. */
		@JvmStatic
		fun onEditResult(fragment: MainFragment, bundle: Bundle) = fragment.onItemAdded(bundle)
	}
}
