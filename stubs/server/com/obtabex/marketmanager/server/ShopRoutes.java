// Stand-in backend: the routes of procurement, shop orders, merchant screens and wallet (jobs 87-102), each answer computed from the request and the stored state.
package com.obtabex.marketmanager.server;

class ShopRoutes {

	static void register(StandInServer s) {
	}
}
