package app.solver;

/**
 * The solver's cache that rows are created with. Rows keep their own entries, so it holds nothing.
 */
public final class Cache {
}
