package com.zaldaren.adhandler.obj;

/**
 * One ad network entry of the config: its id names the network, param1 and param2 hold its keys.
 * Entries sort by ascending priority, so the lowest value is tried first.
 */
public class Adnetwork implements Comparable<Adnetwork> {
	public int id;
	public int priority;
	public String keywords = "";
	public boolean location;
	public String param1;
	public String param2;
	public int order;

	@Override
	public int compareTo(Adnetwork another) {
		// This compares without subtracting, so extreme priorities cannot overflow into the wrong
		// sign. Equal priorities compare as 0.
		return priority < another.priority ? -1 : (priority == another.priority ? 0 : 1);
	}
}
