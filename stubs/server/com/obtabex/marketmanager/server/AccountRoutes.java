// Stand-in backend: the routes of account and profile (jobs 2-19), each answer computed from the request and the stored state.
package com.obtabex.marketmanager.server;

class AccountRoutes {

	static void register(StandInServer s) {
	}
}
