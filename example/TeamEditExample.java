/*
 * Shows how an editing screen uses TeamEditNetWorkManager, with Robolectric supplying the
 * Application and the main looper. The code puts two drafts into a local ContentServer, prints the
 * manager's date helpers and callback URL, and paints a status badge. It then loads draft 101,
 * updates it and deletes draft 102, one after another. The requests answer on a background thread
 * and post back to the main looper, so each step is followed by settle(), which runs that answer
 * before the next step starts.
 */
import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.zenbefen.android.factory.tuji.bean.BaseModuleBean;
import com.zenbefen.android.factory.tuji.interfaces.TeamEditNetWorkInterfaces;
import com.zenbefen.android.factory.tuji.util.TeamEditNetWorkManager;
import com.zenbefen.android.factory.util.Util;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServer;

/** An editing screen's use of TeamEditNetWorkManager, with Robolectric as the host app. */
@RunWith(RobolectricTestRunner.class)
public class TeamEditExample {
	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Util keeps this context, and its getString and dip2px read it, so it must be set before
		// anything calls them.
		Util.init(app);
		// Port 0 lets the system pick a free port, and server.url() puts the real one into each
		// address.
		ContentServer server = new ContentServer(0);
		// The maps are copied into HashMaps because a PUT merges fields into the stored map with
		// putAll, which an immutable Map.of would refuse.
		server.drafts.put("101", new HashMap<>(Map.of("id", "101", "rid", "r101", "title", "两会 特别报道", "abstract", "摘要")));
		server.drafts.put("102", new HashMap<>(Map.of("id", "102", "rid", "r102", "title", "第二篇 稿件", "abstract", "摘要")));
		// prints each callback with the raw response it gets
		TeamEditNetWorkManager manager = new TeamEditNetWorkManager(app, (TeamEditNetWorkInterfaces) Proxy.newProxyInstance(TeamEditExample.class.getClassLoader(),
				new Class<?>[] {TeamEditNetWorkInterfaces.class}, (proxy, method, args) -> {
					// args[0] is the one String each callback takes, and returning null is fine
					// because every callback is void.
					System.out.println(method.getName() + ": " + args[0]);
					return null;
				}));

		String now = String.valueOf(System.currentTimeMillis());
		System.out.println("date: " + manager.year(now) + "-" + manager.month(now) + "-" + manager.day(now) + " " + manager.weekdayName(now));
		System.out.println("callBackUrl: " + TeamEditNetWorkManager.callBackUrl("r101", "2"));
		TextView tip = new TextView(app);
		TextView state = new TextView(app);
		// The test expects status "4" in the list table to give the text_status_8 text on the
		// status_8 colour.
		TeamEditNetWorkManager.setStateList(app, tip, state, "4", null);
		// GradientDrawable.getColor() gives a ColorStateList, and its default colour is the ARGB
		// fill, printed in hex.
		System.out.println("badge: " + state.getText() + " on " + Integer.toHexString(((GradientDrawable) tip.getBackground()).getColor().getDefaultColor()));

		manager.getContentDetail(server.url("/drafts/101"));
		settle();
		manager.onUpDateTitleAndAbstract(server.url("/drafts/101"), new HashMap<>(Map.of("title", "两会 特别报道（更新）", "abstract", "新的摘要")));
		settle();
		BaseModuleBean bean = new BaseModuleBean();
		bean.setId("102");
		bean.setRid("r102");
		bean.setTitle("第二篇 稿件");
		// The draft to delete is named by the bean, and the URL only gives the endpoint and an
		// empty access_token.
		manager.ondDeleteState(bean, "news", "m1", 0, server.url("/drafts?access_token="));
		// This runs before settle(), so it still shows the toast left by the update step.
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		settle();
		System.out.println("drafts left: " + server.drafts);
		server.stop();
	}

	/** Lets the request's answer reach the main thread, then prints the toast shown last. */
	private static void settle() throws InterruptedException {
		// The loop waits in 10 ms steps, about 5 s at most, for as long as nothing has been posted
		// to the main looper. idle() then runs the callback the request posted.
		for (int i = 0; i < 500 && Shadows.shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}
}
