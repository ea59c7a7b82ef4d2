// Stand-in backend: the routes of phone repair, customer's and engineer's sides (jobs 46-66), each answer computed from the request and the stored state.
package com.obtabex.marketmanager.server;

class RepairRoutes {

	static void register(StandInServer s) {
	}
}
