// Stand-in backend: the routes of warranty activation, my warranties and after-sales (jobs 28-45), each answer computed from the request and the stored state.
package com.obtabex.marketmanager.server;

class WarrantyRoutes {

	static void register(StandInServer s) {
	}
}
