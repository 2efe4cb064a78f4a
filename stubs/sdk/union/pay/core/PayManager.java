// Stand-in for the billing wrapper (a billing service, not rebuilt here): every payment answers
// unpaid unless a test's own call to setAnswerPaid says otherwise.
package sdk.union.pay.core;

import android.app.Activity;
import android.content.Context;

import com.vivo.unionsdk.open.MissOrderEventHandler;

import java.util.ArrayList;
import java.util.List;

public class PayManager {
	private static Context context;
	private static MissOrderEventHandler missOrderHandler;
	private static final List<String> handledOrders = new ArrayList<>();
	private static boolean answerPaid;

	public interface PayListener {
		void onPayResult(boolean paid);
	}

	public static void init(Context ctx) {
		context = ctx;
	}

	public static void registerMissOrderHandler(Context ctx, MissOrderEventHandler handler) {
		missOrderHandler = handler;
	}

	public static void handleMissOrders(List<String> transNos) {
		handledOrders.addAll(transNos);
	}

	public static void pay(Activity activity, String product, PayListener listener) {
		listener.onPayResult(context != null && answerPaid);
	}

	public static Context getContext() {
		return context;
	}

	public static MissOrderEventHandler getMissOrderHandler() {
		return missOrderHandler;
	}

	public static List<String> getHandledOrders() {
		return handledOrders;
	}

	/** For tests only: makes the next payments answer paid or unpaid. */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}
}
