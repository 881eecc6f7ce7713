/*
 * Decides when to ask the user for an app review and runs the prompt. Tracked events and screen
 * time raise per-event counters and a pending flag, all stored in a private SharedPreferences
 * file. requestReviewIfEligible then checks every time gate: the first-use delay from time zero,
 * the long cooldown, the opt-out, the snooze and the minimum interval. If all pass, it shows a
 * custom pre-prompt, and a "yes" starts either the Play review flow or the intent path in
 * requestHuaweiInAppReview. init must run before getInstance. The in-memory sessionPromptShown
 * flag limits a process to one pre-prompt, and promptScheduled stops a delayed prompt from being
 * booked twice.
 */
package com.evdavia.android.guidatvfree.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.evdavia.android.guidatvfree.GuidaTVApp;
import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.model.AppConfig;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AppReviewRequester {

	private static final String TAG = "AppReview";

	private static final String PREFS = "in_app_review_prefs";

	// campi persistiti (UNA sola volta!)
	private static final String KEY_LAST_PROMPT_AT = "last_prompt_at";
	/**
	 * The counter key for each event is this prefix plus the event id, so event "x" is counted
	 * under "count_x".
	 */
	private static final String COUNT_PREFIX = "count_";
	/**
	 * Set once an event's count reaches its threshold, and cleared by markPromptedNow or by the
	 * negative button, together with the pending event id.
	 */
	private static final String KEY_PENDING_ELIGIBLE = "pending_eligible";
	private static final String KEY_PENDING_EVENT = "pending_event";

	// snooze
	private static final String KEY_SNOOZE_UNTIL = "snooze_until";

	/**
	 * This key and the long-cooldown key hold epoch-millisecond end times, and each gate tests now
	 * < until, so a missing key (read as 0) means the gate is open.
	 */
	private static final String KEY_OPTOUT_UNTIL = "optout_until";

	private static final String KEY_LONG_CD_UNTIL = "long_cooldown_until";
	// "time_zero"
	private static final String KEY_TIME_ZERO = "time_zero";

	private static final String KEY_FIRST_PROMPT_DELAY = "first_prompt_delay";

	/**
	 * A zero field falls back to the stored key, which reads as 0 when absent, so the delay can
	 * end up as zero.
	 */
	public long getFirstPromptDelayMillis() {
		if(firstPromptDelayMillis==0) {
			firstPromptDelayMillis = prefs.getLong(KEY_FIRST_PROMPT_DELAY, 0L);
		}
		return firstPromptDelayMillis;
	}

	// per forzare test su dispositivi debug
	private static final Boolean FORCE_FAKE_REVIEW = null; // su debug auto-fake

	/**
	 * Volatile so the double-checked locking in init publishes a fully built instance.
	 */
	private static volatile AppReviewRequester INSTANCE;

	private final Context appContext;
	private final SharedPreferences prefs;
	/**
	 * Kept in memory only, so a new process can show a prompt again.
	 */
	private final AtomicBoolean sessionPromptShown = new AtomicBoolean(false);

	/**
	 * Prevents a second delayed prompt from being booked while one is already posted or a dialog
	 * is open.
	 */
	private final AtomicBoolean promptScheduled = new AtomicBoolean(false); // guard “una sola prenotazione”

	AppConfig.AppReview appReviewConfig; // regole UI/strategia lato client
	private final Object lock = new Object();
    /**
     * These defaults hold until setAppReviewConfig finds intervals in the config and replaces
     * them.
     */
    public volatile long screenStartIntervalMillis = 5_000L;
    public volatile long minIntervalMillis      = 24L * 60 * 60 * 1000; // 1 giorno
    public volatile long snoozeDurationMillis  = 3L  * 24 * 60 * 60 * 1000; // 3 giorni
    public volatile long optOutCooldownMillis = 90L * 24 * 60 * 60 * 1000; // 3 mesi (rifiuto)

	private volatile long longCooldownDurationMs = 365L * 24 * 60 * 60 * 1000; // 1 anno (post-“Sì”)
	public volatile long timeZeroMs             = 0L;
	public volatile long firstPromptDelayMillis = 1L * 24 * 60 * 60 * 1000; // 1 giorno


	/**
	 * The constructor writes time zero the first time the preferences lack it, so the first-prompt
	 * delay counts from that first construction and not from each launch.
	 */
	private AppReviewRequester(@NonNull Context context) {
		Context app = context.getApplicationContext();
		this.appContext = app;
		this.prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		Log.d(TAG, "AppReviewRequester: " + app);
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			Log.d(TAG, entry.getKey() + " = " + entry.getValue());
		}
		if(!prefs.contains(KEY_TIME_ZERO)) {
			timeZeroMs = System.currentTimeMillis();
			prefs.edit().putLong(KEY_TIME_ZERO, timeZeroMs).apply();
		} else {
			timeZeroMs = prefs.getLong(KEY_TIME_ZERO, 0L);
		}
	}

	private int getEventCount(@NonNull String eventId) {
		return prefs.getInt(COUNT_PREFIX + eventId, 0);
	}

	public static AppReviewRequester getInstance() {
		if (INSTANCE == null) {
			throw new IllegalStateException("AppReviewRequester non inizializzato. Chiama init() prima.");
		}
		return INSTANCE;
	}

	private String getPendingEvent() {
		return prefs.getString(KEY_PENDING_EVENT, null);
	}

	public static AppReviewRequester init(@NonNull Context context,AppConfig.AppReview appReview) {
		if (INSTANCE == null) {
			synchronized (AppReviewRequester.class) {
				if (INSTANCE == null) {
					INSTANCE = new AppReviewRequester(context);
					INSTANCE.setAppReviewConfig(appReview);
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * Case-insensitive substring test on Build.MANUFACTURER; a null manufacturer counts as no
	 * match.
	 */
	private boolean isHuaweiDevice() {
		String manufacturer = Build.MANUFACTURER;
		boolean isHuawei = manufacturer != null && manufacturer.toLowerCase(Locale.ROOT).contains("huawei");
		Log.d(TAG, "isHuaweiDevice: " + isHuawei);
		return isHuawei;
	}

	private boolean isInLongCooldown(long now) {
		long until = prefs.getLong(KEY_LONG_CD_UNTIL, 0L);
		return now < until;
	}

	public static boolean isInitialized() {
		return INSTANCE != null;
	}

	/**
	 * With no stored last prompt, last is 0, so now - last is the whole epoch time and the
	 * interval check passes.
	 */
	private boolean isIntervalOk(long now) {
	    long last = prefs.getLong(KEY_LAST_PROMPT_AT, 0L);
	    return (now - last) >= minIntervalMillis;
	}

	private boolean isOptedOut(long now) {
	    long until = prefs.getLong(KEY_OPTOUT_UNTIL, 0L);
	    return now < until;
	}

	private boolean isPendingEligible() {
		return prefs.getBoolean(KEY_PENDING_ELIGIBLE, false);
	}

	private boolean isSnoozed(long now) {
	    long until = prefs.getLong(KEY_SNOOZE_UNTIL, 0L);
	    return now < until;
	}

	/**
	 * Stores the prompt time and clears the pending state in one edit, so later checks never see a
	 * leftover pending event.
	 */
	private void markPromptedNow(long now) {
		prefs.edit()
				.putLong(KEY_LAST_PROMPT_AT, now)
				.putBoolean(KEY_PENDING_ELIGIBLE, false)
				.remove(KEY_PENDING_EVENT)
				.apply();
		Log.d(TAG, "markPromptedNow: ");
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			Log.d(TAG, entry.getKey() + " = " + entry.getValue());
		}
	}

	/**
	 * Debuggable builds get FakeReviewManager, which shows no real review UI; FORCE_FAKE_REVIEW
	 * overrides this check when it is non-null.
	 */
	private ReviewManager obtainReviewManager() {
		boolean debug;
		if (FORCE_FAKE_REVIEW != null) {
			debug = FORCE_FAKE_REVIEW;
		} else {
			debug = (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		}
		return debug ? new FakeReviewManager(appContext) : ReviewManagerFactory.create(appContext);
	}

	private void resetEvent(@NonNull String eventId) {
		prefs.edit().remove(COUNT_PREFIX + eventId).apply();
	}

	private void setOptOutUntil(long until) {
	    prefs.edit().putLong(KEY_OPTOUT_UNTIL, until).apply();
	}


	/**
	 * The event id is stored only when pending is true and the id is non-null; in every other case
	 * the id is removed.
	 */
	private void setPendingEligible(boolean pending,String event) {
		SharedPreferences.Editor editor = prefs.edit()
				.putBoolean(KEY_PENDING_ELIGIBLE, pending);
		if (pending && event != null) {
			editor.putString(KEY_PENDING_EVENT, event);
		} else {
			editor.remove(KEY_PENDING_EVENT);
		}
		editor.apply();
	}

	private void setSnoozeUntil(long until) {
	    prefs.edit().putLong(KEY_SNOOZE_UNTIL, until).apply();
	}

	/**
	 * Runs on the main thread because it inflates views and shows a dialog on the given activity.
	 */
	@MainThread
	private void showPreprompt(@NonNull Activity activity, @NonNull Runnable onYes) {
	    View view = LayoutInflater.from(activity).inflate(R.layout.dialog_review_preprompt, null);

	    AlertDialog dialog = new AlertDialog.Builder(activity)
	            .setCustomTitle(null)
	            .setView(view)
	            .setCancelable(true)
	            .create();

	    Button btnPositive = view.findViewById(R.id.btn_positive);
	    Button btnNeutral  = view.findViewById(R.id.btn_neutral);
	    Button btnNegative = view.findViewById(R.id.btn_negative);

	    // markPromptedNow runs before onYes, so the minimum-interval gate starts even if the
	    // review flow later fails.
	    btnPositive.setOnClickListener(v -> {
	        promptScheduled.set(false); // sblocca futuri prompt
	        long now = System.currentTimeMillis();
	        markPromptedNow(now); // Sì

	        String eventId = getPendingEvent();
	        if (eventId != null) {
	            resetEvent(eventId); // Sì
	        }
		    onYes.run();
	        dialog.dismiss();
	    });

	    btnNeutral.setOnClickListener(v -> {
	        promptScheduled.set(false); // sblocca futuri prompt
	        setSnoozeUntil(System.currentTimeMillis() + snoozeDurationMillis);
	        dialog.dismiss();
	    });

	    // Clearing the pending flag means that, once the opt-out expires, another tracked event
	    // must set it again before a prompt can appear.
	    btnNegative.setOnClickListener(v -> {
	        promptScheduled.set(false); // sblocca futuri prompt
	        setOptOutUntil(System.currentTimeMillis() + optOutCooldownMillis);
	        setPendingEligible(false, null);
	        dialog.dismiss();
	    });

		// X / tocco esterno, back button
	    dialog.setOnCancelListener(dialogInterface -> {
	        promptScheduled.set(false); // Niente permesso: sblocca futuri eventi
	        setSnoozeUntil(System.currentTimeMillis() + snoozeDurationMillis);
	    });

		// sostituisce il listener precedente
		dialog.setOnCancelListener(dialogInterface -> {
			// un piccolo snooze evita di riprovare subito
			setSnoozeUntil(System.currentTimeMillis() + snoozeDurationMillis);
		});

	    dialog.show();
	}

	/**
	 * Started after an accepted review, on both the Play path and the intent path.
	 */
	private void startLongCooldownNow() {
	    long until = System.currentTimeMillis() + longCooldownDurationMs;
	    prefs.edit().putLong(KEY_LONG_CD_UNTIL, until).apply();
	}


	/**
	 * Increments the event counter and reports whether a prompt may be shown now. The read and
	 * write happen under lock so concurrent calls don't lose counts. Example: with threshold
	 * evt.count 3, the third call gets newCount 3, reaches the threshold and sets pending. The
	 * counter isn't reset here, so each later call also passes the threshold. The method returns
	 * true only when all time gates are open, but it records pending in both cases, so a later
	 * requestReviewIfEligible can still fire.
	 */
	private boolean trackEvent(@NonNull String eventId) {
	    AppConfig.AppEventReviewInfo evt = appReviewConfig.getEvent(eventId);
	    if (evt == null) {
	        Log.d(TAG, "trackEvent: evento " + eventId + " non ha regole di review (appReview == null)");
	        return false;
	    }
	    final long now = System.currentTimeMillis();
	    Log.d(TAG, "trackEvent: evento=" + evt.id + " now=" + now);

	    int oldCount, newCount;
	    synchronized (lock) {
	        oldCount = getEventCount(eventId);
	        newCount = oldCount + 1;
	        prefs.edit().putInt(COUNT_PREFIX + eventId, newCount).apply();
	    }

	    Log.d(TAG, "trackEvent: eventId=" + eventId + " oldCount=" + oldCount + " newCount=" + newCount + " threshold=" + evt.count);

	    if (newCount >= evt.count) {
	        boolean eligible = now >= getEarliestPromptTime()
	                && !isInLongCooldown(now)
	                && !isOptedOut(now)
	                && !isSnoozed(now)
	                && isIntervalOk(now);

	        if (eligible) {
	            Log.d(TAG, "trackEvent: soglia raggiunta ed eleggibile ORA");
	            setPendingEligible(true, eventId);
	            return true;
	        } else {
	            Log.d(TAG, "trackEvent: soglia raggiunta ma NON eleggibile ora. Segno pending.");
	            setPendingEligible(true, eventId);
	        }
	    }
	    return false;
	}

	public long getLastPromptAt() { return prefs.getLong(KEY_LAST_PROMPT_AT, 0L); }

	public long	getTimeZero() {
		return timeZeroMs;
	}

	/**
	 * Example: with time zero T and the default one-day delay, the earliest time is T + 86,400,000
	 * ms.
	 */
	public long getEarliestPromptTime() {
		return  getTimeZero() + getFirstPromptDelayMillis();
	}

	/**
	 * The cooldown and the prompt time are recorded right after the intent starts, without waiting
	 * for its result.
	 */
	public void requestHuaweiInAppReview(Activity activity) {
		Log.d(TAG, "requestHuaweiInAppReview: ");
		Intent intent = new Intent("com.huawei.appmarket.intent.action.guidecomment");
		intent.setPackage("com.huawei.appmarket");
		activity.startActivityForResult(intent, 224466);
		startLongCooldownNow();
		long now = System.currentTimeMillis();
		markPromptedNow(now); // Sì
	}

	/**
	 * The session check comes before the thread check, so once a prompt has been shown, calls from
	 * any thread just return.
	 */
	@MainThread
	public void requestReviewIfEligible() {
		if (sessionPromptShown.get()) {
			Log.d(TAG, "requestReviewIfEligible: un prompt è già stato mostrato in questa sessione");
			return; // già mostrato in questa sessione
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("requestReviewIfEligible deve essere chiamato sul main thread");
		}
		Activity activity = GuidaTVApp.getCurrentActivity();
		if (activity == null) {
			Log.w(TAG, "requestReviewIfEligible: Nessuna Activity corrente disponibile");
			return;
		}

		final long now = System.currentTimeMillis();
		if (now < getEarliestPromptTime() ||
		        isInLongCooldown(now) ||
				isOptedOut(now) ||
		        isSnoozed(now) ||
		        !isPendingEligible() ||
		        !isIntervalOk(now)) return;
		// evento da resettare subito dopo il flow
		final String eventId = getPendingEvent();
		// The event id is read here because the positive button's markPromptedNow removes it from
		// preferences before onYes runs.
		Log.d(TAG, "Tutte le condizioni ok, eventId=" + eventId + ". Mostro pre-prompt.");
		promptScheduled.set(true);
		// Set before the dialog appears, so dismissing or snoozing still blocks further prompts in
		// this process.
		sessionPromptShown.set(true); // mostriamo al massimo un prompt per processo
		showPreprompt(activity, () -> {
			Log.d(TAG, "Utente ha accettato dal pre-prompt, richiedo ReviewManager...");
			// This device path skips the Play review API completely.
			if (isHuaweiDevice()) {
				requestHuaweiInAppReview(activity);
				return;
			}
			ReviewManager manager = obtainReviewManager();
			Task<ReviewInfo> request = manager.requestReviewFlow();
            // launchReviewFlow starts only after requestReviewFlow succeeds. The long cooldown is
            // set only on launch success, while the prompt time and event reset happen on any
            // completion. A request failure is only logged.
            request.addOnSuccessListener(reviewInfo -> {
				Log.d(TAG, "requestReviewFlow SUCCESS, lancio launchReviewFlow...");
				Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
				flow.addOnSuccessListener(voidResult -> {
					Log.d(TAG, "launchReviewFlow SUCCESS → attivo long cooldown");
					startLongCooldownNow(); // anche su Play API (best-effort)
				}).addOnCompleteListener(t -> {
					Log.d(TAG, "launchReviewFlow COMPLETATO (success o no). Aggiorno stato.");
					long after = System.currentTimeMillis();
					markPromptedNow(after);      // Sì
					if (eventId != null) {
						resetEvent(eventId);     // Sì
					}
				});
			}).addOnFailureListener(e -> {
					Log.w(TAG, "requestReviewFlow FAILED: " + e.getMessage(), e);
				});
			});
		}

	/**
	 * Clears every stored key, time zero included, but timeZeroMs and the session flags in memory
	 * keep their values until a new process.
	 */
	public void resetAllReviewState() {
	    prefs.edit().clear().apply();
	}

	/**
	 * Config intervals are in seconds and are multiplied by 1000, so minimum 86400 becomes
	 * 86,400,000 ms. A null config, or null intervals, keeps the current values.
	 */
	public void setAppReviewConfig(AppConfig.AppReview appReviewConfig) {
		this.appReviewConfig = appReviewConfig;
		if(this.appReviewConfig!=null && this.appReviewConfig.intervals!=null) {
			Log.d(TAG, "setAppReviewConfig: " + this.appReviewConfig.intervals.minimum);
			minIntervalMillis      = this.appReviewConfig.intervals.minimum* 1000L;
			firstPromptDelayMillis = this.appReviewConfig.intervals.first* 1000L;
			snoozeDurationMillis   = this.appReviewConfig.intervals.snooze* 1000L;
			optOutCooldownMillis   = this.appReviewConfig.intervals.optout* 1000L;
			longCooldownDurationMs   = this.appReviewConfig.intervals.accept* 1000L;
			screenStartIntervalMillis   = this.appReviewConfig.intervals.screen* 1000L;
		}
	}

	/**
	 * Runs on the main thread, like requestReviewIfEligible, which throws elsewhere.
	 */
	@MainThread
	public void trackEventAndMaybePrompt(@NonNull String eventName) {
		if (appReviewConfig==null) return;
		if (sessionPromptShown.get()) return;
		boolean eligible = trackEvent(eventName);
		if (!eligible) return;
		// trackEvent returns true only after finding this event in the same config, so getEvent
		// finds it here too; delay is in seconds.
		int delay = appReviewConfig.getEvent(eventName).delay;
		if (delay <= 0) {
			requestReviewIfEligible();
			return;
		}
		// schedula una sola volta (anti-doppia-prenotazione)
		if (promptScheduled.compareAndSet(false, true)) {
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				try {
					requestReviewIfEligible(); // rivalida eleggibilità/stato
				} finally {
					promptScheduled.set(false); // se annullata, sblocca
				}
			}, delay * 1000L);
		}
	}

	/**
	 * lastAppShowAt is compared with screenStartIntervalMillis. After that, meeting either
	 * configured duration is enough, and each duration counts only when its configured value is
	 * above 0. Example: with currentDuration 60, a currentScreenShowAt of 75 passes. The fixed
	 * "$APPSCREEN" id marks the pending state, and requestReviewIfEligible still checks all the
	 * time gates.
	 */
	public void trackScreenAndMaybePrompt(String screenName, long lastAppShowAt, long currentScreenShowAt, long totalSessionShowAt) {
		if (appReviewConfig==null) return;
		if (sessionPromptShown.get()) return;
		if(screenName==null) return;
		AppConfig.AppScreenViewInfo appReviewScreenInfo = appReviewConfig.getReviewScreen(screenName);
		if (appReviewScreenInfo == null) return;
		if (lastAppShowAt < this.screenStartIntervalMillis) {
			return;
		}
		boolean reviewScreenTimeOK = (appReviewScreenInfo.currentDuration > 0 && currentScreenShowAt >= appReviewScreenInfo.currentDuration) || (appReviewScreenInfo.sessionDuration > 0 && totalSessionShowAt >= appReviewScreenInfo.sessionDuration);
		if(!reviewScreenTimeOK) return;
		setPendingEligible(true, "$APPSCREEN");
		requestReviewIfEligible();
	}
}
