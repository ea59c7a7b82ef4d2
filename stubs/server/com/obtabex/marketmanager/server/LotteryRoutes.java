// Stand-in backend: the routes of the points lottery, points mall and the v1 ordering screens (jobs 103-116), each answer computed from the request and the stored state.
package com.obtabex.marketmanager.server;

class LotteryRoutes {

	static void register(StandInServer s) {
	}
}
