// Stand-in backend: the routes of the gold-coin mall and the member zone (jobs 75-86), each answer computed from the request and the stored state.
package com.obtabex.marketmanager.server;

class GoldRoutes {

	static void register(StandInServer s) {
	}
}
