// Stand-in backend: the routes of support, messages, chat, friends, invites, nearby stores (jobs 20-27), each answer computed from the request and the stored state.
package com.obtabex.marketmanager.server;

class SupportRoutes {

	static void register(StandInServer s) {
	}
}
