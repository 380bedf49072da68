/*
 * Robolectric tests of the video API client against the local VideoApiServer that VideoApiFixture
 * starts. Each call's Single is subscribed with a TestObserver, and await then pumps the main
 * looper until a value or an error arrives. The tests cover a signed-in search, masking of the
 * Authorization header in the request log, and categories compared with the server's videos.json.
 * They also follow the sign-in path through the permission notification, and use two local
 * services built by UnauthorizedClient to show how a 403 is handled. Posted notifications are read
 * from the shadow NotificationManager.
 */
package com.fenvolia.autoyoutube.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenvolia.autoyoutube.VideoApiFixture;
import com.fenvolia.autoyoutube.client.categories.RepositoryCategories;
import com.fenvolia.autoyoutube.client.categories.VideoCategory;
import com.fenvolia.autoyoutube.client.categories.VideoCategoryList;
import com.fenvolia.autoyoutube.client.search.SearchItem;
import com.fenvolia.autoyoutube.client.search.SearchResults;
import com.fenvolia.autoyoutube.client.search.SearchService;
import com.fenvolia.retrofit.Client;
import com.fenvolia.retrofit.ErrorHandlerPermissionMissing;
import com.fenvolia.retrofit.ExceptionGoogleAuth;
import com.fenvolia.retrofit.RetrofitExceptionPermissionMissing;
import com.fenvolia.retrofit.activity.ActivityGivePermission;
import com.fenvolia.retrofit.annotation.ErrorHandling;
import com.fenvolia.retrofit.annotation.RetrofitFenvolia;
import com.fenvolia.retrofit.args.ClientArgs;
import com.fenvolia.retrofit.auth.google.startactivityforresult.RxGoogleAuth;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import okhttp3.OkHttpClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import retrofit2.http.GET;

/**
 * The video API client against the local stand-in (stubs/): search and categories with a signed-in account, and the
 * way to sign in when the API refuses (no account, or a 403).
 */
@RunWith(RobolectricTestRunner.class)
public class YouTubeClientTest {
	@Rule
	public final VideoApiFixture api = new VideoApiFixture();

	/**
	 * The stand-in answers 403 to a request without "Authorization: Bearer", so results mean the token went along.
	 */
	@Test
	public void searchWithSignedInAccountReturnsWhatTheStandInComputed() throws Exception {
		api.signIn();

		TestObserver<SearchResults> search = search("cat");

		search.assertNoErrors();
		List<SearchItem> items = search.values().get(0).getItems();
		// The query is expected to give exactly these two results, in this order, from the
		// server's data.
		assertEquals(Arrays.asList("wpFunny020", "wpCatTv018"), videoIds(items));
		assertEquals("Cats knocking things off tables", items.get(0).getSnippet().getTitle());
		// No notification means the call did not take the permission-missing path.
		assertEquals(0, notifications().size());
	}

	@Test
	public void requestLogRedactsTheAuthorizationHeader() throws Exception {
		api.signIn();
		// The handler may be called on the thread that runs the request while the test thread
		// reads the list, so a thread-safe list is used.
		List<String> logged = new CopyOnWriteArrayList<>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// The handler is attached to the logger named after OkHttpClient, where the request log is
		// expected. It is removed in finally so that later tests do not add to this list.
		Logger logger = Logger.getLogger(OkHttpClient.class.getName());
		logger.addHandler(handler);
		try {
			search("cat").assertNoErrors();
		} finally {
			logger.removeHandler(handler);
		}

		// The header line must appear only in its masked form, and no logged message may contain
		// the token scheme at all.
		assertTrue(logged.toString(), logged.contains("Authorization: \u2588\u2588"));
		assertFalse(logged.toString().contains("Bearer"));
	}

	@Test
	public void categoriesLoadFromTheStandIn() throws Exception {
		api.signIn();

		TestObserver<VideoCategoryList> load = await(new RepositoryCategories().getList(true).test());

		load.assertNoErrors();
		List<String> loaded = new ArrayList<>();
		for (VideoCategory category : load.values().get(0)) {
			loaded.add(category.getId() + " " + category.getTitle());
		}
		List<String> inData = new ArrayList<>();
		// The expected categories are read from the same resource the server serves, so the test
		// follows the data file instead of fixed ids; the order must match as well.
		JsonObject data = new JsonParser().parse(new InputStreamReader(getClass().getClassLoader().getResourceAsStream("videoapi/videos.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement category : data.getAsJsonArray("categories")) {
			inData.add(category.getAsJsonObject().get("id").getAsString() + " " + category.getAsJsonObject().get("title").getAsString());
		}
		assertEquals(inData, loaded);
	}

	@Test
	public void withoutAccountTheNotificationLeadsToSignInAndTheNextSearchWorks() throws Exception {
		// The account the sign-in screen will pick; nobody is signed in yet.
		System.setProperty("stub.google.account", VideoApiFixture.ACCOUNT);
		// With no account authorized yet, the search fails with ExceptionGoogleAuth and posts a
		// notification that names SearchService.
		TestObserver<SearchResults> refused = search("cat");
		refused.assertError(ExceptionGoogleAuth.class);
		Intent open = permissionNotificationIntent();
		assertEquals(SearchService.class.getName(), open.getStringExtra(ActivityGivePermission.EXTRA_SERVICE_CLASS));

		// The permission activity starts the sign-in for result only after asynchronous work. The
		// looper is therefore pumped up to 200 rounds of about 50 ms each until that start shows
		// up.
		ActivityController<ActivityGivePermission> permission = Robolectric.buildActivity(ActivityGivePermission.class, open).create().start().resume();
		ShadowActivity shadow = shadowOf(permission.get());
		ShadowActivity.IntentForResult signIn = null;
		for (int i = 0; i < 200 && signIn == null; i++) {
			idle();
			signIn = shadow.getNextStartedActivityForResult();
		}
		assertNotNull("ActivityGivePermission started no sign-in", signIn);
		// The sign-in activity is created from the started intent, and its result code and intent
		// are handed back to the permission activity, as happens when it finishes.
		ShadowActivity hub = shadowOf(Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).create().get());
		shadow.receiveResult(signIn.intent, hub.getResultCode(), hub.getResultIntent());
		// The permission activity gets up to 100 more rounds to handle the result and finish.
		for (int i = 0; i < 100 && !permission.get().isFinishing(); i++) {
			idle();
		}

		assertTrue(permission.get().isFinishing());
		// Finishing clears the notification and records the account for SearchService, which is
		// why the repeated search now succeeds.
		assertEquals(0, notifications().size());
		assertEquals(VideoApiFixture.ACCOUNT, RxGoogleAuth.getAccountForService(SearchService.class));
		TestObserver<SearchResults> search = search("cat");
		search.assertNoErrors();
		assertEquals(Arrays.asList("wpFunny020", "wpCatTv018"), videoIds(search.values().get(0).getItems()));
	}

	/**
	 * A service without authorization: the stand-in answers 403, which the handler turns into the notification.
	 */
	@RetrofitFenvolia(ServiceName = "Unauthorized", ErrorHandler = ErrorHandlerPermissionMissing.class)
	public interface UnauthorizedService {
		/**
		 * The path is the same as the real search, but no account is tied to this service, so the
		 * server answers 403. The ErrorHandler named in the annotation turns that into
		 * RetrofitExceptionPermissionMissing and posts the notification.
		 */
		@GET("search")
		Single<SearchResults> search();
	}

	/**
	 * A service that takes a failed call's error body as its answer, here in a generic type.
	 */
	@RetrofitFenvolia(ServiceName = "Errors as answers", ErrorHandling = ErrorHandling.ReturnAsNext)
	public interface ErrorBodyService {
		/**
		 * With ReturnAsNext the 403 body is parsed into this Map type and delivered as a value
		 * instead of an error.
		 */
		@GET("search")
		Single<Map<String, Object>> search();
	}

	/**
	 * Builds a client for any service interface through Client.getClient, supplying only the
	 * service class in ClientArgs.
	 */
	static class UnauthorizedClient extends Client {
		static <T> T get(final Class<T> service) {
			return getClient(new ClientArgs<T>() {
				@Override
				public Class<T> getServiceClass() {
					return service;
				}
			});
		}
	}

	@Test
	public void forbiddenAnswerPostsThePermissionNotification() throws Exception {
		TestObserver<SearchResults> refused = await(UnauthorizedClient.get(UnauthorizedService.class).search().test());

		refused.assertError(RetrofitExceptionPermissionMissing.class);
		// The exception keeps the HTTP response, so its status code can be checked, and the
		// notification names this interface rather than SearchService.
		assertEquals(403, ((RetrofitExceptionPermissionMissing) refused.errors().get(0)).getResponse().code());
		assertEquals(UnauthorizedService.class.getName(), permissionNotificationIntent().getStringExtra(ActivityGivePermission.EXTRA_SERVICE_CLASS));
	}

	@Test
	public void returnAsNextGivesTheErrorBodyInTheMethodsGenericType() throws Exception {
		TestObserver<Map<String, Object>> answer = await(UnauthorizedClient.get(ErrorBodyService.class).search().test());

		answer.assertNoErrors();
		// The body's error object carries the code. It is read as a Number and compared through
		// intValue, because a number parsed into Object is not an Integer.
		assertEquals(403, ((Number) ((Map<?, ?>) answer.values().get(0).get("error")).get("code")).intValue());
	}

	@SuppressWarnings("unchecked")
	private static TestObserver<SearchResults> search(String query) throws InterruptedException {
		// Mask 126 gives every option its default.
		return await(((Single<SearchResults>) SearchService.SearchDefaults.search(YouTubeClient.companion.getSearchService(), query, null, null, null, null, null, null, 126, null)).test());
	}

	/**
	 * Results are delivered on the main thread, so the test thread runs its looper while it waits.
	 */
	private static <T> TestObserver<T> await(TestObserver<T> observer) throws InterruptedException {
		// The loop stops at the first value or error, or after 200 rounds of about 50 ms. The
		// observer is returned in either case, so a timeout shows up in the caller's assertions as
		// no value.
		for (int i = 0; i < 200 && observer.valueCount() == 0 && observer.errorCount() == 0; i++) {
			idle();
		}
		return observer;
	}

	private static void idle() throws InterruptedException {
		// Runs everything queued on the main looper, then sleeps so that background threads can
		// post more work.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(50);
	}

	private static List<String> videoIds(List<SearchItem> items) {
		List<String> ids = new ArrayList<>();
		for (SearchItem item : items) {
			// Each id comes from the result's video item, in result order.
			ids.add(item.getVideoItem().getVideoId());
		}
		return ids;
	}

	private static List<Notification> notifications() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	/**
	 * The one notification posted, which must open ActivityGivePermission.
	 */
	private static Intent permissionNotificationIntent() throws InterruptedException {
		// Waits up to 40 rounds for a notification to appear; exactly one must then exist.
		for (int i = 0; i < 40 && notifications().isEmpty(); i++) {
			idle();
		}
		assertEquals(1, notifications().size());
		// The saved intent inside the notification's PendingIntent is what a tap would start.
		Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(ActivityGivePermission.class.getName(), open.getComponent().getClassName());
		return open;
	}
}
