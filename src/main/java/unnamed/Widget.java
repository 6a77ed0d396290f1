package unnamed;

/** A row that animates. */
public interface Widget {

	// Each frame.
	void tick();

	// Back to its first look; also when its screen is left.
	void reset();
}
