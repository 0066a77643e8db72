/*
 * Checks the replies TrySignIn sends for the fb, apple and google sources, using accounts the
 * tests register on the LoginManager and FirebaseAuth singletons. signIn calls TrySignIn, settles,
 * and returns only the sendSignCallBackInfo messages. Google sign-in first opens a screen for
 * result with request code 7, and googleResult delivers that screen's answer; fb and apple reply
 * without a screen.
 */
package com.telbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.util.DefaultClock;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private NeActivity activity;
	private ExternalTools tools;
	private final FirebaseAuth auth = FirebaseAuth.getInstance();
	private final LoginManager fb = LoginManager.getInstance();

	@Before
	public void start() {
		// The fields hold app-wide singletons, so every account, error and pending result a test
		// sets is cleared here before the next test starts.
		fb.registerAccount(null);
		fb.setLoginError(null);
		GraphRequest.setRequestError(null);
		auth.signOut();
		auth.registerProviderAccount(null);
		// A PendingResult with a null task means no sign-in is pending.
		auth.pendingResult = new FirebaseAuth.PendingResult(null, 0L);
		activity = Store.start();
		tools = activity.getExternalTools();
		ShadowLog.clear();
	}

	private List<String> signIn(String source) {
		ShadowLog.clear();
		tools.TrySignIn(source);
		Store.settle();
		return replies();
	}

	/**
	 * This filters out other Callback messages but does not clear the log, so its callers clear it
	 * first.
	 */
	private static List<String> replies() {
		return ShadowLog.getLogsForTag("Callback").stream().map(l -> l.msg)
				.filter(m -> m.startsWith("sendSignCallBackInfo(")).collect(Collectors.toList());
	}

	// Single quotes stand for double ones.
	private static List<String> told(String... json) {
		// For example, told("{'source':'fb'}") gives sendSignCallBackInfo({"source":"fb"}); with
		// no arguments it gives an empty list, the expected result when no reply is sent.
		return Arrays.stream(json).map(j -> "sendSignCallBackInfo(" + j.replace('\'', '"') + ")").collect(Collectors.toList());
	}

	private void pending(FirebaseUser user, long age) {
		// age is how long ago the result started: 3540000 ms puts it 59 minutes back.
		auth.pendingResult = new FirebaseAuth.PendingResult(Tasks.forResult(() -> user), DefaultClock.getInstance().currentTimeMillis() - age);
	}

	private IntentForResult screen() {
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(7, started.requestCode);
		return started;
	}

	private List<String> googleResult(IntentForResult started, int code, String token) {
		ShadowLog.clear();
		// A null token sends the result with no data intent; otherwise the intent carries the id
		// token under GoogleSignIn.EXTRA_ID_TOKEN.
		shadowOf(activity).receiveResult(started.intent, code,
				token == null ? null : new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, token));
		Store.settle();
		return replies();
	}

	@Test
	public void fbRepliesTheAccountFromTheGraph() throws Exception {
		fb.registerAccount(new JSONObject().put("id", "77").put("name", "Ann Lee").put("email", "ann@mail.test").put("birthday", "01/01/2000"));
		// The reply keeps name, id and email in that order and leaves out the birthday.
		assertEquals(told("{'source':'fb','result':'complete','name':'Ann Lee','id':'77','email':'ann@mail.test'}"), signIn("fb"));
	}

	@Test
	public void fbRepliesCanceledWithoutAccountAndErrorOnLoginError() {
		assertEquals(told("{'source':'fb','result':'canceled'}"), signIn("fb"));
		fb.setLoginError("network");
		assertEquals(told("{'source':'fb','result':'error'}"), signIn("fb"));
	}

	@Test
	public void fbRepliesEmptyEmailWithoutOneAndErrorWhenTheProfileRequestFails() throws Exception {
		fb.registerAccount(new JSONObject().put("id", "78").put("name", "Gil"));
		// With no email on the account the reply says empty; a failing profile request turns the
		// same account into an error.
		assertEquals(told("{'source':'fb','result':'complete','name':'Gil','id':'78','email':'empty'}"), signIn("fb"));
		GraphRequest.setRequestError("network");
		assertEquals(told("{'source':'fb','result':'error'}"), signIn("fb"));
	}

	@Test
	public void appleAsksForNameAndEmailAndRepliesTheAccount() {
		auth.registerProviderAccount(new FirebaseUser("a1", "Bo Ray", "bo@mail.test"));
		// Unlike fb, the apple reply names the user under username.
		assertEquals(told("{'source':'apple','result':'complete','username':'Bo Ray','id':'a1','email':'bo@mail.test'}"), signIn("apple"));
	}

	@Test
	public void appleErrsWithoutAccountAndReusesOnlyAPendingResultUnderAnHour() {
		assertEquals(told("{'source':'apple','result':'error'}"), signIn("apple"));
		// A result 59 minutes old is reused, and its null name and email come back as empty.
		pending(new FirebaseUser("p1", null, null), 3_600_000L - 60_000L);
		assertEquals(told("{'source':'apple','result':'complete','username':'empty','id':'p1','email':'empty'}"), signIn("apple"));
		// At an hour the pending result is ignored and a new sign-in finds no account.
		pending(new FirebaseUser("p2", "Old", "old@mail.test"), 3_600_000L);
		assertEquals(told("{'source':'apple','result':'error'}"), signIn("apple"));
		// A pending task that failed also gives an error.
		auth.pendingResult = new FirebaseAuth.PendingResult(Tasks.forException(new IllegalStateException("failed")), DefaultClock.getInstance().currentTimeMillis());
		assertEquals(told("{'source':'apple','result':'error'}"), signIn("apple"));
	}

	@Test
	public void googleSignsInThroughTheScreenThenAtOnce() {
		auth.registerGoogleAccount("tok-g1", new FirebaseUser("g1", "Cy Fox", "cy@mail.test"));
		List<String> complete = told("{'source':'google','result':'complete','username':'Cy Fox','id':'g1','email':'cy@mail.test'}");
		// The first google sign-in only opens the screen, so there is no reply yet; once signed
		// in, the next sign-in replies at once and opens no screen.
		assertEquals(told(), signIn("google"));
		assertEquals(complete, googleResult(screen(), Activity.RESULT_OK, "tok-g1"));
		assertEquals(complete, signIn("google"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void googleErrsWhenCanceledOrTheTokenHasNoAccount() {
		List<String> error = told("{'source':'google','result':'error'}");
		signIn("google");
		assertEquals(error, googleResult(screen(), Activity.RESULT_CANCELED, null));
		signIn("google");
		// A token with no registered account errs and leaves no Firebase user signed in.
		assertEquals(error, googleResult(screen(), Activity.RESULT_OK, "tok-unknown"));
		assertNull(activity.getFirebaseCurrentUser());
	}

	@Test
	public void signOutActsOnGoogleOnlyAndUnknownSourcesGetNoReply() throws Exception {
		auth.registerGoogleAccount("tok-g2", new FirebaseUser("g2", "Di", "di@mail.test"));
		signIn("google");
		googleResult(screen(), Activity.RESULT_OK, "tok-g2");
		// Signing out of fb or apple leaves the google session, so the next google sign-in still
		// replies at once.
		tools.SignOut("fb");
		tools.SignOut("apple");
		assertEquals(1, signIn("google").size());
		tools.SignOut("google");
		// After a google sign-out the screen opens again; screen() takes its intent, so the final
		// check sees only what the loop starts.
		assertEquals(told(), signIn("google"));
		screen();
		fb.registerAccount(new JSONObject().put("id", "5").put("name", "Flo").put("email", "flo@mail.test"));
		auth.registerProviderAccount(new FirebaseUser("a2", "Ed", "ed@mail.test"));
		// Sources are matched exactly: a change of case, a trailing space, an unknown name and the
		// empty string all get no reply and open no screen, even with fb and apple accounts
		// registered; each source is passed as the assertion message.
		for (String source : new String[] {"FB", "Apple", "google ", "twitter", ""}) {
			assertEquals(source, told(), signIn(source));
		}
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
