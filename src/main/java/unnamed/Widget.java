package unnamed;

/** A row that animates. */
public interface Widget {

	// Each frame.
	void tick();

	// Its screen is left.
	void update();
}
