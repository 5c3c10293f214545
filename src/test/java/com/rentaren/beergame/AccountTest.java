/*
 * Tests the account flows against the game server that AppTestBase starts for each test:
 * registering and logging in on FirstTimeActivity, Home refreshing the profile, and the settings
 * rows for name, e-mail, password and product keys. Each test drives the UI under Robolectric,
 * idles the main looper or waits for background replies, then checks the shared-preference keys
 * bg_ID, bg_uc, bg_ue and bg_pw. It also checks the server's own state by posting forms as another
 * client would.
 */
package com.rentaren.beergame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentaren.beergame.database.KeyDAO;
import com.rentaren.beergame.fragment.GameModeFragment;
import com.rentaren.beergame.fragment.SettingFragment_v4;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

public class AccountTest extends AppTestBase {
	/**
	 * Positions of rows in the settings list, as the assertions read them: UN is the name, UE the
	 * e-mail, PASS the password, VER the version, KEY the product keys and UPGRADE the row that
	 * starts a browser intent. Row 1, holding the user id, is read directly.
	 */
	private static final int UN = 2, UE = 3, PASS = 4, VER = 6, KEY = 7, UPGRADE = 8;
	/**
	 * The credential pair that homeWithMail binds and the login tests use.
	 */
	private static final String MAIL = "ann@mail.example", PW = "pw1";

	/**
	 * setup() runs create, start and resume, so the returned screen is visible and its clicks take
	 * effect.
	 */
	private static FirstTimeActivity firstScreen() {
		return Robolectric.buildActivity(FirstTimeActivity.class).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Switches to the login panel and logs in with these values. */
	private static void logIn(FirstTimeActivity first, String mail, String pass) {
		click(first, R.id.btn_switch_new2login);
		// Fails here if the switch button did not reveal the login panel, before any text is typed
		// into hidden fields.
		assertEquals(View.VISIBLE, view(first, R.id.view_login).getVisibility());
		type(first, R.id.txt_mail, mail);
		type(first, R.id.txt_password, pass);
		click(first, R.id.btn_login);
	}

	private String profile(int uid, String tag) throws Exception {
		// Yields "" when the profile reply lacks the tag, because tag() returns "" on no match.
		return tag(post("/bgm/cmd/get_user_profile.php", "uid", "" + uid), tag);
	}

	private String login(String mail, String pass) throws Exception {
		// The tests expect "1" when the server accepts the pair and "0" when it refuses it.
		return tag(post("/bgm/cmd/query_user_id.php", "ue", mail, "pwd", pass), "result");
	}

	/** Opens Home for a user whose e-mail and password are bound and stored, as after a login. */
	private HomeActivity homeWithMail() throws Exception {
		HomeActivity home = openHome();
		// The server binding lets later login() checks accept MAIL/PW. The preference keys written
		// next mirror what the login test sees a real login store.
		post("/bgm/cmd/user_bind_email.php", "uid", "" + BeerGameApplication.getuID(), "ue", MAIL, "pwd", PW);
		prefs().edit().putString("bg_ue", MAIL).putString("bg_pw", PW).commit();
		return home;
	}

	private static ListView settings(HomeActivity home) {
		// Drawer row 4 opens the settings page. Its root view is returned as a ListView, so the
		// page must use a list as its root.
		tapRow((ListView) home.findViewById(R.id.drawer_list), 4);
		waitFor(() -> page(home) instanceof SettingFragment_v4);
		return (ListView) page(home).getView();
	}

	private static List<String> row(ListView list, int i) {
		// Builds a fresh row view and lists its visible texts, usually the label then the value.
		// An empty list means nothing in the row is visible.
		return visibleTexts(list.getAdapter().getView(i, null, list));
	}

	private static AlertDialog tap(ListView list, int i) {
		tapRow(list, i);
		// Assumes the tapped row opened a dialog and that it is the latest one shown.
		return (AlertDialog) latestDialog();
	}

	/**
	 * Arguments come in pairs of a view id written as a decimal string and the text for it. For
	 * example, (mail id, "", password id, "pw1") clears the mail field and fills the password.
	 * Pressing the positive button and then idling lets the dialog's validation alert or
	 * background request start.
	 */
	private static void ok(AlertDialog d, String... fieldIdsAndValues) {
		for (int i = 0; i < fieldIdsAndValues.length; i += 2)
			((EditText) d.findViewById(Integer.parseInt(fieldIdsAndValues[i]))).setText(fieldIdsAndValues[i + 1]);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String id(int id) {
		return String.valueOf(id);
	}

	@Test
	public void registeringOpensHomeWithNewId() throws Exception {
		FirstTimeActivity first = firstScreen();
		type(first, R.id.txt_newUserName, "Bob");
		click(first, R.id.btn_register);
		// Registration answers on a background task, so the looper is idled until the next
		// activity is queued.
		waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), nextStarted(first).getComponent().getClassName());
		assertTrue(first.isFinishing());
		// The test expects id 6 from this first registration on a fresh server, both in the
		// preferences and in the application state.
		assertEquals(6, prefs().getInt("bg_ID", -1));
		assertEquals("Bob", prefs().getString("bg_uc", null));
		assertEquals(6, BeerGameApplication.getuID());
		assertEquals("Bob", profile(6, "nickname"));
	}

	@Test
	public void loggingInWithBoundMailOpensHome() throws Exception {
		int uid = register("Cat");
		// The account exists and has mail bound on the server before the screen tries to log in
		// with it.
		post("/bgm/cmd/user_bind_email.php", "uid", "" + uid, "ue", MAIL, "pwd", PW);
		FirstTimeActivity first = firstScreen();
		logIn(first, MAIL, PW);
		waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), nextStarted(first).getComponent().getClassName());
		assertTrue(first.isFinishing());
		assertEquals(uid, prefs().getInt("bg_ID", -1));
		assertEquals("Cat", prefs().getString("bg_uc", null));
		assertEquals(MAIL, prefs().getString("bg_ue", null));
		assertEquals(PW, prefs().getString("bg_pw", null));
		assertEquals(uid, BeerGameApplication.getuID());
	}

	@Test
	public void wrongPasswordLeavesFirstScreenUp() throws Exception {
		post("/bgm/cmd/user_bind_email.php", "uid", "" + register("Cat"), "ue", MAIL, "pwd", PW);
		FirstTimeActivity first = firstScreen();
		logIn(first, MAIL, "nope");
		// The progress dialog appears as the login request starts, and waiting for it to close
		// marks the reply as handled.
		Dialog progress = latestDialog();
		assertTrue(progress instanceof ProgressDialog);
		waitFor(() -> !progress.isShowing());
		assertNull(nextStarted(first));
		assertFalse(first.isFinishing());
		// The default -1 coming back means no user id was stored.
		assertEquals(-1, prefs().getInt("bg_ID", -1));

		// With no server reachable the empty reply is parsed as a refusal too.
		System.setProperty("beergame.server", "http://127.0.0.1:1");
		// The same fields are submitted again, now to a server address that cannot answer.
		click(first, R.id.btn_login);
		Dialog retry = latestDialog();
		waitFor(() -> !retry.isShowing());
		assertNull(nextStarted(first));
		assertFalse(first.isFinishing());
	}

	@Test
	public void firstScreenChecksSendNothing() throws Exception {
		FirstTimeActivity first = firstScreen();
		// Each check below raises an alert without a request: a missing name, an empty mail, an
		// empty password, then a malformed mail.
		click(first, R.id.btn_register);
		assertEquals(string(R.string.msg_plz_enter_name), latestAlertText());
		logIn(first, "", PW);
		assertEquals(string(R.string.msg_plz_enter_email_and_pass), latestAlertText());
		logIn(first, MAIL, "");
		assertEquals(string(R.string.msg_plz_enter_email_and_pass), latestAlertText());
		logIn(first, "not-a-mail", PW);
		assertEquals(string(R.string.msg_formate_wrong), latestAlertText());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextStarted(first));
		assertFalse(first.isFinishing());
		assertEquals(6, register("Probe")); // the stand-in created no user before
	}

	@Test
	public void homeLoadsProfileAndRunningGame() throws Exception {
		int uid = register("Ann");
		storeUser(uid, "Ann");
		// The AI game is created before Home opens, so the profile refresh finds a running
		// single-player game.
		int game = Integer.parseInt(tag(post("/bgm/cmd/create_ai_game.php", "uid", "" + uid, "role", "r"), "game_id"));
		// Stale local state is set first so the test can see Home replace it: the token from the
		// profile, the student flag cleared and the keys emptied.
		BeerGameApplication.setStudent(true);
		BeerGameApplication.setToken("stale");
		BeerGameApplication.addKeys(new com.rentaren.beergame.data.cls.Key("OLD", "tag"));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> page(home) instanceof GameModeFragment);
		assertEquals(profile(uid, "daily_access_token"), BeerGameApplication.getToken());
		assertFalse(BeerGameApplication.isStudent());
		assertTrue(BeerGameApplication.getKeys().isEmpty());
		assertEquals(game, app().getCurrentGameID_single());
		assertEquals(game, prefs().getInt("current_single", 0));
		// The course button stays hidden because the refreshed profile left the student flag
		// false.
		assertEquals(View.GONE, view(home, R.id.btn_course).getVisibility());
	}

	@Test
	public void settingsShowAccountAndFreeVersion() throws Exception {
		HomeActivity home = openHome();
		ListView list = settings(home);
		assertEquals(Arrays.asList(string(R.string.setting_item_uid), "" + BeerGameApplication.getuID()), row(list, 1));
		assertEquals(Arrays.asList(string(R.string.setting_item_Name), "Ann"), row(list, UN));
		// With no mail bound, the mail row shows a prompt to set one.
		assertEquals(Arrays.asList(string(R.string.setting_item_mail), string(R.string.setting_sum_setNewMail)),
				row(list, UE));
		// The password row shows no text until mail is bound.
		assertTrue(row(list, PASS).isEmpty());
		assertTrue(row(list, VER).get(1).endsWith(" " + string(R.string.setting_item_ver_free)));

		// The upgrade row opens no dialog; it queues an ACTION_VIEW intent, so tap's result is
		// ignored.
		tap(list, UPGRADE);
		Intent view = nextStarted(home);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.company.example/", String.valueOf(view.getData()));
	}

	@Test
	public void withoutMailNameAndKeyRowsAskToBindMail() throws Exception {
		ListView list = settings(openHome());
		// Without bound mail, both the name and key rows only ask for a mail binding, and the name
		// on the server stays unchanged.
		tap(list, UN);
		assertEquals(string(R.string.setting_msg_plzBindEmail), latestAlertText());
		tap(list, KEY);
		assertEquals(string(R.string.setting_msg_plzBindEmail), latestAlertText());
		assertEquals("Ann", profile(BeerGameApplication.getuID(), "nickname"));
	}

	@Test
	public void bindingMailShowsItAndPasswordRow() throws Exception {
		ListView list = settings(openHome());
		int uid = BeerGameApplication.getuID();
		// An empty mail and then a malformed one are each refused locally, so the server's e-mail
		// stays "".
		ok(tap(list, UE), id(R.id.edTxt_mail), "", id(R.id.edTxt_password), PW);
		assertEquals(string(R.string.msg_plz_enter_email_and_pass), latestAlertText());
		ok(tap(list, UE), id(R.id.edTxt_mail), "ann@", id(R.id.edTxt_password), PW);
		assertEquals(string(R.string.msg_formate_wrong), latestAlertText());
		assertEquals("", profile(uid, "email"));

		ok(tap(list, UE), id(R.id.edTxt_mail), MAIL, id(R.id.edTxt_password), PW);
		// The stored bg_ue is the sign that the background binding finished.
		waitFor(() -> MAIL.equals(prefs().getString("bg_ue", null)));
		assertEquals(PW, prefs().getString("bg_pw", null));
		assertEquals(MAIL, row(list, UE).get(1));
		assertEquals(Arrays.asList(string(R.string.setting_item_pass), string(R.string.setting_msg_pass)),
				row(list, PASS));
		// The server now maps the bound pair back to this user id.
		assertEquals("" + uid, tag(post("/bgm/cmd/query_user_id.php", "ue", MAIL, "pwd", PW), "user_id"));
	}

	@Test
	public void changingMailAndNameReachesServerAndPage() throws Exception {
		ListView list = settings(homeWithMail());
		int uid = BeerGameApplication.getuID();
		AlertDialog mail = tap(list, UE);
		// Once mail is bound, the dialog opens with it filled in and the password field hidden, so
		// only the mail pair is passed to ok().
		assertEquals(MAIL, ((TextView) mail.findViewById(R.id.edTxt_mail)).getText().toString());
		assertEquals(View.GONE, mail.findViewById(R.id.edTxt_password).getVisibility());
		ok(mail, id(R.id.edTxt_mail), "new@mail.example");
		waitFor(() -> "new@mail.example".equals(prefs().getString("bg_ue", null)));
		assertEquals("new@mail.example", profile(uid, "email"));
		assertEquals("new@mail.example", row(list, UE).get(1));

		AlertDialog name = tap(list, UN);
		assertEquals("Ann", ((TextView) name.findViewById(R.id.edTxt_name)).getText().toString());
		ok(name, id(R.id.edTxt_name), "Bea");
		// The name change is seen in three places: the preferences, the server profile and the
		// row.
		waitFor(() -> "Bea".equals(prefs().getString("bg_uc", null)));
		assertEquals("Bea", profile(uid, "nickname"));
		assertEquals("Bea", row(list, UN).get(1));
	}

	@Test
	public void changingPasswordChecksThenStoresNewOne() throws Exception {
		ListView list = settings(homeWithMail());
		// Fields for the current password, the new one and its confirmation.
		int cp = R.id.txt_value1, np = R.id.txt_value2, npc = R.id.txt_value3;
		// The checks run in this order: an empty field, a wrong current password, then a
		// mismatched confirmation. The server still accepts PW after all three are refused.
		ok(tap(list, PASS), id(cp), PW, id(np), "pw2", id(npc), "");
		assertEquals(string(R.string.setting_msg_plz_enter_all_col), latestAlertText());
		ok(tap(list, PASS), id(cp), "bad", id(np), "pw2", id(npc), "pw2");
		assertEquals(string(R.string.setting_msg_wrong_pass), latestAlertText());
		ok(tap(list, PASS), id(cp), PW, id(np), "pw2", id(npc), "pw3");
		assertEquals(string(R.string.setting_msg_newPass_not_match), latestAlertText());
		assertEquals("1", login(MAIL, PW));

		ok(tap(list, PASS), id(cp), PW, id(np), "pw2", id(npc), "pw2");
		// After a valid change, the stored password updates, the server accepts the new one and
		// refuses the old.
		waitFor(() -> "pw2".equals(prefs().getString("bg_pw", null)));
		assertEquals("1", login(MAIL, "pw2"));
		assertEquals("0", login(MAIL, PW));
	}

	@Test
	public void refusedProductKeyShowsErrorAndStoresNothing() throws Exception {
		ListView list = settings(homeWithMail());
		AlertDialog keys = tap(list, KEY);
		// The key list starts empty, and an empty key is refused locally.
		assertEquals(0, ((ListView) keys.findViewById(R.id.listView_keys)).getAdapter().getCount());
		ok(keys, id(R.id.edTxt_newKey), "");
		assertEquals(string(R.string.setting_msg_plz_enter_all_col), latestAlertText());

		// A non-empty key opens a second dialog that shows the key and asks for its tag.
		// Submitting the tag sends the request, which the server refuses here.
		ok(tap(list, KEY), id(R.id.edTxt_newKey), "ABCD-1234");
		AlertDialog tagDialog = (AlertDialog) latestDialog();
		assertEquals("ABCD-1234", ((TextView) tagDialog.findViewById(R.id.txt_key)).getText().toString());
		ok(tagDialog, id(R.id.edTxt), "office");
		waitFor(() -> string(R.string.setting_msg_keyError).equals(latestAlertText()));
		// The refused key is stored neither in the application's key list nor in the key table.
		assertTrue(BeerGameApplication.getKeys().isEmpty());
		new KeyDAO(app()).close(); // drops a connection left over from an earlier test
		KeyDAO dao = new KeyDAO(app());
		assertTrue(dao.selectAll().isEmpty());
		dao.close();
	}
}
