/*
 * Exercises the password vault screens in Robolectric. LoginRegister sets or checks the master
 * password, AddPassword writes an entry, PasswordDb lists entries as cards with search, and
 * PasswordInfo views, edits and deletes one. Screens are chained by reading the intent each one
 * started through opened() and then building the next activity. add() and cards() are shared steps
 * that the tests combine. Stored data is checked by reading the "Locale" preferences and
 * MyDBHandler directly and asserting that the plain values are absent.
 */
package com.cyvilix.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.cyvilix.cleaner.Utilts.Utilts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The password vault, from LoginRegister as the home screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Consumes the next intent the activity started and returns its target class name, or null
     * when none was started, so a later call sees only later starts.
     */
    private static String opened(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Adds one entry through the real form and the Done menu item, and checks that saving returns
     * to the list.
     */
    private static void add(String title, String user, String password, String description) {
        AddPassword add = Robolectric.setupActivity(AddPassword.class);
        type(add, R.id.TitleEdit, title);
        type(add, R.id.UsernameEdit, user);
        type(add, R.id.PasswordEdit, password);
        type(add, R.id.DescriptionEdit, description);
        shadowOf(add).clickMenuItem(R.id.Done);
        assertEquals(PasswordDb.class.getName(), opened(add));
    }

    /** The cards' titles and descriptions, sorted (each card comes from its own thread), once all are shown. */
    private static List<String> cards(PasswordDb list, int expected) {
        LinearLayout holder = list.findViewById(R.id.PasswordsHolder);
        // Waits for the expected card count and for the last card's description to be filled,
        // since a card can be in the holder before its text is set; when zero cards are expected,
        // the count alone is enough.
        Device.waitFor(() -> holder.getChildCount() == expected
                && (expected == 0 || ((TextView) holder.getChildAt(expected - 1).findViewById(R.id.PasswordDesc)).length() > 0));
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < holder.getChildCount(); i++) {
            View card = holder.getChildAt(i);
            cards.add(((TextView) card.findViewById(R.id.PasswordTitle)).getText() + "/"
                    + ((TextView) card.findViewById(R.id.PasswordDesc)).getText());
        }
        // The empty-state view is shown exactly when there are no cards.
        assertEquals(expected == 0 ? View.VISIBLE : View.GONE, list.findViewById(R.id.no_password).getVisibility());
        Collections.sort(cards);
        return cards;
    }

    @Test
    public void registerChecksTheMasterPasswordThenOpensTheEmptyList() {
        LoginRegister register = Robolectric.setupActivity(LoginRegister.class);
        // With no master password registered yet, only the register form is visible.
        assertEquals(View.VISIBLE, register.findViewById(R.id.Register).getVisibility());
        assertEquals(View.GONE, register.findViewById(R.id.Login).getVisibility());
        type(register, R.id.Password, "abcd");
        type(register, R.id.RePassword, "abcd");
        register.Register(null);
        // Four letters is too short: the length rule needs at least five.
        assertEquals("Password length should be more then 4 letters", text(register, R.id.ErrorText));
        type(register, R.id.Password, "abcde");
        type(register, R.id.RePassword, "abcdf");
        register.Register(null);
        // A repeat of the same length that differs is refused, and no screen opens.
        assertEquals("RePassword shoud be equal to password", text(register, R.id.ErrorText));
        assertNull(opened(register));

        type(register, R.id.RePassword, "abcde");
        register.Register(null);
        // On success the error text is hidden, and the stored master password neither contains the
        // plain text nor is accepted by Utilts.Decrypt.
        assertEquals(View.GONE, register.findViewById(R.id.ErrorText).getVisibility());
        String stored = register.getSharedPreferences("Locale", 0).getString("Password", "");
        assertFalse(stored.contains("abcde"));
        assertThrows(IllegalArgumentException.class, () -> Utilts.Decrypt(stored));
        assertEquals(PasswordDb.class.getName(), opened(register));
        // A fresh vault lists no cards.
        assertTrue(cards(Robolectric.setupActivity(PasswordDb.class), 0).isEmpty());
    }

    /**
     * Expects a master password "master" to be registered already, so the login form shows instead
     * of the register form; a wrong password shows the error and opens nothing.
     */
    private static LoginRegister unlockWithMaster() {
        LoginRegister login = Robolectric.setupActivity(LoginRegister.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.Login).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.Register).getVisibility());
        type(login, R.id.PasswordLogin, "wrong");
        login.Login(null);
        assertEquals("Wrong Password try again", text(login, R.id.ErrorTextLogin));
        assertNull(opened(login));
        type(login, R.id.PasswordLogin, "master");
        login.Login(null);
        assertEquals(PasswordDb.class.getName(), opened(login));
        return login;
    }

    @Test
    public void unlockNeedsTheRegisteredMasterPassword() {
        LoginRegister register = Robolectric.setupActivity(LoginRegister.class);
        type(register, R.id.Password, "master");
        type(register, R.id.RePassword, "master");
        register.Register(null);
        assertEquals(PasswordDb.class.getName(), opened(register));
        unlockWithMaster();
    }

    @Test
    public void aMasterPasswordStoredEncryptedStillUnlocksAndIsThenHashed() {
        // Seeds a registered state with the master password in Utilts.Encrypt form; unlocking must
        // accept it and then rewrite it in a form Decrypt rejects, and the rewritten value must
        // unlock again.
        RuntimeEnvironment.getApplication().getSharedPreferences("Locale", 0).edit()
                .putBoolean("Registered", true).putString("Password", Utilts.Encrypt("master")).commit();
        LoginRegister login = unlockWithMaster();
        String stored = login.getSharedPreferences("Locale", 0).getString("Password", "");
        assertThrows(IllegalArgumentException.class, () -> Utilts.Decrypt(stored));
        unlockWithMaster();
    }

    @Test
    public void addStoresTheEntryEncryptedAndTheListShowsIt() {
        PasswordDb empty = Robolectric.setupActivity(PasswordDb.class);
        // The floating button opens the add form.
        empty.findViewById(R.id.fab).performClick();
        assertEquals(AddPassword.class.getName(), opened(empty));
        AddPassword closed = Robolectric.setupActivity(AddPassword.class);
        type(closed, R.id.TitleEdit, "Dropped");
        // Close leaves without saving, so "Dropped" never reaches the list, which is counted
        // below.
        shadowOf(closed).clickMenuItem(R.id.Close);
        assertEquals(PasswordDb.class.getName(), opened(closed));

        add("Bank", "alice", "s3cret", "Main account");
        // Reads the raw stored rows through the database handler and checks that none of the four
        // plain values appears in them.
        String stored = new MyDBHandler(empty, null, null, 1).loadHandler();
        for (String plain : new String[]{"Bank", "alice", "s3cret", "Main account"}) {
            assertFalse(stored.contains(plain));
        }
        assertEquals(List.of("Bank/Main account"), cards(Robolectric.setupActivity(PasswordDb.class), 1));
    }

    @Test
    public void searchShowsTheMatchesAndClosingShowsAllAgain() {
        add("Bank", "alice", "one", "Main account");
        add("Mail", "bob", "two", "Work mail");
        PasswordDb list = Robolectric.setupActivity(PasswordDb.class);
        assertEquals(2, cards(list, 2).size());
        // The query is submitted through the toolbar's search view; "mail" matches the second
        // entry's title and description but not "Bank/Main account".
        MenuItem search = ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_icon);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("mail", true);
        assertEquals(List.of("Mail/Work mail"), cards(list, 1));
        ((SearchView) search.getActionView()).setQuery("nothing", true);
        // A query that matches nothing leaves no cards and shows the empty-state view.
        assertTrue(cards(list, 0).isEmpty());
        // Collapsing the search brings back every entry.
        search.collapseActionView();
        assertEquals(List.of("Bank/Main account", "Mail/Work mail"), cards(list, 2));
    }

    @Test
    public void cardOpensTheEntryToViewEditAndDelete() {
        add("Bank", "alice", "s3cret", "Main account");
        PasswordDb list = Robolectric.setupActivity(PasswordDb.class);
        cards(list, 1);
        ((LinearLayout) list.findViewById(R.id.PasswordsHolder)).getChildAt(0).performClick();
        // The intent is kept so the same entry can be opened a second time below.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PasswordInfo.class.getName(), intent.getComponent().getClassName());

        PasswordInfo info = Robolectric.buildActivity(PasswordInfo.class, intent).setup().get();
        // The fields show the decrypted values, and the title starts read-only with
        // InputType.TYPE_NULL.
        assertEquals("Bank", text(info, R.id.TitleEdit));
        assertEquals("alice", text(info, R.id.UsernameEdit));
        assertEquals("s3cret", text(info, R.id.PasswordEdit));
        assertEquals("Main account", text(info, R.id.DescriptionEdit));
        EditText title = info.findViewById(R.id.TitleEdit);
        assertEquals(InputType.TYPE_NULL, title.getInputType());
        Button edit = info.findViewById(R.id.EditButton);
        // The first Edit click makes the fields editable and relabels the button to save; the
        // second click saves and returns to the list.
        edit.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, title.getInputType());
        assertEquals(info.getString(R.string.save), edit.getText().toString());
        title.setText("Savings");
        edit.performClick();
        assertEquals(PasswordDb.class.getName(), opened(info));
        assertEquals(List.of("Savings/Main account"), cards(Robolectric.setupActivity(PasswordDb.class), 1));

        // The original intent still identifies the entry after the edit: deleting through it
        // leaves the list empty.
        PasswordInfo again = Robolectric.buildActivity(PasswordInfo.class, intent).setup().get();
        again.findViewById(R.id.DeleteButton).performClick();
        assertEquals(PasswordDb.class.getName(), opened(again));
        assertTrue(cards(Robolectric.setupActivity(PasswordDb.class), 0).isEmpty());
    }
}
