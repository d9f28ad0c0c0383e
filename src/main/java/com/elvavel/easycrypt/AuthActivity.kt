/*
 * Signs a user in with Google, turns the Google ID token into a Firebase credential, and guards
 * entry to ECSymmetricActivity with a key password kept per user under the users node, keyed by
 * uid, in the Firebase Realtime Database. Control runs from signIn through onActivityResult and
 * firebaseAuthWithGoogle into updateUi. updateUi reads the user's record and opens either the
 * new-key dialog or the unlock dialog. The new-key dialog encrypts the chosen password with itself
 * and saves the result. The unlock dialog decrypts that value with the typed password and lets the
 * user through when the result equals the entry. The fields userRef and encryptText are shared and
 * are overwritten by each of these callbacks.
 */
package com.elvavel.easycrypt

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.elvavel.keeper.R
import com.pvryan.easycrypt.ECResultListener
import com.pvryan.easycrypt.symmetric.ECSymmetric

class AuthActivity : AppCompatActivity() {

    /**
     * One ECSymmetric instance does both the encryption for a new key and the decryption for an
     * unlock. Its results come back through ECResultListener callbacks rather than as return
     * values.
     */
    private val crypto = ECSymmetric()
    lateinit var btnAuth: Button
    lateinit var btnOut: Button
    lateinit var btnKey: Button
    lateinit var btnNewKey: Button
    lateinit var tvUserEmail: TextView
    lateinit var tvUserName: TextView
    lateinit var tvWelcome: TextView
    lateinit var imgProfile: ImageView
    lateinit var progressBar: ProgressBar
    lateinit var auth: FirebaseAuth
    lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Assigned in onCreate before any click handler or updateUi can run, which is what the later
     * !! dereferences depend on.
     */
    private var database: FirebaseDatabase? = null
    /**
     * Every database read or write reassigns this to the current user's node, so it never carries
     * a reference over from an earlier call.
     */
    private var userRef: DatabaseReference? = null

    /**
     * Holds the latest crypto outcome: the ciphertext after encrypt, the plaintext after decrypt,
     * or the failure message. The first callback replaces its initial text.
     */
    var encryptText = "Encrypt Text"

    companion object {
        /**
         * Request code that onActivityResult compares against to recognise the result of the
         * Google sign-in screen.
         */
        private const val RC_SIGN_IN = 123
        private const val TAG = "AuthActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        // The action bar can be null when the theme provides none. The NullPointerException is
        // caught and logged so the rest of onCreate still runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                supportActionBar!!.title = getString(R.string.title_user_account)
            } catch (e: NullPointerException) {
                Log.d(TAG, "NullPointer setDisplayHomeAsUpEnabled(Back Arrow)..")
            }
        }
        btnAuth = findViewById(R.id.btnAuth)
        btnOut = findViewById(R.id.btnOut)
        btnKey = findViewById(R.id.btnKey)
        btnNewKey = findViewById(R.id.btnNewKey)
        tvUserEmail = findViewById(R.id.tvUserEmail)
        tvUserName = findViewById(R.id.tvUserName)
        tvWelcome = findViewById(R.id.tvWelcome)
        imgProfile = findViewById(R.id.imgProfile)
        progressBar = findViewById(R.id.pbarAuth)
        database = FirebaseDatabase.getInstance()
        auth = FirebaseAuth.getInstance()
        // Requesting the ID token with the web client id makes the returned account carry the
        // idToken that firebaseAuthWithGoogle passes to GoogleAuthProvider.getCredential.
        val googleSignInOptions = GoogleSignInOptions.Builder()
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions)

        btnAuth.setOnClickListener {
            signIn()
        }
        btnOut.setOnClickListener {
            signOut()
        }
        // Both key buttons act only while Firebase has a current user; clicks made while signed
        // out do nothing.
        btnKey.setOnClickListener {
            if (auth.currentUser != null) {
                openAuthDialog(auth.currentUser)
            }
        }
        btnNewKey.setOnClickListener {
            if (auth.currentUser != null) {
                openNewKeyDialog(auth.currentUser)
            }
        }

        // A session kept from an earlier launch goes straight to updateUi, so a key dialog can pop
        // up as soon as the screen opens.
        if (auth.currentUser != null) {
            updateUi(auth.currentUser)
        }
    }

    private fun openNewKeyDialog(user: FirebaseUser?) {
        val inflater = LayoutInflater.from(this)
        val dialogView: View = inflater.inflate(R.layout.dialog_new_key, null)
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setView(dialogView)
        // show() returns the dialog instance that both buttons later dismiss.
        val newKeyDialog: AlertDialog = dialogBuilder.show()
        val dBtnSure: Button = dialogView.findViewById(R.id.dBtnSure)
        dBtnSure.setOnClickListener {
            val password = dialogView.findViewById<TextInputEditText>(R.id.etNewKeyPassword).text.toString()
            val confirmPassword = dialogView.findViewById<TextInputEditText>(R.id.etNewKeyConfirm).text.toString()
            // When the two entries differ, only a toast appears and the dialog stays open for
            // another try.
            if (password == confirmPassword) {
                try {
                    // The password is both the plaintext and the key. The stored ciphertext
                    // therefore only decrypts back to that same password, which is exactly what
                    // openAuthDialog checks.
                    crypto.encrypt(password, password, object : ECResultListener {
                        override fun <T> onSuccess(t: T) {
                            encryptText = t as String

                            // The record goes under users and the uid, the same path that updateUi
                            // and openAuthDialog read back.
                            val userCredentials = UserCredentials(
                                user!!.uid,
                                user.email,
                                encryptText
                            )
                            // Save Key to Firebase Database
                            userRef = database!!.getReference("users").child(user.uid)
                            // setValue replaces everything at that path, and its completion is not
                            // awaited before the dialog closes.
                            userRef!!.setValue(userCredentials)
                            newKeyDialog.dismiss()
                            // Views are touched only on the main thread. updateUi reads the record
                            // again and opens the unlock dialog once it finds a password child.
                            runOnUiThread {
                                updateUi(user)
                            }
                        }

                        // Encryption failure is only logged, and the dialog stays open.
                        override fun onFailure(message: String, e: Exception) {
                            Log.e(TAG, "NewUser: onFailure\t$message")
                        }
                    })

                } catch (e: Exception) {
                    // This catches only exceptions thrown while starting encrypt; failures
                    // reported later arrive in onFailure.
                    Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                    Log.e(TAG, e.message)
                }
            } else {
                Toast.makeText(this, R.string.do_not_match_password, Toast.LENGTH_SHORT).show()
            }
        }

        val dBtnCancel = dialogView.findViewById<Button>(R.id.dBtnCancel)
        dBtnCancel.setOnClickListener {
            newKeyDialog.dismiss()
        }
    }

    private fun openAuthDialog(user: FirebaseUser?) {
        val inflater = LayoutInflater.from(this)
        val dialogView: View = inflater.inflate(R.layout.dialog_auth, null)
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setView(dialogView)
        val authDialog: AlertDialog = dialogBuilder.show()
        val dBtnSure: Button = dialogView.findViewById(R.id.dBtnSure)
        dBtnSure.setOnClickListener {
            val password: EditText = dialogView.findViewById(R.id.etMainPassword)
            val enteredPassword = password.text.toString()
            // user is dereferenced with !! because both callers pass the current user only after
            // checking it is non-null.
            userRef = database!!.getReference("users").child(user!!.uid)
            try {
                var encryptedString: String? = null
                // Reads once rather than subscribing, so each tap on the confirm button fetches
                // the stored ciphertext again.
                userRef!!.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        encryptedString = snapshot.child("password").getValue(String::class.java)
                        // The typed password is the decryption key. A wrong key either reaches
                        // onFailure or yields text that differs from the entry, and both paths end
                        // in the incorrect_password toast.
                        crypto.decrypt(encryptedString, enteredPassword, object : ECResultListener {
                            override fun <T> onSuccess(t: T) {
                                encryptText = t as String
                                // Mirrors the self-encryption done in openNewKeyDialog. For a
                                // record made from "abc", typing "abc" decrypts to "abc" and
                                // passes, while typing "abd" does not.
                                if (encryptText == enteredPassword) {
                                    // Password Match Correct
                                    val i = Intent(applicationContext, ECSymmetricActivity::class.java)
                                    // The uPassword extra hands the verified password to
                                    // ECSymmetricActivity.
                                    i.putExtra("uPassword", enteredPassword)
                                    startActivity(i)
                                } else {
                                    // Password does not match. Incorrect Password
                                    Toast.makeText(applicationContext, getString(R.string.incorrect_password), Toast.LENGTH_LONG).show()
                                    Log.i(TAG, "Authentication Else")
                                }
                            }

                            override fun onFailure(message: String, e: Exception) {
                                // The failure message replaces encryptText, so after a failed
                                // unlock it holds neither ciphertext nor plaintext.
                                encryptText = message
                                Log.i(TAG, "Authentication Failure. \n$message")
                                runOnUiThread {
                                    Toast.makeText(baseContext, getString(R.string.incorrect_password), Toast.LENGTH_LONG).show()
                                }
                            }
                        })

                        // The dialog closes as soon as decryption has been started, whatever the
                        // result, so a retry after a wrong password goes through btnKey.
                        authDialog.dismiss()
                    }

                    override fun onCancelled(error: DatabaseError) {
                        // A cancelled read is only logged, and the dialog stays open.
                        Log.w(TAG, "loadUser:onCancelled", error.toException())
                    }
                })
            } catch (e: Exception) {
                Log.e(TAG, e.message)
            }
        }

        val dBtnCancel = dialogView.findViewById<Button>(R.id.dBtnCancel)
        dBtnCancel.setOnClickListener {
            authDialog.dismiss()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The up arrow in the action bar behaves like the back button.
        onBackPressed()
        return true
    }

    fun signIn() {
        // Buttons stay hidden and the progress bar shows until onActivityResult or the Firebase
        // sign-in callback restores the views.
        btnAuth.visibility = View.INVISIBLE
        btnOut.visibility = View.INVISIBLE
        progressBar.visibility = View.VISIBLE
        val signinIntent: Intent = googleSignInClient.signInIntent
        startActivityForResult(signinIntent, RC_SIGN_IN)
    }

    fun signOut() {
        // Firebase signs out at once. The view reset waits until the Google client has also signed
        // out.
        FirebaseAuth.getInstance().signOut()
        googleSignInClient.signOut().addOnCompleteListener(this, OnCompleteListener {
            updateUi(null)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results carrying any other request code are ignored here.
        if (requestCode == RC_SIGN_IN) {
            try {
                // getResult with ApiException throws when Google sign-in fails or is cancelled.
                // The catch block then brings back the sign-in button and hides the progress bar.
                val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
                if (account != null) {
                    firebaseAuthWithGoogle(account)
                }
            } catch (e: ApiException) {
                e.printStackTrace()
                Log.e(TAG, e.message)
                Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
                btnAuth.visibility = View.VISIBLE
                progressBar.visibility = View.INVISIBLE
            }
        }
    }

    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.id!!)
        // Only the ID token is needed; the access token argument is null.
        val credential: AuthCredential = GoogleAuthProvider.getCredential(acct.idToken, null)
        // Registering the listener with this activity scopes it to the activity's lifecycle.
        auth.signInWithCredential(credential)
            .addOnCompleteListener(this, OnCompleteListener { task ->
                if (task.isSuccessful) {
                    // Auth Success
                    progressBar.visibility = View.INVISIBLE
                    Log.d(TAG, "Auth Success")
                    // updateUi shows the account and, for a user without a stored key, opens the create-key dialog
                    updateUi(auth.currentUser)
                } else {
                    // Auth Failed
                    progressBar.visibility = View.INVISIBLE
                    Log.w(TAG, "Auth Failure", task.exception)
                    Toast.makeText(this@AuthActivity, getString(R.string.auth_failed), Toast.LENGTH_LONG)
                        .show()
                    // A failed Firebase sign-in resets the screen to its signed-out state.
                    updateUi(null)
                }
            })
    }

    /**
     * For a user, this shows the profile and starts a one-time read of the stored key. Passing
     * null restores the signed-out layout.
     */
    private fun updateUi(user: FirebaseUser?) {
        if (user != null) {
            userRef = database!!.getReference("users").child(user.uid)
            userRef!!.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val password: String? =
                        snapshot.child("password").getValue(String::class.java)
                    // Whether a password child exists decides which key button is shown and which
                    // dialog opens on its own. This is the single branch between creating a key
                    // and unlocking.
                    if (password != null) {
                        btnKey.visibility = View.VISIBLE
                        btnNewKey.visibility = View.GONE
                        openAuthDialog(user)
                    } else {
                        btnKey.visibility = View.GONE
                        btnNewKey.visibility = View.VISIBLE
                        openNewKeyDialog(user)
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    Log.e(TAG, error.message)
                }
            })
            val personPhotoUrl = user.photoUrl.toString()
            // The lock icon is shown while the profile photo loads, and the loaded image is
            // cropped to a circle.
            Glide.with(this).load(personPhotoUrl)
                .placeholder(R.drawable.ic_lock_128dp)
                .apply(RequestOptions.circleCropTransform()).into(imgProfile)

            tvUserEmail.text = user.email
            tvUserName.text = user.displayName
            tvUserEmail.visibility = View.VISIBLE
            tvUserName.visibility = View.VISIBLE
            tvWelcome.text = getString(R.string.welcome)
            btnAuth.visibility = View.INVISIBLE
            btnOut.visibility = View.VISIBLE

        } else {
            // In the signed-out branch, the key buttons are made INVISIBLE rather than GONE,
            // unlike in the signed-in branch.
            imgProfile.setImageResource(R.drawable.ic_lock_128dp)
            tvUserEmail.visibility = View.GONE
            tvUserName.visibility = View.GONE
            btnAuth.visibility = View.VISIBLE
            btnOut.visibility = View.INVISIBLE
            btnKey.visibility = View.INVISIBLE
            btnNewKey.visibility = View.INVISIBLE
        }
    }
}
