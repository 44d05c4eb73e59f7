package dalmenex.utilities;

/**
 * Hands out ids that are unique within a run and, being drawn from the clock, also differ from
 * the ids of a model saved in an earlier run and loaded again.
 */
public class UniqueID {

	private static long lastId = 0;

	public static synchronized long generateId() {
		lastId = Math.max(lastId + 1, System.currentTimeMillis() * 1000);
		return lastId;
	}
}
