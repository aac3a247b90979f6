/*
 * Factories that wrap a MainFragment in a handler typed as (String, Bundle) -> Unit, so the result
 * can be registered directly as a fragment-result listener. Every call builds a new handler
 * object, so calling the same factory twice gives two distinct listeners. The unchecked-cast
 * warning is suppressed for the whole file because nearly every factory casts.
 */
@file:Suppress("UNCHECKED_CAST")

package ui

import android.os.Bundle
import app.ui.AttachmentResultListener
import app.ui.CategoryEditedHandler
import app.ui.CategoryDeletedCallback
import app.ui.CategoryResultCallback
import app.ui.CollectionAddedCallback
import app.ui.ExportConfirmHandler
import app.ui.CategoryMovedHandler
import app.ui.ConfirmResultHandler
import app.ui.DatabaseSetupCallback
import app.ui.ImageCaptureCallback
import app.ui.ViewItemResultHandler
import app.ui.ItemEditResultHandler
import app.ui.LoginResultCallback
import app.ui.BiometricLoginResultHandler
import app.ui.MainCategoryResultHandler
import app.ui.ChangeTypeResultHandler
import app.ui.MoveItemResultListener
import app.ui.NewItemHandler
import app.ui.PasswordChangeCallback
import app.ui.DeleteAttachmentResultHandler
import app.ui.AboutResultHandler
import app.ui.BioPasswordChangeCallback
import com.briderio.pifile.MainFragment

/*
 * The fragment-result listeners MainFragment registers, one per result key. Each gives the
 * handler whose body deals with that key's result. The Java handlers implement the raw Function2,
 * hence the casts.
 */

fun AddCategoryListener(fragment: MainFragment): (String, Bundle) -> Unit =
    CategoryResultCallback(fragment) as (String, Bundle) -> Unit

/**
 * Each cast here is unchecked. At run time it only confirms that the handler is a two-argument
 * function, so a handler that expects other argument types fails with ClassCastException when the
 * result arrives, not when the listener is built.
 */
fun LoginDialogListener(fragment: MainFragment): (String, Bundle) -> Unit =
    LoginResultCallback(fragment) as (String, Bundle) -> Unit

/**
 * No cast is needed, since DatabaseSetupCallback must already have the (String, Bundle) -> Unit
 * type for this to compile.
 */
fun NewPasswordListener(fragment: MainFragment): (String, Bundle) -> Unit =
    DatabaseSetupCallback(fragment)

fun ChangePasswordListener(fragment: MainFragment): (String, Bundle) -> Unit =
    PasswordChangeCallback(fragment) as (String, Bundle) -> Unit

fun ChangeBioPasswordListener(fragment: MainFragment): (String, Bundle) -> Unit =
    BioPasswordChangeCallback(fragment) as (String, Bundle) -> Unit

fun AboutListener(fragment: MainFragment): (String, Bundle) -> Unit =
    AboutResultHandler(fragment) as (String, Bundle) -> Unit

/**
 * The handler ignores the key and casts the second argument to Bundle. For ResultCode RESULT_OK
 * (-1) it reloads the item and notifies the adapter. For RESULT_CANCELED (0) it only restores the
 * running state and the FAB.
 */
fun ViewItemListener(fragment: MainFragment): (String, Bundle) -> Unit =
    ViewItemResultHandler(fragment) as (String, Bundle) -> Unit

fun EditCategoryListener(fragment: MainFragment): (String, Bundle) -> Unit =
    CategoryEditedHandler(fragment) as (String, Bundle) -> Unit

fun NewItemTypeListener(fragment: MainFragment): (String, Bundle) -> Unit =
    NewItemHandler(fragment) as (String, Bundle) -> Unit

/**
 * A plain lambda rather than a handler class: it drops the key and passes the bundle to
 * onItemAdded, so no cast is involved.
 */
fun NewItemListener(fragment: MainFragment): (String, Bundle) -> Unit =
    { _, bundle -> fragment.onItemAdded(bundle) }

fun DeleteItemListener(fragment: MainFragment): (String, Bundle) -> Unit =
    ConfirmResultHandler(fragment) as (String, Bundle) -> Unit

fun ChangeTypeListener(fragment: MainFragment): (String, Bundle) -> Unit =
    ChangeTypeResultHandler(fragment) as (String, Bundle) -> Unit

fun AddAttachmentMenuListener(fragment: MainFragment): (String, Bundle) -> Unit =
    AttachmentResultListener(fragment) as (String, Bundle) -> Unit

fun MoveToListener(fragment: MainFragment): (String, Bundle) -> Unit =
    MoveItemResultListener(fragment) as (String, Bundle) -> Unit

fun DeleteAttachmentListener(fragment: MainFragment): (String, Bundle) -> Unit =
    DeleteAttachmentResultHandler(fragment) as (String, Bundle) -> Unit

fun AddCollectionListener(fragment: MainFragment): (String, Bundle) -> Unit =
    CollectionAddedCallback(fragment) as (String, Bundle) -> Unit

fun AddPhotoAttachmentListener(fragment: MainFragment): (String, Bundle) -> Unit =
    ImageCaptureCallback(fragment) as (String, Bundle) -> Unit

fun FindItemsListener(fragment: MainFragment): (String, Bundle) -> Unit =
    MainCategoryResultHandler(fragment) as (String, Bundle) -> Unit

fun EditItemListener(fragment: MainFragment): (String, Bundle) -> Unit =
    ItemEditResultHandler(fragment) as (String, Bundle) -> Unit

fun DeleteCategoryListener(fragment: MainFragment): (String, Bundle) -> Unit =
    CategoryDeletedCallback(fragment) as (String, Bundle) -> Unit

fun MoveCategoryListener(fragment: MainFragment): (String, Bundle) -> Unit =
    CategoryMovedHandler(fragment) as (String, Bundle) -> Unit

fun ExportListener(fragment: MainFragment): (String, Bundle) -> Unit =
    ExportConfirmHandler(fragment) as (String, Bundle) -> Unit

fun BiometricsLoginListener(fragment: MainFragment): (String, Bundle) -> Unit =
    BiometricLoginResultHandler(fragment) as (String, Bundle) -> Unit
