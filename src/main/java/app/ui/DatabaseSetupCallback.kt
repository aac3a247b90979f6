/*
 * Answers the database setup dialog. On any result but a cancel it overwrites the store file with
 * a bundled empty database and opens it. It then derives the encryption state from the entered
 * password and seeds the default collection, category, types and type fields before marking the
 * app authorised. A cancel finishes the activity instead. The cipher must get its random salt
 * before any encrypt call, and textCodec must be initialised with that same salt and vector before
 * encodeText is used, so the order of the middle steps matters.
 */
package app.ui

import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.briderio.pifile.MainFragment
import com.briderio.pifile.R
import android.content.ContentValues
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader

class DatabaseSetupCallback(val fragment:MainFragment):(String, Bundle) -> Unit
{


    override fun invoke(requestKey: String, data: Bundle)
    {
        // Runs for both outcomes, before the result code is checked.
        fragment.setRunningState()
        if (data.getInt("ResultCode") != AppCompatActivity.RESULT_CANCELED)
        {

            fragment.showFab()
            val viewModel= fragment.viewModel
            val context = fragment.requireContext()
            // A missing password becomes an empty string, so setup still goes ahead with an empty
            // key source.
            val password = data.getString("Password") ?: ""
            val passwordChars = password.toCharArray()

            val repository = viewModel.repository
            // Below Android 10 (Q) the legacy location is used; from Q on the path comes from the
            // context.
            val piDb = when {
                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> PiFileStore.getLegacyDbFile()
                else -> PiFileStore.getDbFile(context)
            }
            // Opening the stream truncates any existing file, so the copy replaces the old store
            // rather than appending to it.
            val dbOut= FileOutputStream(piDb)
            val rawDb= context.getResources().openRawResource(R.raw.newdb)
            var input: BufferedInputStream? = null
            var output: BufferedOutputStream? = null
            try {
                input = BufferedInputStream(rawDb)
                output = BufferedOutputStream(dbOut)
                val buffer = ByteArray(4096)
                var count = 0
                while (count != -1) {
                    count = input.read(buffer, 0, 4096)
                    // read returns -1 at end of stream; this guard keeps that -1 from being passed
                    // to write as a length.
                    if (count > -1) output.write(buffer, 0, count)
                }
            } finally {
                input?.close()
                // Closing the buffered stream flushes its last partial block to the file.
                output?.close()
            }
            // The attachments archive lives in the same directory as the database file.
            repository.attachPath = File(piDb.parentFile, "PIAttachments.zip")
            repository.db = ItemDatabase()
            repository.db.open(piDb.absolutePath)
            repository.cipher.initRandomSalt(passwordChars)
            // A null where clause updates every row of StoreData, so salt, vector and the
            // encrypted value below land wherever the bundled database has rows.
            repository.db.database!!.update("StoreData", ContentValues().apply { put("StoreData3", repository.cipher.salt) }, null, null)
            repository.db.database!!.update("StoreData", ContentValues().apply { put("StoreData1", repository.cipher.vector) }, null, null)
            // Stores a fixed value encrypted under the newly derived key.
            repository.db.database!!.update("StoreData", ContentValues().apply { put("StoreData2", repository.cipher.encrypt("AEEAdAAgAHQAaABlACAAUwBrAHkAZgBhAGwAbA==")) }, null, null)
            repository.textCodec.initCipher(passwordChars, repository.cipher.salt, repository.cipher.vector)
                // Upsert the default option line here
            repository.db.upsertDefaultOption()

            val collectionName = context.getString(R.string.defcol)
            val encryptedName = repository.cipher.encrypt(collectionName)
            // insert returns the new row id, which becomes the id of the default collection and
            // its first category.
            val collectionId =  repository.db.database!!.insert("Collections", null, ContentValues().apply { put("Name", encryptedName);put("ImageID", 1) })
            repository.setOption(collectionId)
            repository.counter = 1

            val general = context.getString(R.string.general)
            repository.db.insertCategory(CategoryRecord(collectionId, repository.encodeText(general)))

            val typenamesRaw = context.getResources().openRawResource(R.raw.typenames)
            // Every line of the resource becomes one type, encoded through textCodec; the whole
            // file is read before any insert.
            val typenames = BufferedReader(InputStreamReader(typenamesRaw, Charsets.UTF_8))
            val typenameLines = ArrayList<String>()
            while (true) {
                val line = typenames.readLine() ?: break
                typenameLines.add(line)
            }
            typenames.close()
            for (name in typenameLines.toTypedArray()) {
                repository.db.insertType(repository.encodeText(name)!!)
            }
            val typefieldsRaw = context.getResources().openRawResource(R.raw.typefields)
            val typefields = BufferedReader(InputStreamReader(typefieldsRaw, Charsets.UTF_8))
            val typefieldLines = ArrayList<String>()
            while (true) {
                val line = typefields.readLine() ?: break
                typefieldLines.add(line)
            }
            typefields.close()
            for (field in typefieldLines.toTypedArray()) {
                // Lines are tab-separated: field name, an int, the owning type id, an int. For
                // "Name\t1\t3\t0" this calls addTypeField(3, encrypt("Name"), 1, 0).
                field.split("\t".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().let { parts ->
                    repository.db.addTypeField(parts[2].toLong(), repository.cipher.encrypt(parts[0]),
                        parts[1].toInt(), parts[3].toInt()) }
            }
            // Set only after all seeding has finished, so observers never see a half-built store
            // as authorised.
            fragment.viewModel.statusLive.value = AppState.AUTHORISED
        } else {
            // Cancelled: close the activity
            fragment.activity?.finish()
        }
    }
}
