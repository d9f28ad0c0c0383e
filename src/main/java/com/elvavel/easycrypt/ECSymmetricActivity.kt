/*
 * Stores and lists a signed-in user's credential entries in Firebase Realtime Database under
 * users/<uid>/entries. Passwords go through ECSymmetric, keyed with the password from the
 * launching intent: encryptAndSave encrypts before writing, and the list adapter decrypts each
 * row's stored password after binding it. onCreate must set database, auth, userPassword and
 * recEntries before getEntries runs, because the adapter and the save and delete paths read them.
 * A floating button opens the new-entry dialog, and each row's delete button asks for confirmation
 * before removing that entry's node.
 */
package com.elvavel.easycrypt

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.firebase.ui.database.FirebaseRecyclerAdapter
import com.firebase.ui.database.FirebaseRecyclerOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.elvavel.keeper.R
import com.pvryan.easycrypt.ECResultListener
import com.pvryan.easycrypt.symmetric.ECSymmetric

class ECSymmetricActivity : AppCompatActivity(), ECResultListener {
    /**
     * Passphrase for every encrypt and decrypt call here. It is set from the "uPassword" extra in
     * onCreate, and reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var userPassword: String
    /**
     * A single instance shared by the save path and every row bind.
     */
    private val cryptoManager = ECSymmetric()
    /**
     * Set in onCreate. The save and delete paths dereference it with !!, so they depend on
     * onCreate having run first.
     */
    private var database: FirebaseDatabase? = null
    lateinit var auth: FirebaseAuth
    val TAG = "ECSymmetricActivity"
    /**
     * Reassigned to the current user's entries node on each successful encryption.
     */
    private var entriesReference: DatabaseReference? = null

    lateinit var recEntries: RecyclerView

    class EntryViewHolder(val customView: View, entry: Entry? = null) : RecyclerView.ViewHolder(customView) {

        /**
         * Copies the stored values as they are, so the password field first shows the stored text
         * until onBindViewHolder swaps in the decrypted value.
         */
        fun bind(entry: Entry){
            customView.findViewById<TextView>(R.id.tvEntryNameItem).text = entry.entryName
            customView.findViewById<TextInputEditText>(R.id.etUserNameItem).setText(entry.userName)
            customView.findViewById<TextInputEditText>(R.id.etPasswordItem).setText(entry.password)
        }
    }

    /**
     * The parameter userPassword shadows the field: it is the plaintext being encrypted, while
     * this.userPassword is the key. Nothing is written unless encryption succeeds.
     */
    private fun encryptAndSave(entryName: String, userName: String, userPassword: String) {
        cryptoManager.encrypt(
            userPassword,
            this.userPassword,
            object : ECResultListener {
                override fun <T> onSuccess(data: T) {
                    // Requires a signed-in user, because currentUser!! throws when there is none.
                    entriesReference = database!!.getReference("users").child(auth.currentUser!!.uid).child("entries")
                    // push().key creates a new unique child key locally without writing anything.
                    // The key is passed as the first Entry field and also used as the node name,
                    // so a later delete can find it again.
                    val databaseGeneratedId = entriesReference!!.push().key

                    // The value passed to onSuccess is what gets stored as the password, in place of the
                    // text the user typed.
                    val newEntry = Entry(databaseGeneratedId,entryName, userName, data.toString(), "Bilgi")
                    entriesReference!!.child(databaseGeneratedId!!).setValue(newEntry).addOnCompleteListener {
                        // Runs whether the write succeeded or failed; the toast tells which.
                        val text = if (it.isSuccessful) R.string.new_entry_added else R.string.entry_not_added
                        runOnUiThread { Toast.makeText(applicationContext, getString(text), Toast.LENGTH_LONG).show() }
                    }
                }

                // Encryption failed: the entry is not saved, and the message and exception are
                // only turned into a generic toast.
                override fun onFailure(message: String, exception: Exception) {
                    runOnUiThread {
                        Toast.makeText(applicationContext, getString(R.string.entry_not_added), Toast.LENGTH_LONG).show()
                    }
                }
            }
        )
    }

    /**
     * Uses currentUser!!, so calling it with no signed-in user throws before any query is built.
     */
    private fun getEntries(currentUser: FirebaseUser?) {
        val userEntriesRef: DatabaseReference = FirebaseDatabase.getInstance()
            .getReference("users").child(currentUser!!.uid).child("entries")

        // The lifecycle owner makes the adapter's listening follow this activity's start and stop.
        val options: FirebaseRecyclerOptions<Entry> = FirebaseRecyclerOptions.Builder<Entry>()
            .setQuery(userEntriesRef, Entry::class.java)
            .setLifecycleOwner(this)
            .build()

        // Each row mirrors one child of the entries node, so adds and removals in the database
        // show up in the list without a reload.
        val adapter = object : FirebaseRecyclerAdapter<Entry, EntryViewHolder>(options) {
            override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): EntryViewHolder {
                val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_entry_card, viewGroup, false)
                return EntryViewHolder(view)
            }

            // For every bound row this fills the views, starts decryption and sets up the delete
            // button, in that order.
            override fun onBindViewHolder(holder: EntryViewHolder, position: Int, model: Entry) {
                holder.bind(model)
                //Decrypt password
                val textInputEditText = holder.customView.findViewById<TextInputEditText>(R.id.etPasswordItem)
                // bind() has just written the stored password into this field, so the text read
                // back here is the stored form; it must run after bind(). The value handed to onSuccess
                // then replaces it on the UI thread.
                val encryptedPassword = textInputEditText.text.toString()
                // Decryption uses the same activity passphrase that encryptAndSave used, so it
                // only recovers entries saved under that passphrase.
                cryptoManager.decrypt(
                    encryptedPassword,
                    userPassword,
                    object : ECResultListener {
                        override fun <T> onSuccess(data: T) {
                            // The result is cast to String; any other type would throw
                            // ClassCastException inside this callback.
                            val decryptedPassword = data as String
                            runOnUiThread { holder.customView.findViewById<TextInputEditText>(R.id.etPasswordItem).setText(decryptedPassword) }
                        }

                        // On failure the field keeps the stored text, and the user sees a toast
                        // while the log records the message and exception.
                        override fun onFailure(message: String, exception: Exception) {
                            runOnUiThread {
                                Toast.makeText(applicationContext, getString(R.string.decryption_failed), Toast.LENGTH_LONG).show()
                            }
                            Log.e(TAG, "$message\n$exception")
                        }
                    }
                )

                val imgDeleteEntry = holder.customView.findViewById<ImageButton>(R.id.imgDeleteEntry)
                // Each click inflates a fresh confirmation dialog, so the views inside it belong
                // to this click only.
                imgDeleteEntry.setOnClickListener { view ->
                    val dialogSure: View = LayoutInflater.from(view.context).inflate(R.layout.dialog_are_you_sure, null)
                    //Building
                    val builder = AlertDialog.Builder(view.context)
                    builder.setView(dialogSure)
                    val message = model.entryName

                    val tvEntryName = dialogSure.findViewById<TextView>(R.id.tvEntryName)
                    // The entry name fills the argument of the delete_entry format string.
                    tvEntryName.text = getString(R.string.delete_entry, message)

                    val dialog = builder.show()
                    //Access the dialog components
                    dialogSure.findViewById<Button>(R.id.dBtnSure).setOnClickListener {
                        //Delete entry
                        // The entry this row shows now; position may be stale once rows moved.
                        val entryKey = model.id
                        // This is the same path encryptAndSave writes to, so removing
                        // child(entryKey) deletes exactly this entry. If model.id is null, the !!
                        // on the next line throws.
                        val userReference = database!!.getReference("users").child(auth.currentUser!!.uid).child("entries")
                        userReference.child(entryKey!!).removeValue()
                        dialog.dismiss()
                        // The toast appears right after removeValue is called and does not wait
                        // for the removal to finish. The row disappears once the adapter sees the
                        // change.
                        Toast.makeText(view.context, getString(R.string.entry_deleted), Toast.LENGTH_SHORT).show()
                    }
                    dialogSure.findViewById<Button>(R.id.dBtnCancel).setOnClickListener {
                        //Cancel
                        dialog.dismiss()
                    }
                }

            }

            // Hides the list when it has no rows: for example, itemCount 0 sets it to GONE and
            // itemCount 3 sets it to VISIBLE.
            override fun onDataChanged() {
                recEntries.visibility = if (itemCount <= 0) View.GONE else View.VISIBLE
            }
        }
        // Starts the query now. The lifecycle owner set above stops it again when the activity
        // stops.
        adapter.startListening()
        recEntries.adapter = adapter
    }

    /**
     * Shows the new-entry form. Save goes ahead only when password equals confirmation, so two
     * empty fields match and pass; the entry name and user name are not checked.
     */
    private fun showNewEntryDialog() {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_new_entry, null)

        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        val dialog = builder.show()

        val etEntryName = dialogView.findViewById<EditText>(R.id.etEntryNameItem)
        val etUserName = dialogView.findViewById<EditText>(R.id.etUserNameItem)
        val etPassword = dialogView.findViewById<EditText>(R.id.etPasswordItem)
        val etConfirmation = dialogView.findViewById<EditText>(R.id.etConfirmationItem)

        dialogView.findViewById<Button>(R.id.dBtnSave).setOnClickListener {
            val entryName = etEntryName.text.toString()
            val userName = etUserName.text.toString()
            val password = etPassword.text.toString()
            val confirmation = etConfirmation.text.toString()

            if (password != confirmation) {
                Toast.makeText(
                    this,
                    getString(R.string.do_not_match_password),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                // The dialog closes as soon as encryption starts, and the outcome arrives later as
                // a toast from encryptAndSave.
                encryptAndSave(entryName, userName, password)
                dialog.dismiss()
            }
        }
        dialogView.findViewById<Button>(R.id.dBtnCancel).setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Makes the toolbar's up arrow act like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * This activity's own ECResultListener callbacks ignore results and only report failures. The entry save
     * and load use their own callback objects.
     */
    override fun <T> onSuccess(data: T) {}
    /**
     * Shows exception.message in the toast. If the exception has no message, the toast text is
     * null.
     */
    override fun onFailure(message: String, exception: Exception) {
        exception.printStackTrace()
        runOnUiThread {
            Toast.makeText(this, exception.message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ecsymmetric)

        // These must be set before getEntries and before any dialog click reaches encryptAndSave
        // or delete.
        database = FirebaseDatabase.getInstance()
        auth = FirebaseAuth.getInstance()

        this.findViewById<FloatingActionButton>(R.id.fabAddEntry).setOnClickListener {
            showNewEntryDialog()
        }

        // Has to come before getEntries, because binding rows reads this value to decrypt.
        userPassword = intent.getStringExtra("uPassword")

        recEntries = findViewById(R.id.recEntries)
        recEntries.layoutManager = LinearLayoutManager(this@ECSymmetricActivity)

        getEntries(auth.currentUser)

        // Scrolling down (dy > 0) hides the add button and scrolling up (dy < 0) shows it again.
        // dy == 0 leaves it unchanged.
        recEntries.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy > 0 && this@ECSymmetricActivity.findViewById<FloatingActionButton>(R.id.fabAddEntry).visibility == View.VISIBLE) {
                    this@ECSymmetricActivity.findViewById<FloatingActionButton>(R.id.fabAddEntry).hide()
                } else if (dy < 0 && this@ECSymmetricActivity.findViewById<FloatingActionButton>(R.id.fabAddEntry).visibility != View.VISIBLE) {
                    this@ECSymmetricActivity.findViewById<FloatingActionButton>(R.id.fabAddEntry).show()
                }
            }
        })

        // If the theme provides no support action bar, the !! throws and the catch only logs it,
        // so no back arrow appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            }catch (e: NullPointerException){
                Log.d(TAG, "NullPointer setDisplayHomeAsUpEnabled(Back Arrow)..")
            }
        }
    }
}
