package app.solver;

/**
 * The system that row updates are made in. Rows update themselves, so it holds nothing.
 */
public final class LinearSystem {
}
