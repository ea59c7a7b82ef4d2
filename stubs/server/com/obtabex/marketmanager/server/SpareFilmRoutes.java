// Stand-in backend: the routes of the spare-film and product shop (jobs 67-74), each answer computed from the request and the stored state.
package com.obtabex.marketmanager.server;

class SpareFilmRoutes {

	static void register(StandInServer s) {
	}
}
