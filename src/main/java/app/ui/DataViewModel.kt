/*
 * Holds the screen state as LiveData (the app state, the loaded category list, collections,
 * selection and errors) plus one PiFileStore repository shared by every method. Construction
 * checks for the database file and sets the state to NEWFILE, or opens the store and sets
 * UNAUTHORISED. setPassphrase must key the store's ciphers before loadData reads categories on an
 * IO thread and moves the state to RUNNING. The update methods edit the loaded list in place and
 * re-sort it, so existing objects keep their ids, while moveSelectedGroup reloads everything.
 * Search and favourites results are inserted as an extra group and removed again by dismiss.
 */
package app.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.model.GroupedItemStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DataViewModel(application: Application) :
    AndroidViewModel(application) {
    @JvmField
    val statusLive: MutableLiveData<AppState> = MutableLiveData<AppState>()
    @JvmField
    val dataLive: MutableLiveData<CategoryList> = MutableLiveData<CategoryList>()
    /**
     * Starts as false at construction.
     */
    val loadingLive: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    @JvmField
    val dataCollections: MutableLiveData<ArrayList<CollectionRecord>> =
        MutableLiveData<ArrayList<CollectionRecord>>()
    val errorLive: MutableLiveData<String> = MutableLiveData<String>()
    @JvmField
    val selectionLive = MutableLiveData<Int>()
    /**
     * This is the category being worked on. addGroup sets it, while updateGroup, updateChild and
     * moveSelectedGroup read it, and moveSelectedGroup throws if it is null.
     */
    @JvmField
    var selectedGroup: CategoryRecord? = null
    @JvmField
    var demoMode = true
    @JvmField
    val repository: PiFileStore = PiFileStore()
    val appContext: Context get() = getApplication()

    // Other names callers use for the members above.
    val status get() = statusLive
    val context get() = appContext
    val collectionsLive get() = dataCollections
    @JvmField
    val groupsLive = dataLive
    @JvmField
    val store = repository
    @JvmField
    val piFileStore = repository
    /**
     * Each of these names refers to the same object as its source, so a value set through one is
     * seen through all of them; activationEvent, stateCode and restartLauncher all share
     * selectionLive.
     */
    @JvmField
    val activationEvent = selectionLive
    @JvmField
    val stateCode = selectionLive
    @JvmField
    val restartLauncher = selectionLive
    /**
     * All four rebuild the whole list, and the collectionId argument is not used.
     */
    fun reload() = loadData()
    fun refreshCollection() = loadData()
    fun refreshCollection(collectionId: Long) = loadData()
    fun onCollectionChanged() = loadData()

    init {
        loadingLive.value = false
        // Before Android 10 (API 29) the database is looked for at the legacy path, otherwise at
        // the app-specific one.
        val noDbFile = if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) !PiFileStore.getLegacyDbFile()
            .exists() else !PiFileStore.getDbFile(application).exists()
        if (noDbFile) {
            statusLive.value = AppState.NEWFILE
        } else {
            // The store is opened only when the file exists. The state then stays UNAUTHORISED
            // until loadData sets RUNNING.
            repository.open(application)
            statusLive.value = AppState.UNAUTHORISED
        }
    }

    fun addGroup(id: Long) {
        // Reads the new category from the store, decodes its stored name into title, and adds it
        // with an empty item list. If no list is loaded yet, only selectedGroup changes.
        selectedGroup = repository.getCategory(id)
        selectedGroup!!.title = repository.decodeText(selectedGroup!!.name)
        dataLive.value.let {
            it?.let {
                it.groups.add(selectedGroup!!)
                it.itemsByGroup[selectedGroup!!] = arrayListOf()
            }
            dataLive.value?.sortGroups(true)
        }
    }

    fun setPassphrase(passphrase: String) {
        val chars = passphrase.toCharArray()
        // The cipher and the text codec are both keyed from the same passphrase, salt and IV read
        // from the open database, and a database without salt or IV throws here.
        repository.cipher.initWithSalt(
            chars,
            repository.getDb().getSalt()!!,
            repository.getDb().getIv()!!
        )
        repository.textCodec.initCipher(
            chars,
            repository.getDb().getSalt()!!,
            repository.getDb().getIv()!!
        )
    }

    fun refreshItems() {
        val collections = repository.getDb().getCollections()
        // counter is kept equal to the number of collections, so 3 collections give a counter of
        // 3.
        repository.counter = collections.size
        dataCollections.value = collections
    }

    fun loadData() {
        viewModelScope.launch {

            // The list is built and filled on the IO dispatcher, and only the finished list is
            // assigned back on viewModelScope's main dispatcher, so observers never receive a
            // half-loaded list.
            val store = withContext(Dispatchers.IO) {

                val catlist = CategoryList(getApplication())
                val order = repository.getStoredOptionValue()
                catlist.groups.clear()
                catlist.itemsByGroup.clear()
                catlist.loadCategories(repository, order)
                // insertCount is set to the number of items just loaded.
                repository.insertCount = catlist.itemCount
                catlist
            }
            dataLive.value = store
            // RUNNING is set only after the new list is published.
            statusLive.value = AppState.RUNNING
        }
    }

    fun updateGroup(id: Long) {
        // Copies the stored values into the object already in the list instead of replacing it, so
        // the group keeps its identity and randomId. With no selectedGroup, only the re-sort
        // happens.
        val stored: CategoryRecord = repository.getCategory(id)
        selectedGroup?.let { it.name = stored.name }
        selectedGroup?.let { it.title = repository.decodeText(stored.name) }
        selectedGroup?.let { it.imageId = stored.imageId }
        selectedGroup?.let { it.defaultImageId = stored.defaultImageId }
        dataLive.value?.sortGroups(true)
    }

    fun updateChild(id: Long) {
        val summary = repository.getItemSummary(id)
        if (summary == null) return
        var listed: ItemSummary?
        if (selectedGroup != null) {
            val items = dataLive.value?.getItems(selectedGroup!!)
            listed = null
            items?.let {
                for (item in it) {
                    // Every item in the list must be an ItemSummary, or this cast throws.
                    if ((item as ItemSummary).itemId == id) {
                        listed = item
                        break
                    }
                }
            }
            if (listed != null) {
                listed!!.apply {
                    imageId = summary.imageId
                    name = summary.name
                    favourite = summary.favourite
                }
                dataLive.value?.let {
                    GroupedItemStore.sortList(true, items)
                }
            } else {
                updateChildEverywhere(id)
            }
        } else {
            updateChildEverywhere(id)
        }
    }

    /**
     * Updates every group that lists the item, so the copy under the favourites group and the one
     * under its category both change. An id the store no longer returns leaves the list untouched.
     */
    fun updateChildEverywhere(id: Long) {
        val summary = repository.getItemSummary(id)
        if (summary == null) return
        var listed: ItemSummary?
        dataLive.value?.let {
            for (g in it.groups) {
                val items = dataLive.value?.getItems(g)
                // listed is reset for each group, so a match in one group is not applied to the
                // next.
                listed = null
                items?.let {
                    for (item in it) {
                        if ((item as ItemSummary).itemId == id) {
                            listed = item
                            break
                        }
                    }
                }
                if (listed != null) {
                    listed!!.apply {
                        imageId = summary.imageId
                        name = summary.name
                        favourite = summary.favourite
                    }
                    dataLive.value?.let {
                        GroupedItemStore.sortList(true, items)
                    }
                }
            }
        }
    }

    /**
     * Moves the selected category to another collection. The list is then reloaded without it.
     */
    fun moveSelectedGroup(collectionId: Long) {
        // Throws if no category is selected. The change is written to the database before the
        // reload reads it back.
        selectedGroup!!.collectionId = collectionId
        repository.getDb().updateCategory(selectedGroup!!)
        loadData()
    }

    /**
     * Takes the groups whose categoryId is groupId, such as the search results group, out of the
     * list.
     */
    fun dismiss(groupId: Long) {
        val data = dataLive.value ?: return
        // filter builds a separate list first, so groups is not changed while it is being
        // iterated. Setting the value again then notifies observers.
        data.groups.filter { it.categoryId == groupId }.forEach {
            data.groups.remove(it)
            data.itemsByGroup.remove(it)
        }
        dataLive.value = data
    }

    /**
     * Lists group under the favourites group, holding the favourite items, or the items whose
     * name, field values or note contain query, case ignored.
     */
    fun loadResults(group: CategoryRecord, query: String, favourites: Boolean) {
        val data = dataLive.value ?: return
        // Tagging the group as GROUP_SEARCH lets dismiss(GROUP_SEARCH) remove it later.
        group.categoryId = CategoryRecord.GROUP_SEARCH
        val found = ArrayList<ItemSummary>()
        // The favourites group (index 0) only repeats items of the categories.
        for (g in data.groups.drop(1)) {
            for (item in data.itemsByGroup[g] ?: continue) {
                // For a text search, each item's full record is loaded and its fields, name and
                // note are decoded one at a time, stopping at the first match. An item the store
                // does not return counts as no match. An item listed under two categories is added
                // once for each.
                val hit = if (favourites) item.favourite else repository.getItem(item.itemId)?.let { rec ->
                    (rec.fields.toList() + rec.name + rec.note).any { repository.decodeText(it).contains(query, true) }
                } ?: false
                if (hit) found.add(item)
            }
        }
        GroupedItemStore.sortList(data.ascending, found)
        // The results go in at index 1, right after the favourites group, and setting the value
        // again notifies observers.
        data.groups.add(1, group)
        data.itemsByGroup[group] = found
        dataLive.value = data
    }
}
