/*
 * Handles forbidden-request and relogin events by invalidating the session where needed and
 * logging in again. Each handler has its own flag, set under a class-level lock, which drops
 * events that arrive while that handler is still running. Each handler also returns early when
 * isLoggedIn reports true. Relogin clears the shared task manager before it starts auto-login.
 * subscribe must be called before either handler receives events.
 */
package com.belmevia.sdk.runtime;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.client.C2CallSessionHandler;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCRequestForbiddenEvent;
import com.belmevia.sdk.pub.eventbus.events.SCRequestReloginEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;

public class SessionObserver {
	private static SessionObserver instance = new SessionObserver();

	private boolean forbiddenInProgress = false;
	private boolean reloginInProgress = false;

	private SessionObserver() {
	}

	public static SessionObserver getInstance() {
		return instance;
	}

	private void relogin() {
		Ln.d("fc_session", "C2CallSessionObserver.relogin() - Received forbidden event -> interrupt/clearing task queue...");
		// Cancels queued tasks before auto-login starts.
		TaskManager.getInstance().clear();
		Ln.d("fc_session", "C2CallSessionObserver.relogin() - Received forbidden event -> interrupt/clearing task queue... - done");
		Ln.d("fc_session", "C2CallSessionObserver.relogin() - Received forbidden event -> try re-login - done. result: %d",
				ServiceManager.getInstance().autoLogin(C2CallSdk.context()));
	}

	/**
	 * Handles a forbidden request: unless a login is already in progress or
	 * the request does not qualify for a reconnect, the current session is
	 * invalidated and a new login is started.
	 *
	 * @param e
	 *            SCRequestForbiddenEvent
	 */
	@SCEventCallback(isSticky=false, threadMode = SCThreadMode.PostThread)
	private void onEvent(SCRequestForbiddenEvent e) {

		synchronized (SessionObserver.class) {
			if(forbiddenInProgress == true){
				return;
			}
			forbiddenInProgress = true;
		}

		try {
			Ln.d("fc_session", "C2CallSessionObserver.onEvent() - evt: %s", e);

			// When this reports true the handler stops here, so a second login is not started.
			boolean inProgress = ServiceManager.getInstance().isLoggedIn();
			if (inProgress == true) {
				Ln.d("fc_session", "C2CallSessionObserver.onEvent() - evt: %s, Login already in progress...",
						e);
				return;
			}

			boolean reconnect = shouldReconnect(e);

			Ln.d("fc_session",
					"C2CallSessionObserver.onEvent() - evt: %s, isLoginInProgress: %b -> reconnect: %b",
					e, inProgress, reconnect);

			if (reconnect) {
				Ln.d("fc_session", "C2CallSessionObserver.relogin() - Received forbidden event -> try re-login...");

				Ln.d("fc_session", "C2CallSessionObserver.relogin() - invalidateSession");
				// Done before relogin; later forbidden events still carrying the old session id
				// then fail the key comparison in shouldReconnect and are ignored.
				C2CallSessionHandler.instance().invalidateSession();

				relogin();
			}
		} catch (Exception ex) {
			Ln.e("fc_session", "C2CallSessionObserver - Error SCRequestForbiddenEvent", ex);
		}finally {
			forbiddenInProgress = false;
		}
	}

	public void subscribe() {
		SCCoreFacade.instance().subscribe(this);
	}

	/**
	 * Reconnects only when the event has a session id, its command is not in the list below, and
	 * that id still equals the current session key. Example: an event with command CMD_GETUSER
	 * returns false even when its session id matches.
	 */
	private boolean shouldReconnect(SCRequestForbiddenEvent e) {
		if (e.getSessionId() == null) {
			Ln.d("fc_session", "checkTryReconnect: %s", e);
			return false;
		}

		final String[] ignoreCmds = new String[] { "CMD_USERREGISTRATION", "CMD_USERSESSION", "CMD_CREATENEWUSER",
				"CMD_GETUSER", "CMD_AFFILIATE_INFO", "CMD_UNREGISTER_APS" };
		for (String s : ignoreCmds) {
			if (s.equals(e.getCommand())) {
				return false;
			}
		}

		if (!e.getSessionId().equals(C2CallSessionHandler.instance().getSessionKey()))
		{
            Ln.d("fc_session", "checkTryReconnect, Session already invalidated: %s", e);
            return false;
        }

        return true;
    }

    /**
     * Runs with threadMode Async rather than PostThread; it has the same drop-while-running and
     * logged-in checks, but no session comparison or invalidation before relogin.
     */
    @SCEventCallback(isSticky=false, threadMode = SCThreadMode.Async)
    private void onEvent(SCRequestReloginEvent e) {

		synchronized (SessionObserver.class) {
			if(reloginInProgress == true){
				return;
			}
			reloginInProgress = true;
		}

        try {
			Ln.d("fc_session", "C2CallSessionObserver.onEvent() - evt: %s", e);

            boolean inProgress = ServiceManager.getInstance().isLoggedIn();
            if(inProgress == true){
                Ln.d("fc_session", "C2CallSessionObserver.onEvent() - evt: %s, Login already in progress...", e);
                return;
            }
			relogin();
		}catch(Exception ex){
			Ln.e("fc_session", "C2CallSessionObserver - Error SCRequestReloginEvent", ex);
		}finally {
			reloginInProgress = false;
		}
	}
}
