// Stand-in for the Baidu search SDK's RouteLine: a planned route made of steps.
package com.baidu.mapapi.search.core;

import java.util.ArrayList;
import java.util.List;

public class RouteLine<T extends RouteStep> {

	private RouteNode starting;
	private RouteNode terminal;
	private List<T> steps = new ArrayList<T>();

	public RouteNode getStarting() {
		return starting;
	}

	public void setStarting(RouteNode starting) {
		this.starting = starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}

	public void setTerminal(RouteNode terminal) {
		this.terminal = terminal;
	}

	public List<T> getAllStep() {
		return steps;
	}

	protected void setSteps(List<T> steps) {
		this.steps = steps;
	}

	/**
	 * Summed over the steps here; the Baidu SDK's RouteLine returns a stored total instead.
	 */
	public int getDistance() {
		int d = 0;
		for (T s : steps) {
			d += s.getDistance();
		}
		return d;
	}

	public int getDuration() {
		int d = 0;
		for (T s : steps) {
			d += s.getDuration();
		}
		return d;
	}
}
