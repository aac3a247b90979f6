/*
 * Carries activity results and LiveData changes back into MainFragment, with type choosing the
 * reaction: 0, 1 or any other value for results, and 3 or any other value for observed changes.
 */
package app.ui

import android.net.Uri
import android.widget.ExpandableListView
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.Observer
import m3.AppUtils
import com.briderio.pifile.MainFragment
import com.briderio.pifile.R
import com.google.android.material.snackbar.Snackbar

class MainFragmentCallback(private val fragment: MainFragment, private val type: Int) : ActivityResultCallback<Any?>, Observer<Any?> {

    override fun onActivityResult(o: Any?) {
        when(type) {
            0 -> with(fragment) {
                viewModel.statusLive.value = AppState.AUTHORISED
            }
            // Type 1 exports one attachment of editItem, which must be non-null, to the picked Uri
            // in the view model's scope.
            1 -> with(fragment) {
                // onResultReceived runs even when the picker returns no Uri.
                onResultReceived()
                (o as? Uri)?.let { uri ->
                    AppUtils.launch(AppUtils.getViewModelScope(viewModel), ExportAttachmentCoroutine(viewModel, ExportDoneSnackbar(this), null, editItem!!.itemId, uri, null))
                }
            }
            else -> with(fragment) {
                onResultReceived()
                (o as? Uri)?.let { uri ->
                    Toast.makeText(requireContext(), R.string.exporting, Toast.LENGTH_SHORT).show()
                    // Any other result type exports all data to the picked Uri after showing a
                    // toast.
                    AppUtils.launch(AppUtils.getViewModelScope(viewModel), ExportAllData(requireContext(), uri, viewModel, null))
                }
            }
        }
    }

    override fun onChanged(o: Any?) {
        when(type) {
            3 -> {
                // Only a true value resets the list state; false or null is ignored.
                if (o as Boolean? == true) {
                    with(fragment) {
                        viewModel.loadingLive.value = false
                        adapter.notifyDataSetChanged()
                        editItem = null
                        if (dualPane) (parentFragmentManager.findFragmentById(R.id.details) as ItemDetailFragment).clearHeader()
                    }
                }
            }
            else -> (o as? String)?.let { msg ->
                with(fragment) {
                    Snackbar.make(findCachedView(R.id.itemlist)!!, msg, Snackbar.LENGTH_LONG).show()
                    // Resetting errorLive to null stops the message from being shown again; the
                    // resulting null change is not a String, so it shows no snackbar.
                    viewModel.errorLive.value = null
                }
            }
        }
    }
}
