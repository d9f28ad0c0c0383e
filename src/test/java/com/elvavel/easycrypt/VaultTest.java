/*
 * Drives the account screen and the vault under Robolectric, checking both the visible widgets and
 * what lands in the Firebase database. Each test starts signed out with an empty database, then
 * signs in through AuthActivity's button and a returned sign-in result, or straight through
 * FirebaseAuth. Helpers click views and drain the paused main looper after each step, while
 * idleUntil waits for database work; stored reads what was written and listed what the vault
 * shows, so the encrypted and decrypted forms can be compared.
 */
package com.elvavel.easycrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvavel.keeper.MainActivity;
import com.elvavel.keeper.R;
import com.elvavel.keeper.TestSupport;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

/** Account (AuthActivity) and vault (ECSymmetricActivity) through the sign-in, Firebase and EasyCrypt stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {

    @Before
    public void setUp() throws Exception {
        // Removing the root reference clears every user's key and entries, so no test sees
        // another's data.
        TestSupport.resetAppDatabase();
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference("").removeValue();
        // Runs the callbacks that the sign-out and the removal queued on the main looper before
        // the test begins.
        idle();
    }

    /** Drawer account item: sign in, make the master key (stored encrypted), open the vault with it, sign out. */
    @Test
    public void accountSignsInKeepsKeyOpensVaultAndSignsOut() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // scanTask is private, so reflection reads it; the start-up scan is awaited before the
        // drawer is used.
        Field f = MainActivity.class.getDeclaredField("scanTask");
        f.setAccessible(true);
        AsyncTask<?, ?, ?> scan = (AsyncTask<?, ?, ?>) f.get(main);
        TestSupport.idleUntil(() -> scan.getStatus() == AsyncTask.Status.FINISHED);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the drawer handler directly; the Intent it starts is taken by started() and builds
        // AuthActivity.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_auth));
        AuthActivity a = Robolectric.buildActivity(AuthActivity.class, started(main, AuthActivity.class)).setup().get();

        // No key is stored yet for this account, so a new-key dialog appears; cancelling it still
        // leaves the user signed in with name and sign-out button shown.
        signIn(a, account("u-job"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dBtnCancel));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvUserName).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnOut).getVisibility());
        click(a.findViewById(R.id.btnNewKey));
        Dialog key = ShadowDialog.getLatestDialog();
        fill(key, R.id.etNewKeyPassword, "secret", R.id.etNewKeyConfirm, "secret");
        // Both fields match, so the key is saved; the stored value differing from "secret" shows
        // it is not kept as typed.
        click(key.findViewById(R.id.dBtnSure));
        TestSupport.idleUntil(() -> read("users/u-job/password").exists());
        assertNotEquals("secret", read("users/u-job/password").getValue(String.class));
        assertEquals("u-job@mail.test", read("users/u-job/email").getValue(String.class));

        // The key button appears only once the stored key is seen; the name line is "Name " plus
        // the account id, as account() builds it.
        TestSupport.idleUntil(() -> a.findViewById(R.id.btnKey).getVisibility() == View.VISIBLE);
        assertEquals("Name u-job", text(a.findViewById(R.id.tvUserName)));
        assertEquals("u-job@mail.test", text(a.findViewById(R.id.tvUserEmail)));
        click(a.findViewById(R.id.btnKey));
        Dialog auth = ShadowDialog.getLatestDialog();
        fill(auth, R.id.etMainPassword, "secret");
        click(auth.findViewById(R.id.dBtnSure));
        // A one-element array lets the lambda hand the found Intent out; the vault receives the
        // typed master key as the uPassword extra.
        Intent[] vault = new Intent[1];
        TestSupport.idleUntil(() -> (vault[0] = started(a, ECSymmetricActivity.class)) != null);
        assertEquals("secret", vault[0].getStringExtra("uPassword"));

        click(a.findViewById(R.id.btnOut));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnAuth).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tvUserName).getVisibility());

        // Signing in again finds the stored key, so the key button returns with no new key made.
        signIn(a, account("u-job"));
        TestSupport.idleUntil(() -> a.findViewById(R.id.btnKey).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvUserEmail).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnOut).getVisibility());
    }

    /** A result without an account, a differing confirmation and a wrong master key are each refused. */
    @Test
    public void accountRefusesMissingAccountMismatchAndWrongKey() throws Exception {
        // A result without account extras makes sign-in fail: the error toast shows, the sign-in
        // button returns, the progress bar is hidden and nobody is signed in.
        AuthActivity a = Robolectric.buildActivity(AuthActivity.class).setup().get();
        signIn(a, new Intent());
        assertEquals(a.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnAuth).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.pbarAuth).getVisibility());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        signIn(a, account("u-rules"));
        Dialog key = ShadowDialog.getLatestDialog();
        // "other" differs from "secret", so the save is refused with a toast and the dialog stays
        // open for the field to be corrected in place.
        fill(key, R.id.etNewKeyPassword, "secret", R.id.etNewKeyConfirm, "other");
        click(key.findViewById(R.id.dBtnSure));
        assertEquals(a.getString(R.string.do_not_match_password), ShadowToast.getTextOfLatestToast());
        assertTrue(key.isShowing());
        fill(key, R.id.etNewKeyConfirm, "secret");
        click(key.findViewById(R.id.dBtnSure));
        TestSupport.idleUntil(() -> a.findViewById(R.id.btnKey).getVisibility() == View.VISIBLE);

        click(a.findViewById(R.id.btnKey));
        Dialog auth = ShadowDialog.getLatestDialog();
        // The check is case-sensitive: "Secret" against the stored "secret" gives
        // incorrect_password and no vault is started.
        fill(auth, R.id.etMainPassword, "Secret");
        click(auth.findViewById(R.id.dBtnSure));
        TestSupport.idleUntil(() -> a.getString(R.string.incorrect_password).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(started(a, ECSymmetricActivity.class));
    }

    /** Two entries are stored encrypted and listed decrypted; a confirmed delete removes one from store and list. */
    @Test
    public void vaultAddsListsAndDeletesEntries() throws Exception {
        signInAs("v-job");
        ECSymmetricActivity v = vault("master");
        addEntry(v, "mail", "me", "pw-mail", "pw-mail");
        TestSupport.idleUntil(() -> stored("v-job").size() == 1);
        addEntry(v, "bank", "you", "pw-bank", "pw-bank");
        TestSupport.idleUntil(() -> stored("v-job").size() == 2);
        // Each stored password differs from its plain text, e.g. mail's is not "pw-mail", so
        // entries are kept encrypted.
        stored("v-job").forEach((name, pw) -> assertNotEquals("pw-" + name, pw));
        // Map.equals ignores order, so the sorted map from listed can match Map.of; each value is
        // user and decrypted password, e.g. "me:pw-mail".
        TestSupport.idleUntil(() -> listed(v).equals(Map.of("bank", "you:pw-bank", "mail", "me:pw-mail")));

        RecyclerView rec = v.findViewById(R.id.recEntries);
        // Finds the laid-out row showing mail and taps its delete icon, which opens a confirmation
        // dialog.
        for (int i = 0; i < rec.getChildCount(); i++) {
            if (text(rec.getChildAt(i).findViewById(R.id.tvEntryNameItem)).equals("mail")) {
                click(rec.getChildAt(i).findViewById(R.id.imgDeleteEntry));
            }
        }
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dBtnSure));
        // The removal is in the store once the click's looper work has run, and the sorted key set
        // prints "[bank]".
        assertEquals("[bank]", stored("v-job").keySet().toString());
        TestSupport.idleUntil(() -> listed(v).equals(Map.of("bank", "you:pw-bank")));
    }

    /** A differing confirmation keeps the dialog open and stores nothing; a wrong master key decrypts nothing. */
    @Test
    public void vaultRefusesMismatchAndWrongKey() throws Exception {
        signInAs("v-rules");
        ECSymmetricActivity v = vault("master");
        // Password "pw" against confirmation "px" is refused with a toast, and the returned dialog
        // stays open.
        Dialog d = addEntry(v, "mail", "me", "pw", "px");
        assertEquals(v.getString(R.string.do_not_match_password), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        fill(d, R.id.etConfirmationItem, "pw");
        click(d.findViewById(R.id.dBtnSave));
        TestSupport.idleUntil(() -> stored("v-rules").size() == 1);
        TestSupport.idleUntil(() -> listed(v).equals(Map.of("mail", "me:pw")));
        // One entry after the corrected save shows the refused attempt wrote nothing.
        assertEquals(1, stored("v-rules").size());

        // A second vault opened with the wrong key toasts decryption_failed and lists the stored
        // ciphertext as the password, i.e. "me:" followed by mail's stored value.
        ECSymmetricActivity wrong = vault("other");
        TestSupport.idleUntil(() -> wrong.getString(R.string.decryption_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Map.of("mail", "me:" + stored("v-rules").get("mail")), listed(wrong));
    }

    private static void idle() {
        // Runs every task already queued on the paused main looper, such as work posted by click
        // handlers and database callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void fill(Dialog dialog, Object... idsAndTexts) {
        // Arguments come in id and text pairs, e.g. fill(d, A, "x", B, "y") sets two fields; an
        // odd count fails at i + 1, and the casts need an Integer id and a String text.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) dialog.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private static Intent account(String id) {
        // A sign-in result for id: e.g. "u-job" gets an email of the id plus a test domain and the
        // display name "Name u-job", which the account screen shows.
        return new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, id)
                .putExtra(GoogleSignIn.EXTRA_EMAIL, id + "@mail.test").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Name " + id);
    }

    /** Clicks the sign-in button and hands back data as the sign-in Intent's result. */
    private static void signIn(AuthActivity a, Intent data) {
        click(a.findViewById(R.id.btnAuth));
        // The click must have started the sign-in request for a result; answering it with
        // RESULT_OK and data acts as the sign-in screen returning.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, request.getAction());
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
        idle();
    }

    /** The next started Intent for cls, skipping others; null if none. */
    private static Intent started(Activity a, Class<?> cls) {
        // Each call consumes Intents from the shadow's queue, so the ones skipped are gone for
        // later calls; Intents without a component are skipped too.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    private static void signInAs(String id) {
        // Takes the token from the same result account() builds and signs in to FirebaseAuth
        // directly, without the account screen.
        String token = GoogleSignIn.getSignedInAccountFromIntent(account(id)).getResult().getIdToken();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null));
    }

    private static ECSymmetricActivity vault(String key) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ECSymmetricActivity.class);
        // uPassword is the extra that AuthActivity uses to pass the master key, as the first test
        // asserts.
        return Robolectric.buildActivity(ECSymmetricActivity.class, i.putExtra("uPassword", key)).setup().get();
    }

    private static Dialog addEntry(Activity v, String name, String user, String pw, String confirm) {
        click(v.findViewById(R.id.fabAddEntry));
        Dialog d = ShadowDialog.getLatestDialog();
        fill(d, R.id.etEntryNameItem, name, R.id.etUserNameItem, user, R.id.etPasswordItem, pw,
                R.id.etConfirmationItem, confirm);
        click(d.findViewById(R.id.dBtnSave));
        return d;
    }

    private static DataSnapshot read(String path) {
        DataSnapshot[] out = new DataSnapshot[1];
        // Single-value read; idle delivers the snapshot, and if onCancelled runs instead or
        // nothing arrives, null is returned.
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return out[0];
    }

    /** Stored entries of uid: name to stored password. */
    private static Map<String, String> stored(String uid) {
        Map<String, String> out = new TreeMap<>();
        for (DataSnapshot e : read("users/" + uid + "/entries").getChildren()) {
            // Each child is mapped to Entry through its no-arg constructor and setters; the
            // TreeMap keeps names sorted, and two entries with one name leave only the last one
            // read.
            Entry entry = e.getValue(Entry.class);
            out.put(entry.getEntryName(), entry.getPassword());
        }
        return out;
    }

    /** Rows of the vault list, laid out: name to "user:password". */
    private static Map<String, String> listed(Activity v) {
        RecyclerView rec = v.findViewById(R.id.recEntries);
        // Robolectric lays nothing out by itself, so measuring and laying out at 1080 by 4000
        // pixels makes the RecyclerView create and bind rows; only rows fitting in that height are
        // read.
        rec.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
        rec.layout(0, 0, 1080, 4000);
        Map<String, String> out = new TreeMap<>();
        for (int i = 0; i < rec.getChildCount(); i++) {
            View row = rec.getChildAt(i);
            // Row fields share ids with the entry dialog: etUserNameItem and etPasswordItem hold
            // the shown user and password, joined as "user:password".
            out.put(text(row.findViewById(R.id.tvEntryNameItem)),
                    text(row.findViewById(R.id.etUserNameItem)) + ":" + text(row.findViewById(R.id.etPasswordItem)));
        }
        return out;
    }
}
