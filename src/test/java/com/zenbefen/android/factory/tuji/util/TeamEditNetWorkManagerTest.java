/*
 * Checks TeamEditNetWorkManager's date and badge helpers directly, and checks its network calls
 * against a ContentServer on a free loopback port. Each test gets a new server holding drafts 101
 * and 102, plus a manager whose callbacks a proxy records in order. The network calls answer on a
 * background thread that posts to the main looper, so each such test waits in await, which idles
 * the looper until a toast or a callback shows up. The expected strings and colours come from app
 * resources, not literals.
 */
package com.zenbefen.android.factory.tuji.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.zenbefen.android.factory.modeditbase.R;
import com.zenbefen.android.factory.tuji.bean.BaseModuleBean;
import com.zenbefen.android.factory.tuji.constant.EditConstants;
import com.zenbefen.android.factory.tuji.interfaces.TeamEditNetWorkInterfaces;
import com.zenbefen.android.factory.util.Util;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class TeamEditNetWorkManagerTest {
	/**
	 * The title mixes spaces, quotes, braces, brackets, '&', '#', '+' and Chinese, all of which
	 * need escaping in a URL or a form.
	 */
	private static final String TITLE = "两会 特别报道：\"现场\" {直播} [图集] &#1+2";
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Entries are added when the looper runs the posted callback inside idle(), in the order the
	 * callbacks came.
	 */
	private final List<String> callbacks = new ArrayList<>();
	private final TextView tip = new TextView(context);
	private final TextView text = new TextView(context);
	private ContentServer server;
	private TeamEditNetWorkManager manager;

	@Before
	public void setUp() throws Exception {
		Util.init(context);
		server = new ContentServer(0);
		// The drafts are mutable maps because the server's PUT merges fields into them.
		server.drafts.put("101", draft("101", TITLE));
		server.drafts.put("102", draft("102", "第二篇 稿件"));
		// records each callback as "name result"
		manager = new TeamEditNetWorkManager(context, (TeamEditNetWorkInterfaces) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {TeamEditNetWorkInterfaces.class}, (proxy, method, args) -> callbacks.add(method.getName() + " " + args[0])));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static Map<String, String> draft(String id, String title) {
		// The rid is always "r" plus the id, and the server's DELETE matches a draft by either
		// one.
		return new HashMap<>(Map.of("id", id, "rid", "r" + id, "title", title, "abstract", "摘要"));
	}

	private static BaseModuleBean bean(String id, String title) {
		BaseModuleBean bean = new BaseModuleBean();
		bean.setId(id);
		bean.setRid("r" + id);
		bean.setTitle(title);
		return bean;
	}

	private String str(int id) {
		return context.getString(id);
	}

	/** Runs the main looper until the background request has been answered there. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// This polls at most 500 times with 10 ms sleeps, about 5 s. Each round runs whatever the
		// request thread has posted, and assertTrue fails the test if the condition never holds.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static void awaitToast(String toast) throws InterruptedException {
		// Only the latest toast's text is compared, so a toast with the same text left from an
		// earlier step would pass at once.
		await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void datePartsOfTimestamp() {
		Calendar cal = Calendar.getInstance();
		// Noon on Sunday 7 January 2024 in the default zone. Calendar months start at 0, so the
		// expected month of 1 means month() counts from one.
		cal.set(2024, Calendar.JANUARY, 7, 12, 0, 0);
		String time = String.valueOf(cal.getTimeInMillis());
		assertEquals(2024, manager.year(time));
		assertEquals(1, manager.month(time));
		assertEquals(7, manager.day(time));
		assertEquals(Calendar.SUNDAY, TeamEditNetWorkManager.weekday(time));
		assertEquals(str(R.string.Weekday_07), manager.weekdayName(time));
		assertEquals(str(R.string.Weekday_01), TeamEditNetWorkManager.praseWeekdayName(Calendar.MONDAY));
		// 8 is outside Calendar's SUNDAY to SATURDAY range of 1 to 7, so null is expected.
		assertNull(TeamEditNetWorkManager.praseWeekdayName(8));
	}

	@Test
	public void callBackUrlAppendsToken() {
		EditConstants.token = "&access_token=t1";
		// The expected shape is rid + "?rid=" + rid + "&workcall_status=" + status, followed by
		// the token exactly as it is stored.
		assertEquals("r9?rid=r9&workcall_status=2&access_token=t1", TeamEditNetWorkManager.callBackUrl("r9", "2"));
	}

	private void assertBadge(int color, String name) {
		// The badge goes on tip as a GradientDrawable with a 4 dp corner, and the state text goes
		// into text.
		GradientDrawable background = (GradientDrawable) tip.getBackground();
		assertEquals(context.getColor(color), background.getColor().getDefaultColor());
		assertEquals(Util.dip2px(4.0F), background.getCornerRadius(), 0);
		assertEquals(name, text.getText().toString());
	}

	@Test
	public void statusBadgeShowsStateTextAndColour() {
		TeamEditNetWorkManager.setState(context, tip, text, "2", null);
		assertBadge(R.color.status_4, str(R.string.text_status_4));
		// A name that is given replaces the text from the table, while the colour still comes from
		// the status.
		TeamEditNetWorkManager.setState(context, tip, text, "0", "自定义状态");
		assertBadge(R.color.status_3, "自定义状态");
	}

	@Test
	public void eachStatusTableHasItsOwnDefaultAndFallback() {
		// setState is expected to treat an empty name like null, to give an unknown number the
		// status_1 default, and to give a non-number the status_5 entry.
		TeamEditNetWorkManager.setState(context, tip, text, "9", "");
		assertBadge(R.color.status_1, str(R.string.text_status_1));
		TeamEditNetWorkManager.setState(context, tip, text, "abc", null);
		assertBadge(R.color.status_5, str(R.string.text_status_5));
		// In the list table, both "4" and null are expected to give status_8, and "9" is expected
		// to pair text_status_9 with the status_2 colour.
		TeamEditNetWorkManager.setStateList(context, tip, text, "4", null);
		assertBadge(R.color.status_8, str(R.string.text_status_8));
		TeamEditNetWorkManager.setStateList(context, tip, text, "9", null);
		assertBadge(R.color.status_2, str(R.string.text_status_9));
		TeamEditNetWorkManager.setStateList(context, tip, text, null, null);
		assertBadge(R.color.status_8, str(R.string.text_status_8));
		TeamEditNetWorkManager.setStateDetail(context, tip, text, "4", null);
		assertBadge(R.color.status_8, str(R.string.text_status_8));
		// In the detail table, "-1" and "" both take the status_2 colour but different texts, so
		// an empty string is not handled like "-1".
		TeamEditNetWorkManager.setStateDetail(context, tip, text, "-1", null);
		assertBadge(R.color.status_2, str(R.string.text_status_9));
		TeamEditNetWorkManager.setStateDetail(context, tip, text, "", null);
		assertBadge(R.color.status_2, str(R.string.text_status_2));
	}

	@Test
	public void deleteRemovesDraftFromServer() throws Exception {
		// State 0 is expected to give the draft_delete toast prefix, and the callback is expected
		// to get the server's JSON unparsed.
		manager.ondDeleteState(bean("101", TITLE), "news", "m1", 0, server.url("/drafts?access_token=t1"));
		await(() -> !callbacks.isEmpty());
		assertFalse(server.drafts.containsKey("101"));
		// Draft 102 surviving shows that only the named draft was removed.
		assertTrue(server.drafts.containsKey("102"));
		assertEquals(str(R.string.draft_delete) + str(R.string.success), ShadowToast.getTextOfLatestToast());
		assertEquals("onDeleteState {\"error_code\":\"0\"}", callbacks.get(0));
	}

	@Test
	public void deleteToastPrefixFollowsState() throws Exception {
		manager.ondDeleteState(bean("101", TITLE), "news", "m1", 1, server.url("/drafts?a=1"));
		awaitToast(str(R.string.file_delete) + str(R.string.success));
		// Draft 102 is used because 101 has already gone, and any state other than 0 or 1 is
		// expected to fall back to the plain delete prefix.
		manager.ondDeleteState(bean("102", "第二篇 稿件"), "news", "m1", 7, server.url("/drafts?a=1"));
		awaitToast(str(R.string.delete) + str(R.string.success));
	}

	@Test
	public void updateStoresTitleAndAbstract() throws Exception {
		HashMap<String, Object> params = new HashMap<>();
		// '&' and spaces show that the form body is escaped and decoded back to the same text on
		// the server.
		params.put("title", "新标题 & 更新");
		params.put("abstract", "新的 摘要");
		manager.onUpDateTitleAndAbstract(server.url("/drafts/102"), params);
		await(() -> !callbacks.isEmpty());
		assertEquals("新标题 & 更新", server.drafts.get("102").get("title"));
		assertEquals("新的 摘要", server.drafts.get("102").get("abstract"));
		assertEquals(str(R.string.update_success), ShadowToast.getTextOfLatestToast());
		assertEquals("onUpdateTitleAndAbstractState {\"error_code\":\"0\"}", callbacks.get(0));
	}

	@Test
	public void contentDetailPassesRawResponse() throws Exception {
		manager.getContentDetail(server.url("/drafts/101"));
		await(() -> !callbacks.isEmpty());
		assertTrue(callbacks.get(0).startsWith("getContentInfo "));
		// The JSON is parsed from after the recorded method name, and TITLE has to come back
		// intact through the server's reply.
		JSONObject detail = new JSONObject(callbacks.get(0).substring("getContentInfo ".length()));
		assertEquals("0", detail.getString("error_code"));
		assertEquals(TITLE, detail.getString("title"));
	}

	@Test
	public void unknownDraftIsRefused() throws Exception {
		// For a missing draft, DELETE and PUT both answer 200 with error_code "1". The test
		// expects only the edit_network_error_01 toast and no callback.
		manager.ondDeleteState(bean("999", TITLE), "news", "m1", 0, server.url("/drafts?a=1"));
		awaitToast(str(R.string.edit_network_error_01));
		// The reset is needed because the next step shows the same toast text, and without it
		// awaitToast would pass at once.
		ShadowToast.reset();
		manager.onUpDateTitleAndAbstract(server.url("/drafts/999"), new HashMap<>(Map.of("title", "无")));
		awaitToast(str(R.string.edit_network_error_01));
		assertTrue(callbacks.isEmpty());
		// Both original drafts are still there, so neither failed request changed anything.
		assertEquals(2, server.drafts.size());
		// GET answers 404 here, so the error path is expected to give edit_network_error_03 and
		// the ErrorContentInfo callback.
		manager.getContentDetail(server.url("/drafts/999"));
		awaitToast(str(R.string.edit_network_error_03));
		assertTrue(callbacks.get(0).startsWith("ErrorContentInfo "));
	}

	@Test
	public void failedConnectionShowsNetworkError() throws Exception {
		int port;
		// The socket is closed before use, so the port is free and nothing listens on it. The
		// connection is refused and edit_network_error_02 is expected.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		manager.ondDeleteState(bean("101", TITLE), "news", "m1", 0, "http://127.0.0.1:" + port + "/drafts?a=1");
		awaitToast(str(R.string.edit_network_error_02));
		assertTrue(callbacks.isEmpty());
	}
}
